/*
 * Declares the moment screen: the presenter loads a moment by id and acts on it (report, like,
 * unlike, comment, delete a comment) or on its author (follow, unfollow). The view gets the
 * moment, its replies and its praises as separate Resp payloads, along with plain-string
 * confirmations and nullable failure responses.
 */
package com.alrevo.run.mine.contract

import com.google.gson.JsonObject
import com.alrevo.run.mine.listener.ValueCallback2
import com.alrevo.run.model.Moment
import com.alrevo.run.model.Resp
import com.alrevo.run.model.moment.Praises
import com.alrevo.run.model.moment.Replies

interface MomentContract{

    interface Presenter{

        fun loadMoment(momentsId:Int)

        fun reportMoment(momentsId:Int, type: Int)

        fun followUser(userId: Int)

        fun unfollowUser(userId: Int)

        fun deleteComment(commentId: Int)

        fun likeMoment(momentsId: Int)

        fun unlikeMoment(momentsId: Int)

        /**
         * targetUserId is a nullable String, unlike the Int ids used elsewhere.
         */
        fun postComment(momentsId: Int, content: String, targetUserId: String?)

    }

    interface View2: ValueCallback2<Presenter> {

        fun showMoment(resp: Resp<Moment>)

        /**
         * Results that only report a message get it as a plain string, while failures keep the
         * whole Resp.
         */
        fun showFollowChanged(msg: String)

        fun showFollowFailed(resp: Resp<JsonObject>?)

        fun showCommentDeleted(msg:String)

        fun showRequestFailed(resp: Resp<*>?)

        fun showReportSent(msg:String)

        fun showMomentLoadFailed(resp: Resp<Moment>?)

        fun showMomentReplies(resp:Resp<Replies>)

        fun showMomentPraises(resp:Resp<Praises>)

    }

}
