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
         * Receives a single CoverPersonBean to display.
         */
        fun showCover(data: CoverPersonBean)

        fun setAdapter(complexAdapter: RecyclerView.Adapter<*>)
        /**
         * Two independent flags: refreshing and hasMore.
         */
        fun setFlags(refreshing: Boolean, hasMore: Boolean)


    }

    /**
     * View层接口
     */
    interface View2: Consumer<Intent> {
        /**
         * Loading state is a plain on/off flag.
         */
        fun setLoading(loading: Boolean)


    }
}
