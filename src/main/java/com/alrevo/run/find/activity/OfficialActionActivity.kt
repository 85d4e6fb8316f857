/*
 * Shows a paged, pull-to-refresh list of official events and opens a tapped event in
 * WebViewActivity. onCreate builds the injection component, which supplies mPresenter, before
 * initData triggers the first load through loadActions. The presenter reports back through
 * showActionList or showError. The shared page counter decides whether results replace the list or
 * are appended. A tap picks the URL by redirect_type: a server-fetched auth code, the stored user
 * token, or the plain event URL.
 */
package com.alrevo.run.find.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.OrientationHelper
import android.view.View
import com.alrevo.run.R
import com.alrevo.run.WebViewActivity
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.find.activity.component.OfficialActionComponentImpl
import com.alrevo.run.find.activity.factory.DiscoveryActionDetailModule
import com.alrevo.run.find.contract.DiscoveryActionDetailContract
import com.alrevo.run.find.model.bean.DiscoveryAction
import com.alrevo.run.find.presenter.OfficialActionPresenter
import com.alrevo.run.find.ui.adapter.DiscoveryActionAdapter
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import com.alrevo.run.util.NetErrorController
import com.alrevo.run.util.PreferenceManager
import com.alrevo.run.util.StatusBarUtil
import com.alrevo.run.util.UiUtils
import kotlinx.android.synthetic.main.activity_official_action.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OfficialActionActivity : BaseActivity(), DiscoveryActionDetailContract.DiscoveryActionDetailView {
    /**
     * 1-based page number sent with each request; reset to 1 on refresh and retry, incremented on
     * load-more, and read by showActionList to choose replace versus append.
     */
    private var page: Int = 1

    lateinit var mPresenter: OfficialActionPresenter
    private lateinit var mAdapter: DiscoveryActionAdapter
    private lateinit var mLoadFailure: NetErrorController
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_official_action)
        setupToolbar()
        StatusBarUtil.setTranslucentWithPadding(null,this, toolbar)
        StatusBarUtil.setLightStatusBarMode(this)
        // Injection must run before initData, since loadActions reads the lateinit mPresenter and
        // would throw if it were still unset.
        val component= OfficialActionComponentImpl.builder().discoveryActionDetailModule(DiscoveryActionDetailModule(this@OfficialActionActivity)).build()
        component.inject(this@OfficialActionActivity)
        initViews()
        initData()
    }

    private fun initViews() {
        pull_to_refresh?.setPadding(UiUtils.dpToPx(15.0f), 0, UiUtils.dpToPx(15.0f),0)
        // NetErrorController switches between the error layout and the refresh view; state -1 is
        // set here and again whenever a first page has items.
        mLoadFailure = NetErrorController(ll_net_error, pull_to_refresh)
        mLoadFailure.showState(-1)
        val mLayoutManager = LinearLayoutManager(this@OfficialActionActivity)
        mLayoutManager.orientation = OrientationHelper.VERTICAL
        data_recyclerview?.layoutManager = mLayoutManager
        // Opens the event page, adding an auth code or the user token to the URL when the event asks for it
        mAdapter = DiscoveryActionAdapter(this@OfficialActionActivity) {
            // The auth code is requested anew on every tap, and the page opens only for a
            // successful response with a body and non-null data.
            if (it?.redirect_type == "oauth"){
                api.authService().getAuthCode().enqueue(object: Callback<Resp<Resp.AuthCode>> {

                    override fun onFailure(call: Call<Resp<Resp.AuthCode>>, t: Throwable) {
                        showToast(getString(R.string.txt_api_error))
                    }

                    override fun onResponse(call: Call<Resp<Resp.AuthCode>>?, response: Response<Resp<Resp.AuthCode>>?) {
                        if (response != null && response.isSuccessful && response.body() != null) {
                            val body = response.body()!!
                            val data = body.data
                            if (data == null) {
                                showToast(getString(R.string.txt_api_error))
                                return
                            }
                            var url:String = "";
                            // Picks the separator so an existing query is kept: "a/e" becomes
                            // "a/e?auth_code=C", while "a/e?x=1" becomes "a/e?x=1&auth_code=C".
                            if (it.event_url.indexOf("?") == -1){
                                url = it.event_url + "?auth_code=" + data!!.auth_code
                            }else{
                                url = it.event_url + "&auth_code=" + data!!.auth_code
                            }
                            startActivity(Intent(this@OfficialActionActivity, WebViewActivity::class.java)
                                    .putExtra("web_title", it.title)
                                    .putExtra("url_data", url)
                                    .putExtra("abstract_content", it.abstract_content)
                                    .putExtra("cover_item", it.cover_item)
                                    .putExtra("title", "我正在参加晨跑社#")
                                    .putExtra("official_event_id", it.id.toString()))
                        }
                    }
                })
            }else if (it?.redirect_type == "token"){
                var url = ""
                // Same separator rule as the auth-code branch, appending the token read from
                // PreferenceManager at tap time.
                if (it.event_url.indexOf("?") == -1){
                    url = it.event_url + "?token=" + PreferenceManager.userToken
                }else{
                    url = it.event_url + "&token=" + PreferenceManager.userToken
                }
                startActivity(Intent(this@OfficialActionActivity, WebViewActivity::class.java)
                        .putExtra("web_title", it.title)
                        .putExtra("url_data", url)
                        .putExtra("abstract_content", it.abstract_content)
                        .putExtra("cover_item", it.cover_item)
                        .putExtra("title", "我正在参加晨跑社#")
                        .putExtra("official_event_id", it.id.toString()))
            }else{
                // Any other redirect_type, including a null item, passes event_url through
                // unchanged; with a null item the id extra becomes the string "null".
                startActivity(Intent(this@OfficialActionActivity, WebViewActivity::class.java)
                        .putExtra("web_title", it?.title)
                        .putExtra("url_data", it?.event_url)
                        .putExtra("abstract_content", it?.abstract_content)
                        .putExtra("cover_item", it?.cover_item)
                        .putExtra("title", "我正在参加晨跑社#")
                        .putExtra("official_event_id", it?.id.toString()))
            }
        }

        data_recyclerview?.adapter = mAdapter

        // Refresh restarts from page 1 so the response replaces the adapter contents rather than
        // adding to them.
        pull_to_refresh?.setOnRefreshListener {
            page = 1
            loadActions()
        }
        // Load-more advances the page before requesting, so showActionList sees page > 1 and
        // appends.
        pull_to_refresh?.setOnLoadMoreListener {
            page += 1
            loadActions()
        }
    }

    private fun initData() {
        loadActions()
    }

    private fun loadActions() {
        mPresenter.loadOfficialActions(page, 15)
    }

    override fun showActionList(body: Resp<OfficialEventList<DiscoveryAction>>) {
        // Responses arriving after the activity starts finishing are dropped, so views of a
        // closing screen are not touched.
        if (isFinishing) return
        showProgress(false)
        val list = body.data!!.list!! as ArrayList<DiscoveryAction>
        // First page replaces the list: 0 items hides it and shows state 1, 1 to 9 items ends
        // refresh with no more data, and 10 or more (e.g. 12) leave load-more enabled.
        if (page == 1) {
            if (list.size == 0) {
                pull_to_refresh!!.visibility = View.GONE
                mLoadFailure.showState(1)
                pull_to_refresh.finishRefreshWithNoMoreData()
            }else if (list.size < 10){
                pull_to_refresh!!.visibility = View.VISIBLE
                pull_to_refresh.finishRefreshWithNoMoreData()
                mLoadFailure.showState(-1)
                mAdapter.setData(list)
            } else {
                pull_to_refresh.finishRefresh()
                pull_to_refresh!!.visibility = View.VISIBLE
                mLoadFailure.showState(-1)
                mAdapter.setData(list)
            }
        } else {
            // Later pages are appended; a short page such as 7 items marks the end and stops
            // further load-more calls.
            mAdapter.addData(list)
            //check the last page
            if (list.size < 10) {
                pull_to_refresh?.finishLoadMoreWithNoMoreData()
            } else {
                pull_to_refresh?.finishLoadMore()
            }
        }
    }

    override fun showError(resp: Resp<*>?) {
        if (isFinishing) return
        // Closes whichever header or footer is running, since the error may follow either a
        // refresh or a load-more.
        pull_to_refresh?.closeHeaderOrFooter()
        showProgress(false)
        mLoadFailure.showState(0)
        // Retry restarts from page 1, so retrying after a failed load-more reloads and replaces
        // the whole list.
        refresh.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                page = 1
                loadActions()
            }
        })
        handleApiError(resp)
    }

    override fun setPresenter(presenter: DiscoveryActionDetailContract.DiscoveryActionDetailPresenter) {
        // The cast requires the injected presenter to be an OfficialActionPresenter; any other
        // implementation throws ClassCastException.
        this.mPresenter = presenter as OfficialActionPresenter
    }
}
