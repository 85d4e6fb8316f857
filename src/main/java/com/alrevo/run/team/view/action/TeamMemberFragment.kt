/*
 * Shows the paged list of members signed up for one team action. Team roles 1 and 5 can also open
 * a member detail dialog and a role picker. onCreateView reads the arguments, builds the adapter
 * and wires pull-to-refresh and load-more to loadMembers, which asks the presenter for page
 * pageNum. Results are shown by the View2 overrides such as showMembers, showRoles and
 * showMemberRole. Role names are cached by showRoles and must be filled before showRoleDialog
 * shows anything. In manager view an export button asks the presenter for an .xls file in the
 * external storage root.
 */
package com.alrevo.run.team.view.action

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.message.activity.ChatActivity
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import com.alrevo.run.team.activity.TagDetailsActivity
import com.alrevo.run.team.activity.TeamEventMembersActivity
import com.alrevo.run.team.activity.component.TeamMemberFragmentComponent
import com.alrevo.run.team.activity.factory.TeamMemberSelectModule
import com.alrevo.run.team.contract.TeamMemberSelectContract
import com.alrevo.run.team.model.http.RoleMsg
import com.alrevo.run.team.model.http.TeamActionMember
import com.alrevo.run.team.photo.ImageCaptureFragment
import com.alrevo.run.team.presenter.TeamActionPresenter
import com.alrevo.run.team.view.adapter.SignUpMsgAdapter
import com.alrevo.run.team.view.adapter.TeamMemberAdapter2
import com.alrevo.run.util.CircleCropTransformation
import com.alrevo.run.util.CommonUtils
import com.alrevo.run.util.PreferenceManager
import com.alrevo.run.util.UiUtils
import com.alrevo.run.widget.DividerItemDecoration
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout

import java.util.ArrayList

class TeamMemberFragment : ImageCaptureFragment(), TeamMemberSelectContract.View2 {
    /**
     * Host activity cast to BaseActivity; a host of another type throws here, and a null host
     * fails at the adapter's `!!` below.
     */
    private var baseActivity: BaseActivity? = null
    
    private var exportButton: TextView? = null
    
    /**
     * Read from the arguments; Bundle.getInt gives 0 when the key is absent.
     */
    private var teamActionId: Int = 0

    private var teamId: Int = 0

    private var isFromManager: Boolean = false

    /**
     * Assigned in setPresenter; loadMembers and every click handler use it, so it must be set
     * before any of them run.
     */
    lateinit var presenter: TeamActionPresenter

    /**
     * Only the values 1 and 5 turn on the member and role dialogs.
     */
    private var teamRole: Int = 0

    private var recyclerView: RecyclerView? = null

    private var refreshLayout: SmartRefreshLayout? = null
    private var memberAdapter: TeamMemberAdapter2? = null

    private var roleImage: ImageView? = null
    private var roleText: TextView? = null
    /**
     * These two fields and roleImage/roleText hold the target of a role change while
     * TagDetailsActivity is open; onActivityResult reads them back.
     */
    private var memberPosition = 0
    private var targetUserId = 0
    /**
     * One-based page index: reset to 1 on refresh, on first load and in onDestroyView, and raised
     * by one on load-more; showMembers uses it to choose between replacing and appending.
     */
    private var pageNum = 1
    private var pageSize = 15

    override fun setPresenter(presenter: TeamMemberSelectContract.Presenter) {
        // Unchecked cast; any presenter that is not a TeamActionPresenter throws
        // ClassCastException.
        this.presenter = presenter as TeamActionPresenter
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Injection runs first because the listeners set up below call presenter.
        TeamMemberFragmentComponent.builder().teamMemberSelectModule(TeamMemberSelectModule(this)).build().inject(this)
        baseActivity = activity as BaseActivity?
        teamActionId = arguments.getInt("team_action_id")
        teamId = arguments.getInt("team_id")
        teamRole = arguments.getInt("team_role")
        isFromManager = arguments.getBoolean("is_from_manager")
        val view = inflater?.inflate(R.layout.fragment_team_event_members, container, false)
        recyclerView = view?.findViewById(R.id.team_event_members_rv)
        refreshLayout = view?.findViewById(R.id.team_event_members_srl)
        exportButton = view?.findViewById(R.id.team_event_members_button)
        // Only roles 1 and 5 get row callbacks; other roles pass null for both, so neither dialog
        // can be reached from this fragment for them.
        memberAdapter = if (teamRole == 1 || teamRole == 5) {
            TeamMemberAdapter2(baseActivity!!, isFromManager, { imageView, roleTV, member, position ->
                showMemberDialog(imageView!!, roleTV!!, member, position)
            }) { roleImageV, roleTV, member, position ->
                showRoleDialog(roleImageV!!, roleTV!!, member, position)
            }
        } else {
            TeamMemberAdapter2(baseActivity!!, isFromManager, null, null)
        }

        // 管理员视图下出现导出按钮
        if (isFromManager) {
            exportButton?.visibility = View.VISIBLE
            // In manager view the refresh layout gets a 50dp bottom margin while the export button
            // is made visible.
            val refreshParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT)
            refreshParams.setMargins(0, 0, 0, UiUtils.dpToPx(50f))
            refreshLayout?.layoutParams = refreshParams
            // The file name is the formatted current time plus ".xls"; showMessage later toasts
            // whatever path it is handed.
            exportButton?.setOnClickListener { presenter.loadRoleMsg(teamActionId, CommonUtils.formatDateTime(System.currentTimeMillis()) + ".xls", Environment.getExternalStorageDirectory().absolutePath) }
        } else {
            exportButton?.visibility = View.GONE
        }

        recyclerView?.layoutManager = LinearLayoutManager(baseActivity, LinearLayoutManager.VERTICAL, false)
        recyclerView?.adapter = memberAdapter
        // Refresh sets pageNum to 1 before loading, so showMembers replaces the list instead of
        // appending to it.
        refreshLayout?.setOnRefreshListener(object : com.scwang.smart.refresh.layout.listener.OnRefreshListener {
            override fun onRefresh(it: com.scwang.smart.refresh.layout.api.RefreshLayout) {
                pageNum = 1
                loadMembers()
            }
        })

        refreshLayout?.setOnLoadMoreListener(object : com.scwang.smart.refresh.layout.listener.OnLoadMoreListener {
            override fun onLoadMore(it: com.scwang.smart.refresh.layout.api.RefreshLayout) {
                // The page is raised before the request, so the response is handled on the append
                // branch of showMembers.
                pageNum +=1
                loadMembers()
            }
        })

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // First load of page 1 once the activity exists.
        pageNum = 1
        loadMembers()
    }

    /**
     * Builds a bottom dialog with avatar, name, sex icon, call, chat and role buttons and the
     * member's sign-up details.
     */
    private fun showMemberDialog(avatarIV: ImageView, roleTV: TextView, member: TeamActionMember, position: Int) {
        val rulerDialog = AlertDialog.Builder(context, R.style.dialogNoBg)
        val view = View.inflate(context, R.layout.dialog_team_members_msg, null)
        Glide.with(context).load(member.avatar).asBitmap().transform(CircleCropTransformation(context)).into(view.findViewById<ImageView>(R.id.dialog_team_members_msg_avatar))
        val nickNameTV = view.findViewById<TextView>(R.id.dialog_team_members_msg_name)
        nickNameTV.text = member.nick_name
        // sex 0 gets the male icon; every other value gets the female icon.
        if (member.sex == 0){
            val drawable = context.resources.getDrawable(R.drawable.icon_sex_man)
            // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
            // minimum size first.
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            nickNameTV.setCompoundDrawables(null, null, drawable, null)
        }else{
            val drawable = context.resources.getDrawable(R.drawable.icon_sex_girl)
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            nickNameTV.setCompoundDrawables(null, null, drawable, null)
        }

        rulerDialog.setView(view)
        val finalDialog = rulerDialog.create()
        finalDialog.setCancelable(true)
        finalDialog.setCanceledOnTouchOutside(true)
        finalDialog.window?.setWindowAnimations(R.style.BottomDialog_Animation)
        // The dialog is shown before the listeners below are attached; they bind to the same
        // inflated view, so they still take effect.
        finalDialog.show()

        // 拨打电话
        val phoneTV = view.findViewById<TextView>(R.id.dialog_team_members_msg_call)
        phoneTV.setOnClickListener {
            // ACTION_DIAL only opens the dialer with the number filled in; it places no call.
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + member.phone))
            startActivity(intent)
            finalDialog.dismiss()
        }

        // 发信息
        if (member.user_id.toString() == PreferenceManager.getUser().user_id.toString()){
            val chatButton = view.findViewById<ImageView>(R.id.dialog_team_members_msg_chat)
            chatButton.visibility = View.GONE
        }else{
            val chatButton = view.findViewById<ImageView>(R.id.dialog_team_members_msg_chat)
            chatButton.setOnClickListener {
                startActivity(Intent(baseActivity, ChatActivity::class.java)
                        .putExtra("user_name", member.nick_name)
                        .putExtra("user_id", member.user_id)
                        .putExtra("has_focus", member.is_attent))
                finalDialog.dismiss()
            }
        }

        // 设置头衔
        val roleFragView = view.findViewById<View>(R.id.dialog_team_members_msg_role)
        // If the role cache is still empty, showRoleDialog only requests it, so the member dialog
        // closes without a role dialog appearing.
        roleFragView.setOnClickListener {
            showRoleDialog(avatarIV, roleTV, member, position)
            finalDialog.dismiss()
        }

        val manager = LinearLayoutManager(context)
        manager.orientation = LinearLayoutManager.VERTICAL
        val detailRecyclerView = view.findViewById<RecyclerView>(R.id.dialog_team_members_msg_detail)
        detailRecyclerView.layoutManager = manager
        val itemDecoration = DividerItemDecoration(UiUtils.dpToPx(1f), resources.getColor(R.color.bg_main_v2))
        detailRecyclerView.addItemDecoration(itemDecoration)
        val signUpMsgAdapter = SignUpMsgAdapter(context)
        detailRecyclerView.adapter = signUpMsgAdapter
        // signUpInfos must be non-null; a null throws while the dialog is already on screen.
        signUpMsgAdapter.setSignUpInfos(member.signUpInfos!!)

        // Pins the window to the bottom and widens it to the full display width; the role dialog
        // repeats these steps.
        val window = finalDialog.window
        window!!.setGravity(Gravity.BOTTOM)
        val m = window.windowManager
        val d = m.defaultDisplay
        val p = finalDialog.window!!.attributes
        p.width = d.width
        finalDialog.window!!.attributes = p
    }

    /**
     * Request code for TagDetailsActivity, matched in onActivityResult.
     */
    private val roleRequestCode = 233
    /**
     * Parallel lists: roleNames[i] is the name of roles[i], and tag positions in the role dialog
     * index into roles.
     */
    private var roles = ArrayList<RoleMsg>()
    private var roleNames = ArrayList<String>()

    /**
     * Both lists are cleared before refilling, so repeated loads do not duplicate entries; a null
     * role_name throws.
     */
    override fun showRoles(roleVOs: ArrayList<RoleMsg>) {
        if (activity == null || activity!!.isFinishing) {
            return
        }
        roles.clear()
        roleNames.clear()
        roleVOs.forEach {
            roles.add(it)
            roleNames.add(it.role_name!!)
        }
    }

    override fun showMessage(absolutePath: String) {
        if (activity == null || activity!!.isFinishing) {
            return
        }
        baseActivity?.showMessageToast("文件已经保存到" + absolutePath)
    }

    private fun showRoleDialog(roleImageV: ImageView, roleTV: TextView, member: TeamActionMember, position: Int) {
        // With an empty cache the role list is requested (argument 1) and no dialog opens; the
        // user must tap again after showRoles has filled it.
        if (roleNames.isEmpty()){
            presenter.loadRoleList(1)
            return
        }

        val rulerDialog = AlertDialog.Builder(context, R.style.dialogNoBg)
        val view = View.inflate(context, R.layout.dialog_team_role_select, null)
        val tagAdapter = RoleTagAdapter(context, roleNames)

        val tagFlowLayout = view.findViewById<TagFlowLayout>(R.id.dialog_ruler_select_tag)
        tagFlowLayout.adapter = tagAdapter
        // Each tap passes only the tapped position to setSelectedList, so the selection holds the
        // last tapped tag.
        tagFlowLayout.setOnTagClickListener(RoleTagClickListener(tagAdapter))
        rulerDialog.setView(view)
        val finalDialog = rulerDialog.create()
        finalDialog.setCancelable(true)
        finalDialog.setCanceledOnTouchOutside(true)
        finalDialog.window?.setWindowAnimations(R.style.BottomDialog_Animation)
        finalDialog.show()

        // 确认所选头衔
        val cancelButton = view.findViewById<TextView>(R.id.dialog_donate_cancel)
        // Empty caches just close the dialog; with no tag selected a toast asks for one; otherwise
        // the selected tag picks the role id and name sent to the presenter.
        cancelButton.setOnClickListener {
            if (roleNames.isEmpty() || roles.isEmpty()) {
                finalDialog.dismiss()
            } else {
                if (tagFlowLayout.selectedList.isEmpty()) {
                    baseActivity?.showMessageToast("请选择一个头衔")
                } else {
                    // selectedList is a set; iterator().next() takes its first element, which
                    // under single selection is the tapped tag.
                    presenter.setActionRole(member.user_id, teamActionId,
                            roles[tagFlowLayout.selectedList.iterator().next()].role_id,
                            roleImageV, roleTV, roles[tagFlowLayout.selectedList.iterator().next()].role_name!!, position)
                    finalDialog.dismiss()
                }
            }
        }

        val moreButton = view.findViewById<TextView>(R.id.dialog_team_role_select_more)
        // The target view, position and user are stored before leaving, because the result arrives
        // later in onActivityResult without this dialog's parameters.
        moreButton.setOnClickListener {
            roleImage = roleImageV
            roleText = roleTV
            memberPosition = position
            targetUserId = member.user_id
            // With no tag selected only team data and TYPE 1 are sent; otherwise ROLE_ID and
            // event_type of the chosen role are added.
            if (tagFlowLayout.selectedList.isEmpty()) {
                startActivityForResult(Intent(context, TagDetailsActivity::class.java)
                        .putExtra("team_id", teamId)
                        .putExtra("team_role", teamRole)
                        .putExtra("TYPE", 1)
                        , roleRequestCode)
            }else{
                startActivityForResult(Intent(context, TagDetailsActivity::class.java)
                        .putExtra("team_id", teamId)
                        .putExtra("team_role", teamRole)
                        .putExtra("ROLE_ID", roles[tagFlowLayout.selectedList.iterator().next()].role_id)
                        .putExtra("event_type", roles[tagFlowLayout.selectedList.iterator().next()].role_name)
                        .putExtra("TYPE", 1)
                        , roleRequestCode)
            }
            finalDialog.dismiss()
        }

        val window = finalDialog.window
        window!!.setGravity(Gravity.BOTTOM)
        val m = window.windowManager
        val d = m.defaultDisplay
        val p = finalDialog.window!!.attributes
        p.width = d.width
        finalDialog.window!!.attributes = p
    }

    /**
     * In manager view the role cache is reloaded on each resume, including on return from
     * TagDetailsActivity; otherwise it loads only on demand in showRoleDialog.
     */
    override fun onResume() {
        super.onResume()
        if(isFromManager){
            presenter.loadRoleList(1)
        }
    }

    override fun showApiError() {
        // Callbacks can arrive after the host is gone; each one stops here when there is no
        // activity or it is finishing.
        if (activity == null || activity!!.isFinishing) {
            return
        }
        (activity as BaseActivity).showMessageToast(getString(R.string.txt_api_error))
    }

    /**
     * The response body is passed to the activity's handleApiError.
     */
    override fun showUpdateResult(body: Resp<*>) {
        if (activity == null || activity!!.isFinishing) {
            return
        }
        (activity as BaseActivity).handleApiError(body)
    }

    private fun loadMembers() {
        // Example: pageNum 3 with pageSize 15 requests the third page of 15 members.
        presenter.loadSignUpList(teamId, teamActionId, pageNum, pageSize)
    }

    override fun showMembers(members: Resp<OfficialEventList<TeamActionMember>>) {

        if (activity == null || activity!!.isFinishing) {
            return
        }

        // Page 1 replaces the adapter's list and updates the member count; later pages append.
        if (pageNum == 1) {
            hideStatusViews()
            // A null or empty list shows the empty view and sets the count to 0 when the host is a
            // TeamEventMembersActivity.
            if (members.data!!.list == null || members.data!!.list.size == 0) {
                (baseActivity as? TeamEventMembersActivity)?.setMemberCount(0)
                (view!!.findViewById<LinearLayout>(R.id.layout_empty_data)).visibility = View.VISIBLE
            } else {
                if (baseActivity is TeamEventMembersActivity) {
                    (baseActivity as TeamEventMembersActivity).setMemberCount(members.data!!.total)
                }
                view!!.findViewById<RelativeLayout>(R.id.team_event_members_rv_container).visibility = View.VISIBLE
                memberAdapter?.setMembers(members.data!!.list)
            }
            // On the last page finishRefreshWithNoMoreData marks that no more data is available;
            // otherwise the header simply closes.
            if (members.data!!.isHasNextPage){
                refreshLayout?.finishRefresh()
            }else{
                refreshLayout?.finishRefreshWithNoMoreData()
            }
        } else {
            // Every status view is hidden first, then the list container is shown again.
            hideStatusViews()
            view!!.findViewById<RelativeLayout>(R.id.team_event_members_rv_container).visibility = View.VISIBLE
            memberAdapter?.addMembers(members.data!!.list)
            // On the last page finishLoadMoreWithNoMoreData marks that no more data is available;
            // otherwise the footer simply closes.
            if (members.data!!.isHasNextPage){
                refreshLayout?.finishLoadMore()
            }else{
                refreshLayout?.finishLoadMoreWithNoMoreData()
            }
        }
    }

    override fun showMembersLoadFailed(resp: Resp<*>?) {
        if (activity == null || activity!!.isFinishing) {
            return
        }
        // Stops whichever header or footer is running, then shows the reload view; its button
        // retries with the current pageNum.
        refreshLayout?.closeHeaderOrFooter()
        hideStatusViews()
        view!!.findViewById<LinearLayout>(R.id.ll_net_reload).visibility = View.VISIBLE
        view!!.findViewById<TextView>(R.id.reload_refresh).setOnClickListener { loadMembers() }
        baseActivity?.handleApiError(resp)
    }

    /**
     * With a non-zero resultCode the role text replaces the image; with 0 the image returns and
     * the role is cleared.
     */
    override fun showMemberRole(imageView: ImageView, roleTV: TextView, roleName: String, position: Int, resultCode: Int) {
        if (activity == null || activity!!.isFinishing) {
            return
        }

        if (resultCode != 0){
            imageView.visibility = View.GONE
            roleTV.visibility = View.VISIBLE
            roleTV.text = roleName
            // The name is also written into the adapter's member, so the row keeps it on
            // rebinding.
            memberAdapter!!.getMembers()[position].role_name = roleName
        }else{
            imageView.visibility = View.VISIBLE
            roleTV.visibility = View.GONE
            roleTV.text = ""
            memberAdapter!!.getMembers()[position].role_name = ""
        }

    }

    /**
     * Hides all three status views; each caller then shows the one it needs.
     */
    private fun hideStatusViews() {
        view!!.findViewById<LinearLayout>(R.id.layout_empty_data).visibility = View.GONE
        view!!.findViewById<LinearLayout>(R.id.ll_net_reload).visibility = View.GONE
        view!!.findViewById<RelativeLayout>(R.id.team_event_members_rv_container).visibility = View.GONE
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Resets paging so a recreated view starts again from page 1.
        pageNum = 1
    }

    /**
     * Runs only for roleRequestCode with RESULT_OK; a missing ROLE_ID gives -1 and returns. With
     * null data, roleId and name are both null, so the -1 test passes but the empty-name test
     * skips the call.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == roleRequestCode && resultCode == Activity.RESULT_OK) {
            val roleId = data?.getIntExtra("ROLE_ID", -1)
            val name = data?.getStringExtra("event_type")
            if (roleId == -1) {
                return
            }
            if (!name.isNullOrEmpty()){
                // roleImage and roleText were stored by the more button before the launch; they
                // are still null if nothing stored them.
                presenter.setActionRole(targetUserId, teamActionId, roleId!!, roleImage!!, roleText!!, name!!, memberPosition)
            }
        }
    }

    /**
     * Inflates one TextView per role name for the TagFlowLayout.
     */
    inner class RoleTagAdapter(private val context: Context, data: ArrayList<String>) : TagAdapter<String>(data) {
        override fun getView(parent: FlowLayout?, position: Int, s: String): View {
            val tv = View.inflate(context, R.layout.item_tag_role_select, null) as TextView
            tv.text = s
            return tv
        }
    }

    class RoleTagClickListener(private val adapter: RoleTagAdapter) : TagFlowLayout.OnTagClickListener {
        override fun onTagClick(view: View?, position: Int, parent: FlowLayout?): Boolean {
            // Returning true marks the tap as handled by this listener.
            adapter.setSelectedList(position)
            return true
        }
    }
}
