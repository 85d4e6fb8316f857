package com.alrevo.run.mine.contract

import com.google.gson.JsonObject
import com.alrevo.run.mine.listener.ValueCallback2
import com.alrevo.run.mine.model.http.UserInfoEntity
import com.alrevo.run.model.Moment
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp

/**
 * Pairs a presenter of user requests with the view that shows their results.
 */
interface UserInfoContract {

    interface Presenter{

        fun loadUserInfo(leadId:Int)

        /**
         * loadPage takes only a page; loadRange also sets the page size.
         */
        fun loadPage(leadId: Int, page: Int)

        fun loadRange(leadId: Int, page: Int, perPage: Int)

        fun loadOfficialEvents(leadId: Int)

        fun loadJson(leadId: Int)

        fun followUser(leadId: Int)

        fun unfollowUser(leadId: Int)

        /**
         * Profile fields go as string pairs, so callers convert other values to strings first.
         */
        fun updateProfile2(params: Map<String, String>)

        fun updateLocation(userId:Int, lat:Double, lng:Double)

    }

    interface View2 : View
    interface View: ValueCallback2<Presenter> {

        fun showLikeChanged()

        fun showMomentDeleted()

        fun showProfileUpdated()

        fun showReportSent(msg:String)

        /**
         * Same signature as UnionInfoContract.View2.showUserInfo, so a class implementing
         * both needs a single override.
         */
        fun showUserInfo(resp: Resp<UserInfoEntity>)

        fun showFollowChanged(message:String)

        fun showOfficialEvents(resp: Resp<OfficialEventList<Moment>>)

        fun showError(resp: Resp<*>?)

        fun showFollowFailed(resp:Resp<JsonObject>?)

        fun showUserInfoLoadFailed(resp: Resp<*>?)

    }

}
