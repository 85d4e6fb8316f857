package com.alrevo.run.callback

import android.content.Intent
import android.support.v7.widget.RecyclerView
import com.alrevo.run.find.model.bean.NearbyActionEntity
import com.alrevo.run.presenter.Consumer

interface NearbyActionContract {


    /**
     * 接口
     */
    interface Presenter : BaseView<View2> {

        /**
         * The list element type allows null, so consumers must handle null entries.
         */
        fun showActions(data: ArrayList<NearbyActionEntity>?)

        /**
         * bindAdapter and appendAdapter both take an adapter; they are separate calls.
         */
        fun bindAdapter(actionAdapter: RecyclerView.Adapter<*>)
        fun reload()
        /**
         * Takes a tab and a type, not a start and end index.
         */
        fun updateRange(
                tab: Int,
                type: Int
        )

        fun appendAdapter(addAdapter: RecyclerView.Adapter<*>)
        fun removeItem(position: Int)


    }

    /**
     * View层接口
     */
    interface View2: Consumer<Intent> {

        /**
         * showEmpty, showLoading and hideLoading are separate calls with no arguments.
         */
        fun hideLoading()

        fun showEmpty()

        fun showLoading()

    }
}
