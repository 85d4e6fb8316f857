/*
 * Pairs the two sides of the equipment list screen. Presenter receives the items, a title, a
 * background url, the adapter, and list or banner positions. View2 reports whether something is
 * selected, refreshes, and selects a position.
 */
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

        fun showItems(readyList: List<EquipmentItemList>)

        /**
         * Scrolls the item list to the given position.
         */
        fun scrollListTo(position: Int)

        fun showTitle(title: String)

        fun bindAdapter(equipmentListAdapter: RecyclerView.Adapter<*>)
        fun loadBackground(url: String)
        fun showBannerPage(position: Int)

    }

    /**
     * View层接口
     */
    interface View2 : Consumer<Intent> {

        fun hasSelection(): Boolean

        fun refresh()

        fun selectItem(position: Int)
    }
}
