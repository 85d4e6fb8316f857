/*
 * Delegates user, union and share loads to MineRepository, passing itself as the argument. Its
 * public on... methods forward results unchanged to a UnionInfoContract.View2, so the view learns
 * of a result only when one of them is called.
 */
package com.alrevo.run.mine.presenter

import com.alrevo.run.mine.contract.UnionInfoContract
import com.alrevo.run.mine.model.http.UserInfoEntity
import com.alrevo.run.mine.model.http.UserShareEntity
import com.alrevo.run.mine.model.user.MineRepository
import com.alrevo.run.model.Resp
import com.alrevo.run.model.UnionApplayInfo

class UserInfoPresenter(private var view: UnionInfoContract.View2) : UnionInfoContract.Presenter {

    init {
        this.view.setPresenter(this)
    }

    /**
     * Pairs loadUserInfo with loadMineInfo, loadUnionInfo with loadApplyInfo, and loadShareInfo
     * with loadUserShare.
     */
    override fun loadUserInfo() {
        MineRepository.loadMineInfo(this)
    }

    override fun loadUnionInfo() {
        // loadApplyInfo returns nothing here; the result can reach the view only through
        // onUnionInfoLoaded or onUnionFailed.
        MineRepository.loadApplyInfo(this)
    }

    override fun loadShareInfo() {
        MineRepository.loadUserShare(this)
    }

    fun shareContent(content_type: String) {
        // This presenter is not passed along, so no result of the share comes back to the view.
        MineRepository.postOutsideShare(content_type)
    }

    fun onUnionInfoLoaded(data: UnionApplayInfo) {
        view?.showUnionInfo(data)
    }

    /**
     * resp may be null, and the view receives it unchanged.
     */
    fun onUnionFailed(resp: Resp<*>?) {
        view?.showUnionError(resp)
    }

    fun onUserInfoLoaded(resp: Resp<UserInfoEntity>) {
        view?.showUserInfo(resp)
    }

    /**
     * The share result goes to showUnionShare, not to a share-specific error path.
     */
    fun onUserShareLoaded(resp: Resp<UserShareEntity>) {
        view?.showUnionShare(resp)
    }
}
