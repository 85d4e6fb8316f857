/*
 * Declares three independent loads (user info, union info and share info), each with its own view
 * callback, plus a single nullable error callback, showUnionError.
 */
package com.alrevo.run.mine.contract

import com.alrevo.run.mine.listener.ValueCallback2
import com.alrevo.run.mine.model.http.UserInfoEntity
import com.alrevo.run.mine.model.http.UserShareEntity
import com.alrevo.run.model.Resp
import com.alrevo.run.model.UnionApplayInfo

interface UnionInfoContract{

    interface Presenter{
        fun loadUserInfo()
        fun loadUnionInfo()
        fun loadShareInfo()

    }

    interface View2: ValueCallback2<Presenter> {

        fun showUnionInfo(unionApplayInfo: UnionApplayInfo)

        fun showUnionError(resp: Resp<*>?)

        /**
         * Same signature as UserInfoContract.View2.showUserInfo; a class implementing both
         * views needs one override.
         */
        fun showUserInfo(resp: Resp<UserInfoEntity>)

        /**
         * Takes the same UserShareEntity response as InviteContract.View2.showInviteShare, under
         * another name.
         */
        fun showUnionShare(resp: Resp<UserShareEntity>)

    }

}
