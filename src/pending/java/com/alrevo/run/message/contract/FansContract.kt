package com.alrevo.run.message.contract

import com.alrevo.run.model.FansBean
import com.alrevo.run.message.callback.ResultCallback
import com.alrevo.run.model.Resp

interface FansContract {
    interface FansPresenter
    /**
     * The list elements may be null.
     */
    interface FansView : ResultCallback<FansPresenter> {
        fun showFans(fans: List<FansBean?>)
        fun appendFans(fans: List<FansBean?>)
        fun setRefreshing(refreshing: Boolean)
        fun showLoading()
        /**
         * resp may be null when no response body exists.
         */
        fun showError(resp: Resp<*>?)
    }
}
