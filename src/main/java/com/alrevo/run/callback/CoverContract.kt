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
         * Both adapters are passed in one call, the new-cover list and the grid.
         */
        fun swapAdapters(newAddCoverAdapter: RecyclerView.Adapter<*>, coverPageGvAdapter: RecyclerView.Adapter<*>)

        fun addCover(data: CoverPersonBean)

        fun setRefreshing(refreshing: Boolean)
        fun removeItem(position: Int)
        /**
         * All four arguments are nullable, so a caller may pass null for any field.
         */
        fun saveProfile(
                coverName: String,
                personName: String,
                inFoUrl: String,
                inFoName: String
        )


    }

    /**
     * View层接口
     */
    interface View2: Consumer<Intent> {
        fun hideLoading()

        fun showEmpty(show: Boolean)

        /**
         * getCover is nullable; callers must handle null.
         */
        fun getCover(): CoverPersonBean?

        fun showLoading()

        /**
         * showIndex takes a page position.
         */
        fun showIndex(position: Int)

        fun finishEdit()
    }
}
