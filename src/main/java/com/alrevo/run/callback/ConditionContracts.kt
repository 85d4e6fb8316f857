package com.alrevo.run.callback

import android.content.Intent
import com.alrevo.run.model.ConditionBean
import com.alrevo.run.presenter.Consumer

/**
 * This is a class holding nested interfaces, not an interface itself.
 */
class ConditionContracts {
    /**
     * 接口
     */
    interface Presenter : BaseView<View2> {

        /**
         * Shows the panel and tabs for the search type, 0 for people and 1 for teams.
         */
        fun showConditionType(type: Int)
    }

    /**
     * View层接口
     */
    interface View2: Consumer<Intent> {


        /**
         * The view supplies the current ConditionBean.
         */
        fun getCondition(): ConditionBean

    }
}
