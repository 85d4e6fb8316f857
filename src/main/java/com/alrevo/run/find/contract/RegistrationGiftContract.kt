/*
 * Pairs a presenter that loads one registration gift by id with a view that gets the gift, which
 * may be null, an error dialog for a response, or a bodiless API error.
 */
package com.alrevo.run.find.contract

import com.alrevo.run.find.model.bean.RegistrationGift
import com.alrevo.run.model.Resp
import com.alrevo.run.mine.listener.ValueCallback2

interface RegistrationGiftContract {

    interface RegistrationGiftPresenter {
        fun loadRegistrationGift(id: Int)
    }

    interface RegistrationGiftView : ValueCallback2<RegistrationGiftPresenter> {
        fun showGift(gift: RegistrationGift?)

        fun showErrorDialog(error: Resp<*>?)

        fun showApiError()
    }
}
