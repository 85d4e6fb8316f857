/*
 * Shows the user's invited members as a paged list with pull-to-refresh and load-more, and opens
 * the team or personal invite dialogs. The presenter is asked for pages of 15, and it answers
 * through the show* callbacks. The page field links the two: pull-down resets it to 1, load-more
 * raises it, and a failed later page lowers it again. setPresenter must run before
 * onActivityCreated, because the first request is made there. QR code and share results are stored
 * on the host activity so that later clicks can reuse them.
 */
package com.alrevo.run.mine.view.dynamicdetail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.SimpleItemAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.alrevo.run.R
import com.alrevo.run.base.BaseFragment
import com.alrevo.run.mine.activity.MineInviteActivity
import com.alrevo.run.mine.activity.UserInfoActivity
import com.alrevo.run.mine.contract.InviteContract
import com.alrevo.run.mine.model.http.MineInviteEntity
import com.alrevo.run.mine.model.http.UserShareEntity
import com.alrevo.run.mine.view.adapter.MineInviteAdapter
import com.alrevo.run.model.Resp
import com.alrevo.run.util.CommonUtils
import com.alrevo.run.util.PreferenceManager
import kotlinx.android.synthetic.main.fragment_mine_invite.*

class MineInviteFragment : BaseFragment(), InviteContract.View2 {
    // lateinit: if setPresenter has not run before onActivityCreated, the first request throws
    // UninitializedPropertyAccessException.
    private lateinit var mPresenter: InviteContract.Presenter
    // 1-based number of the page last requested; the callbacks read it to choose between replacing
    // and appending.
    private var page = 1
    // Set by loadShareInfo and handed back to the activity in showInviteShare, because the
    // presenter call does not carry it.
    private var shareType = 0

    private var adapter: MineInviteAdapter? = null

    private lateinit var mActivity: MineInviteActivity

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Throws ClassCastException if the host is any other activity.
        mActivity = context as MineInviteActivity
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_mine_invite, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Shows a total of 0 until the first page's summary arrives.
        tv_invite_integral_dsc.text = getString(R.string.txt_total_invite_integral, 0)
        adapter = MineInviteAdapter(mActivity) {
            startActivity(Intent(mActivity, UserInfoActivity::class.java).putExtra("user_id", it))
        }

        data_recyclerview?.layoutManager = LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false)
        data_recyclerview?.adapter = adapter

        // Turning off change animations rebinds changed rows in place without a cross-fade; the
        // cast fails if the animator is not a SimpleItemAnimator.
        val itemAnimator = data_recyclerview.itemAnimator
        (itemAnimator as SimpleItemAnimator)
                .supportsChangeAnimations = false

        // 下拉刷新
        pull_to_refresh?.setOnRefreshListener(OnRefreshListener {
            page = 1
            requestInviteList()
        })
        // 上拉加载更多
        pull_to_refresh?.setOnLoadMoreListener(OnLoadMoreListener {
            // Raised before the request; if it fails, showInviteError lowers it, so a failed load
            // of page 3 leaves page at 2 and the next load-more retries 3.
            page ++
            requestInviteList()
        })
        if (data_recyclerview.recycledViewPool != null)
            // Keeps up to 10 recycled rows of view type 0.
            data_recyclerview.recycledViewPool.setMaxRecycledViews(0, 10)
        requestInviteList()
    }

    /**
     * 请求数据列表
     */
    private fun requestInviteList() {
        mPresenter.loadInvitePage(page,15)
    }

    /**
     * 更改成员列表
     */
    override fun showInviteInfo(resp: Resp<MineInviteEntity>) {
        // Responses can arrive after the activity has started finishing; the views are then left
        // untouched.
        if (mActivity.isFinishing) {
            return
        }
        if (page == 1){
            // A null or empty first page hides the refresh container behind the empty layout, so
            // pull-down is no longer reachable.
            if (resp.data!!.inviteList.list == null || resp.data!!.inviteList.list.size == 0 ) {
                empty_layout.visibility = View.VISIBLE
                pull_to_refresh?.visibility = View.GONE
            } else {
                empty_layout.visibility = View.GONE
                pull_to_refresh?.visibility = View.VISIBLE
                adapter?.setInviteItems(resp.data!!.inviteList.list)
            }
            bindInviteSummary(resp.data!!)
            // 根据是否还有下一页更新刷新控件状态
            if (resp.data!!.inviteList.isHasNextPage){
                pull_to_refresh?.finishRefresh()
            } else {
                pull_to_refresh?.finishRefreshWithNoMoreData()
            }
        } else {
            adapter?.addInviteItems(resp.data!!.inviteList.list)
            if (resp.data!!.inviteList.isHasNextPage){
                pull_to_refresh?.finishLoadMore()
            } else {
                pull_to_refresh?.finishLoadMoreWithNoMoreData()
            }
        }
    }

    /**
     * 邀请请求结果
     */
    override fun showInviteQrCode(resp: Resp<Resp.SqCodeUrl>){

        // Caching the URL lets later team-button clicks in bindInviteSummary open the dialog
        // without another request.
        mActivity.inviteUrl = resp.data!!.url
        mActivity.showTeamSqcodeDialog()
    }

    override fun setPresenter(presenter: InviteContract.Presenter) {
        mPresenter = presenter
    }

    fun loadShareInfo(shareType: Int) {
        this.shareType = shareType
        mPresenter.loadShareInfo()
    }


    /**
     * 邀请好友返回结果
     */
    override fun showInviteShare(resp: Resp<UserShareEntity>) {
        if (mActivity.isFinishing) {
            return
        }
        mActivity.setShareInfo(resp.data!!, shareType)
        CommonUtils.logMessage("showShareInfo",TAG)
    }

    override fun showShareError(resp: Resp<*>?){
        if (mActivity.isFinishing) {
            return
        }
        CommonUtils.logMessage("shareInfoError",TAG)
        mActivity.handleApiError(resp)
    }

    override fun showInviteError(resp: Resp<*>?) {
        CommonUtils.logMessage("showError",TAG)
        if (mActivity.isFinishing) {
            return
        }
        // Ends whichever header or footer animation is running, refresh or load-more.
        pull_to_refresh?.closeHeaderOrFooter()
        mActivity.showLoading(false)  // 停止进度条
        // A failed first page closes the activity after 2000 ms unless tips is 2; for example, a
        // null resp on page 1 closes it.
        if (page == 1 && (resp == null || resp.tips != 2)) {
            Handler().postDelayed({ mActivity.finish() }, 2000)
        } else if (page > 1) {
            page --
        }
        mActivity.handleApiError(resp)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * 更新邀请列表的信息
     */
    private fun bindInviteSummary(inviteUserList: MineInviteEntity) {
        tv_invite_integral_dsc.text = getString(R.string.txt_total_invite_integral,
                inviteUserList.invitePoint)

        tv_invite_num.text = inviteUserList.inviteCount.toString()

        mActivity.inviteRule = inviteUserList.inviteRuleH5
        // 是否要邀请队员
        if (PreferenceManager.getUser().need_team) {
            invite_team.visibility = View.GONE
        } else {
            invite_team.visibility = View.VISIBLE
            // The listener is set again on every first-page response, replacing the previous one.
            invite_team.setOnClickListener {
                if (mActivity.inviteUrl.isNotEmpty()) {
                    mActivity.showTeamSqcodeDialog()
                } else {
                    mPresenter.loadQrCode()
                }
            }
        }

        invite_personal.setOnClickListener {
            // A cached share entity with a non-empty icon opens the dialog at once; otherwise the
            // share info is fetched with shareType 1 and delivered through showInviteShare.
            if (mActivity.shareEntity != null &&
                    mActivity.shareEntity!!.user_invite_share_icon.isNotEmpty()) {
                mActivity.showSqcodeDialog()
            } else {
                loadShareInfo(1)
            }
        }
    }

}
