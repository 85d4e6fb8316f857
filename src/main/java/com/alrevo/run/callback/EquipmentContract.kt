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
         * Equipment data and its source arrive as two separate calls.
         */
        fun showEquipment(data: EquipmentBean)

        fun showEquipFrom(data: EquipFromVO)

        /**
         * Binds one adapter for the equipment list.
         */
        fun bindAdapter(indexEquipmentAdapter: RecyclerView.Adapter<*>)

        fun setLoading(progress: Boolean)

    }

    /**
     * View层接口
     */
    interface View2: Consumer<Intent> {

        /**
         * visible and finishPage are the only view calls.
         */
        fun setVisible(visible: Boolean)

        fun finishPage()
    }
}
