package com.alrevo.run.callback

import android.content.Intent
import android.support.v7.widget.RecyclerView
import com.alrevo.run.model.CharmInfoBean
import com.alrevo.run.presenter.Consumer

interface CharmContract {


    /**
     * 接口
     */
    interface Presenter : BaseView<View2> {

        /**
         * Receives the loaded CharmInfoBean to display.
         */
        fun showCharmInfo(data: CharmInfoBean)

        /**
         * Both adapters are passed in one call, the task list and the enterprise list.
         */
        fun swapAdapters(charmTaskAdapter: RecyclerView.Adapter<*>, enterpriseAdapter: RecyclerView.Adapter<*>)
        fun removeItem(position: Int)


    }

    /**
     * View层接口
     */
    interface View2: Consumer<Intent> {
        fun hideLoading()


    }
}
