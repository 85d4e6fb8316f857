package com.alrevo.run.callback

import android.content.Intent
import android.support.v7.widget.RecyclerView
import com.alrevo.run.model.CoverPersonBean
import com.alrevo.run.presenter.Consumer

interface CoverContract {


    /**
     * 接口
     */
    interface Presenter : BaseView<View2> {

        /**
         * Receives a single CoverPersonBean to display.
         */
        fun showCover(data: CoverPersonBean)

        /**
         * Both adapters are passed in one call, the praise list and the flower list.
         */
        fun setAdapters(loveAdapter: RecyclerView.Adapter<*>, flowerAdapter: RecyclerView.Adapter<*>)

        fun openCoverLink(data: CoverPersonBean)

        fun showLoadMore(allLoaded: Boolean)
        fun openPraiseList(coverId: Int)
        /**
         * Takes the share url, the title, the content and the image url.
         */
        fun showShareDialog(
                shareUrl: String,
                title: String,
                content: String,
                imageUrl: String
        )


    }

    /**
     * View层接口
     */
    interface View2: Consumer<Intent> {
        fun share()

        fun loadFlowers(refresh: Boolean)

        /**
         * getCover is nullable; callers must handle null.
         */
        fun getCover(): CoverPersonBean?

        fun openPraiseList()

        /**
         * Takes 0 for a praise and 1 for a flower.
         */
        fun sendPraiseOrFlower(type: Int)

        fun openCoverLink()
    }
}
