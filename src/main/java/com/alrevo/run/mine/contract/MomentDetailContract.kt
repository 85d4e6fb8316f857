package com.alrevo.run.mine.contract

import com.alrevo.run.mine.listener.ValueCallback2
import com.alrevo.run.model.Moment
import com.alrevo.run.model.Resp
import com.alrevo.run.model.moment.Praises
import com.alrevo.run.model.moment.Replies

interface MomentDetailContract{

    interface Presenter{

        fun loadMomentDetail(momentsId:Int)

        fun unlikeMoment(momentsId: Int)

        fun deleteMoment(momentsId: Int)

        fun deleteComment(commentId: Int)

        fun likeMoment(momentsId: Int)

        fun postMomentReply(momentsId:Int, content:String, targetUserId:String?)

    }

    interface View2: ValueCallback2<Presenter> {

        /**
         * showMomentDetailLoadFailed and showMomentDetail both take Resp<Moment>; only the method
         * called separates them.
         */
        fun showMomentDetailLoadFailed(resp: Resp<Moment>?)

        fun showMomentReplyList(resp: Resp<Replies>)

        fun showMomentPraiseList(resp: Resp<Praises>)

        /**
         * Failures keep the full response, whereas results that only report a message get it as a
         * plain string.
         */
        fun showRequestFailed(resp: Resp<*>?)

        fun showMomentDetail(resp: Resp<Moment>)

        fun showCommentDeleted(msg:String)

        fun showMomentDeleted(msg: String)

    }

}
