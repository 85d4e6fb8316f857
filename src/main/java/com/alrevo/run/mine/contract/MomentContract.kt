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

        fun loadMomentPage(momentsId:Int, page: Int)

        fun loadMomentJson(momentsId: Int)

        fun likeMoment(momentsId: Int)

        fun deleteMoment(momentsId: Int)

        fun loadReplies(momentsId: Int)

        fun loadPraises(momentsId: Int)

        /**
         * imageUrl is non-nullable, so a value must always be supplied.
         */
        fun postComment(momentsId: Int, content: String, imageUrl: String?)

    }

    interface View2: ValueCallback2<Presenter> {

        fun showMoment(resp: Resp<Moment>)

        /**
         * Load and like failures arrive as plain strings, while empty results keep the whole Resp.
         */
        fun showMomentError(msg: String)

        fun showMomentJson(resp: Resp<JsonObject>?)

        fun showMomentToast(msg:String)

        fun showMomentEmpty(resp: Resp<*>?)

        fun showMomentLikeError(msg:String)

        /**
         * Same signature as MomentDetailContract.View2.showMomentUpdate; a class implementing both
         * needs one override.
         */
        fun showMomentUpdate(resp: Resp<Moment>?)

        fun showMomentReplies(resp:Resp<Replies>)

        fun showMomentPraises(resp:Resp<Praises>)

    }

}
