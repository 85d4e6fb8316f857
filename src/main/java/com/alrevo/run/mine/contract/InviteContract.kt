/*
 * Declares three separate loads (share info, a page of invites and a QR code), each with its own
 * view callback; invite and share failures have separate nullable error callbacks.
 */
package com.alrevo.run.mine.contract

import com.alrevo.run.mine.listener.ValueCallback2
import com.alrevo.run.mine.model.http.MineInviteEntity
import com.alrevo.run.mine.model.http.UserShareEntity
import com.alrevo.run.model.Resp

interface InviteContract{

    interface Presenter{

        fun loadShareInfo()

        fun loadInvitePage(page:Int, per:Int)

        fun loadQrCode()

    }

    interface View2: ValueCallback2<Presenter> {

        fun showInviteInfo(resp: Resp<MineInviteEntity>)

        fun showInviteError(resp: Resp<*>?)

        fun showInviteShare(resp: Resp<UserShareEntity>)

        fun showShareError(resp: Resp<*>?)

        fun showInviteQrCode(resp:Resp<Resp.SqCodeUrl>)

    }

}
