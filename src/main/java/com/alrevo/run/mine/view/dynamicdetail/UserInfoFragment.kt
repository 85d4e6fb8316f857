/*
 * Shows one user's profile page: header details, follow and fan counts, tags, run totals, teams,
 * medals and a paged list of that user's moments. The host UserInfoActivity supplies the user id,
 * the shared header views and progress and toast helpers. Every server call goes through
 * mPresenter, and each result comes back through the show* callbacks of UserInfoContract.View2.
 * Follow state, fan count, the current page and the tapped row (position, moments, praised,
 * likeView) live in fields shared between the callbacks and the EventBus handlers. mPresenter must
 * be set through setPresenter before onActivityCreated, because that is where the first loads
 * start.
 */
package com.alrevo.run.mine.view.dynamicdetail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.SimpleItemAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget
import com.bumptech.glide.request.target.Target
import com.google.gson.JsonObject
import com.alrevo.run.R
import com.alrevo.run.base.AvatarPickFragment
import com.alrevo.run.find.activity.GambitDetailActivity
import com.alrevo.run.message.activity.ChatActivity
import com.alrevo.run.message.model.ChatFocusEvent
import com.alrevo.run.mine.activity.DataSetActivity
import com.alrevo.run.mine.activity.DynamicDetailActivity
import com.alrevo.run.mine.activity.ImagePreviewActivity
import com.alrevo.run.mine.activity.MineDynamicDetailActivity
import com.alrevo.run.mine.activity.PersonalHonourActivity
import com.alrevo.run.mine.activity.UserInfoActivity
import com.alrevo.run.mine.contract.UserInfoContract
import com.alrevo.run.mine.model.event.MessageEvent
import com.alrevo.run.mine.model.http.NineImageInfo
import com.alrevo.run.mine.model.http.UserInfoEntity
import com.alrevo.run.mine.view.adapter.MomentAdapter
import com.alrevo.run.mine.view.adapter.TeamAdapter
import com.alrevo.run.mine.listener.ViewActionAdapter
import com.alrevo.run.model.Moment
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import com.alrevo.run.model.User
import com.alrevo.run.running.RunRecordsActivity
import com.alrevo.run.ui.activity.TeamDetailsActivityNew
import com.alrevo.run.util.CommonUtils
import com.alrevo.run.util.PreferenceManager
import com.alrevo.run.util.StatusBarUtil
import com.alrevo.run.util.UiUtils
import com.alrevo.run.widget.CommonDialog
import com.alrevo.run.widget.DialogBuilder
import com.alrevo.run.widget.PullZoomView
import com.alrevo.run.widget.ViewAction
import com.alrevo.run.widget.ViewHolder
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import java.util.ArrayList
import kotlinx.android.synthetic.main.fragment_user_info.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 用户信息
 */

class UserInfoFragment : AvatarPickFragment(), UserInfoContract.View2 {

    /**
     * lateinit, so any call that reaches the presenter before setPresenter runs throws.
     */
    lateinit var mPresenter: UserInfoContract.Presenter
    private lateinit var mRootView: View
    /**
     * Set in onAttach; every later step reads the user id, isSelf and the header views from here.
     */
    private lateinit var mActivity: UserInfoActivity
    private var nameView: TextView? = null
    private var backButton: ImageView? = null
    private var headerAvatar: ImageView? = null
    private var headerFocus: ImageView? = null
    private var headerSetting: ImageView? = null
    /**
     * Whether the viewed user is followed. It is filled from the profile response and flipped by
     * showFollowChanged and the chat follow events.
     */
    private var focused = false
    private var adapter: MomentAdapter? = null
    /**
     * Index of the moment row the last action targeted, or -1 when none is pending. The praise,
     * delete and event handlers read it and then reset it to -1.
     */
    private var position = -1
    private var praised = false
    /**
     * Non-null only while a like or unlike started from this list is in flight. The praise
     * handlers check it together with position.
     */
    private var moments: ArrayList<Moment>? = null
    /**
     * Local copy of the fan count, so follow changes can adjust the displayed number without
     * reloading the profile.
     */
    private var fans = 0
    /**
     * Null until showUserInfo runs, and showAvatarPreview does nothing while it is null.
     */
    private var avatarUrl: String? = null
    private var likeView: ImageView? = null

    /**
     * 1-based page of moments. showOfficialEvents replaces the list when it is 1 and appends for
     * any higher value.
     */
    private var page = 1
    private var pageSize = 10
    private var nickName = ""

    override fun onCreateView(
        inflater: LayoutInflater?, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        CommonUtils.logMessage("onCreateView", TAG)
        // The layout is inflated with attachToRoot false; the fragment machinery attaches it to
        // the container.
        mRootView = LayoutInflater.from(context)
            .inflate(R.layout.fragment_user_info, container, false)
        return mRootView
    }

    /**
     * The order matters: views and the adapter must exist before listeners are attached and before
     * loads whose results touch them.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        CommonUtils.logMessage("onActivityCreated", TAG)
        super.onActivityCreated(savedInstanceState)
        initViews()
        initListener()
        loadUserInfo()
        // Registered only after the views exist, so events never reach a fragment without its
        // list. It is unregistered in onDestroy.
        EventBus.getDefault().register(this)
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The cast means this fragment can only be attached to a UserInfoActivity; any other host
        // throws ClassCastException.
        mActivity = context as UserInfoActivity
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(messageEvent: MessageEvent) {
        when (messageEvent.message) {
            // Applies praise update mode 1 to the stored row, but only if a like action from this
            // list is pending.
            0 -> if (position != -1 && moments != null) {
                adapter?.updatePraise(position, 1)
                moments = null
                position = -1
            }
            // Same guard as the case above, with praise update mode 2.
            1 -> if (position != -1 && moments != null) {
                adapter?.updatePraise(position, 2)
                moments = null
                position = -1
            }
            2 -> {
                // Removes the stored row and clears the pending state.
                adapter?.removeItem(position)
                position = -1
                moments = null
            }
            3 -> {
                // 重新加载数据
                page = 1
                loadUserInfo()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(messageEvent: ChatFocusEvent) {
        when (messageEvent.type) {
            10014 -> {
                //取消关注
                CommonUtils.logMessage("聊天界面点击了取消关注", TAG)
                if (!mActivity.isFinishing) {
                    focused = false
                    // focused was just set to false, so this branch always decrements the fan
                    // count by one.
                    if (focused) fans++ else fans--
                    fragment_user_fans.text = "$fans"
                    updateFollowButton()
                } else {
                    return
                }
            }
            10015 -> {
                //关注
                CommonUtils.logMessage("聊天界面点击了关注", TAG)
                if (!mActivity.isFinishing) {
                    focused = true
                    // focused was just set to true, so this branch always increments the fan
                    // count.
                    if (focused) fans++ else fans--
                    fragment_user_fans.text = "$fans"
                    updateFollowButton()
                } else {
                    return
                }
            }
        }
    }

    override fun setPresenter(presenter: UserInfoContract.Presenter) {
        CommonUtils.logMessage("setPresenter", TAG)
        this.mPresenter = presenter
    }

    private fun initViews() {
        CommonUtils.logMessage("initView", TAG)
        // Passes 3f as the zoom sensitivity of the PullZoomView; how the value is used is decided
        // inside PullZoomView.
        pzv.setSensitive(3f)
        // The header views belong to the activity's collapsed header, not this layout. They stay
        // null if the activity has no header view, which is why every later use goes through ?.
        nameView = mActivity.mHeaderView?.findViewById(R.id.header_name)
        backButton = mActivity.mHeaderView?.findViewById(R.id.header_back)
        headerAvatar = mActivity.mHeaderView?.findViewById(R.id.header_avatar)
        headerFocus = mActivity.mHeaderView?.findViewById(R.id.header_focus)
        headerSetting = mActivity.mHeaderView?.findViewById(R.id.header_setting)
        fragment_user_avatar.viewTreeObserver
            .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Removed right away so the height is computed once and not on every later
                    // layout pass.
                    fragment_user_avatar.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    val location = IntArray(2)
                    fragment_user_avatar.getLocationOnScreen(location)
                    CommonUtils.logMessage("onGlobalLayout fragment_user_signature.height=" + location[1], TAG)
                    // The content height is the avatar's top on screen minus 24dp. For example, an
                    // avatar at y = 600px with 24dp = 72px gives 528.
                    pzv.setContentHeight(location[1] - UiUtils.dpToPx(24f))

                }
            })

        adapter = MomentAdapter(mActivity, object : ViewActionAdapter() {
            // Remembers the row so that events returned from the detail screen can update it. Own
            // moments open MineDynamicDetailActivity and other users' moments open
            // DynamicDetailActivity, both with the from_comment extra.
            override fun onItemUpdated(position: Int, updateMode: Int, momentAdapter: MomentAdapter?) {
                this@UserInfoFragment.position = position
                if (mActivity.isSelf) {
                    startActivity(
                        Intent(mActivity, MineDynamicDetailActivity::class.java)
                            .putExtra("dynamic_id", momentAdapter!!.getData()[position].id)
                            .putExtra("from_comment", "from_comment")
                    )
                } else {
                    startActivity(
                        Intent(mActivity, DynamicDetailActivity::class.java)
                            .putExtra("dynamic_id", momentAdapter!!.getData()[position].id)
                            .putExtra("from_comment", "from_comment")
                    )
                }
            }

            // On one's own profile this offers deletion; on anyone else's it offers a report on
            // the moment id.
            override fun onItemRemoved(position: Int, viewAction: Int, momentAdapter: MomentAdapter?) {
                if (mActivity.isSelf) {
                    showDeleteDialog(position)
                } else {
                    showReportDialog(adapter?.getData()!![position].id)
                }
            }

            override fun onItemMoved(position: Int, viewAction: Int, momentAdapter: MomentAdapter?) {
                CommonUtils.logMessage("onContentClick id=" + momentAdapter + "!!.getData()[position].id", TAG)
                this@UserInfoFragment.position = position

                // A viewAction of 119 opens MineDynamicDetailActivity and any other value opens
                // DynamicDetailActivity. Both carry only the moment id.
                if (119 == viewAction) {
                    startActivity(
                        Intent(mActivity, MineDynamicDetailActivity::class.java)
                            .putExtra("dynamic_id", momentAdapter!!.getData()[position].id)
                    )
                } else {
                    startActivity(
                        Intent(mActivity, DynamicDetailActivity::class.java)
                            .putExtra("dynamic_id", momentAdapter!!.getData()[position].id)
                    )
                }
            }

            // Opens the topic screen for the moment's topic_id and topic_name.
            override fun onItemSelected(position: Int, momentAdapter: MomentAdapter?) {
                startActivity(
                    Intent(mActivity, GambitDetailActivity::class.java)
                        .putExtra("gambit_id", momentAdapter!!.getData()[position].topic_id)
                        .putExtra("gambit_title", momentAdapter.getData()[position].topic_name)
                )
            }

            // Saves the list, position, previous praise state and tapped view. showLikeChanged
            // reads all four when the request finishes.
            override fun onItemImageLoaded(position: Int, momentAdapter: MomentAdapter?, view: ImageView) {
                CommonUtils.logMessage("onLikesClick position=$position", TAG)
                val data = momentAdapter?.getData() ?: return
                this@UserInfoFragment.moments = data
                this@UserInfoFragment.position = position
                // praised holds the state before the tap. showLikeChanged uses it to choose
                // between the unlike result and the like animation.
                praised = data[position].is_praise
                likeView = view
                if (praised) {
                    unlikeMoment(data[position].id)
                } else {
                    likeMoment(data[position].id)
                }
            }

            override fun onStateChanged(state: Int) {

            }

        })
        // Moments are listed vertically inside the pull-zoom container.
        fragment_user_dynamic_rl?.layoutManager = LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false)
        fragment_user_dynamic_rl?.adapter = adapter
        // Automatic load-more is turned off. Paging is started explicitly by the PullZoomView
        // scroll-to-bottom listener in initListener.
        fragment_user_dynamic_sf.setEnableAutoLoadMore(false)
        (fragment_user_dynamic_rl.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        fragment_user_dynamic_sf.setOnLoadMoreListener(object : com.scwang.smart.refresh.layout.listener.OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: com.scwang.smart.refresh.layout.api.RefreshLayout) {
                // Advances the page before requesting; showOfficialEvents then appends the result.
                page++
                loadDynamicPage()
            }
        })

        // The page starts scrolled to the top, so the overlay buttons of the activity get the
        // click handlers first.
        bindHeaderClicks(true)

        // The "more" links for medals and run data appear only when the logged-in user's id
        // matches the profile's user id.
        val self = PreferenceManager.getUser().user_id == mActivity.userId
        if (self) {
            fragment_user_medals_more.visibility = View.VISIBLE
            fragment_user_run_data_more.visibility = View.VISIBLE
        } else {
            fragment_user_medals_more.visibility = View.GONE
            fragment_user_run_data_more.visibility = View.GONE
        }
    }

    private fun initListener() {
        CommonUtils.logMessage("initListener", TAG)
        pzv.setOnScrollListener(object : PullZoomView.OnPullZoomScrollListener() {
            override fun onScroll(
                l: Int,
                t: Int,
                oldl: Int,
                oldt: Int
            ) {
                CommonUtils.logMessage(
                    "onScroll l = " + l + ",t = " + t + ",oldl=" + oldl +
                            ",oldt=" + oldt, TAG
                )
            }

            override fun onContentScroll(
                l: Int,
                t: Int,
                oldl: Int,
                oldt: Int
            ) {
                CommonUtils.logMessage(
                    "onContentScroll l = " + l + ",t = " + t + ",oldl=" + oldl + ",oldt=" + oldt,
                    TAG
                )
            }

            // Switches between the transparent top state and the opaque header state as the header
            // scrolls. For example, with maxY = 300, a currentY of 260 (above 250) sets the header
            // alpha to about 0.87 and hides the overlay buttons. A currentY of 100 (below 150)
            // leaves the back button visible with alpha about 0.67. A currentY of 200 hides both
            // button sets while the header stays at alpha 0.
            override fun onHeaderScroll(
                currentY: Int,
                maxY: Int
            ) {
                CommonUtils.logMessage("onHeaderScroll currentY = $currentY,maxY = $maxY", TAG)
                // The header fades in only within the last 50px of the scroll range.
                if (currentY > maxY - 50) {
                    mActivity.mHeaderView!!.alpha = currentY.toFloat() / maxY
                    mActivity.backButton!!.visibility = View.GONE
                    mActivity.settingButton!!.visibility = View.GONE
                    // Status bar icons are switched to the light-bar mode whenever the overlay
                    // buttons are hidden and back when they return.
                    StatusBarUtil.setLightStatusBarMode(activity)
                    bindHeaderClicks(false)
                } else {
                    mActivity.mHeaderView!!.alpha = 0f
                    if (currentY < maxY / 2) {
                        mActivity.backButton!!.alpha = 1 - currentY.toFloat() / maxY
                        mActivity.backButton!!.visibility = View.VISIBLE
                        if (mActivity.isSelf) {
                            // The settings overlay is shown again only on the user's own profile.
                            mActivity.settingButton!!.visibility = View.VISIBLE
                        }
                        StatusBarUtil.clearLightStatusBarMode(activity)
                        bindHeaderClicks(true)
                    } else {
                        mActivity.backButton!!.visibility = View.GONE
                        mActivity.settingButton!!.visibility = View.GONE
                        StatusBarUtil.setLightStatusBarMode(activity)
                        bindHeaderClicks(false)
                    }
                }
            }
        })
        pzv.setOnScrollToBottomListener(object : PullZoomView.OnScrollToBottomListener() {
            override fun onScrollToBottom() {
                // This is the only trigger for paging, because auto load-more was disabled in
                // initViews. autoLoadMore ends in the onLoadMore listener above.
                fragment_user_dynamic_sf?.autoLoadMore()
            }
        })
        fragment_user_focus_btn.setOnClickListener { toggleFollow() }

        fragment_user_chat.setOnClickListener {
            startActivity(
                Intent(mActivity, ChatActivity::class.java)
                    .putExtra("user_name", nickName)
                    .putExtra("user_id", mActivity.userId)
                    .putExtra("has_focus", focused)
            )
        }

        fragment_user_avatar.setOnClickListener {
            showAvatarPreview()
        }


        // Only onUploaded does real work: the uploaded background path is sent as the bg field of
        // a profile update, and showProfileUpdated completes it.
        setListener(object : AvatarPickFragment.PickListener {
            override fun onTeamPhotosUploaded(photoList: ArrayList<String>) {}

            override fun onPick(photoPath: String) {
                CommonUtils.logMessage("takePhoto拿到图片路径没上传:$photoPath", TAG)
            }

            override fun onUploaded(photoUri: String, photoHost: String) {
                CommonUtils.logMessage("getPhotoUpload拿到图片上传后路径:$photoUri", TAG)
                mPresenter.updateProfile(mapOf("bg" to photoUri))
            }
        })

        //勋章更多
        fragment_user_medals_more.setOnClickListener {
            // Like the link below, this is only visible on one's own profile (see initViews).
            startActivity(Intent(context, PersonalHonourActivity::class.java))
        }
        //运动数据更多
        fragment_user_run_data_more.setOnClickListener {
            startActivity(Intent(context, RunRecordsActivity::class.java))
        }
    }

    private fun toggleFollow() {
        // The images are reset to the plain follow state while the request runs. showFollowChanged
        // or showFollowFailed then sets the final state from focused.
        mActivity.showProgress(true, false)
        // focused still holds the state before the tap; it is flipped only after the server
        // confirms.
        if (focused) {
            mPresenter.unfollowUser(mActivity.userId)
        } else {
            mPresenter.followUser(mActivity.userId)
        }
        fragment_user_focus_btn.setImageResource(R.drawable.button_follow)
        headerFocus?.setImageResource(R.drawable.button_follow)
    }

    /**
     * Keeps the in-page follow button and the collapsed header's follow button showing the same
     * state.
     */
    private fun updateFollowButton() {
        if (focused) {
            fragment_user_focus_btn.setImageResource(R.drawable.button_follow_success)
            headerFocus?.setImageResource(R.drawable.button_follow_success)
        } else {
            fragment_user_focus_btn.setImageResource(R.drawable.button_follow)
            headerFocus?.setImageResource(R.drawable.button_follow)
        }
    }

    private fun loadUserInfo() {
        // A user id of 0 is rejected: a toast is shown and the activity closes after two seconds
        // without any request.
        if (mActivity.userId == 0) {
            mActivity.showMessageToast("用户id错误")
            Handler().postDelayed({ mActivity.finish() }, 2000)
        } else {
            mActivity.showProgress(true, false)
            // The profile and the current page of moments are requested together. Their results
            // arrive independently, in showUserInfo and showOfficialEvents.
            mPresenter.loadUserInfo(mActivity.userId, PreferenceManager.getLat(), PreferenceManager.getLon())
            loadDynamicPage()
        }
    }

    private fun loadDynamicPage() {
        // page decides how the result is applied: 1 replaces the list, and higher values append.
        mPresenter.loadMoments(page, pageSize, mActivity.userId)
    }

    /**
     * type is the report category chosen in showReportDialog, 1 to 4.
     */
    private fun reportDynamic(momentId: Int, type: Int) {
        mActivity.showProgress(true, false)
        mPresenter.reportMoment(momentId, type)
    }

    private fun deleteMoment(id: Int) {
        mActivity.showProgress(true, false)
        mPresenter.deleteMoment(id)
    }

    private fun unlikeMoment(id: Int) {
        mActivity.showProgress(true, false)
        mPresenter.unlikeMoment(id)
    }

    /**
     * The message code the like animation handler waits for. It is compared in handleMessage and
     * sent from showLikeChanged.
     */
    private val likeMessageWhat = 713
    /**
     * Bound to the main looper, so the delayed praise update touches the adapter on the UI thread.
     */
    private val likeHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == likeMessageWhat) {
                // Runs when the like GIF has finished. It applies praise mode 1 to the stored row
                // and clears all pending like state.
                adapter?.updatePraise(position, 1)
                moments = null
                position = -1
                likeView = null
            }
        }
    }

    private fun likeMoment(id: Int) {
        mActivity.showProgress(true, false)
        mPresenter.likeMoment(id)
    }

    private fun showDeleteDialog(position: Int) {
        // Deletion is only requested after confirmation. The row is removed later, in
        // showMomentDeleted, once the server replies.
        val builder = DialogBuilder.create()
            .setLayoutId(R.layout.dialog_delete_dynamic)
            .setViewAction(object : ViewAction() {
                override fun performAction(holder: ViewHolder?, dialog: CommonDialog?) {
                    holder?.getView<View>(R.id.delete)?.setOnClickListener {
                        // 删除动态
                        if (adapter != null && position >= 0 && position < adapter!!.getData().size) {
                            deleteMoment(adapter!!.getData()[position].id)
                            // Stored so that showMomentDeleted removes this row after the delete
                            // succeeds.
                            this@UserInfoFragment.position = position
                        }
                        dialog?.dismiss()
                        // The dialog is dismissed and destroyed whether or not a delete was sent.
                        dialog?.onDestroy()
                    }
                    holder?.getView<View>(R.id.cancel)?.setOnClickListener { dialog?.dismiss() }
                }
            }).setOutsideCancelable(true)
        builder.show(mActivity.supportFragmentManager)
    }

    private fun showReportDialog(momentId: Int) {
        // Two-step dialog. The first tap on report reveals the category choices, and each choice
        // sends the report with types 1 to 4 and closes the dialog.
        val builder = DialogBuilder.create()
            .setLayoutId(R.layout.dialog_report_dynamic)
            .setViewAction(object : ViewAction() {
                override fun performAction(holder: ViewHolder?, dialog: CommonDialog?) {
                    holder?.getView<View>(R.id.report)?.setOnClickListener {
                        // The category click listeners are attached only after this first tap.
                        holder?.getView<View>(R.id.layout_report_type)!!.visibility = View.VISIBLE
                        holder?.getView<View>(R.id.report)!!.visibility = View.GONE
                        holder?.getView<View>(R.id.type1)!!.setOnClickListener {
                            reportDynamic(momentId, 1)
                            dialog?.dismiss()
                            dialog?.onDestroy()
                        }
                        holder?.getView<View>(R.id.type2)!!.setOnClickListener {
                            reportDynamic(momentId, 2)
                            dialog?.dismiss()
                            dialog?.onDestroy()
                        }
                        holder?.getView<View>(R.id.type3)!!.setOnClickListener {
                            reportDynamic(momentId, 3)
                            dialog?.dismiss()
                            dialog?.onDestroy()
                        }
                        holder?.getView<View>(R.id.type4)!!.setOnClickListener {
                            reportDynamic(momentId, 4)
                            dialog?.dismiss()
                            dialog?.onDestroy()
                        }
                    }
                    // Cancel only dismisses; the dialog is not destroyed here.
                    holder?.getView<View>(R.id.cancel)?.setOnClickListener { dialog?.dismiss() }
                }
            }).setOutsideCancelable(true)
        builder.show(activity.supportFragmentManager)
    }

    /**
     * Two sets of controls exist: the activity's overlay back and settings buttons, and the
     * collapsed header's back, follow and settings views. true gives click handlers to the overlay
     * set and clears the header set; false does the reverse, so only the visible set responds.
     */
    private fun bindHeaderClicks(bind: Boolean) {
        if (bind) {
            mActivity.backButton?.setOnClickListener { mActivity.onBackPressed() }
            backButton?.setOnClickListener(null)
            headerFocus?.setOnClickListener(null)
            if (mActivity.isSelf) {
                mActivity.settingButton?.setOnClickListener {
                    startActivity(Intent(mActivity, DataSetActivity::class.java))
                }
                // The background tap is bound in both branches, so changing the background works
                // in either scroll state on one's own profile.
                fragment_user_bg.setOnClickListener { changeBackground() }
                headerSetting?.setOnClickListener(null)
            }
        } else {
            mActivity.backButton?.setOnClickListener(null)
            backButton?.setOnClickListener { mActivity.onBackPressed() }
            // The header follow button gets a click handler only in the collapsed state, where it
            // is the visible follow control.
            headerFocus?.setOnClickListener { toggleFollow() }
            if (mActivity.isSelf) {
                headerSetting?.setOnClickListener {
                    startActivity(Intent(mActivity, DataSetActivity::class.java))
                }
                fragment_user_bg.setOnClickListener { changeBackground() }
                mActivity.settingButton?.setOnClickListener(null)
            }
        }
    }

    /**
     * Opens a full-screen preview of the avatar and hands over the avatar's size and position so
     * the preview can start from where the avatar sits.
     */
    private fun showAvatarPreview() {
        if (avatarUrl == null) return
        val infoList = ArrayList<NineImageInfo>()
        infoList.add(NineImageInfo(avatarUrl!!, avatarUrl!!))

        val info = infoList[0]
        val avatar: View = fragment_user_avatar
        info.imageViewWidth = avatar.width
        info.imageViewHeight = avatar.height
        val location = IntArray(2)
        avatar.getLocationInWindow(location)
        info.imageViewX = location[0]
        // The Y value is measured in window coordinates, so the status bar height is subtracted
        // from it.
        info.imageViewY = location[1] - UiUtils.getStatusBarHeight(mActivity)

        val intent = Intent(mActivity, ImagePreviewActivity::class.java)
        val bundle = Bundle()
        bundle.putSerializable("IMAGE_INFO", infoList)
        // Only one image is passed, so the index indicator is hidden.
        bundle.putBoolean("HIDE_INDEX", true)
        intent.putExtras(bundle)
        mActivity.startActivity(intent)
        // Passing 0, 0 turns off the default activity transition.
        mActivity.overridePendingTransition(0, 0)
    }

    override fun showUserInfo(userInfoResp: Resp<UserInfoEntity>) {
        CommonUtils.logMessage("showData", TAG)
        mActivity.showProgress(false)
        // Progress is hidden before the finishing check so the spinner never stays up.
        if (mActivity.isFinishing) {
            return
        }
        // The response must carry data here; a null data throws.
        val info = userInfoResp.data!!
        avatarUrl = info.uinfo.avatar
        nickName = info.uinfo.nick_name
        // Server follow state. It is the starting point for toggleFollow and the fan adjustments.
        focused = info.attention.is_attention

        nameView?.text = info.uinfo.nick_name

        Glide.with(mActivity).load(info.uinfo.avatar).into(headerAvatar)
        fragment_user_focus.text = "${info.attention.attention}"
        fragment_user_charm_value.text = "${info.uinfo.charm}"
        // Fans is kept in sync with the displayed number so later ±1 changes start from the server
        // value.
        fans = info.attention.fan
        fragment_user_fans.text = "${info.attention.fan}"
        Glide.with(context).load(info.uinfo.bg).into(fragment_user_bg)
        Glide.with(mActivity).load(info.uinfo.avatar).into(fragment_user_avatar)
        fragment_user_name.text = info.uinfo.nick_name
        // A sex of 0 shows the male icon and every other value shows the female icon.
        fragment_user_sex.setImageResource(if (info.uinfo.sex == 0) R.drawable.icon_sex_man else R.drawable.icon_sex_girl)
        fragment_user_location.text = info.uinfo.location

        // 自己不显示关注
        if (!mActivity.isSelf) {
            fragment_user_focus_btn.visibility = View.VISIBLE
            fragment_user_chat.visibility = View.VISIBLE
            headerFocus?.visibility = View.VISIBLE
            headerSetting?.visibility = View.GONE
            // Only called for other users, since the follow buttons are hidden on one's own
            // profile.
            updateFollowButton()
        } else {
            fragment_user_focus_btn.visibility = View.GONE
            fragment_user_chat.visibility = View.GONE
            headerFocus?.visibility = View.GONE
            headerSetting?.visibility = View.VISIBLE
        }

        fragment_user_signature.text = info.uinfo.dsc

        val labels = ArrayList<String>()
        // At most five tags are shown. For example, seven labels display only the first five.
        if (info.label.size > 5) {
            for (i in 0..4) {
                labels.add(info.label[i])
            }
        } else {
            for (label in info.label) {
                labels.add(label)
            }
        }
        val tagLayout = fragment_user_tag
        tagLayout.setAdapter(object : TagAdapter<String>(labels) {
            override fun getView(
                parent: FlowLayout?,
                position: Int,
                s: String?
            ): View {
                val tv = View.inflate(
                    context, R.layout.item_tag_tv,
                    null
                ) as TextView
                tv.text = s
                return tv
            }
        })

        // With no run data the section keeps whatever visibility the layout gives it.
        if (info.run != null) {
            fragment_user_run_data.visibility = View.VISIBLE
            fragment_user_run_miles.text = "${info.run.total_mileage}"
            fragment_user_run_time.text = CommonUtils.formatDuration(info.run.total_time.toLong())
            fragment_user_run_calorie.text = "${info.run.total_kcal}"
        }

        fragment_user_team.adapter = TeamAdapter(mActivity, info.team) {
            val intent = Intent(context, TeamDetailsActivityNew::class.java)
            // team_type is 1 when the logged-in user does not need a team and their team_info id
            // equals the tapped team's id as a string. For example, team_id 42 with team_info.id
            // "42" gives 1. Any other case, including a null team_info, gives 2.
            val teamType = if (!PreferenceManager.getUser().need_team
                && PreferenceManager.getUser().team_info != null
                && PreferenceManager.getUser().team_info.id == "${it.team_id}"
            ) {
                1
            } else {
                2
            }
            intent.putExtra("team_id", it.team_id)
            intent.putExtra("team_type", teamType)
            startActivity(intent)
        }
        fragment_user_team.layoutManager = LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false)

        // 勋章
        if (info.medals == null || info.medals.size == 0) {
            fragment_user_medals.visibility = View.GONE
        } else {
            fragment_user_medals.visibility = View.VISIBLE
            val medalImageViews = arrayOf(team_medal1, team_medal2, team_medal3, team_medal4)
            for (imageView in medalImageViews) {
                // All four slots are first made INVISIBLE, not GONE, so unused slots keep their
                // space and the filled ones stay in place.
                imageView.visibility = View.INVISIBLE
            }
            val n = info.medals.size
            for (i in 0 until n) {
                // Only four image slots exist. For example, six medals show the first four, and
                // two medals show slots one and two.
                if (i >= 4) {
                    break
                }
                medalImageViews[i].visibility = View.VISIBLE
                // Skips the image load while the activity is finishing.
                if (!activity.isFinishing) {
                    Glide.with(this).load(info.medals[i].icon).into(medalImageViews[i])
                }
            }
        }
    }

    override fun showOfficialEvents(momentsResp: Resp<OfficialEventList<Moment>>) {
        CommonUtils.logMessage("showData", TAG)
        mActivity.showProgress(false)
        if (mActivity.isFinishing) {
            return
        }
        val data = momentsResp.data!!

        val refreshLayout = fragment_user_dynamic_sf
        // The no-more-data state also reveals the footer. When more pages exist, the footer is
        // hidden again.
        if (!data.isHasNextPage) {
            refreshLayout?.finishLoadMoreWithNoMoreData()
            footer.visibility = View.VISIBLE
        } else {
            refreshLayout?.finishLoadMore()
            footer.visibility = View.GONE
        }

        if (page == 1) {
            // An empty first page leaves the rows already in the adapter untouched instead of
            // clearing them.
            if (momentsResp.data!!.list != null && momentsResp.data!!.list.size != 0) {
                adapter?.setData(momentsResp.data!!.list)
            }
        } else {
            // For any page above 1 the list is appended as returned.
            adapter?.appendData(momentsResp.data!!.list)
        }
    }

    /**
     * Confirms the toggle started in toggleFollow. focused is flipped, the fan count moves by one
     * and the new state goes back to the caller through result code 200 with has_focus.
     */
    override fun showFollowChanged(jsonMessage: String) {
        mActivity.showProgress(false)
        mActivity.showMessageToast(jsonMessage)
        if (mActivity.isFinishing) {
            return
        }
        focused = !focused
        if (focused) fans++ else fans--
        mActivity.setResult(200, Intent().putExtra("has_focus", focused))
        fragment_user_fans.text = "$fans"
        updateFollowButton()
    }

    override fun showReportSent(jsonMessage: String) {
        mActivity.showProgress(false)
        mActivity.showMessageToast(jsonMessage)
    }

    override fun showFollowFailed(jsonResult: Resp<JsonObject>?) {
        mActivity.showProgress(false)
        if (mActivity.isFinishing) {
            return
        }
        // focused was never changed for the failed request, so this restores the button images
        // that toggleFollow reset to the plain follow state.
        updateFollowButton()
    }

    /**
     * Completes the like or unlike started in onItemImageLoaded, using the row state saved there.
     */
    override fun showLikeChanged() {
        CommonUtils.logMessage("doLikeSuccess", TAG)
        mActivity.showProgress(false)
        if (mActivity.isFinishing) {
            return
        }
        if (position != -1 && moments != null) {
            if (praised) {
                // The moment was praised before the tap, so this result is an unlike: praise mode
                // 2 is applied at once and the pending state is cleared.
                adapter?.updatePraise(position, 2)
                moments = null
                position = -1
                likeView = null
            } else {
                // For a new like, the like GIF is played once in the tapped view. The row's praise
                // state is updated only after the animation ends, through likeHandler.
                Glide.with(activity).load(R.drawable.do_like_anim)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .listener(object : RequestListener<Int, GlideDrawable> {
                        override fun onResourceReady(
                            resource: GlideDrawable?,
                            model: Int?,
                            target: Target<GlideDrawable>?,
                            isFromMemoryCache: Boolean,
                            isFirstResource: Boolean
                        ): Boolean {
                            val gifDrawable = resource as GifDrawable
                            val gifDecoder = gifDrawable.decoder
                            val frameCount = gifDrawable.frameCount
                            // The animation length is the sum of the frame delays. For example,
                            // three frames of 40 ms give 120 ms before the handler applies praise
                            // mode 1.
                            var sumDuration = 0L
                            for (index in 0 until frameCount) {
                                sumDuration += gifDecoder.getDelay(index)
                            }
                            likeHandler.sendEmptyMessageDelayed(likeMessageWhat, sumDuration)
                            // Returning false lets Glide still place the drawable into the target,
                            // so the animation is shown.
                            return false
                        }

                        override fun onException(
                            e: Exception?,
                            model: Int?,
                            target: Target<GlideDrawable>?,
                            isFirstResource: Boolean
                        ): Boolean {
                            // Returning false leaves the failure to Glide's default handling. No
                            // handler message is sent in that case, so the pending like state
                            // stays set.
                            return false
                        }
                    })
                    .into(GlideDrawableImageViewTarget(likeView, 1))
            }
        }
    }

    override fun showMomentDeleted() {
        CommonUtils.logMessage("deleteSuccess", TAG)
        mActivity.showProgress(false)
        mActivity.showMessageToast("删除成功")
        if (mActivity.isFinishing) {
            return
        }
        // Removes the row stored by the confirmed delete dialog.
        adapter?.removeItem(position)
        position = -1
    }

    /**
     * Handles a failed profile load. Unless the response's tips value is 2, the activity closes
     * after two seconds; a null response also closes it. Error display is left to handleApiError.
     */
    override fun showError(userInfoResp: Resp<*>?) {
        if (mActivity.isFinishing) {
            return
        }
        mActivity.showProgress(false)
        if (userInfoResp == null || userInfoResp.tips != 2) {
            Handler().postDelayed({ mActivity.finish() }, 2000)
        }
        mActivity.handleApiError(userInfoResp)
    }

    override fun showUserInfoLoadFailed(momentsResp: Resp<*>?) {
        CommonUtils.logMessage("showError", TAG)
        mActivity.showProgress(false)
        if (mActivity.isFinishing) return

        // Ends any load-more in progress so the refresh layout does not keep spinning after a
        // failed moments request.
        fragment_user_dynamic_sf?.finishLoadMore()
        if (page == 1) {

        }
        mActivity.handleApiError(momentsResp)
    }

    /**
     * Opens the picker from AvatarPickFragment. The chosen image comes back through the
     * PickListener set in initListener, which uploads it and updates the profile's bg.
     */
    private fun changeBackground() {
        initOptions(true, 1, true)
        showAvatarDialog("更改个人主页背景")
    }

    override fun showProfileUpdated() {
        mActivity.showProgress(false)
        // After the update the profile is fetched again, and the background is reloaded from the
        // returned user's bg.
        mActivity.fetchProfile { user: User ->
            mActivity.showMessageToast("用户背景修改成功")
            Glide.with(context).load(user.bg).into(fragment_user_bg)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
