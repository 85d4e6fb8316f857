/*
 * Runs the team details screen for a team given by the "team_id" and "team_type" intent extras.
 * Each onResume asks the presenter to load the details, and the presenter answers through
 * showTeamDetail, showMedals, showTeamPhotos and showJoinResult, which fill adapters built once in
 * initViews. Type 1 shows the edit menu and photo section, and other types hide them; a successful
 * join switches the screen to type 1 and rebuilds its tabs. Share results from the WeChat
 * broadcast and static flags, the QQ listener and the Weibo callback all open one reused blurred
 * popup and report the share channel to the presenter.
 */
package com.alrevo.run.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.design.widget.TabLayout
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ImageSpan
import android.view.GestureDetector
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.sina.weibo.sdk.share.WbShareCallback
import com.sina.weibo.sdk.share.WbShareHandler
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import com.alrevo.run.R
import com.alrevo.run.adapter.TeamRankAdapter
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.broadcast.BroadcastActions
import com.alrevo.run.find.activity.component.TeamDetailsComponentImpl
import com.alrevo.run.find.activity.factory.TeamJoinModule
import com.alrevo.run.find.activity.TeamHonourActivity
import com.alrevo.run.find.contract.TeamJoinContract
import com.alrevo.run.find.model.bean.TeamMedals
import com.alrevo.run.find.presenter.TeamJoinPresenter
import com.alrevo.run.find.ui.adapter.TeamActivityAdapter
import com.alrevo.run.find.ui.adapter.TeamHonourAdapter
import com.alrevo.run.mine.activity.ImagePreviewActivity
import com.alrevo.run.mine.model.http.NineImageInfo
import com.alrevo.run.model.Resp
import com.alrevo.run.model.Team
import com.alrevo.run.model.TeamPhotoDownload
import com.alrevo.run.team.activity.TeamActionActivity
import com.alrevo.run.team.activity.TeamActionPreViewActivity
import com.alrevo.run.team.activity.TeamEditActivity
import com.alrevo.run.team.activity.TeamNoticeActivity
import com.alrevo.run.team.activity.TeamPhotoActivity
import com.alrevo.run.team.activity.TeamPositionActivity
import com.alrevo.run.team.view.adapter.TeamMemberAvatarAdapter
import com.alrevo.run.team.view.adapter.TeamPhotoAdapter3
import com.alrevo.run.user.AchieveDetailActivity
import com.alrevo.run.util.BlurUtils
import com.alrevo.run.util.CircleCropTransformation
import com.alrevo.run.util.CommonUtils
import com.alrevo.run.util.StatusBarUtil
import com.alrevo.run.util.UiUtils
import com.alrevo.run.widget.AutoResizeTextView
import com.alrevo.run.widget.ReadMoreTextView
import com.alrevo.run.widget.TabScrollSync
import com.alrevo.run.wxapi.WXEntryActivity
import jp.wasabeef.glide.transformations.BlurTransformation
import java.io.ByteArrayOutputStream

/**
 * One activity serves as the contract view, the Tencent IUiListener and the Weibo WbShareCallback,
 * so every network and share result comes back to this instance.
 */
class TeamDetailsActivityNew : BaseActivity(), WbShareCallback, IUiListener, TeamJoinContract.TeamJoinView {
    override fun showApiError() {
        showMessageToast(getString(R.string.txt_api_error))
    }
    override fun showError(resp: Resp<*>?) {
        handleApiError(resp)
    }

    /**
     * Holds the latest loaded details and is reassigned on each showTeamDetail. Click handlers
     * read it when tapped, which is why they are attached only after it is set; reading it earlier
     * throws UninitializedPropertyAccessException.
     */
    lateinit var mTeamData: Team.Details

    /**
     * A value of 0 means the extra was missing, and onResume then cancels and finishes instead of
     * loading.
     */
    private var teamId: Int = 0
    /**
     * Defaults to 1 when the extra is absent. Type 1 is the member layout, and showTeamDetail
     * checks for 2 to apply the non-member margins. showJoinResult sets it to 1 after a successful
     * join.
     */
    private var teamType: Int = 0
    private val defaultTeamType = 1

    private lateinit var teamHonourAdapter: TeamHonourAdapter
    private lateinit var mTeamAvatarAdapter: TeamMemberAvatarAdapter
    private lateinit var teamPhotoAdapter: TeamPhotoAdapter3
    private lateinit var teamRankAdapter: TeamRankAdapter
    private lateinit var discoveryFindEventAdapter: TeamActivityAdapter

    /**
     * Created in onCreate before any Weibo result can arrive; onNewIntent dereferences it with !!.
     */
    private var wbShareHandler: WbShareHandler? = null

    /**
     * Must be assigned, by the injection in onCreate or by setPresenter, before onResume first
     * calls it.
     */
    lateinit var mPresenter: TeamJoinPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection comes first so the presenter exists before initViews and onResume need it.
        TeamDetailsComponentImpl.builder().teamJoinModule(TeamJoinModule(this)).build().inject(this)
        wbShareHandler = WbShareHandler(this)
        setContentView(R.layout.activity_team_details_new)
        StatusBarUtil.setStatusBarColorResource(this, R.color.color_7EC903)
        teamId = intent.getIntExtra("team_id", 0)
        // A missing team_type extra gives 1, the member layout, while a missing team_id gives 0,
        // which onResume rejects.
        teamType = intent.getIntExtra("team_type", 1)
        initViews()
        // Paired with unregisterReceiver in onDestroy. Unregistering a receiver that was never
        // registered throws IllegalArgumentException, so the two calls must stay matched.
        registerReceiver(weixinReceiver, IntentFilter(BroadcastActions.shareAction))
        // Clears the static flag so a share finished before this screen opened is not reported by
        // the next onResume.
        WXEntryActivity.shareSuccess = false

        //标题栏在头部完全收起后才显示
        findViewById<AppBarLayout>(R.id.app_bar)?.addOnOffsetChangedListener(
            AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
                if (verticalOffset == 0) {
                    // An offset of 0 means the header is fully expanded, so the toolbar title
                    // stays hidden.
                    findViewById<TextView>(R.id.toolbar_title)?.visibility = View.INVISIBLE
                } else if (Math.abs(verticalOffset) >= appBarLayout!!.totalScrollRange) {
                    // The title shows only when the header is fully collapsed. For example, with
                    // totalScrollRange 300 an offset of -150 keeps it hidden and -300 shows it.
                    findViewById<TextView>(R.id.toolbar_title)?.visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.toolbar_title)?.visibility = View.INVISIBLE
                }
            })
    }

    /**
     * Runs at the end of every showTeamDetail, but the tabCount guard makes it build only once per
     * tab set. Loads from later onResume calls leave the tabs alone until resetTabs empties the
     * layout.
     */
    private fun setupTabLayout() {


        val tab = findViewById<TabLayout>(R.id.activity_team_details_new_tab)
        //初始化的时候就直接给他加
        if (tab.tabCount != 0) {
            return
        }

        // The order of this list sets the section order: founding date, honours, then photos for
        // type 1 only. A member screen passes three sections and any other type passes two.
        val tabTitle = ArrayList<View>()

        tabTitle.add(findViewById(R.id.activity_team_details_new_nested_date))
        tabTitle.add(findViewById(R.id.activity_team_details_new_nested_honour_container))
        if (teamType == 1) {
            tabTitle.add(findViewById(R.id.activity_team_details_new_nested_photo_container))
        }


        // The instance is not kept; only the work of its constructor on the tab layout and scroll
        // view is used.
        TabScrollSync(
            findViewById(R.id.activity_team_details_new_tab),
            findViewById(R.id.activity_team_details_new_scroll),
            tabTitle,
            this,
            teamType)
    }

    /**
     * Empties the tab layout so the next setupTabLayout passes its guard and rebuilds. Clearing
     * the listeners keeps old tab handlers from firing together with the new ones.
     */
    private fun resetTabs() {
        findViewById<TabLayout>(R.id.activity_team_details_new_tab).removeAllTabs()
        findViewById<TabLayout>(R.id.activity_team_details_new_tab).clearOnTabSelectedListeners()
    }

    /**
     * Reloads on every resume, so changes made in screens opened from here show on return.
     */
    override fun onResume() {
        super.onResume()

        if (teamId == 0) {
            showToast("队伍信息错误", { setResult(Activity.RESULT_CANCELED);finish() })
        } else {
            // The load is asynchronous; its results arrive later through the show* callbacks.
            mPresenter.loadTeamDetails(teamId, teamType)
        }


        // The WeChat entry activity reports success only through static fields. Scene 0 posts
        // "weixin-friend" and scene 1 posts "weixin". Any other scene posts nothing, but the flag
        // is still cleared so the share is not counted twice.
        if (WXEntryActivity.shareSuccess) {

            when (WXEntryActivity.scene) {
                0 -> mPresenter.postOutsideShare("weixin-friend")
                1 -> mPresenter.postOutsideShare("weixin")
            }

            WXEntryActivity.shareSuccess = false
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Dismisses a QR popup that may still be showing so it does not outlive the activity
        // window.
        popupWindow?.dismiss()
        unregisterReceiver(weixinReceiver)

    }

    /**
     * Sets the layout for the team type and binds each list to an empty adapter. The show*
     * callbacks fill those adapters later.
     */
    private fun initViews() {

        // Members get the edit menu and no join bar. Other types hide the photo section and the
        // edit menu.
        if (teamType == 1) {
            findViewById<RelativeLayout>(R.id.activity_team_details_new_join).visibility = View.GONE
            findViewById<ImageView>(R.id.toolbar_menu).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.activity_team_details_new_nested_photo_container).visibility =
                View.GONE
            findViewById<ImageView>(R.id.toolbar_menu).visibility = View.GONE
        }


        val actionLayoutManager = LinearLayoutManager(this)
        actionLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        findViewById<RecyclerView>(R.id.activity_team_details_new_nested_action).layoutManager =
            actionLayoutManager
        // The tap handler reads mTeamData. Items reach this adapter only in showTeamDetail, after
        // mTeamData is assigned.
        discoveryFindEventAdapter =
            TeamActivityAdapter(this) { view, event, position ->
                val intent = Intent(this, TeamActionPreViewActivity::class.java)
                intent.putExtra("team_action_id", event.id)
                intent.putExtra("team_id", mTeamData.id.toInt())
                intent.putExtra("team_role", mTeamData.role)
                startActivity(intent)
            }
        findViewById<RecyclerView>(R.id.activity_team_details_new_nested_action).adapter =
            discoveryFindEventAdapter

        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.activity_team_details_new_nested_number).layoutManager =
            layoutManager
        teamRankAdapter = TeamRankAdapter(this)
        findViewById<RecyclerView>(R.id.activity_team_details_new_nested_number).adapter =
            teamRankAdapter

        findViewById<RecyclerView>(R.id.activity_team_details_new_nested_photo).layoutManager =
            GridLayoutManager(this, 3)
        // A photo tap opens a one-image preview that uses the same URL for both NineImageInfo
        // fields, along with the tapped view's size and position.
        teamPhotoAdapter = TeamPhotoAdapter3(this) { view, position, data ->
            val imageInfo = ArrayList<NineImageInfo>()
            imageInfo.add(
                NineImageInfo(
                    data.image,
                    data.image
                )
            )

            val info = imageInfo[0]
            info.imageViewWidth = view.width
            info.imageViewHeight = view.height
            //注意使用getLocationInWindow，还是getLocationOnScreen，getLeft等等
            val locations = IntArray(2)
            view.getLocationInWindow(locations)
            info.imageViewX = locations[0]
            // The Y value is measured from below the status bar. For example, a window Y of 400
            // with a 60 px status bar gives 340.
            info.imageViewY = locations[1] - UiUtils.getStatusBarHeight(this)

            val intent = Intent(this, ImagePreviewActivity::class.java)
            val bundle = Bundle()
            bundle.putSerializable("IMAGE_INFO", imageInfo)
            bundle.putBoolean("HIDE_INDEX", true)
            intent.putExtras(bundle)
            startActivity(intent)
            // Passing 0 and 0 turns off the default activity transition for the preview.
            overridePendingTransition(0, 0)
        }
        findViewById<RecyclerView>(R.id.activity_team_details_new_nested_photo).adapter =
            teamPhotoAdapter

        findViewById<ImageView>(R.id.toolbar_back).setOnClickListener {
            finish()
        }


        val layoutManagerAvatar = LinearLayoutManager(this)
        layoutManagerAvatar.orientation = LinearLayoutManager.HORIZONTAL
        findViewById<RecyclerView>(R.id.activity_team_details_new_nested_member_recylerview).layoutManager =
            layoutManagerAvatar
        mTeamAvatarAdapter = TeamMemberAvatarAdapter(this)
        findViewById<RecyclerView>(R.id.activity_team_details_new_nested_member_recylerview).adapter =
            mTeamAvatarAdapter

        // The avatar and honour lists sit inside the outer scroll view, so nested scrolling is
        // turned off for them.
        findViewById<RecyclerView>(R.id.activity_team_details_new_nested_member_recylerview).isNestedScrollingEnabled =
            false


        findViewById<RecyclerView>(R.id.activity_team_details_nested_honour).layoutManager =
            GridLayoutManager(this, 3)
        // is_mine_team is true only when teamType is 1 at the time of the tap, so it reflects a
        // join made on this screen.
        teamHonourAdapter = TeamHonourAdapter(this) { view, medal ->
            val intent = Intent(this, AchieveDetailActivity::class.java)
            intent.putExtra("achieve_item", medal)
            intent.putExtra("honour_from_team", true)
            if (teamType == 1) {
                intent.putExtra("is_mine_team", true)
            } else {
                intent.putExtra("is_mine_team", false)
            }
            startActivity(intent)
        }
        findViewById<RecyclerView>(R.id.activity_team_details_nested_honour).adapter =
            teamHonourAdapter
        findViewById<RecyclerView>(R.id.activity_team_details_nested_honour).isNestedScrollingEnabled =
            false


        // Fake bold draws the section titles bold without a bold typeface.
        findViewById<TextView>(R.id.activity_team_details_new_nested_date).paint.isFakeBoldText =
            true
        findViewById<TextView>(R.id.activity_team_details_new_nested_notice).paint.isFakeBoldText =
            true
        findViewById<TextView>(R.id.activity_team_details_new_nested_action_txt).paint.isFakeBoldText =
            true
        findViewById<TextView>(R.id.activity_team_details_new_nested_number_txt).paint.isFakeBoldText =
            true
        findViewById<TextView>(R.id.activity_team_details_new_nested_honour).paint.isFakeBoldText =
            true
        findViewById<TextView>(R.id.activity_team_details_new_nested_photo_txt).paint.isFakeBoldText =
            true

    }

    /**
     * Called after each detail load and again after a join. It rebinds every click handler to the
     * new data, repaints the header theme, fills the counters and lists, and finally ensures the
     * tabs exist.
     */
    @SuppressLint("SetTextI18n")
    override fun showTeamDetail(body: Resp<Team.Details>) {
        // The !! throws NullPointerException if the response has no data. The field is assigned
        // even when the activity is already finishing.
        mTeamData = body.data!!

        if (isFinishing) return

        findViewById<LinearLayout>(R.id.activity_team_details_new_nested_honour_container).setOnClickListener {
            val intent = Intent(this, TeamHonourActivity::class.java)
            val bundle = Bundle()
            bundle.putSerializable("detail", mTeamData)
            intent.putExtras(bundle)
            startActivity(intent)
        }

        findViewById<ImageView>(R.id.toolbar_menu).setOnClickListener {
            openEditActivity(mTeamData)
        }

        findViewById<LinearLayout>(R.id.activity_team_details_new_nested_rank_container).setOnClickListener {
            val intent = Intent(this, TeamRankActivity::class.java)
            val bundle = Bundle()
            bundle.putSerializable("detail", mTeamData)
            intent.putExtras(bundle)
            startActivity(intent)
        }

        findViewById<LinearLayout>(R.id.activity_team_details_new_nested_photo_container).setOnClickListener {

            val intent = Intent(this, TeamPhotoActivity::class.java)
            val bundle = Bundle()
            bundle.putSerializable("detail", mTeamData)
            intent.putExtras(bundle)
            startActivity(intent)
        }

        // This fires only on a single tap, not at the end of a drag. Returning false lets the
        // RecyclerView still see the event.
        val memberTapDetector = GestureDetector(this, object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapUp(e: MotionEvent): Boolean {
                val intent = Intent(this@TeamDetailsActivityNew, TeamMemberNewActivity::class.java)
                val bundle = Bundle()
                bundle.putSerializable("detail", mTeamData)
                intent.putExtras(bundle)
                startActivity(intent)
                return true
            }
        })
        // The detector is rebuilt and the touch listener replaced on every load. Returning false
        // means the RecyclerView still gets every event and keeps scrolling.
        findViewById<RecyclerView>(R.id.activity_team_details_new_nested_member_recylerview).setOnTouchListener { v, event ->

            if (event != null) {
                memberTapDetector.onTouchEvent(event)
            }

            return@setOnTouchListener false
        }

        findViewById<LinearLayout>(R.id.activity_team_details_new_nested_action_container).setOnClickListener {
            val intent = Intent(this, TeamActionActivity::class.java)
            // The team id goes under "action_detail" and the full details under "detail".
            intent.putExtra("action_detail", mTeamData.id)
            intent.putExtra("detail", mTeamData)
            startActivity(intent)
        }

        findViewById<ImageView>(R.id.toolbar_position).setOnClickListener {
            val intent = Intent(this, TeamPositionActivity::class.java)
            intent.putExtra("longitude", mTeamData.coordinates.lon)
            intent.putExtra("latitude", mTeamData.coordinates.lat)
            intent.putExtra("avatar", mTeamData.avatar)
            intent.putExtra("address", mTeamData.address)
            intent.putExtra("place", mTeamData.place)
            intent.putExtra("team_role",mTeamData.role)
            startActivity(intent)
        }

        findViewById<LinearLayout>(R.id.activity_team_details_new_nested_notice_container).setOnClickListener {
            val intent = Intent(this, TeamNoticeActivity::class.java)
            val bundle = Bundle()
            bundle.putSerializable("detail", mTeamData)
            intent.putExtras(bundle)
            startActivity(intent)
        }

        //非队员加入队伍
        findViewById<RelativeLayout>(R.id.activity_team_details_new_join).setOnClickListener {
            showConfirmDialog(
                "确定加入该跑队？",
                "再想想", "确定",
                View.OnClickListener {
                    alertDialog?.dismiss()
                },
                View.OnClickListener {
                    alertDialog?.dismiss()
                    mPresenter.joinTeam(mTeamData.id.toInt())
                }
            )
        }

        val toolbarTitle = findViewById<TextView>(R.id.toolbar_title).apply {
            text = mTeamData.name
        }
        // Loads the avatar cropped to a circle, and shows the default head icon while loading or
        // if loading fails.
        Glide.with(this as FragmentActivity).load(mTeamData.avatar)
            .transform(CircleCropTransformation(this))
            .placeholder(R.drawable.icon_ranks_head)
            .error(R.drawable.icon_ranks_head)
            .into(findViewById<ImageView>(R.id.img_team_details_logo))

        // The plain name is set first; the certified branch below replaces it with a version that
        // carries a badge.
        findViewById<TextView>(R.id.fragment_team_details_name).text =
            "${mTeamData.name}"
        // Builds a line such as "P,C ID:7" from province, city and id. An empty province drops
        // "P,", an empty city drops "C", and an empty id drops " ID:7".
        val address = StringBuffer()
        if (!TextUtils.isEmpty(mTeamData.province)) {
            address.append("${mTeamData.province},")
        }
        if (!TextUtils.isEmpty(mTeamData.city)) {
            address.append("${mTeamData.city}")
        }
        if (!TextUtils.isEmpty(mTeamData.id)) {
            address.append(" ID:${mTeamData.id}")
        }
        findViewById<TextView>(R.id.activity_team_details_distinct).text = address

        // Both branches set the toolbar, header, description, status bar and label, so a reload
        // after the certification status changes repaints everything.
        if (mTeamData.is_auth) {//设置认证
            findViewById<Toolbar>(R.id.toolbar).setBackgroundResource(R.color.color_FF6300)
            findViewById<LinearLayout>(R.id.header_layout).setBackgroundColor(
                resources.getColor(
                    R.color.color_FF6300
                )
            )
            findViewById<LinearLayout>(R.id.activity_team_details_new_run_desc).setBackgroundColor(
                Color.parseColor("#DB5500")
            )

            StatusBarUtil.setStatusBarColorResource(this, R.color.color_FF6300)


            findViewById<TextView>(R.id.fragment_team_details_is_certificate).setText("已认证星途官方跑队")

            // A trailing space is appended and then covered by the badge span. For the name "Run",
            // the text "Run " has length 4, so the span covers index 3 to 4, which is the space.
            val teamNameBuilder = StringBuilder().append("${mTeamData.name} ")
            val spannableStringBuilderTeamName = SpannableString(teamNameBuilder)
            val length = spannableStringBuilderTeamName.length
            val drawable = resources.getDrawable(R.drawable.icon_ranks_certified)
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            val imageSpan = ImageSpan(drawable, ImageSpan.ALIGN_BASELINE)
            spannableStringBuilderTeamName.setSpan(
                imageSpan,
                length - 1,
                length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )

            findViewById<TextView>(R.id.fragment_team_details_name).text =
                spannableStringBuilderTeamName

        } else {
            findViewById<Toolbar>(R.id.toolbar).setBackgroundResource(R.color.color_7EC903)
            findViewById<LinearLayout>(R.id.header_layout).setBackgroundColor(
                resources.getColor(
                    R.color.color_7EC903
                )
            )
            findViewById<LinearLayout>(R.id.activity_team_details_new_run_desc).setBackgroundColor(
                Color.parseColor("#6CAC02")
            )

            StatusBarUtil.setStatusBarColorResource(this, R.color.color_7EC903)

            findViewById<TextView>(R.id.fragment_team_details_is_certificate).setText("未认证星途官方跑队")
        }


        //设置跑队招新宣言
        findViewById<ReadMoreTextView>(R.id.collapsibleTextview).setDisplayWidth(windowManager.defaultDisplay.width)
        findViewById<ReadMoreTextView>(R.id.collapsibleTextview).maxLines = 3
        findViewById<ReadMoreTextView>(R.id.collapsibleTextview).setCloseText(body.data?.dsc.toString())


        // Average mileage goes through formatDistance, while the other counters are shown as raw
        // values.
        findViewById<AutoResizeTextView>(R.id.activity_team_details_avg_mileage).setText(
            CommonUtils.formatDistance(mTeamData.avg_mileage.toFloat())
        )
        findViewById<AutoResizeTextView>(R.id.activity_team_details_total_mileage).setText(
            "${mTeamData.total_mileages}"
        )
        findViewById<AutoResizeTextView>(R.id.activity_team_details_total_num).setText("${mTeamData.member_num}")
        findViewById<AutoResizeTextView>(R.id.activity_team_details_total_popular).setText("${mTeamData.popular_value}")

        findViewById<TextView>(R.id.activity_team_details_new_nested_date).setText("${mTeamData.created_at}成立")
        findViewById<TextView>(R.id.activity_team_details_new_nested_action_num).setText(mTeamData.team_activity_count.toString())
        findViewById<TextView>(R.id.activity_team_details_new_nested_notice_num).setText(mTeamData.team_notice_num.toString())
        findViewById<TextView>(R.id.activity_team_details_new_nested_honour_num).setText("${mTeamData.medals_num}项荣誉")
        findViewById<TextView>(R.id.activity_team_details_new_nested_photo_num).setText("${mTeamData.photo_num}/${mTeamData.total_photo_num}")


        val member_avatars = mTeamData.member_avatars
        // The avatar adapter gets the URLs followed by a count entry; for example, member_num 25
        // adds "+25" as the last item.
        member_avatars.add("+${mTeamData.member_num}")
        mTeamAvatarAdapter.setAvatarUrls(member_avatars)

        // An empty or null notice hides the preview line, and any other value is shown as text.
        if (TextUtils.isEmpty(mTeamData.team_notice_content)) {
            findViewById<TextView>(R.id.activity_team_details_new_nested_notice_detail).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.activity_team_details_new_nested_notice_detail).visibility =
                View.VISIBLE
            findViewById<TextView>(R.id.activity_team_details_new_nested_notice_detail).text =
                mTeamData.team_notice_content.toString()
        }

        // The event list is shown only when there is an activity with a thumbnail; otherwise its
        // visibility is left as it was.
        if (mTeamData.teamActivity != null && !TextUtils.isEmpty(mTeamData.teamActivity?.thumbnail)) {
            findViewById<RecyclerView>(R.id.activity_team_details_new_nested_action).visibility =
                View.VISIBLE
            val list = ArrayList<Team.Details.TeamActivity>()
            list.add(mTeamData.teamActivity!!)
            discoveryFindEventAdapter.setActivities(list)
        }

        // The rank list is hidden when empty, so a reload that returns no ranks also hides earlier
        // ones.
        if (mTeamData.rankList.isNotEmpty()) {
            findViewById<RecyclerView>(R.id.activity_team_details_new_nested_number).visibility =
                View.VISIBLE
            teamRankAdapter.replaceMembers(mTeamData.rankList)
        } else {
            findViewById<RecyclerView>(R.id.activity_team_details_new_nested_number).visibility =
                View.GONE
        }

//感觉这个只有在非队员的模式下会显示
        if (teamType == 2) {

            (findViewById<LinearLayout>(R.id.activity_team_details_new_nested_honour_container).layoutParams as LinearLayout.LayoutParams).apply {
                // Only type 2 gets the 50 dp bottom margin and a hidden photo list. Any other type
                // gets the 5 dp top margin alone, which undoes the 50 dp after a join.
                setMargins(
                    0,
                    UiUtils.dpToPx(5f),
                    0, UiUtils.dpToPx(50f)
                )
                findViewById<LinearLayout>(R.id.activity_team_details_new_nested_honour_container).layoutParams =
                    this
            }

            findViewById<RecyclerView>(R.id.activity_team_details_new_nested_photo).visibility =
                View.GONE
        } else {
            (findViewById<LinearLayout>(R.id.activity_team_details_new_nested_honour_container).layoutParams as LinearLayout.LayoutParams).apply {
                setMargins(
                    0,
                    UiUtils.dpToPx(5f),
                    0, 0
                )
                findViewById<LinearLayout>(R.id.activity_team_details_new_nested_honour_container).layoutParams =
                    this
            }
        }

        // Called last so the sections passed to the tabs already have their final visibility and
        // margins.
        setupTabLayout()

    }

    /**
     * A null response shows a failure toast, and a code other than 1 goes to handleApiError.
     */
    override fun showJoinResult(resp: Resp<Team.Join>?) {

        if (resp != null) {

            if (resp.code == 1) {

                fetchProfile({})
                // Switching to type 1 before resetTabs and the reload makes the rebuilt tabs and
                // the new details use the member layout with the photo section.
                teamType = 1
                resetTabs()
                mPresenter.loadTeamDetails(teamId, teamType)

                findViewById<RelativeLayout>(R.id.activity_team_details_new_join).visibility = View.GONE
                findViewById<LinearLayout>(R.id.activity_team_details_new_nested_photo_container).visibility =
                    View.VISIBLE
                findViewById<ImageView>(R.id.toolbar_menu).visibility = View.VISIBLE

                showMessageToast("加入跑队成功")

                fetchProfile({})
            } else {
                handleApiError(resp)
            }

        } else {
            showMessageToast("加入跑队失败，请稍后重试!")
        }

    }

    /**
     * The cast throws ClassCastException if any implementation other than TeamJoinPresenter is
     * passed in.
     */
    override fun setPresenter(presenter: TeamJoinContract.TeamJoinPresenter) {
        this.mPresenter = presenter as TeamJoinPresenter
    }

    /**
     * Built once on the first share success. Later calls show the same window again, so its
     * blurred background stays the screen captured the first time.
     */
    private var popupWindow: PopupWindow? = null
    private fun showQrPopup() {
        if (popupWindow != null) {
            popupWindow?.showAtLocation(window!!.decorView, Gravity.CENTER, 0, 0)
            return
        }

        val contentView = View.inflate(this, R.layout.dialog_team_sqcode_succ, null)


        // The screen capture is saved as JPEG at quality 10, loaded from bytes by Glide and
        // blurred with radius 10 and sampling 10. The blur covers most of the low-quality detail.
        val bitmap = BlurUtils.captureScreen(this)

        val background = contentView!!.findViewById<ImageView>(R.id.dialog_team_sqcode_succ_background)

        val outputStream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 10, outputStream)
        val byteArray = outputStream.toByteArray()

        Glide.with(this as FragmentActivity)
            .load(byteArray)
            .bitmapTransform(BlurTransformation(this, 10, 10))
            .into(background);



        // Outside taps do not dismiss the focusable popup; the close view dismisses it, and
        // onDestroy dismisses it as well.
        popupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true)

        popupWindow?.isOutsideTouchable = false
        popupWindow?.isFocusable = true

        contentView.isFocusableInTouchMode = true
        contentView.isFocusable = true
        popupWindow?.showAtLocation(window!!.decorView, Gravity.CENTER, 0, 0)

        val dialogTeamTvBackjoin = contentView.findViewById<TextView>(R.id.dialog_team_sqcode_succ_close)
        dialogTeamTvBackjoin.setOnClickListener {
            if (popupWindow != null) {
                if (popupWindow!!.isShowing) {
                    popupWindow?.dismiss()
                }
            }
        }

    }



    /**
     * Only a broadcast whose share extra equals "weixin" opens the popup; any other value is
     * ignored.
     */
    private val weixinReceiver =
        object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (intent.getStringExtra(BroadcastActions.shareSuccess) != null && "weixin" == intent.getStringExtra(
                        BroadcastActions.shareSuccess
                    )
                ) {
                    showQrPopup()
                }
            }
        }

    private fun openEditActivity(teamData: Team.Details) {
        val intent = Intent(this, TeamEditActivity::class.java)
        val bundle = Bundle()
        bundle.putSerializable("detail", teamData)
        intent.putExtras(bundle)
        intent.putExtra("team_role", teamData.role)

        startActivity(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        // Weibo returns share results as a new intent, and the handler turns them into the
        // onWbShare* callbacks on this activity.
        wbShareHandler!!.doResultIntent(intent, this)
    }

    /**
     * Called by Tencent after a QQ share succeeds. It shows the popup and reports the "qq" channel
     * to the server through the presenter.
     */
    override fun onComplete(response: Any?) {
        //qq分享成功

                showQrPopup()

                //post到服务器
        mPresenter.postOutsideShare("qq")

    }

    override fun onError(e: UiError?) {
        showMessageToast("分享失败")
    }

    override fun onCancel() {
        showMessageToast("取消分享")
    }

    /**
     * Only these three request codes go to Tencent, which then calls onComplete, onError or
     * onCancel on this listener.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 10103 || requestCode == 10104 || requestCode == 11103) {
            Tencent.onActivityResultData(requestCode, resultCode, data, this);
        }
    }

    /**
     * Weibo share success follows the same path as QQ, but reports the "weibo" channel.
     */
    override fun onWbShareSuccess() {

                showQrPopup()

                mPresenter.postOutsideShare("weibo")
    }

    override fun onWbShareCancel() {
        showMessageToast("取消分享")
    }

    override fun onWbShareFail() {
        showMessageToast("分享失败")
    }

    /**
     * When both earned and unearned medal lists are empty, the whole honour container is hidden
     * and the adapter keeps its previous medals.
     */
    override fun showMedals(data: TeamMedals) {
        if (isFinishing) return

        if ((data.getMedals.isEmpty()) && data.notGetMedsals.isEmpty()) {
            findViewById<LinearLayout>(R.id.activity_team_details_new_nested_container).visibility = View.GONE
            return
        }

        findViewById<LinearLayout>(R.id.activity_team_details_new_nested_container).visibility = View.VISIBLE
        teamHonourAdapter.setMedals(data.getMedals, data.notGetMedsals)

    }

    /**
     * An empty list hides the photo grid. A non-empty one must be an ArrayList, or the cast throws
     * ClassCastException.
     */
    override fun showTeamPhotos(list: List<TeamPhotoDownload>) {
        if (isFinishing) return
        if (list.isNotEmpty()) {
            findViewById<RecyclerView>(R.id.activity_team_details_new_nested_photo).visibility =
                View.VISIBLE
            teamPhotoAdapter.setPhotos(list as ArrayList<TeamPhotoDownload>)
        } else {
            findViewById<RecyclerView>(R.id.activity_team_details_new_nested_photo).visibility =
                View.GONE
        }
    }


}
