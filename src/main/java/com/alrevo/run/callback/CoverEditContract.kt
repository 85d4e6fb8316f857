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
         * Removes by cover object, not by position.
         */
        fun removeCover(cover: CoverPersonBean)
        /**
         * All four arguments are nullable, so a caller may pass null for any field.
         */
        fun saveProfile(
                locationStr: String,
                name: String,
                coverUrl: String,
                coverStr: String
        )


    }

    /**
     * View层接口
     */
    interface View2: Consumer<Intent> {
        fun showLoading()

        /**
         * showIndex takes a page position.
         */
        fun showIndex(position: Int)

        fun finishEdit()

    }
}
