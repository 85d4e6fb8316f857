/*
 * Registers itself with its view on construction, but both contract methods have empty bodies, so
 * changePhone and requestVerificationCode send no request and never call back the view.
 */
package com.alrevo.run.mine.presenter

import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.mine.contract.TextContract

class ValidCodePresenter(view: TextContract.View2) : TextContract.Presenter {
        override fun changePhone(phone: String, code: String) {
        }

        override fun requestVerificationCode(phone: String) {

        }


        private var view: TextContract.View2? = view
        private val apiManager: ServiceGenerator

        init {
                apiManager = ServiceGenerator
                this.view!!.setPresenter(this)
        }
}
