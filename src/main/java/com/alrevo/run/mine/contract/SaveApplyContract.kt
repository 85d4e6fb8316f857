/*
 * Declares the view side of saving an application: success or failure, cancellation carrying a
 * Resp.TeamActionUserId, a nullable RespWxOrder, and a rewards list with its team name.
 */
package com.alrevo.run.mine.contract

import com.alrevo.run.mine.listener.ValueCallback2
import com.alrevo.run.model.Resp
import com.alrevo.run.model.RespWxOrder
import com.alrevo.run.model.SaveApplayInfoSucc
import com.alrevo.run.model.UnionApplayInfo

interface SaveApplyContract{

    interface Presenter{



    }

    interface View2: ValueCallback2<Presenter> {


        fun showRequestFailed()

        fun showApplyCancelled(respTeamActionUserId: Resp.TeamActionUserId)

        fun showSaveApplySuccess(saveApplyInfoSucc: SaveApplayInfoSucc)

        fun showSaveApplyFailure(resp:Resp<*>)

        fun showWxOrderFailed()

        fun showWxOrder(respWxOrder: RespWxOrder?)

        fun showErrorDialog(err: Resp<*>)

        /**
         * Both rewards and teamName may be null, so the view must handle either being absent.
         */
        fun showApplyRewards(rewards:ArrayList<UnionApplayInfo.UnionApplayInfoReward>?, teamName:String?)

    }



}
