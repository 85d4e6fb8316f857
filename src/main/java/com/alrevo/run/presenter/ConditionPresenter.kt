/*
 * Reads a ConditionBean from the intent extra "first_value", keeps it and sends its type to mView.
 * getCondition returns that stored bean, so accept must run before it.
 */
package com.alrevo.run.presenter

import android.content.Intent
import com.alrevo.run.callback.ConditionContracts
import com.alrevo.run.model.ConditionBean

class ConditionPresenter(
        private val mView: ConditionContracts.Presenter) : ConditionContracts.View2 {

    private lateinit var conditionBean: ConditionBean

    init {
        mView.setView(this)
    }

    override fun accept(intent: Intent) {
        conditionBean = intent.getParcelableExtra("first_value")
        mView.showConditionType(conditionBean.type)
    }

    override fun getCondition(): ConditionBean {
        return conditionBean
    }

}
