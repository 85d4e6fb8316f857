/*
 * Loads the current user's info, union apply info and share info through Retrofit services, and
 * posts a signed third-party share record. Each load passes its result to a UserInfoPresenter
 * through a nested Callback. A successful user info load is also cached in PreferenceManager. When
 * no network is available, loadMineInfo answers at once from that cache instead. User info and
 * share info failures go to onUnionFailed, while union apply failures and share-post results are
 * dropped.
 */
package com.alrevo.run.mine.model.user

import com.sina.weibo.sdk.utils.MD5
import com.alrevo.run.api.MomentService
import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.base.app.BaseApplication
import com.alrevo.run.mine.model.http.UserInfoEntity
import com.alrevo.run.mine.model.http.UserShareEntity
import com.alrevo.run.mine.presenter.UserInfoPresenter
import com.alrevo.run.model.Resp
import com.alrevo.run.model.UnionApplayInfo
import com.alrevo.run.util.NetworkUtils
import com.alrevo.run.util.PreferenceManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object MineRepository {

    /**
     * Holds the ServiceGenerator object itself, and each method reads the service it needs from it
     * at call time.
     */
    private val api = ServiceGenerator

    fun loadMineInfo(minePresenter: UserInfoPresenter) {
        // The network check uses the current activity from BaseApplication as its context.
        if (!NetworkUtils.isNetworkAvailable(BaseApplication.getCurrentActivity())) {
            // Offline: answer with the cached user info
            val resp = Resp<UserInfoEntity>()
            resp.data = PreferenceManager.getInstance().mainUserInfo
            // Code 1 is the same value the callbacks treat as success, so the presenter handles
            // cached and fresh data alike.
            resp.code = 1
            minePresenter.onUserInfoLoaded(resp)
        } else api.userService.mineInfo().enqueue(UserInfoCallback(minePresenter))
    }

    fun loadApplyInfo(minePresenter: UserInfoPresenter) {
        // Only a successful response reaches the presenter, and there is no failure callback for
        // this load.
        api.clothService.getApplyInfo().enqueue(UnionApplyCallback(minePresenter))
    }

    /**
     * 第三方分享
     */
    fun postOutsideShare(content_type: String) {
        val time = SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA)
        val date = time.format(Date())
        // The sign is the MD5 hex digest of content_type, the user token and the timestamp joined
        // in that order, and the same timestamp string is sent with it.
        val sign = MD5.hexdigest(content_type + PreferenceManager.getInstance().userToken + date)
        val service: MomentService
        service = api.momentService
        service.PostOutsideShare(content_type, date, sign, 3).enqueue(OutsideShareCallback())
    }

    class UnionApplyCallback(private val minePresenter: UserInfoPresenter?) : Callback<Resp<UnionApplayInfo>> {
        override fun onResponse(call: Call<Resp<UnionApplayInfo>>, response: Response<Resp<UnionApplayInfo>>?) {
            // The presenter hears nothing unless the HTTP call succeeded, the body has code 1 and
            // data is non-null.
            if (response != null && response.isSuccessful && response.body() != null && response.body()?.code == 1 && response.body()?.data != null) {
                minePresenter?.onUnionInfoLoaded(response.body()!!.data!!)
            }
        }

        override fun onFailure(call: Call<Resp<UnionApplayInfo>>, t: Throwable) {

        }
    }

    class UserInfoCallback(private val minePresenter: UserInfoPresenter?) : Callback<Resp<UserInfoEntity>> {
        override fun onResponse(call: Call<Resp<UserInfoEntity>>, response: Response<Resp<UserInfoEntity>>?) {
            if (response != null && response.isSuccessful && response.body()?.code == 1 && response.body()?.data != null) {
                // The cache is written before the presenter is told, so a later offline
                // loadMineInfo returns this data.
                PreferenceManager.getInstance().mainUserInfo = response.body()!!.data!!
                minePresenter?.onUserInfoLoaded(response.body()!!)
            } else minePresenter?.onUnionFailed(if (response == null) null else response.body())
        }

        override fun onFailure(call: Call<Resp<UserInfoEntity>>, t: Throwable) {
            // Null tells the presenter there is no response body to inspect.
            minePresenter?.onUnionFailed(null)
        }

    }

    class ShareInfoCallback(private val minePresenter: UserInfoPresenter?) : Callback<Resp<UserShareEntity>> {
        /**
         * Failure carries no body, so null is reported.
         */
        override fun onFailure(call: Call<Resp<UserShareEntity>>?, t: Throwable?) {
            minePresenter?.onUnionFailed(null)
        }

        override fun onResponse(call: Call<Resp<UserShareEntity>>, response: Response<Resp<UserShareEntity>>?) {
            // Like UserInfoCallback, this requires non-null data before reporting success.
            if (response != null && response.isSuccessful && response.body() != null && response.body()!!.code == 1 && response.body()!!.data != null) {
                // The whole Resp is passed on, not just its data.
                minePresenter?.onUserShareLoaded(response.body()!!)
            } else minePresenter?.onUnionFailed(if (response == null) null else response.body())
        }
    }

    fun loadUserShare(minePresenter: UserInfoPresenter) {
        api.userService.getShareInfo().enqueue(ShareInfoCallback(minePresenter))
    }

    /**
     * 分享第三方
     */
    class OutsideShareCallback : Callback<Resp<String>> {
        /**
         * Both handlers are empty, so the share post is fire-and-forget.
         */
        override fun onResponse(call: Call<Resp<String>>, response: Response<Resp<String>>) {

        }

        override fun onFailure(call: Call<Resp<String>>, t: Throwable) {

        }

    }
}
