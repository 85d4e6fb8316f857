/*
 * Shows one ranked team list for the period given by the "TYPE" argument, and switches between the
 * plain list and a per-province list when a CountryRankEvent arrives. onCreateView injects the
 * presenter, registers with EventBus, puts the failure/content controller into its loading state
 * and calls loadData; the presenter answers through showCountryRank, showLoadFailure or showError.
 * rankType, provinceId and type are shared by the event handler, loadData and the retry button, so
 * every reload repeats the last chosen list. EventBus registration lasts until onDestroy.
 */
package com.alrevo.run.find.ui.action

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.base.BaseFragment
import com.alrevo.run.find.activity.component.CountryRankFragmentComponentImpl
import com.alrevo.run.find.activity.factory.CountryRankModule
import com.alrevo.run.find.contract.CountryRankContract
import com.alrevo.run.find.model.bean.CountryRank
import com.alrevo.run.find.model.bean.CountryRankEvent
import com.alrevo.run.find.presenter.CountryRankPresenter
import com.alrevo.run.find.ui.adapter.CountryRankAdapter
import com.alrevo.run.model.Resp
import com.alrevo.run.util.NetErrorController
import com.alrevo.run.util.PrefsStore
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CountryRankFragment : BaseFragment(), CountryRankContract.CountryRankView {
    lateinit var presenter: CountryRankPresenter
    private lateinit var loadFailureView: NetErrorController
    private lateinit var countryRankAdapter: CountryRankAdapter
    private var type = 0// 0:周排行  1:月排行  2:年排行

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        CountryRankFragmentComponentImpl.builder().setModule(CountryRankModule(this)).build().inject(this)

        // The arguments bundle must be set or the !! throws; a bundle without "TYPE" falls back to
        // type 0.
        type = arguments!!.getInt("TYPE", 0)

        // The check stops a second onCreateView on the same instance from registering again, which
        // EventBus rejects with an exception; unregistering happens only in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        val root = LayoutInflater.from(context).inflate(R.layout.fragment_country_rank, container, false)
        loadFailureView = NetErrorController(root.findViewById(R.id.ll_net_error),
                root.findViewById(R.id.fragment_country_rank_content))
        // State 1 is set before any request; showCountryRank and showError later set -1, and
        // showLoadFailure sets 0.
        loadFailureView.showState(1)

        loadData()

        val recyclerView = root.findViewById<RecyclerView>(R.id.fragment_country_rank_recyclerview)
        val linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView.layoutManager = linearLayoutManager
        countryRankAdapter = CountryRankAdapter(requireContext())
        recyclerView.adapter = countryRankAdapter

        return root
    }

    /**
     * Runs on the main thread so it can touch views. An event with the current rankType is
     * ignored, so repeated posts do not refetch. For a non-zero type, a user whose need_team is
     * false and whose team has a province other than -1 gets that province, with no progress
     * indicator; otherwise the progress indicator is shown and the last provinceId is reused.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCountryRankEvent(event: CountryRankEvent) {
        if (rankType == event.rankType) {
            return
        } else {
            rankType = event.rankType
            if (rankType == 0) {
                (activity as BaseActivity).showProgress(true)
                loadRankByType(type)
            } else {
                // loadRankPage 传入省的单独id,表示获取某一省的数据
                if(!PrefsStore.user.need_team && PrefsStore.user.team_info != null && PrefsStore.user.team_info!!.province_id != -1) {
                    provinceId = PrefsStore.user.team_info!!.province_id
                    loadRankPage(provinceId, type)
                } else {
                    (activity as BaseActivity).showProgress(true)
                    loadRankPage(provinceId, type)
                }
            }
        }
    }

    /**
     * rankType 0 selects the list without a province and any other value selects the province
     * list; provinceId starts at 19 and only the event handler changes it.
     */
    private var rankType = 0
    private var provinceId = 19
    /**
     * Only rankType 0 and 1 start a load, and only the 0 path shows the progress indicator.
     */
    fun loadData() {
        when(rankType) {
            0 -> {
                (activity as BaseActivity).showProgress(true)
                loadRankByType(type)
            }
            1 -> {
                loadRankPage(provinceId, type)
            }
        }
    }

    /**
     * A null province asks the presenter for the unfiltered list; a type outside 0 to 2 sends no
     * request.
     */
    private fun loadRankByType(type: Int) {
        when(type) {
            0 -> presenter.loadWeekRank(null)
            1 -> presenter.loadMonthRank(null)
            2 -> presenter.loadYearRank(null)
        }
    }

    private fun loadRankPage(provinceId: Int, type: Int) {
        when(type) {
            0 -> presenter.loadWeekRank(provinceId)
            1 -> presenter.loadMonthRank(provinceId)
            2 -> presenter.loadYearRank(provinceId)
        }
    }



    /**
     * Returns early once the activity is gone or finishing, so the BaseActivity cast and the view
     * lookups never run on a dead screen. The own-rank line is hidden when "my" is null or its
     * team_id is 0; otherwise, for no = 5 it reads "我的团队排名5名".
     */
    override fun showCountryRank(data: CountryRank) {
        if (activity == null || activity?.isFinishing!!) {
            return
        }

        if (data.my == null || data.my.team_id == 0) {
            view?.findViewById<TextView>(R.id.fragment_country_rank_mine)?.visibility = View.GONE
        } else {
            view?.findViewById<TextView>(R.id.fragment_country_rank_mine)?.visibility = View.VISIBLE
            view?.findViewById<TextView>(R.id.fragment_country_rank_mine)?.text = "我的团队排名" + data.my.no + "名"
        }

        (activity as BaseActivity).showProgress(false)
        view?.findViewById<LinearLayout>(R.id.fragment_country_rank_content)?.visibility = View.VISIBLE
        countryRankAdapter.setData(data.rank)
        view?.findViewById<RecyclerView>(R.id.fragment_country_rank_recyclerview)?.smoothScrollToPosition(0)

        val rank = data.rank
        // An empty list makes the own-rank line INVISIBLE, overriding the visibility set above,
        // and leaves the controller in its earlier state; a non-empty list sets it to -1.
        if (rank.isEmpty()) {
            view?.findViewById<TextView>(R.id.fragment_country_rank_mine)?.visibility = View.INVISIBLE

        } else {
            loadFailureView.showState(-1)
        }
    }

    override fun setPresenter(presenter: CountryRankContract.CountryRankPresenter) {
        // Any other CountryRankPresenter implementation would fail this cast with
        // ClassCastException.
        this.presenter = presenter as CountryRankPresenter
    }

    /**
     * Each failure hides the content and sets a new click listener on the refresh view, replacing
     * the old one. The retry reads rankType, provinceId and type when it is tapped, so it repeats
     * the most recent choice.
     */
    override fun showLoadFailure() {
        if (activity == null || activity?.isFinishing!!) {
            return
        }
        (activity as BaseActivity).showProgress(false)
        // 显示加载失败页面
        view?.findViewById<LinearLayout>(R.id.fragment_country_rank_content)?.visibility = View.GONE
        loadFailureView.showState(0)
        view?.findViewById<TextView>(R.id.refresh)?.setOnClickListener {
            loadFailureView.showState(-1)
            (activity as BaseActivity).showProgress(true)
            if(rankType == 0) {
                loadRankByType(type)
            } else {
                loadRankPage(provinceId, type)
            }
        }
    }

    /**
     * handleApiError reports the response, while the content stays visible and the controller goes
     * back to -1.
     */
    override fun showError(resp: Resp<*>?) {
        if (activity == null || activity?.isFinishing!!) {
            return
        }
        (activity as BaseActivity).showProgress(false)
        (activity as BaseActivity).handleApiError(resp)
        view?.findViewById<LinearLayout>(R.id.fragment_country_rank_content)?.visibility = View.VISIBLE
        loadFailureView.showState(-1)


    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
