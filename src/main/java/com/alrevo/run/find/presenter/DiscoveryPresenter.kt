/*
 * Drives the discovery screen: each public method enqueues one request through ServiceGenerator
 * and, in its callback, turns the result into calls on the view. The presenter registers itself
 * with the view when constructed and keeps the view in a nullable field, so every callback reaches
 * it through view?. Header results are cached with PreferenceManager, and that cache is shown
 * whenever the header request fails. A good page of moments starts a second request whose native
 * ad items reach the view through the same showMoments. Every handler counts as success only an
 * HTTP success with a body whose code is 1 and whose data is non-null.
 */
package com.alrevo.run.find.presenter

import com.mob.adsdk.b_2
import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.base.app.BaseApplication
import com.alrevo.run.find.contract.DiscoveryContract
import com.alrevo.run.find.model.bean.DiscoveryFindHeader
import com.alrevo.run.find.model.bean.NewsBean
import com.alrevo.run.model.Moment
import com.alrevo.run.model.Resp
import com.alrevo.run.model.moment.Praises
import com.alrevo.run.util.CommonUtils
import com.alrevo.run.util.PreferenceManager
import com.alrevo.run.util.UiUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DiscoveryPresenter(view: DiscoveryContract.DiscoveryView) : DiscoveryContract.DiscoveryPresenter {

    /**
     * Nullable so that callbacks go through view?. This class never reassigns it after
     * construction.
     */
    private var view: DiscoveryContract.DiscoveryView? = view
    private val api: ServiceGenerator

    init {
        this.api = ServiceGenerator
        // api is assigned before this runs, so a load started by the view from inside setPresenter
        // already has a service to use.
        view.setPresenter(this@DiscoveryPresenter)
    }

    /**
     * 加载发现头
     */
    override fun loadHeader() {
        // The callback runs later because the call is enqueued. The !! throws at once if
        // getHeader() returns null.
        api.getGeneralService().getHeader()!!.enqueue(object : Callback<Resp<DiscoveryFindHeader>> {
            override fun onResponse(call: Call<Resp<DiscoveryFindHeader>>, response: Response<Resp<DiscoveryFindHeader>>?) {
                // A missing response, a non-2xx status or an empty body all fall back to the
                // cached header, so the view still gets a header.
                if (response == null ||( !response.isSuccessful || response.body() == null)) {
                    view?.showHeader(PreferenceManager.getDiscoveryHeader())
                    return
                }
                // Only a header with code 1 and non-null data is shown and then written to the
                // cache, so the cache is only ever replaced by a successful server header. If the
                // body has another code or null data, neither branch runs and the view gets no
                // header call.
                if (response.body()?.code == 1 && response.body()?.data != null) {
                    view?.showHeader(response.body()?.data!!)
                    PreferenceManager.setDiscoveryHeader(response.body()?.data!!)
                    return
                }

            }

            // A network failure shows the same cached header as a bad response.
            override fun onFailure(call: Call<Resp<DiscoveryFindHeader>>, t: Throwable) {
                view?.showHeader(PreferenceManager.getDiscoveryHeader())
            }
        })
    }

    /**
     * 加载发现 新的
     * @param page  页码
     * @param lastId   上次加载的最后一个Id
     */
    override fun loadDynamics(page: Int, count: Int, lastId: Long) {
        // page, count and lastId go to getFindDynamic unchanged.
        api.getGeneralService().getFindDynamic(page, count, lastId)!!.enqueue(object : Callback<Resp<ArrayList<Moment>>> {
            override fun onResponse(call: Call<Resp<ArrayList<Moment>>>, response: Response<Resp<ArrayList<Moment>>>?) {
                // A missing or non-2xx response only calls onRefreshComplete and shows no error. A
                // body with another code or null data goes to showFailure instead.
                if (response == null ||( !response.isSuccessful || response.body() == null)) {
                    view?.onRefreshComplete()
                    return
                }
                if (response.body()?.code == 1 && response.body()?.data != null) {
                    view?.showMoments(response.body()?.data!!)
                    // Ads are requested only after a good page. Their items arrive later through a
                    // second showMoments call, so the view gets posts and ads in separate batches.
                    loadNativeAds()
                    return
                }
                view?.showFailure(response.body())

            }

            // A network failure is handled like a bad response and only calls onRefreshComplete.
            override fun onFailure(call: Call<Resp<ArrayList<Moment>>>, t: Throwable) {
                view?.onRefreshComplete()
            }
        })
    }


    /**
     * 请求原生广告
     */
    private fun loadNativeAds() {
        // 屏幕宽度减去 36dp 作为广告宽度
        val adWidth = UiUtils.pxToDp(UiUtils.getScreenWidth(BaseApplication.getCurrentActivity()) - UiUtils.dpToPx(36f))
        // The current activity from BaseApplication supplies both the screen width above and the
        // first argument of the request below.
        val posId = "n1"
        b_2.a().a(BaseApplication.getCurrentActivity(), posId, adWidth.toFloat(), 3, object : b_2.j {
            override fun onAdLoad(list: List<b_2.i>?) {
                CommonUtils.logMessage("NativeExpressAd onAdLoad")
                // A null or empty list adds nothing. Each loaded item is wrapped in its own new
                // Moment that has only mNativeExpressAd set.
                if (list != null && !list.isEmpty()) {
                    val ads = ArrayList<Moment>()
                    list.forEach {
                        val moment = Moment()
                        moment?.mNativeExpressAd = it
                        ads.add(moment)
                    }
                    view?.showMoments(ads)
                }
            }

            override fun onAdShow(id: String?) {
                CommonUtils.logMessage("NativeExpressAd onAdShow")

            }

            override fun onAdClose(id: String?) {
                CommonUtils.logMessage("NativeExpressAd onAdClose")
                // The closed ad is removed from the list by its id, or by an empty string when id
                // is null. The other callbacks only log.
                view?.removeAd(id ?: "")

            }

            override fun onAdClick(id: String?) {
                CommonUtils.logMessage("NativeExpressAd onAdClick")

            }

            // Errors are only logged, and moments shown earlier are left as they are.
            override fun onError(id: String?, code: Int, message: String?) {
                CommonUtils.logMessage("NativeExpressAd onError: code=" + code + ", message=" + message)

            }
        })
    }

    /**
     * 点赞
     */
    override fun praise(id: Int) {
        // The id goes straight to praises. When response is null, response?.body() passes null to
        // showError, the same value that onFailure passes.
        api.getMomentService().praises(id).enqueue(object : Callback<Resp<Praises>> {
            override fun onResponse(call: Call<Resp<Praises>>, response: Response<Resp<Praises>>?) {
                if (response == null ||( !response.isSuccessful || response.body() == null)) {
                    view?.showError(response?.body())
                    return
                }
                // body() was checked non-null above, and the !! relies on that check. Success is
                // reported through onPraiseChanged. Every other outcome ends in showError.
                if (response.body()!!.code == 1 && response.body()!!.data != null) {
                    view?.onPraiseChanged()
                    return
                }
                 view?.showError(response.body())
            }

            override fun onFailure(call: Call<Resp<Praises>>, t: Throwable) {
                view?.showError(null)
            }
        })
    }

    /**
     * 取消点赞
     */
    override fun unpraise(id: Int) {
        // This works like praise but calls delPraises. Success also ends in onPraiseChanged, so
        // that callback alone does not say which of the two requests succeeded.
        api.getMomentService().delPraises(id).enqueue(object : Callback<Resp<Praises>> {
            override fun onResponse(call: Call<Resp<Praises>>, response: Response<Resp<Praises>>?) {
                if (response == null ||( !response.isSuccessful || response.body() == null)) {
                    view?.showError(response?.body())
                    return
                }
                if (response.body()!!.code == 1 && response.body()!!.data != null) {
                    view?.onPraiseChanged()
                    return
                }
                view?.showError(response.body())
            }

            override fun onFailure(call: Call<Resp<Praises>>, t: Throwable) {
                view?.showError(null)
            }
        })
    }

    /**
     * 举报动态
     */
    override fun reportDynamic(momentId: Int, type: Int) {
        // On success the view is shown the body's msg, not its data. The data only has to be
        // non-null.
        api.getMomentService().reportDynamic(momentId, type).enqueue(object : Callback<Resp<String>> {
            override fun onResponse(call: Call<Resp<String>>?, response: Response<Resp<String>>?) {
                if (response == null ||( !response.isSuccessful || response.body() == null)) {
                    view?.showError(response?.body())
                    return
                }
                if (response.body()!!.code == 1 && response.body()!!.data != null) {
                    view?.showMessage(response.body()!!.msg)
                    return
                }
                 view?.showError(response.body())
            }

            override fun onFailure(call: Call<Resp<String>>?, t: Throwable) {
                view?.showError(null)
            }

        })
    }

    /**
     * 删除动态
     */
    override fun deleteMoment(momentId: Int) {
        // On success, onMomentDeleted receives neither momentId nor the result data.
        api.getMomentService().deleteMoment(momentId).enqueue(object : Callback<Resp<Moment.DeleleteResult>> {
            override fun onResponse(call: Call<Resp<Moment.DeleleteResult>>?, response: Response<Resp<Moment.DeleleteResult>>?) {
                if (response == null ||( !response.isSuccessful || response.body() == null)) {
                    view?.showError(response?.body())
                    return
                }
                if (response.body()!!.code == 1 && response.body()!!.data != null) {
                    view?.onMomentDeleted()
                    return
                }
                 view?.showError(response.body())
            }

            override fun onFailure(call: Call<Resp<Moment.DeleleteResult>>?, t: Throwable) {
                view?.showError(null)
            }
        })
    }

    /**
     * 加载新闻数据
     */
    override fun loadNewsTitles() {
        // getNewsList is always called here with 0 and 0.
        api.getActivitiesService().getNewsList(0, 0).enqueue(object : Callback<Resp<NewsBean>> {
            override fun onResponse(call: Call<Resp<NewsBean>>, response: Response<Resp<NewsBean>>?) {
                // Every path other than success only hides the news section. No error is shown.
                if (response == null ||( !response.isSuccessful || response.body() == null)) {
                    view?.hideNewsTitles()
                    return
                }
                if (response.body()?.code == 1 && response.body()?.data != null) {
                    // data was checked non-null just above, so only newsTitles itself may be null
                    // when it is passed on.
                    view?.showNewsTitles(response.body()!!.data?.newsTitles)
                    return
                }
                view?.hideNewsTitles()
            }

            override fun onFailure(call: Call<Resp<NewsBean>>, t: Throwable) {
                view?.hideNewsTitles()
            }
        })
    }
}
