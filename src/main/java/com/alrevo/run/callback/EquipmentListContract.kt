package com.alrevo.run.callback

import android.content.Intent
import android.support.v7.widget.RecyclerView
import com.alrevo.run.model.EquipmentItemList
import com.alrevo.run.presenter.Consumer

interface EquipmentListContract {


    /**
     * 接口
     */
    interface Presenter : BaseView<View2> {

        /**
         * Receives the finished list of EquipmentItemList entries.
         */
        fun showItems(readyList: List<EquipmentItemList>)

        /**
         * The count is passed in separately from the list.
         */
        fun updateCount(count: Int)

        /**
         * showToast and showMessage both take a plain string.
         */
        fun showTitle(message: String)

        fun bindAdapter(equipmentListAdapter: RecyclerView.Adapter<*>)
        fun loadBackground(message: String)
        fun removeItem(position: Int)

    }

    /**
     * View层接口
     */
    interface View2 : Consumer<Intent> {

        /**
         * The presenter can ask the view whether anything is selected.
         */
        fun hasSelection(): Boolean

        fun refresh()

        /**
         * selectItem takes a list position.
         */
        fun selectItem(position: Int)
    }
}
