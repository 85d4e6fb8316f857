/*
 * Shows one of two screens: a browser of nearby running teams, or the detail page of the team the
 * stored user belongs to. onResume picks the screen from the user's team info. The presenter is
 * injected in onCreateView, which also sets up every list adapter. Presenter callbacks
 * (showNearbyTeams, showTeamDetail, showMedals, showTeamPhotos) then fill those adapters.
 * showTeamDetail stores teamDetails, which the click handlers read through getTeamData, so they
 * rely on it having run first. Sharing starts in showInviteDialog. Each share button captures the
 * QR card as a bitmap for WeChat, Weibo or QQ, and a success shows showSuccessDialog and reports
 * the channel via presenter.postOutsideShare.
 */
package com.alrevo.run.ui.discovery

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.media.MediaScannerConnection
import android.os.Bundle
import android.os.Environment
import android.os.SystemClock
import android.support.design.widget.CoordinatorLayout
import android.support.design.widget.TabLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ImageSpan
import android.view.GestureDetector
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.sina.weibo.sdk.api.ImageObject
import com.sina.weibo.sdk.api.WeiboMultiMessage
import com.sina.weibo.sdk.share.WbShareCallback
import com.sina.weibo.sdk.share.WbShareHandler
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import com.alrevo.run.R
import com.alrevo.run.adapter.TeamRankAdapter
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.base.BaseFragment
import com.alrevo.run.base.app.BaseApplication
import com.alrevo.run.find.activity.TeamHonourActivity
import com.alrevo.run.find.activity.component.RunningTeamFragmentComponentImpl
import com.alrevo.run.find.activity.factory.TeamDetailModule
import com.alrevo.run.find.contract.TeamDetailContract
import com.alrevo.run.find.model.bean.TeamMedals
import com.alrevo.run.find.presenter.TeamPresenter
import com.alrevo.run.find.ui.adapter.NearbyTeamAdapter
import com.alrevo.run.find.ui.adapter.TeamActivityAdapter
import com.alrevo.run.find.ui.adapter.TeamHonourAdapter
import com.alrevo.run.message.MessageCenterActivity
import com.alrevo.run.mine.activity.ImagePreviewActivity
import com.alrevo.run.mine.model.http.NineImageInfo
import com.alrevo.run.model.NearByTeamBean
import com.alrevo.run.model.Resp
import com.alrevo.run.model.Team
import com.alrevo.run.model.TeamPhotoDownload
import com.alrevo.run.team.activity.CreateTeamActivity
import com.alrevo.run.team.activity.TeamActionActivity
import com.alrevo.run.team.activity.TeamActionPreViewActivity
import com.alrevo.run.team.activity.TeamEditActivity
import com.alrevo.run.team.activity.TeamNoticeActivity
import com.alrevo.run.team.activity.TeamPhotoActivity
import com.alrevo.run.team.activity.TeamPositionActivity
import com.alrevo.run.team.view.adapter.TeamMemberAvatarAdapter
import com.alrevo.run.team.view.adapter.TeamPhotoAdapter3
import com.alrevo.run.ui.activity.AddSearchActivity
import com.alrevo.run.ui.activity.NearbyTeamMoreActivity
import com.alrevo.run.ui.activity.TeamDetailsActivityNew
import com.alrevo.run.ui.activity.TeamMemberNewActivity
import com.alrevo.run.ui.activity.TeamRankActivity
import com.alrevo.run.user.AchieveDetailActivity
import com.alrevo.run.util.BitmapUtil
import com.alrevo.run.util.BlurUtils
import com.alrevo.run.util.CircleCropTransformation
import com.alrevo.run.util.CommonUtils
import com.alrevo.run.util.FileUtils
import com.alrevo.run.util.PreferenceManager
import com.alrevo.run.util.StatusBarUtil
import com.alrevo.run.util.UiUtils
import com.alrevo.run.widget.ReadMoreTextView
import com.alrevo.run.widget.ObservableScrollView
import com.alrevo.run.widget.AutoResizeTextView
import com.alrevo.run.widget.TabScrollSync
import com.alrevo.run.wxapi.WXEntryActivity
import jp.wasabeef.glide.transformations.BlurTransformation

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import javax.inject.Inject

/**
 * Serves three roles: the view side of TeamDetailContract, the Weibo share callback, and the QQ
 * (Tencent IUiListener) callback. This instance is passed as the listener in handleQqResult,
 * handleWeiboResult and shareToQq.
 */
class RunningTeamFragment : BaseFragment(), WbShareCallback, IUiListener, TeamDetailContract.TeamDetailView {
    /**
     * QQ cancel and error are both ignored, so only a completed QQ share shows the success popup
     * and gets reported.
     */
    override fun onCancel() {

    }

    override fun onError(error: UiError?) {

    }

    /**
     * Fires when Tencent reports a finished QQ share, reached through shareToQq or handleQqResult.
     * It shows the shared success popup and tells the presenter the channel was "qq".
     */
    override fun onComplete(value: Any?) {
        showSuccessDialog()
        presenter.postOutsideShare("qq")
    }

    /**
     * Reached when handleWeiboResult hands the result intent to shareHandler. Mirrors the QQ path,
     * but reports the channel as "weibo".
     */
    override fun onWbShareSuccess() {
        showSuccessDialog()
        presenter.postOutsideShare("weibo")
    }

    override fun onWbShareCancel() {

    }

    override fun onWbShareFail() {

    }

    /**
     * Set only in showTeamDetail. Reading it through getTeamData before that first call throws
     * UninitializedPropertyAccessException. The detail-page listeners that use it are all attached
     * inside showTeamDetail itself, except the activity-list click, which only fires once
     * showTeamDetail has filled that list.
     */
    lateinit var teamDetails: Team.Details
    fun getTeamData(): Team.Details {
        return teamDetails
    }

    /**
     * Holds only the success popup, so it can be built once and shown again. The invite dialog
     * uses its own local PopupWindow instead.
     */
    private var popupWindow: PopupWindow? = null
    /**
     * Paging arguments for loadNearbyTeams. onResume resets page to 1 before every nearby load,
     * and showNearbyTeams checks it to decide whether to scroll back to the start.
     */
    private var page = 1
    private var pageSize = 6

    /**
     * Filled by the component built in onCreateView. setPresenter can replace it, but casts the
     * argument to TeamPresenter, so any other implementation throws ClassCastException.
     */
    @Inject
    lateinit var presenter: TeamPresenter

    private lateinit var findTeamAdapter: NearbyTeamAdapter
    private lateinit var findEventAdapter: TeamActivityAdapter
    private lateinit var teamRankAdapter: TeamRankAdapter
    private lateinit var teamPhotoAdapter: TeamPhotoAdapter3
    private lateinit var teamAvatarAdapter: TeamMemberAvatarAdapter
    private lateinit var teamHonourAdapter: TeamHonourAdapter
    /**
     * Created fresh for each Weibo share. It stays null until the first one, so handleWeiboResult
     * does nothing before then.
     */
    private var shareHandler: WbShareHandler? = null

    /**
     * Inflates both screens in one layout and wires every list adapter. No data is loaded here;
     * onResume decides which screen to show and asks the presenter for its data.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Injection must come first, because adapters and later callbacks use presenter.
        RunningTeamFragmentComponentImpl.builder().setModule(TeamDetailModule(this)).build().inject(this)
        val view = LayoutInflater.from(context).inflate(R.layout.fragment_running_team, container, false)

        val nearbyTeamsRecyclerView: RecyclerView = view.findViewById(R.id.fragment_running_team_near)
        //设置 item 的布局
        val linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        nearbyTeamsRecyclerView.layoutManager = linearLayoutManager
        // A tapped nearby team opens the detail screen with team_type 1 when it is the user's own
        // team, and 2 otherwise. Example: the stored team_info.id is "42" and need_team is false.
        // Tapping team_id 42 sends 1, and tapping team 7 sends 2.
        findTeamAdapter = NearbyTeamAdapter(requireContext()) { nearByTeamBean ->
            if (!PreferenceManager.getUser().need_team && PreferenceManager.getUser().team_info != null && !TextUtils.isEmpty(PreferenceManager.getUser().team_info.id) && PreferenceManager.getUser().team_info.id.toInt() == nearByTeamBean.team_id) {
                val intent = Intent(context, TeamDetailsActivityNew::class.java)
                intent.putExtra("team_id", nearByTeamBean.team_id)
                intent.putExtra("team_type", 1)
                startActivity(intent)
            } else {
                val intent = Intent(context, TeamDetailsActivityNew::class.java)
                intent.putExtra("team_id", nearByTeamBean.team_id)
                intent.putExtra("team_type", 2)
                startActivity(intent)
            }
        }
        nearbyTeamsRecyclerView.adapter = findTeamAdapter

        // Opens the full nearby-team list.
        val team_change = view.findViewById<TextView>(R.id.fragment_running_team_change)
        team_change.setOnClickListener {
            val intent = Intent(context, NearbyTeamMoreActivity::class.java)
            startActivity(intent)
        }

        val add = view.findViewById<ImageView>(R.id.add_iv)
        add.setOnClickListener {
            val intent = Intent(context, AddSearchActivity::class.java)
            startActivity(intent)
        }

        val message = view.findViewById<ImageView>(R.id.iv_message)
        message.setOnClickListener {
            val createIntent = Intent(context, MessageCenterActivity::class.java)
            startActivity(createIntent)
        }

        val tv = view.findViewById<TextView>(R.id.fragment_running_team_title)
        val paint = tv.paint
        paint.isFakeBoldText = true
        // 找活动列表
        val actionLayoutManager = LinearLayoutManager(context)
        actionLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        view.findViewById<RecyclerView>(R.id.activity_team_details_new_nested_action).layoutManager = actionLayoutManager
        findEventAdapter = TeamActivityAdapter(requireContext()) { _, activity, _ ->
            val intent = Intent(context, TeamActionPreViewActivity::class.java)
            intent.putExtra("team_action_id", activity.id)
            intent.putExtra("team_id", getTeamData().id.toInt())
            intent.putExtra("team_role", getTeamData().role)
            startActivity(intent)
        }
        view.findViewById<RecyclerView>(R.id.activity_team_details_new_nested_action).adapter = findEventAdapter

        // 排行详情列表
        val rankLayoutManager = LinearLayoutManager(context)
        rankLayoutManager.orientation = RecyclerView.VERTICAL

        view.findViewById<RecyclerView>(R.id.activity_team_details_new_nested_number).layoutManager = rankLayoutManager
        teamRankAdapter = TeamRankAdapter(requireContext())
        view.findViewById<RecyclerView>(R.id.activity_team_details_new_nested_number).adapter = teamRankAdapter

        //图片展示列表
        view.findViewById<RecyclerView>(R.id.activity_team_details_new_nested_photo).layoutManager = GridLayoutManager(context, 3)
        // A tapped photo opens the full-screen preview. The lambda's view parameter is the tapped
        // cell and hides the outer view here.
        teamPhotoAdapter = TeamPhotoAdapter3(requireContext()) { view, _, mData ->
            val thumbnail = mData.image
            val image = mData.image
            // The preview gets a one-item list whose thumbnail and full image are the same URL. It
            // also gets the cell's size and its window position minus the status bar height, so
            // the preview can start from where the cell sits. Example: a cell at window y 300 with
            // a 72 px status bar gives imageViewY 228.
            val photoInfos = ArrayList<NineImageInfo>()
            photoInfos.add(NineImageInfo(thumbnail, image))
            val photoInfo = photoInfos[0]
            photoInfo.imageViewWidth = view.width
            photoInfo.imageViewHeight = view.height
            val points = IntArray(2)
            view.getLocationInWindow(points)
            photoInfo.imageViewX = points[0]
            photoInfo.imageViewY = points[1] - UiUtils.getStatusBarHeight(context)
            val intent = Intent(context, ImagePreviewActivity::class.java)
            val bundle = Bundle()
            bundle.putSerializable("IMAGE_INFO", photoInfos)
            bundle.putBoolean("HIDE_INDEX", true)
            intent.putExtras(bundle)
            startActivity(intent)
            // Passing 0, 0 turns off the default activity transition, leaving only the preview's
            // own opening.
            activity?.overridePendingTransition(0, 0)

}
        view.findViewById<RecyclerView>(R.id.activity_team_details_new_nested_photo).adapter = teamPhotoAdapter

        //成员头像区域
        val memberLayoutManager = LinearLayoutManager(context)
        memberLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        view.findViewById<RecyclerView>(R.id.activity_team_details_new_nested_member_recylerview).layoutManager = memberLayoutManager
        teamAvatarAdapter = TeamMemberAvatarAdapter(requireContext())
        view.findViewById<RecyclerView>(R.id.activity_team_details_new_nested_member_recylerview).adapter = teamAvatarAdapter
        view.findViewById<RecyclerView>(R.id.activity_team_details_new_nested_member_recylerview).isNestedScrollingEnabled = false

        //团队名誉列表
        view.findViewById<RecyclerView>(R.id.activity_team_details_nested_honour).layoutManager = GridLayoutManager(context, 3)
        teamHonourAdapter = TeamHonourAdapter(requireContext()) { _, medals ->
            val intent = Intent(context, AchieveDetailActivity::class.java)
            intent.putExtra("achieve_item", medals)
            intent.putExtra("honour_from_team", true)
            intent.putExtra("is_mine_team", true)
            startActivity(intent)
        }
        view.findViewById<RecyclerView>(R.id.activity_team_details_nested_honour).adapter = teamHonourAdapter
        view.findViewById<RecyclerView>(R.id.activity_team_details_nested_honour).isNestedScrollingEnabled = false

        // Section titles are bolded through the Paint's fake-bold flag rather than a bold
        // typeface.
        view.findViewById<TextView>(R.id.activity_team_details_new_nested_date).paint.isFakeBoldText = true
        view.findViewById<TextView>(R.id.activity_team_details_new_nested_notice).paint.isFakeBoldText = true
        view.findViewById<TextView>(R.id.activity_team_details_new_nested_action_txt).paint.isFakeBoldText = true
        view.findViewById<TextView>(R.id.activity_team_details_new_nested_number_txt).paint.isFakeBoldText = true
        view.findViewById<TextView>(R.id.activity_team_details_new_nested_honour).paint.isFakeBoldText = true
        view.findViewById<TextView>(R.id.activity_team_details_new_nested_photo_txt).paint.isFakeBoldText = true

        return view
    }

    /**
     * Both the nearby screen's top bar and the detail toolbar are padded by the status bar height.
     * Both need it because either screen can be shown under the translucent status bar that
     * onResume sets.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val scroll_tool = requireView().findViewById<LinearLayout>(R.id.fragment_running_team_scroll_tool)
        StatusBarUtil.addStatusBarHeight(requireActivity(), scroll_tool)
        val teamToolbar = requireView().findViewById<Toolbar>(R.id.toolbar)
        StatusBarUtil.addStatusBarHeight(requireActivity(), teamToolbar)
    }

    override fun setPresenter(presenter: TeamDetailContract.TeamDetailPresenter) {
        this.presenter = presenter as TeamPresenter
    }

    /**
     * Every presenter callback starts with the same guard, so responses that arrive after the host
     * is gone or finishing are dropped. The cast assumes the host activity is a BaseActivity.
     */
    override fun showError(resp: Resp<*>) {
        if (activity == null || activity!!.isFinishing) return

        (activity as BaseActivity).handleApiError(resp)
    }

    override fun onLoadFailed() {

    }

    /**
     * A null list throws at teams!!. An empty list hides the strip. Otherwise the list is cast to
     * ArrayList and given to the adapter; the cast throws if the presenter sends another List
     * type.
     */
    override fun showNearbyTeams(teams: List<NearByTeamBean>?) {
        if (activity == null || activity!!.isFinishing) return
        if (teams!!.isEmpty()) {
            view?.findViewById<RecyclerView>(R.id.fragment_running_team_near)?.visibility = View.GONE
        } else {
            view?.findViewById<RecyclerView>(R.id.fragment_running_team_near)?.visibility = View.VISIBLE
            findTeamAdapter.setItems(teams as ArrayList<NearByTeamBean>)
            // Scrolls back to the first card only when a page other than the first was loaded.
            if (page != 1) {
                view?.findViewById<RecyclerView>(R.id.fragment_running_team_near)?.smoothScrollToPosition(0)
            }
        }
    }

    /**
     * Runs every time the fragment comes back. It refreshes the message dot, picks the screen,
     * reloads that screen's data, and settles any WeChat share that finished while the app was in
     * the background.
     */
    override fun onResume() {
        super.onResume()
        // A stored notification with is_red set switches to the icon with the unread dot.
        if (PreferenceManager.getMessageNotify() != null && PreferenceManager.getMessageNotify().is_red) {
            requireView().findViewById<ImageView>(R.id.iv_message).setImageResource(R.drawable.navbar_infospot)
        } else {
            requireView().findViewById<ImageView>(R.id.iv_message).setImageResource(R.drawable.navbar_info)
        }
        //判断是否已加入跑队，已加入则显示跑队详情，否则显示附近跑队
        val data = PreferenceManager.getUser()
        // The user counts as a team member only when need_team is false and team_info exists with
        // a non-empty id. Anything else shows the nearby-team screen.
        if (!data.need_team && data.team_info != null && !data.team_info.id.isNullOrEmpty() && !TextUtils.isEmpty(data.team_info.id)) {
            requireView().findViewById<ScrollView>(R.id.fragment_running_team_scroll).visibility = View.GONE
            requireView().findViewById<CoordinatorLayout>(R.id.fragment_team_details_new).visibility = View.VISIBLE
            // Status bar style changes only while the fragment is visible, so a hidden tab does
            // not restyle the activity. The detail page gets light content over its coloured
            // toolbar. The nearby screen gets dark content via light status bar mode.
            if (isVisible) {
                // 判断fragment可见性加载对应的statusBar
                StatusBarUtil.setTranslucentWithPadding(null, requireActivity(), requireView().findViewById<Toolbar>(R.id.toolbar))//设置头状态栏
                StatusBarUtil.clearLightStatusBarMode(activity!!)
            }
            // The id string is converted with toInt, so a non-numeric stored id throws
            // NumberFormatException here.
            presenter.loadTeamDetails(PreferenceManager.getUser().team_info.id.toInt(), 1)
        } else {
            //设置监听
            requireView().findViewById<TextView>(R.id.fragment_discovery_focus_content_header_add).setOnClickListener {
                startActivity(Intent(context, AddSearchActivity::class.java).putExtra("first_value", 0))
            }

            requireView().findViewById<TextView>(R.id.fragment_discovery_focus_content_header_create).setOnClickListener {
                startActivity(Intent(context, CreateTeamActivity::class.java))
            }
            requireView().findViewById<ScrollView>(R.id.fragment_running_team_scroll).visibility = View.VISIBLE
            requireView().findViewById<CoordinatorLayout>(R.id.fragment_team_details_new).visibility = View.GONE
            if (isVisible) {
                StatusBarUtil.setTranslucentWithPadding(null, requireActivity(), requireView().findViewById<LinearLayout>(R.id.fragment_running_team_scroll_tool))//设置头状态栏
                StatusBarUtil.setLightStatusBarMode(activity!!)
            }
            // Every return to the nearby screen restarts from the first page.
            page = 1
            presenter.loadNearbyTeams(page, pageSize, 0)
        }

        // WeChat reports through WXEntryActivity's static flags, not through a listener. isWbReady
        // is set to true only when showInviteDialog opens. So the success popup appears only when
        // the share started from this fragment's dialog and WeChat marked it successful. Both
        // flags are then cleared so it fires once. The else branch also clears isWbReady, so a
        // share left unfinished is not picked up by a later resume.
        if (WXEntryActivity.shareSuccess && BaseApplication.isWbReady) {
            showSuccessDialog()
            // A chat share is reported as "weixin-friend" and a Moments share as "weixin". Any
            // other scene still shows the popup but reports nothing.
            when (WXEntryActivity.scene) {
                SendMessageToWX.Req.WXSceneSession -> {              //对话框
                    presenter.postOutsideShare("weixin-friend")
                }
                SendMessageToWX.Req.WXSceneTimeline -> {             //朋友圈
                    presenter.postOutsideShare("weixin")
                }
                else -> {

                }
            }
            WXEntryActivity.shareSuccess = false
            BaseApplication.setWbReady(false)
        } else {
            BaseApplication.setWbReady(false)
        }
    }

    /**
     * A null response returns at once. When both the earned and unearned lists are empty, the
     * whole honour block is hidden and the adapter is left as it was.
     */
    override fun showMedals(medals: TeamMedals?) { val data = medals ?: return
        if (activity == null || activity!!.isFinishing) return
        if (data.getMedals.isEmpty() && data.notGetMedsals.isEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.activity_team_details_new_nested_container).visibility = View.GONE
            return
        } else {
            requireView().findViewById<LinearLayout>(R.id.activity_team_details_new_nested_container).visibility = View.VISIBLE
        }

        teamHonourAdapter.setMedals(data.getMedals, data.notGetMedsals)
    }

    /**
     * A non-empty list replaces the grid's photos, and an empty one clears them. The list is cast
     * to ArrayList before it reaches the adapter.
     */
    override fun showTeamPhotos(photos: List<TeamPhotoDownload>) {
        if (activity == null || activity!!.isFinishing) return
        if (photos.isNotEmpty()) {
            requireView().findViewById<RecyclerView>(R.id.activity_team_details_new_nested_photo).visibility = View.VISIBLE
            teamPhotoAdapter.setPhotos(photos as ArrayList<TeamPhotoDownload>)
        } else {
            teamPhotoAdapter.clearPhotos()
            requireView().findViewById<RecyclerView>(R.id.activity_team_details_new_nested_photo).visibility = View.VISIBLE
        }
    }

    /**
     * Stores the response as teamDetails, then binds every detail-page control to it. Clicks and
     * lists read the data from that single field. setOnClickListener replaces earlier listeners,
     * so repeated calls on each resume do not stack handlers. body.data!! throws if the response
     * has no data.
     */
    override fun showTeamDetail(body: Resp<Team.Details>) {
        if (activity == null || activity!!.isFinishing) return
        teamDetails = body.data!!
        requireView().findViewById<LinearLayout>(R.id.activity_team_details_new_nested_honour_container).setOnClickListener {
            val intent = Intent(context, TeamHonourActivity::class.java)
            val bundle = Bundle()
            bundle.putSerializable("detail", getTeamData())
            intent.putExtras(bundle)
            startActivity(intent)
        }

        // The toolbar menu icon opens the editor with the full team details and the viewer's role.
        requireView().findViewById<ImageView>(R.id.toolbar_menu).setOnClickListener {
            openTeamEditor(getTeamData())
        }
        //排行榜展开
        requireView().findViewById<LinearLayout>(R.id.activity_team_details_new_nested_rank_container).setOnClickListener {
            val intent = Intent(context, TeamRankActivity::class.java)
            val bundle = Bundle()
            bundle.putSerializable("detail", getTeamData())
            intent.putExtras(bundle)
            startActivity(intent)
        }
        requireView().findViewById<LinearLayout>(R.id.activity_team_details_new_nested_photo_container).setOnClickListener {
            val intent = Intent(context, TeamPhotoActivity::class.java)
            val bundle = Bundle()
            bundle.putSerializable("detail", getTeamData())
            intent.putExtras(bundle)
            startActivity(intent)
        }
        // Returning false leaves the touch to the RecyclerView, so it still scrolls. A tap opens the
        // member screen; the end of a horizontal drag does not.
        val memberTapDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapUp(e: MotionEvent): Boolean {
                val intent = Intent(context, TeamMemberNewActivity::class.java)
                val bundle = Bundle()
                bundle.putSerializable("detail", getTeamData())
                intent.putExtras(bundle)
                startActivity(intent)
                return true
            }
        })
        // Always returns false, so the RecyclerView still gets every event and keeps scrolling.
        // The detector only watches for taps.
        requireView().findViewById<RecyclerView>(R.id.activity_team_details_new_nested_member_recylerview).setOnTouchListener { _, event ->
            if (event != null) memberTapDetector.onTouchEvent(event)
            false
        }
        // The activity list screen gets the team id under "action_detail" and the full details
        // under "detail".
        requireView().findViewById<LinearLayout>(R.id.activity_team_details_new_nested_action_container).setOnClickListener {
            val intent = Intent(context, TeamActionActivity::class.java)
            intent.putExtra("action_detail", getTeamData().id)
            intent.putExtra("detail", getTeamData())
            startActivity(intent)
        }
        requireView().findViewById<LinearLayout>(R.id.activity_team_details_new_nested_notice_container).setOnClickListener {
            val intent = Intent(context, TeamNoticeActivity::class.java)
            val bundle = Bundle()
            bundle.putSerializable("detail", getTeamData())
            intent.putExtras(bundle)
            startActivity(intent)
        }
        requireView().findViewById<ImageView>(R.id.toolbar_share).setOnClickListener {
            showInviteDialog()
        }
        // Coordinates, avatar, address, place and role are passed as separate extras, so the map
        // screen does not need the serialized details.
        requireView().findViewById<ImageView>(R.id.toolbar_position).setOnClickListener {
            val map = Intent(context, TeamPositionActivity::class.java)
            map.putExtra("longitude", getTeamData().coordinates.lon)
            map.putExtra("latitude", getTeamData().coordinates.lat)
            map.putExtra("avatar", getTeamData().avatar)
            map.putExtra("address", getTeamData().address)
            map.putExtra("place", getTeamData().place)
            map.putExtra("team_role", getTeamData().role)
            startActivity(map)
        }
        // The team logo is cropped to a circle, with the default head icon shown while loading and
        // on failure.
        Glide.with(this)
                .load(teamDetails.avatar)
                .transform(CircleCropTransformation(requireContext()))
                .placeholder(R.drawable.icon_ranks_head)
                .error(R.drawable.icon_ranks_head)
                .into(requireView().findViewById<ImageView>(R.id.img_team_details_logo))


        requireView().findViewById<TextView>(R.id.fragment_team_details_name).text = teamDetails.name.toString()

        // Builds the location line from whichever parts are non-empty. Example: province
        // "Zhejiang", city "Hangzhou" and id "42" give "Zhejiang,Hangzhou ID:42". With no province
        // it becomes "Hangzhou ID:42".
        val stringBuffer = StringBuffer()
        if (!teamDetails.province.isNullOrEmpty()) {
            stringBuffer.append("${teamDetails.province},")
        }
        if (!teamDetails.city.isNullOrEmpty()) {
            stringBuffer.append(teamDetails.city)
        }
        if (!teamDetails.id.isNullOrEmpty()) {
            stringBuffer.append(" ID:${teamDetails.id}")
        }
        requireView().findViewById<TextView>(R.id.activity_team_details_distinct).text = stringBuffer

        // A verified team replaces the plain name with a span whose last character, the added
        // trailing space, is drawn as the certified badge. Example: name "Runners" gives the
        // prefix "Runners " of length 8, and the badge covers index 7 to 8. Verified teams get
        // orange header colours; others get green ones and the unverified label.
        if (teamDetails.is_auth) {
            //加图标
            val prefix = "${teamDetails.name} "
            val prefixLength = prefix.length
            val spannableString = SpannableString(prefix)
            val imageDrawable = resources.getDrawable(R.drawable.icon_ranks_certified)
            imageDrawable.setBounds(0, 0, imageDrawable.minimumWidth, imageDrawable.minimumHeight)
            spannableString.setSpan(ImageSpan(imageDrawable, ImageSpan.ALIGN_BASELINE), prefixLength - 1, prefixLength, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            requireView().findViewById<TextView>(R.id.fragment_team_details_name).text = spannableString
            //橙色toolbar
            requireView().findViewById<Toolbar>(R.id.toolbar).setBackgroundResource(R.color.color_FF6300)
            requireView().findViewById<LinearLayout>(R.id.header_layout).setBackgroundColor(resources.getColor(R.color.color_FF6300))
            requireView().findViewById<LinearLayout>(R.id.activity_team_details_new_run_desc).setBackgroundColor(Color.parseColor("#DB5500"))
            requireView().findViewById<TextView>(R.id.fragment_team_details_is_certificate).text = "已认证跑途官方跑队"
        } else {
            //绿色
            requireView().findViewById<Toolbar>(R.id.toolbar).setBackgroundResource(R.color.color_7EC903)
            requireView().findViewById<LinearLayout>(R.id.header_layout).setBackgroundColor(resources.getColor(R.color.color_7EC903))
            requireView().findViewById<LinearLayout>(R.id.activity_team_details_new_run_desc).setBackgroundColor(Color.parseColor("#6CAC02"))
            requireView().findViewById<TextView>(R.id.fragment_team_details_is_certificate).text = "未认证跑途官方跑队"
        }
        //收起详情
        requireView().findViewById<ReadMoreTextView>(R.id.collapsibleTextview).initWidth(activity!!.windowManager.defaultDisplay.width)
        requireView().findViewById<ReadMoreTextView>(R.id.collapsibleTextview).setMaxLines(3)
        requireView().findViewById<ReadMoreTextView>(R.id.collapsibleTextview).setCloseText(body.data?.dsc.toString())
        // Only average mileage goes through CommonUtils.formatDistance. Total mileage, member
        // count and popularity are shown as their raw values.
        requireView().findViewById<AutoResizeTextView>(R.id.activity_team_details_avg_mileage).text = CommonUtils.formatDistance(teamDetails.avg_mileage.toFloat())
        requireView().findViewById<AutoResizeTextView>(R.id.activity_team_details_total_mileage).text = teamDetails.total_mileages.toString()
        requireView().findViewById<AutoResizeTextView>(R.id.activity_team_details_total_num).text = teamDetails.member_num.toString()
        requireView().findViewById<AutoResizeTextView>(R.id.activity_team_details_total_popular).text = teamDetails.popular_value.toString()

        requireView().findViewById<TextView>(R.id.activity_team_details_new_nested_date).text = "${teamDetails.created_at}成立"

        requireView().findViewById<TextView>(R.id.activity_team_details_new_nested_action_num).text = teamDetails.team_activity_count.toString()
        requireView().findViewById<TextView>(R.id.activity_team_details_new_nested_notice_num).text = teamDetails.team_notice_num.toString()
        requireView().findViewById<TextView>(R.id.activity_team_details_new_nested_honour_num).text = "${teamDetails.medals_num}项荣誉"

        // Shown as "photo_num/total_photo_num", for example "12/30".
        requireView().findViewById<TextView>(R.id.activity_team_details_new_nested_photo_num).text = "${teamDetails.photo_num}/${teamDetails.total_photo_num}"

        // Appends a "+member_num" entry to the team's own avatar list, so the strip ends with a
        // count tile. Example: 25 members add "+25" as the last item.
        val list = teamDetails.member_avatars
        list.add("+${teamDetails.member_num}")
        teamAvatarAdapter.setAvatarUrls(list)

        // The notice preview line is hidden when there is no notice text.
        if (TextUtils.isEmpty(teamDetails.team_notice_content)) {
            requireView().findViewById<TextView>(R.id.activity_team_details_new_nested_notice_detail).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.activity_team_details_new_nested_notice_detail).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.activity_team_details_new_nested_notice_detail).text = teamDetails.team_notice_content.toString()
        }

        // Only the single teamActivity is shown, and only when it has a thumbnail. Otherwise the
        // adapter is cleared and the list hidden, so no stale card from an earlier load remains.
        if (teamDetails.teamActivity != null && !TextUtils.isEmpty(teamDetails.teamActivity?.thumbnail)) {
            requireView().findViewById<RecyclerView>(R.id.activity_team_details_new_nested_action).visibility = View.VISIBLE
            val arr = ArrayList<Team.Details.TeamActivity>()
            arr.add(teamDetails.teamActivity!!)
            findEventAdapter.setActivities(arr)
        } else {
            findEventAdapter.clearActivities()
            requireView().findViewById<RecyclerView>(R.id.activity_team_details_new_nested_action).visibility = View.GONE
        }

        // The ranking list is replaced, or cleared and hidden, so it always matches the latest
        // details.
        if (teamDetails.rankList.isNotEmpty()) {
            requireView().findViewById<RecyclerView>(R.id.activity_team_details_new_nested_number).visibility = View.VISIBLE
            teamRankAdapter.replaceMembers(teamDetails.rankList)
        } else {
            teamRankAdapter.clearMembers()
            requireView().findViewById<RecyclerView>(R.id.activity_team_details_new_nested_number).visibility = View.GONE
        }

        // The tabs depend on detail-page views, so they are set up only after those views are
        // filled.
        setupTabs()
    }

    /**
     * Returns at once when there is no invite URL. Otherwise it builds a full-screen invite card
     * over a blurred snapshot of the current screen. The card holds the team's avatar, name,
     * description and QR code, plus buttons to share or save it.
     */
    private fun showInviteDialog() {
        if (TextUtils.isEmpty(teamDetails.invite_url)) return

        // Arms the WeChat check in onResume. isWbReady marks that a share came from this dialog,
        // and shareSuccess starts false until WeChat reports back.
        BaseApplication.setWbReady(true)
        WXEntryActivity.shareSuccess = false

        val qrCodeView = View.inflate(context, R.layout.dialog_team_sqcode, null)
        val qrCodeContainer = qrCodeView.findViewById<LinearLayout>(R.id.dialog_team_sqcode_container)
        // The snapshot is squeezed to JPEG quality 10, then Glide's BlurTransformation (radius 10,
        // sampling 10) blurs it. The low quality costs nothing visible once blurred.
        val bitmap = BlurUtils.captureScreen(activity)
        val background = qrCodeView.findViewById<ImageView>(R.id.dialog_team_sqcode_background)
        val baos = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 10, baos)
        val bytes = baos.toByteArray()
        Glide.with(this).load(bytes).bitmapTransform(BlurTransformation(context, 10, 10)).into(background)

        Glide.with(this)
                .load(teamDetails.avatar)
                .asBitmap()
                .placeholder(R.drawable.icon_ranks_head)
                .error(R.drawable.icon_ranks_head)
                .transform(CircleCropTransformation(requireContext()))
                .into(qrCodeView.findViewById<ImageView>(R.id.dialog_team_sqcode_avater))

        qrCodeView.findViewById<TextView>(R.id.dialog_team_sqcode_name).text = teamDetails.name.toString()
        qrCodeView.findViewById<TextView>(R.id.dialog_team_sqcode_dsc).text = teamDetails.dsc.toString()

        val qrCode = com.d.a.a.a.f.a_2(context).c(0).a(resources.getColor(R.color.colorPrimary))
                .a(teamDetails.invite_url).a(null as Bitmap?).o().a()
        qrCodeView.findViewById<ImageView>(R.id.dialog_team_sqcode_code).setImageBitmap(qrCode)
        // Full screen and focusable, with outside touches not dismissing it. Only the close button
        // or a share or save action closes it.
        val popupWindow = PopupWindow(qrCodeView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true)
        popupWindow.isOutsideTouchable = false
        popupWindow.isFocusable = true
        qrCodeView.isFocusableInTouchMode = true
        qrCodeView.isFocusable = true
        popupWindow.showAtLocation(requireActivity().window.decorView, Gravity.CENTER, 0, 0)

        qrCodeView.findViewById<ImageView>(R.id.dialog_team_sqcode_close).setOnClickListener {
            if (popupWindow.isShowing) {
                popupWindow.dismiss()
            }
        }

        // 0:微信好友,1:朋友圈
        qrCodeView.findViewById<ImageView>(R.id.dialog_team_sqcode_wechat_friend).setOnClickListener {
            // Each share button below closes the dialog first, then checks the invite URL again
            // and stops if the card container is missing. The card is captured after the dismiss,
            // from its own views, so the dialog does not need to stay open.
            if (popupWindow.isShowing) {
                popupWindow.dismiss()
            }
            if (TextUtils.isEmpty(getTeamData().invite_url)) {
                (activity as BaseActivity).showMessageToast("生成二维码失败,请进入页面后重试")
                return@setOnClickListener
            }
            qrCodeContainer ?: return@setOnClickListener
            shareToWeChat(qrCodeContainer, 0)
        }

        qrCodeView.findViewById<ImageView>(R.id.dialog_team_sqcode_wechat_moment).setOnClickListener {
            if (popupWindow.isShowing) {
                popupWindow.dismiss()
            }
            if (TextUtils.isEmpty(getTeamData().invite_url)) {
                (activity as BaseActivity).showMessageToast("生成二维码失败,请进入页面后重试")
                return@setOnClickListener
            }
            qrCodeContainer ?: return@setOnClickListener
            shareToWeChat(qrCodeContainer, 1)
        }

        qrCodeView.findViewById<ImageView>(R.id.dialog_team_sqcode_webo).setOnClickListener {
            if (popupWindow.isShowing) {
                popupWindow.dismiss()
            }
            if (TextUtils.isEmpty(getTeamData().invite_url)) {
                (activity as BaseActivity).showMessageToast("生成二维码失败,请进入页面后重试")
                return@setOnClickListener
            }
            qrCodeContainer ?: return@setOnClickListener
            shareToWeibo(qrCodeContainer)
        }

        qrCodeView.findViewById<ImageView>(R.id.dialog_team_sqcode_qq).setOnClickListener {
            if (popupWindow.isShowing) {
                popupWindow.dismiss()
            }
            if (TextUtils.isEmpty(getTeamData().invite_url)) {
                (activity as BaseActivity).showMessageToast("生成二维码失败,请进入页面后重试")
                return@setOnClickListener
            }
            qrCodeContainer ?: return@setOnClickListener
            shareToQq(qrCodeContainer)
        }

        // Saves the card to the external storage root. The file name is built from the team name,
        // nickname and user id, made path-safe by toFileName. When that name is empty it falls
        // back to a timer value. The "saved" toast is on for this path.
        qrCodeView.findViewById<RelativeLayout>(R.id.dialog_team_sqcode_download).setOnClickListener {
            if (popupWindow.isShowing) {
                popupWindow.dismiss()
            }
            qrCodeContainer ?: return@setOnClickListener
            var name = toFileName(getTeamData().name + PreferenceManager.getUser().nick_name + PreferenceManager.getUser().id)
            if (TextUtils.isEmpty(name)) {
                name = "${SystemClock.currentThreadTimeMillis()}.jpg"
            }
            if (TextUtils.isEmpty(getTeamData().invite_url)) {
                (activity as BaseActivity).showMessageToast("保存至本地失败,请进入页面后重试")
            } else {
                saveViewAsImage(qrCodeContainer, Environment.getExternalStorageDirectory().absolutePath + "/" + "$name.jpg", true)
            }
        }
    }

    /**
     * Built once and kept in popupWindow. Later calls just show the same window again, so its
     * blurred background stays the first snapshot taken.
     */
    private fun showSuccessDialog() {
        if (popupWindow != null) {
            popupWindow?.showAtLocation(requireActivity().window.decorView, Gravity.CENTER, 0, 0)
            return
        }
        val qrCodeView = View.inflate(context, R.layout.dialog_team_sqcode_succ, null)

        val bitmap = BlurUtils.captureScreen(activity)
        val background = qrCodeView.findViewById<ImageView>(R.id.dialog_team_sqcode_succ_background)
        val baos = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 10, baos)
        val bytes = baos.toByteArray()
        Glide.with(this).load(bytes).bitmapTransform(BlurTransformation(context, 10, 10)).into(background)
        popupWindow = PopupWindow(qrCodeView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true)
        popupWindow?.isOutsideTouchable = false
        popupWindow?.isFocusable = true
        qrCodeView.isFocusableInTouchMode = true
        qrCodeView.isFocusable = true
        popupWindow?.showAtLocation(requireActivity().window.decorView, Gravity.CENTER, 0, 0)

        // Only hides the popup; the field keeps it so the next success reuses it.
        qrCodeView.findViewById<TextView>(R.id.dialog_team_sqcode_succ_close).setOnClickListener {
            if (popupWindow != null && popupWindow!!.isShowing) {
                popupWindow!!.dismiss()
            }
        }
    }

    /**
     * Sends the details as a serialized bundle plus the role as a separate extra.
     */
    private fun openTeamEditor(team: Team.Details) {
        val intent: Intent = Intent(context, TeamEditActivity::class.java)
        val bundle = Bundle()
        bundle.putSerializable("detail", team)
        intent.putExtras(bundle)
        intent.putExtra("team_role", team.role)
        startActivity(intent)
    }

    /**
     * Captures the view through its drawing cache. createBitmap copies the cache, so the cache can
     * be switched off straight after. Any existing file at the path is deleted before writing. If
     * the stream cannot open, or flushing and closing fails, the bitmap is recycled and nothing
     * else happens.
     */
    private fun saveViewAsImage(v: View?, imagePath: String, showSuccessToast: Boolean = false) {
        v?.isDrawingCacheEnabled = true
        val bitmap = Bitmap.createBitmap(v?.drawingCache)
        v?.isDrawingCacheEnabled = false

        val file = File(imagePath)
        if (file.exists()) {
            file.delete()
        }
        val out = try {
            FileOutputStream(file)
        } catch (e: IOException) {
            recycleBitmap(bitmap)
            return
        }
        out.use {
            if (bitmap != null) {
                // JPEG quality 90. After a good write the optional toast shows and the media
                // scanner is told about the path, so gallery apps can list the image.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)
                try {
                    out.flush()
                    out.close()
                } catch (e: IOException) {
                    recycleBitmap(bitmap)
                    return
                }
                if (showSuccessToast) (activity as BaseActivity).showMessageToast("保存至本地成功")
                MediaScannerConnection.scanFile(activity, arrayOf(imagePath), null, null)
            }
        }
        recycleBitmap(bitmap)
    }

    /**
     * Replaces slash, backslash and NUL with underscores. A name that is exactly "." or ".."
     * becomes "_" or "__", so it cannot point at a directory. Example: "A/B" becomes "A_B".
     */
    private fun toFileName(name: String): String {
        val fileName = name.replace('/', '_').replace('\\', '_').replace('\u0000', '_')
        return if (fileName == "." || fileName == "..") fileName.replace('.', '_') else fileName
    }

    /**
     * Null or already recycled bitmaps are skipped, so calling it twice on the same bitmap is
     * harmless. System.gc only asks the runtime to collect.
     */
    private fun recycleBitmap(bitmap: Bitmap?) {
        if (bitmap != null && !bitmap.isRecycled) {
            bitmap.recycle()
            System.gc()
        }
    }


    /**
     * Captures the card, makes a thumbnail with BitmapUtil.compressToSize, and sends an image
     * message to WeChat. Scene 0 goes to a chat, and any other value goes to Moments. When WeChat
     * is missing only a toast shows. Both bitmaps are recycled whether or not anything was sent.
     */
    private fun shareToWeChat(view: View?, scene: Int) {
        view?.isDrawingCacheEnabled = true
        val bmp = Bitmap.createBitmap(view?.drawingCache)
        view?.isDrawingCacheEnabled = false

        val thumbBmp = BitmapUtil.compressToSize(bmp, 20)
        val wxapi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID")
        if (!wxapi.isWXAppInstalled) {
            (activity as BaseActivity).showMessageToast("你还没有安装微信！")
        } else {
            val imgObj = WXImageObject(bmp)

            val msg = WXMediaMessage()
            msg.mediaObject = imgObj
            msg.thumbData = FileUtils.bitmapToBytes(thumbBmp)

            val req = SendMessageToWX.Req()
            // The current time in milliseconds is used as the request's transaction string.
            req.transaction = "${System.currentTimeMillis()}"
            req.message = msg
            if (scene == 0) {
                req.scene = SendMessageToWX.Req.WXSceneSession
            } else {
                req.scene = SendMessageToWX.Req.WXSceneTimeline
            }
            wxapi.sendReq(req)
        }
        recycleBitmap(thumbBmp)
        recycleBitmap(bmp)
    }

    /**
     * Weibo is checked before any capture work. The new WbShareHandler is kept in shareHandler so
     * handleWeiboResult can hand the returned intent to it.
     */
    private fun shareToWeibo(view: View?) {
        if (!isWeiboInstalled(requireContext())) {
            (activity as BaseActivity).showMessageToast("你还没有安装微博！")
            return
        }
        view?.isDrawingCacheEnabled = true
        val bitmap = Bitmap.createBitmap(view?.drawingCache)
        view?.isDrawingCacheEnabled = false
        shareHandler = WbShareHandler(activity)
        shareHandler!!.registerApp()

        val multiMessage = WeiboMultiMessage()
        val imageObject = ImageObject()
        imageObject.description = "跑途跑途，健康加码!"
        // 图片超过 2MB 时按比例缩小
        val scaledBitmap = if (bitmap.byteCount > 2097152) {
            // Scales both sides by the square root of the overshoot, so the pixel area, and with
            // it byteCount, drops to about 2097152. Example: a 1080x2000 ARGB_8888 capture is
            // 8,640,000 bytes, giving a ratio of about 2.03. It is scaled to 532x985, which is
            // 2,096,080 bytes.
            val ratio = Math.sqrt(1.0 * bitmap.byteCount / 2097152)
            Bitmap.createScaledBitmap(bitmap, (bitmap.width / ratio).toInt(), (bitmap.height / ratio).toInt(), true)
        } else bitmap
        imageObject.setImageObject(scaledBitmap)

        multiMessage.mediaObject = imageObject

        shareHandler?.shareMessage(multiMessage, false)
        // When no scaling happened, both names point to one bitmap, and recycleBitmap skips the
        // second call because it is already recycled.
        recycleBitmap(bitmap)
        recycleBitmap(scaledBitmap)
    }

    /**
     * Scans all installed packages for the Weibo package name; returns false when the list is null
     * or has no match.
     */
    private fun isWeiboInstalled(context: Context): Boolean {
        val pkgInfoList = context.packageManager.getInstalledPackages(0)
        if (pkgInfoList != null) {
            for (info in pkgInfoList) {
                if (info.packageName == "com.sina.weibo") {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Gives a QQ result intent to the Tencent SDK with this fragment as listener, so onComplete,
     * onError or onCancel here is called.
     */
    fun handleQqResult(data: Intent?) {
        Tencent.handleResultData(data, this)
    }

    fun handleWeiboResult(data: Intent?) {
        shareHandler?.doResultIntent(data, this)
    }

    /**
     * QQ gets the card as a local file, not a bitmap. The card is first saved to external storage,
     * with no toast, under a name built from the team name, nickname and invite code. The same
     * path is then passed as imageLocalUrl with the app name, summary and download link.
     */
    private fun shareToQq(view: View?) {
        var result = toFileName(getTeamData().name + PreferenceManager.getUser().nick_name + PreferenceManager.getUser().invite_code)
        if (TextUtils.isEmpty(result)) result = "${SystemClock.currentThreadTimeMillis()}.jpg"
        saveViewAsImage(view, Environment.getExternalStorageDirectory().absolutePath + "/" + "$result.jpg")

        val api = Tencent.createInstance("YOUR_QQ_APP_ID", context)
        val params = Bundle()
        params.putString("imageLocalUrl", Environment.getExternalStorageDirectory().absolutePath + "/" + "$result.jpg")
        params.putString("appName", "跑途")
        params.putInt("req_type", 5)
        params.putString("title", " ")
        params.putString("summary", "跑途跑途，健康加码!")
        params.putString("targetUrl", "http://app.example/res/download/index.html")
        api.shareToQQ(activity, params, this)
    }

    /**
     * Links the tab bar to the detail scroll view. The three anchor views are the founding date
     * header, the honour block and the photo block. Since showTeamDetail runs on every resume, the
     * tabCount check keeps a second set of tabs from being added.
     */
    private fun setupTabs() {
        val tabLayout = requireView().findViewById<TabLayout>(R.id.activity_team_details_new_tab)
        val tabs = ArrayList<View>()
        if (tabLayout.tabCount != 0) //防止重复添加tab
            return
        //相应tab对应的模块
        tabs.add(requireView().findViewById<TextView>(R.id.activity_team_details_new_nested_date))
        tabs.add(requireView().findViewById<LinearLayout>(R.id.activity_team_details_new_nested_honour_container))
        tabs.add(requireView().findViewById<LinearLayout>(R.id.activity_team_details_new_nested_photo_container))
        TabScrollSync(tabLayout, requireView().findViewById<ObservableScrollView>(R.id.activity_team_details_new_scroll), tabs, context, 1)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
