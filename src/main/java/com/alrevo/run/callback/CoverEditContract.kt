package com.alrevo.run.callback

import android.content.Intent
import android.support.v7.widget.RecyclerView
import com.alrevo.run.model.CoverPersonBean
import com.alrevo.run.presenter.Consumer

interface CoverEditContract {


    /**
     * 接口
     */
    interface Presenter : BaseView<View2> {

        fun showCover(data: CoverPersonBean)


        /**
         * Binds one adapter for the cover list.
         */
        fun bindAdapter(coverAdapter: RecyclerView.Adapter<*>)
        /**
         * Opens the detail screen of the given cover.
         */
        fun openCover(cover: CoverPersonBean)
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

        /**
         * Takes 0 for a praise and 1 for a flower.
         */
        fun sendPraiseOrFlower(type: Int)

        fun openCover()

    }
}
