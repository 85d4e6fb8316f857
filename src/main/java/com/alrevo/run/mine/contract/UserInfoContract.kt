/*
 * Declares a user's profile screen. The presenter loads the user's info by id with a latitude and
 * longitude, pages through their moments, and acts on moments (like, unlike, delete, report) and
 * on the user (follow, unfollow). It also updates the profile from a string map. Confirmations
 * carry nothing or a message string, while failures come as nullable responses.
 */
package com.alrevo.run.mine.contract

import com.google.gson.JsonObject
import com.alrevo.run.mine.listener.ValueCallback2
import com.alrevo.run.mine.model.http.UserInfoEntity
import com.alrevo.run.model.Moment
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp

interface UserInfoContract {

    interface Presenter{

        fun followUser(userId:Int)

        fun reportMoment(momentsId: Int, type: Int)

        fun loadMoments(page: Int, pageSize: Int, userId: Int)

        fun unfollowUser(userId: Int)

        fun likeMoment(momentsId: Int)

        fun unlikeMoment(momentsId: Int)

        fun deleteMoment(momentsId: Int)

        fun updateProfile(params: Map<String, String>)

        fun loadUserInfo(userId:Int, lat:Double, lng:Double)

    }

    /**
     * View2 only renames View.
     */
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

        /**
         * Typed Resp<JsonObject>, matching MomentContract.View2.showFollowFailed.
         */
        fun showFollowFailed(resp:Resp<JsonObject>?)

        fun showUserInfoLoadFailed(resp: Resp<*>?)

    }

}
