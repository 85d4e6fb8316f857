package com.alrevo.run.callback

import android.content.Intent
import android.support.v7.widget.RecyclerView
import com.alrevo.run.model.EquipFromVO
import com.alrevo.run.model.EquipmentBean
import com.alrevo.run.presenter.Consumer

/**
 * 装备详情
 */

interface EquipmentContract {


    /**
     * 接口
     */
    interface Presenter : BaseView<View2> {

        /**
         * Opening the poster and opening one equipment source are two separate calls.
         */
        fun openPoster(data: EquipmentBean)

        fun openEquipFrom(data: EquipFromVO)

        /**
         * Binds one adapter for the equipment list.
         */
        fun bindAdapter(indexEquipmentAdapter: RecyclerView.Adapter<*>)

        fun finishLoading(loading: Boolean)

    }

    /**
     * View层接口
     */
    interface View2: Consumer<Intent> {

        fun load(refresh: Boolean)

        fun generatePoster()
    }
}
