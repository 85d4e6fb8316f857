/*
 * Pairs the fans-list presenter with its view: the presenter loads follow and fan pages and
 * changes follows, while the view shows a first page, appends later pages, marks loading finished
 * and reports failures.
 */
package com.alrevo.run.message.contract

import com.alrevo.run.model.FansBean
import com.alrevo.run.callback.ResultCallback as FollowCallback
import com.alrevo.run.mine.listener.ValueCallback2 as ResultCallback
import com.alrevo.run.model.Resp

interface FansContract {
    interface FansPresenter {
        fun loadFollows(page: Int, pageSize: Int)
        fun loadFans(page: Int, pageSize: Int)
        /**
         * In this file FollowCallback names callback.ResultCallback, and ResultCallback names
         * ValueCallback2 from mine.listener.
         */
        fun follow(userId: Int, onFollowCallBackListener: FollowCallback)
        fun unfollow(userId: Int, onFollowCallBackListener: FollowCallback)
    }
    interface FansView : ResultCallback<FansPresenter> {
        fun showFans(fans: List<FansBean?>)
        fun appendFans(fans: List<FansBean?>)
        fun finishLoading(noMore: Boolean)
        fun showRequestFailed()
        fun showError(resp: Resp<*>?)
    }
}
