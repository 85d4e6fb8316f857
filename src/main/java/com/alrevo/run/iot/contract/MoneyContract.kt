package com.alrevo.run.iot.contract

import android.content.Intent
import com.alrevo.run.iot.model.IotMoneyInfoBean
import com.alrevo.run.presenter.Consumer

interface MoneyContract {
    interface MoneyPresenter : Consumer<Intent>  {
        fun loadMoneyInfo()

        /**
         * Does nothing until loadMoneyInfo has succeeded. Otherwise it answers with
         * backToRunTab when a shoe is bound and openShoeList when none is.
         */
        fun checkBinding()

        fun onTipRequest()

        fun onResume()
    }

    interface MoneyView : ResultCallback<MoneyPresenter> {
        fun showMoneyInfo(bean: IotMoneyInfoBean)

        fun showTip(tip: String)

        fun openShoeList()

        fun backToRunTab()
    }

}
