package com.alrevo.run.callback

import android.content.Intent
import android.support.v7.widget.RecyclerView
import com.alrevo.run.model.ConditionBean
import com.alrevo.run.presenter.Consumer

interface ConditionContract {


    /**
     * 接口
     */
    interface Presenter : BaseView<View2> {

        /**
         * Receives the ConditionBean to display.
         */
        fun showCondition(data: ConditionBean)

        fun setLoading(progress: Boolean)
        fun bindAdapter(complexAdapter: RecyclerView.Adapter<*>)
        /**
         * Three flags set together: a type, load-more, and ban2.
         */
        fun setOptions(type: Int, loadMore: Boolean, ban2: Boolean)
        fun removeItem(position: Int)

    }

    /**
     * View层接口
     */
    interface View2: Consumer<Intent> {
        /**
         * setEnabled and resetCondition are separate view calls.
         */
        fun setEnabled(enable: Boolean)
        fun resetCondition()

        /**
         * selectItem takes a list position.
         */
        fun selectItem(position: Int)
    }
}
