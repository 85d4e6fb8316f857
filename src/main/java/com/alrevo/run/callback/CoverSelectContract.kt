package com.alrevo.run.callback

import android.content.Intent
import android.support.v7.widget.RecyclerView
import com.alrevo.run.model.CoverPersonBean
import com.alrevo.run.presenter.Consumer

interface CoverSelectContract {


    /**
     * 接口
     */
    interface Presenter : BaseView<View2> {

        /**
         * Opens the detail screen of the given cover.
         */
        fun openCover(data: CoverPersonBean)

        fun setAdapter(complexAdapter: RecyclerView.Adapter<*>)
        /**
         * Takes noMore first, then refresh.
         */
        fun finishLoading(noMore: Boolean, refresh: Boolean)


    }

    /**
     * View层接口
     */
    interface View2: Consumer<Intent> {
        fun load(refresh: Boolean)


    }
}
