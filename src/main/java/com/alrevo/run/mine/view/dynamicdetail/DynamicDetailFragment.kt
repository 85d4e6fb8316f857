/*
 * Shows the detail screen for one moment and keeps it in step with the server. After the view
 * exists, it asks the presenter to load the moment whose id the hosting DynamicDetailActivity
 * holds. The answer comes back through the View2 callbacks, which fill the views. Taps on follow,
 * like, comment, delete and report become presenter requests. Each matching callback then changes
 * the local state (isFollowing, liked, praises, replyCount) and redraws. Views owned by the
 * activity (mHeaderClose, mHeaderExpand and the like and comment counters) are drawn from here
 * too, so onAttach and setPresenter must run before onActivityCreated. An EventBus subscription
 * mirrors follow changes made on the chat screen.
 */
package com.alrevo.run.mine.view.dynamicdetail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import android.support.v4.view.ViewPager
import com.bumptech.glide.Glide
import com.google.gson.JsonObject
import com.alrevo.run.R
import com.alrevo.run.base.BaseFragment
import com.alrevo.run.base.Dismissible
import com.alrevo.run.find.activity.GambitDetailActivity
import com.alrevo.run.message.activity.ChatActivity
import com.alrevo.run.message.model.ChatFocusEvent
import com.alrevo.run.mine.activity.DynamicDetailActivity
import com.alrevo.run.mine.activity.ImagePreviewActivity
import com.alrevo.run.mine.activity.UserInfoActivity
import com.alrevo.run.mine.contract.MomentContract
import com.alrevo.run.mine.model.http.NineImageInfo
import com.alrevo.run.mine.view.adapter.ImagePagerAdapter
import com.alrevo.run.mine.view.widget.ClickTextView
import com.alrevo.run.mine.view.widget.DynamicCommentView
import com.alrevo.run.model.Moment
import com.alrevo.run.model.Resp
import com.alrevo.run.model.moment.Praises
import com.alrevo.run.model.moment.Replies
import com.alrevo.run.ui.activity.FollowActivity
import com.alrevo.run.util.CommonUtils
import com.alrevo.run.util.PreferenceManager
import com.alrevo.run.util.Record
import com.alrevo.run.util.StatusBarUtil
import com.alrevo.run.util.UiUtils
import com.alrevo.run.widget.CommonDialog
import com.alrevo.run.widget.DialogBuilder
import com.alrevo.run.widget.PullZoomView
import com.alrevo.run.widget.ViewAction
import com.alrevo.run.widget.ViewHolder
import kotlinx.android.synthetic.main.fragment_dynamic_detail.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Shows one moment by id, taken from activity.dynamicId. MomentContract.View2 callbacks
 * update the follow, like and comment state shown here.
 */
class DynamicDetailFragment : BaseFragment(), MomentContract.View2 {
    /**
     * Assigned only through setPresenter; being lateinit, any use before that call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mPresenter: MomentContract.Presenter
    /**
     * Hides Fragment.getActivity() inside this class; set in onAttach by a cast, so hosting this
     * fragment in any other activity throws ClassCastException.
     */
    private lateinit var activity: DynamicDetailActivity
    /**
     * Whether the logged-in user follows the moment's author; seeded from moment.is_attention,
     * then changed by showFollowChanged or a ChatFocusEvent.
     */
    private var isFollowing = false
    /**
     * Zero-based index of the banner page; the pager label shows it plus one.
     */
    private var imagePosition = 0
    /**
     * Index of the comment picked for deletion, kept until showCommentDeleted removes that row.
     */
    private var commentPosition = 0
    /**
     * Comment total shown in the section title and the activity counter; starts at
     * moment.reply_count and moves by one per added or deleted comment.
     */
    private var replyCount = 0
    /**
     * Decides which request toggleLike sends; seeded from is_praise and flipped on each like
     * response.
     */
    var liked = false
        private set
    private var userId = 0
    /**
     * Set once from moment.is_praise in showMoment and not changed afterwards here.
     */
    var praised = false
        private set
    /**
     * Written only by updateFocusState, as the inverse of isFollowing.
     */
    var pendingFollow = false
        private set
    private var draft = ""
    /**
     * Uuid of the comment tapped for a reply; sendComment passes it along until clearReplyUuid
     * resets it.
     */
    private var replyUuid = ""
    /**
     * Looked up from the inflated layout in onCreateView and exposed publicly.
     */
    lateinit var pullZoomView: PullZoomView
    private lateinit var rootView: View
    /**
     * Like entries shown in the likes row; showLikes draws at most three avatars, and
     * showMomentPraises adds or removes the current user's entry.
     */
    private var praises = ArrayList<Praises>()
    /**
     * Author nickname, handed to ChatActivity as user_name.
     */
    private var nickName = ""


    /**
     * Inflates with attachToRoot false because the fragment manager attaches the returned view
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        CommonUtils.logMessage("onCreateView", logTag)
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_dynamic_detail, container, false)
        pullZoomView = rootView.findViewById(R.id.pzv)
        return rootView
    }


    /**
     * Order matters: initView and initListeners reach synthetic views, which exist only after
     * onCreateView, and loadDetail then starts the request whose result lands in showMoment.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        CommonUtils.logMessage("onActivityCreated", logTag)
        super.onActivityCreated(savedInstanceState)
        initView()
        initListeners()
        loadDetail()
        EventBus.getDefault().register(this)
    }

    /**
     * Pairs with the register call in onActivityCreated so the bus stops holding this fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }


    /**
     * Delivered on the main thread so views can be touched; 10014 clears isFollowing, 10015 sets
     * it, and any other type is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(messageEvent: ChatFocusEvent) {
        when (messageEvent.type) {
            10014 -> {//取消关注
                CommonUtils.logMessage("聊天界面点击了取消关注", logTag)
                // Skips redrawing once the host is closing.
                if (this.activity.isFinishing) return
                isFollowing = false
                updateFocusState()
            }
            10015 -> {//关注
                CommonUtils.logMessage("聊天界面点击了关注", logTag)
                if (this.activity.isFinishing) return
                isFollowing = true
                updateFocusState()
            }
        }
    }

    /**
     * A dynamicId of -1 aborts: a toast appears and the activity finishes two seconds later.
     * Otherwise a progress indicator shows until showMoment or showMomentLoadFailed hides it.
     */
    private fun loadDetail() {
        if (activity.dynamicId == -1) {
            this.activity.showMessageToast("动态id错误")
            // The Handler is created on the main thread, so finish runs there after the 2000 ms
            // delay.
            Handler().postDelayed({ this.activity.finish() }, 2000)
            return
        }
        this.activity.showProgress(true, false)
        mPresenter.loadMoment(activity.dynamicId)
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        this.activity = context as DynamicDetailActivity
    }

    override fun setPresenter(presenter: MomentContract.Presenter) {
        CommonUtils.logMessage("setPresenter", logTag)
        this.mPresenter = presenter
    }


    private fun initView() {
        CommonUtils.logMessage("initView", logTag)
        // Sets how strongly a pull stretches the header.
        pzv.setSensitive(3.0f)
        //Observe the size of the view and get the correct height
        fragment_dynamic_detail_avatar.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removed at once so the measurement runs a single time; otherwise every later
                // layout pass would reset the content height.
                fragment_dynamic_detail_avatar.viewTreeObserver.removeOnGlobalLayoutListener(this)
                val location = IntArray(2)
                fragment_dynamic_detail_avatar.getLocationOnScreen(location)
                // The avatar's on-screen top becomes the content height after subtracting 24dp;
                // for example, a top of 600 px at density 3 gives 600 - 72 = 528.
                val maxScrollHeight = location[1]
                CommonUtils.logMessage("onGlobalLayout fragment_user_signature.height=$maxScrollHeight", logTag)
                pzv.setContentHeight(maxScrollHeight - UiUtils.dpToPx(24f))
            }
        })
    }

    private fun initListeners() {
        CommonUtils.logMessage("initListener", logTag)
        pzv.setOnScrollListener(object : PullZoomView.OnPullZoomScrollListener() {
            override fun onScroll(l: Int, t: Int, oldl: Int, oldt: Int) {
                super.onScroll(l, t, oldl, oldt)
                CommonUtils.logMessage("onScroll l = $l,t = $t,oldl=$oldl,oldt=$oldt", logTag)
            }

            // Three header bands. Above maxY - 20, the mHeaderClose bar is opaque, the
            // mHeaderExpand bar is gone, and the status bar is light. Below maxY / 2, the
            // mHeaderExpand bar fades. In between, both bars are hidden and the status bar
            // stays light.
            override fun onHeaderScroll(currentY: Int, maxY: Int) {
                super.onHeaderScroll(currentY, maxY)
                CommonUtils.logMessage("onHeaderScroll currentY = $currentY,maxY = $maxY", logTag)
                // Worked example with maxY 400: currentY 390 exceeds 380, so the closed bar shows;
                // currentY 100 is below 200, so mHeaderExpand alpha becomes 1 - 100/400 = 0.75;
                // currentY 300 hides both bars.
                if (currentY > maxY - 20) {
                    this@DynamicDetailFragment.activity.mHeaderClose!!.alpha = 1f
                    this@DynamicDetailFragment.activity.mHeaderExpand!!.visibility = View.GONE
                    StatusBarUtil.setLightStatusBarMode(this@DynamicDetailFragment.getActivity())
                } else {
                    this@DynamicDetailFragment.activity.mHeaderClose!!.alpha = 0f
                    if (currentY < maxY / 2) {
                        // Converting to float first is what makes the fade gradual; integer
                        // division would give 0 for every currentY below maxY.
                        this@DynamicDetailFragment.activity.mHeaderExpand!!.alpha = 1 - currentY.toFloat() / maxY
                        this@DynamicDetailFragment.activity.mHeaderExpand!!.visibility = View.VISIBLE
                        StatusBarUtil.clearLightStatusBarMode(this@DynamicDetailFragment.getActivity())
                    } else {
                        this@DynamicDetailFragment.activity.mHeaderExpand!!.visibility = View.GONE
                        StatusBarUtil.setLightStatusBarMode(this@DynamicDetailFragment.getActivity())
                    }
                }
            }

            override fun onContentScroll(l: Int, t: Int, oldl: Int, oldt: Int) {
                super.onContentScroll(l, t, oldl, oldt)
                CommonUtils.logMessage("onContentScroll l = $l,t = $t,oldl=$oldl,oldt=$oldt", logTag)
            }
        })
        // Back is wired on both bars; the second mHeaderExpand view opens the report dialog
        // for this moment's id.
        activity.mHeaderExpand?.findViewById<View>(R.id.back)?.setOnClickListener { _ -> activity.onBackPressed() }
        activity.mHeaderExpand?.findViewById<View>(2131364531)?.setOnClickListener { _ -> showReportDialog(activity.dynamicId) }
        activity.mHeaderClose?.findViewById<View>(R.id.header_left)?.setOnClickListener { _ -> activity.onBackPressed() }
        // The header focus button and the in-page one both send the same follow or unfollow
        // request.
        activity.mHeaderClose?.findViewById<View>(R.id.header_focus)?.setOnClickListener { _ ->
            refreshFocusIcons()
        }
        fragment_dynamic_detail_focus.setOnClickListener { _ ->
            refreshFocusIcons()
        }
        // Extras are read at tap time, so before showMoment arrives they carry 0, an empty name
        // and false.
        fragment_dynamic_detail_chat.setOnClickListener { _ ->
            startActivity(Intent(activity,ChatActivity::class.java).putExtra("user_name",nickName).putExtra("user_id",userId).putExtra("has_focus",isFollowing))
        }

        // The likes list opens only when at least one like is loaded.
        fragment_dynamic_detail_likes.setOnClickListener { _ ->
            if (praises.size > 0) {
                startActivity(Intent(this.activity, FollowActivity::class.java).putExtra("dynamic_id", activity.dynamicId))
            }
        }
        // Both the name and the avatar open the author's profile.
        fragment_dynamic_detail_name.setOnClickListener { _ -> openUserInfo(userId) }
        fragment_dynamic_detail_avatar.setOnClickListener { _ -> openUserInfo(userId) }
    }

    /**
     * Chooses the request from the current isFollowing value. isFollowing itself changes only in
     * showFollowChanged and onEvent.
     */
    private fun refreshFocusIcons() {
        // Only sends the request; isFollowing is left for the response callback to change.
        if (isFollowing) {
            //取消关注
            mPresenter.unfollowUser(userId)
        } else {
            //关注
            mPresenter.followUser(userId)
        }
        // Binds both buttons again to this same method.
        activity.mHeaderClose?.findViewById<View>(R.id.header_focus)?.setOnClickListener { _ ->
            refreshFocusIcons()
        }
        fragment_dynamic_detail_focus.setOnClickListener { _ ->
            refreshFocusIcons()
        }
        // Both icons show the not-followed image until showFollowChanged or showFollowFailed
        // redraws them through updateFocusState.
        fragment_dynamic_detail_focus.setImageResource(R.drawable.button_follow)
        activity.mHeaderClose?.findViewById<ImageView>(R.id.header_focus)?.setImageResource(R.drawable.button_follow)
    }

    /**
     * The new comment appears only when showMomentReplies receives the server's answer.
     */
    fun sendComment(content: String) {
        mPresenter.postComment(activity.dynamicId, content, replyUuid)
    }

    fun clearReplyUuid() {
        replyUuid = ""
    }

    /**
     * liked flips only in showMomentPraises, so taps made before a response arrives repeat the
     * same request.
     */
    fun toggleLike() {
        if (liked) {
            //取消点赞
            mPresenter.unlikeMoment(activity.dynamicId)
        } else {
            //点赞
            mPresenter.likeMoment(activity.dynamicId)
        }
    }

    override fun showMoment(resp: Resp<Moment>) {
        CommonUtils.logMessage("showData", logTag)
        // Ignores a late response once the activity is closing.
        if (this.activity.isFinishing) return
        this.activity.showProgress(false)
        // The !! throws if a successful response carries no data.
        val moment = resp.data!!
        isFollowing = moment.is_attention
        liked = moment.is_praise
        praised = moment.is_praise
        userId = moment.user_id_int
        nickName = moment.nick_name
        updateLikeState()
        val viewPager = fragment_dynamic_detail_banner
        val imageUrls = moment.image_urls
        // The click lambda receives the tapped URL and wraps it in a one-item NineImageInfo list.
        // The list carries the pager's size and its window position, with y measured below the
        // status bar.
        val imagePagerAdapter = ImagePagerAdapter(context, imageUrls) {
            val imageInfo = ArrayList<NineImageInfo>()
            imageInfo.add(NineImageInfo(it, it))
            imageInfo[0].imageViewWidth = viewPager.width
            imageInfo[0].imageViewHeight = viewPager.height
            val location = IntArray(2)
            viewPager.getLocationInWindow(location)
            imageInfo[0].imageViewX = location[0]
            imageInfo[0].imageViewY = location[1] - UiUtils.getStatusBarHeight(activity)
            val intent = Intent(activity, ImagePreviewActivity::class.java)
            val bundle = Bundle()
            bundle.putSerializable("IMAGE_INFO", imageInfo)
            bundle.putBoolean("HIDE_INDEX", true)
            intent.putExtras(bundle)
            this@DynamicDetailFragment.activity.startActivity(intent)
            // Passing 0 and 0 turns off the default activity transition.
            this@DynamicDetailFragment.activity.overridePendingTransition(0, 0)
        }
        viewPager.adapter = imagePagerAdapter
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                imagePosition = position
                // For example, page index 1 of 3 images formats the label with 2 and 3.
                tv_pager.text = String.format(getString(R.string.txt_preview_image_select), imagePosition + 1, imageUrls.size)
            }
        })
        // Sets the label before any swipe, using the current imagePosition (0 on a first load).
        tv_pager.text = String.format(getString(R.string.txt_preview_image_select), imagePosition + 1, imageUrls.size)
        Glide.with(context).load(moment.avatar).into(fragment_dynamic_detail_avatar)
        Glide.with(context).load(moment.avatar).into(activity.mHeaderClose?.findViewById<ImageView>(R.id.header_avatar))
        fragment_dynamic_detail_name.paint.isFakeBoldText = true
        fragment_dynamic_detail_name.text = moment.nick_name
        activity.mHeaderClose?.findViewById<TextView>(R.id.header_name)?.text = moment.nick_name
        // Sex 0 picks the man icon; any other value picks the girl icon.
        fragment_dynamic_detail_sex.setImageResource(if (moment.sex == 0) R.drawable.icon_sex_man else R.drawable.icon_sex_girl)
        item_dynamic_detail_time.text = moment.moment_time
        val address = moment.address
        // A null or empty address hides the location line.
        if (address==null||address.isEmpty()) {
            fragment_dynamic_detail_location.visibility = View.GONE
        } else {
            fragment_dynamic_detail_location.visibility = View.VISIBLE
            fragment_dynamic_detail_location.text = address
        }
        // Follow buttons appear only when the author is not the logged-in user, with the icon
        // chosen from isFollowing.
        if (PreferenceManager.getUser().user_id != moment.user_id_int) {
            fragment_dynamic_detail_focus.visibility = View.VISIBLE
            activity.mHeaderClose?.findViewById<ImageView>(R.id.header_focus)?.visibility = View.VISIBLE
            if (isFollowing) {
                fragment_dynamic_detail_focus.setImageResource(R.drawable.button_follow_success)
                activity.mHeaderClose?.findViewById<ImageView>(R.id.header_focus)?.setImageResource(R.drawable.button_follow_success)
            } else {
                fragment_dynamic_detail_focus.setImageResource(R.drawable.button_follow)
                activity.mHeaderClose?.findViewById<ImageView>(R.id.header_focus)?.setImageResource(R.drawable.button_follow)
            }
        } else {
            fragment_dynamic_detail_focus.visibility = View.GONE
            activity.mHeaderClose?.findViewById<ImageView>(R.id.header_focus)?.visibility = View.GONE
        }
        // The topic name becomes a link only when topic_id is non-zero, the name is non-empty and
        // the content contains it. Dismissible.dismiss serves as the click callback that opens
        // GambitDetailActivity.
        if (moment.topic_id != 0 && moment.topic_name.isNotEmpty() && moment.content.contains(moment.topic_name)) {
            val spannable = UiUtils.makeClickable(moment.content, moment.topic_name, resources.getColor(R.color.color_FF6300), object : Dismissible {
                override fun dismiss() {
                    startActivity(Intent(this@DynamicDetailFragment.activity, GambitDetailActivity::class.java).putExtra("gambit_id", moment.topic_id).putExtra("gambit_title", moment.topic_name))
                }
            })
            fragment_dynamic_detail_content.text = spannable
            // Without this movement method, the clickable span in the text would not receive taps.
            fragment_dynamic_detail_content.movementMethod = ClickTextView.ClickLinkMovementMethod.getInstance()
        } else {
            fragment_dynamic_detail_content.text = moment.content
        }
        val runData = moment.run_data
        // The run card appears only for mtype "6" with run_data present.
        if (moment.mtype == "6" && runData != null) {
            fragment_dynamic_detail_run.visibility = View.VISIBLE
            item_run_miles.text = runData.miles.toString()
            item_run_time.text = runData.time
            item_run_calorie.text = runData.calorie.toString()
            item_run_pace.text = CommonUtils.formatPaceInt(runData.pace)
        } else {
            fragment_dynamic_detail_run.visibility = View.GONE
        }
        // Appends to the field list, which showMomentPraises later edits in place.
        praises.addAll(moment.praises)
        showLikes(praises)
        activity.commentCountView?.text = moment.reply_count.toString()
        replyCount = moment.reply_count
        // With replies present, the count title and row listeners are set; otherwise the empty
        // hint shows and no listeners are attached.
        if (moment.replies != null && moment.replies.size > 0) {
            dynamic_detail_comment_title.text = this.activity.resources.getString(R.string.dynamic_total_comment, moment.reply_count)
            comment_empty_layout.visibility = View.GONE
            commentList.setDatas(moment.replies)
            commentList.setOnItemClickListener(object : DynamicCommentView.OnItemClickListener {
                override fun onItemClick(position: Int) {
                    CommonUtils.logMessage("onItemClickListener", logTag)
                    // position indexes moment.replies as captured at load time. The user's own
                    // comment opens the delete dialog; anyone else's prepares a reply.
                    val test = moment.replies[position]
                    if (test.user_id_int == PreferenceManager.getUser().user_id) {
                        commentPosition = position
                        showDeleteDialog(test.id)
                    } else {
                        val record = Record()
                        record.pos = position
                        record.calorie = 2
                        record.title = test.user_name
                        // Stores the reply target and opens the comment dialog, whose text comes
                        // back through sendComment.
                        replyUuid = test.uuid
                        this@DynamicDetailFragment.activity.replyTarget = test.user_name
                        this@DynamicDetailFragment.activity.showCommentDialog(true)
                    }
                }
            })
            commentList.setOnAvatarClickListener(object : DynamicCommentView.OnAvatarClickListener {
                override fun onAvatarClick(userId: Int) {
                    CommonUtils.logMessage("onAvatarClick", logTag)
                    openUserInfo(userId)
                }
            })
        } else {
            dynamic_detail_comment_title.text = "亲，评论一下吧"
            comment_empty_layout.visibility = View.VISIBLE
        }
    }

    /**
     * With no likes, the hint shows, the arrow and frames hide and the counter reads "0".
     * Otherwise the counter and text show the full count, and at most three avatars appear. For
     * example, 5 likes show 3 avatars and text built with 5.
     */
    private fun showLikes(praises: ArrayList<Praises>) {
        if (praises.size == 0) {
            dynamic_detail_likes_dsc.text = "给小伙伴点个赞吧"
            dynamic_likes_arrow.visibility = View.GONE
            val carViews = arrayOf(dynamic_likes_cv1, dynamic_likes_cv2, dynamic_likes_cv3)
            for (carView in carViews) {
                carView.visibility = View.GONE
            }
            activity.likesCountView?.text = "0"
        } else {
            activity.likesCountView?.text = praises.size.toString()
            dynamic_detail_likes_dsc.text = this.activity.resources.getString(R.string.dynamic_detail_likes_txt, praises.size)
            dynamic_likes_arrow.visibility = View.VISIBLE
            val ivViews = arrayOf(dynamic_likes_avatar1, dynamic_likes_avatar2, dynamic_likes_avatar3)
            val carViews = arrayOf(dynamic_likes_cv1, dynamic_likes_cv2, dynamic_likes_cv3)
            // Hiding every slot first means a shrinking list leaves no old avatars; going from 3
            // likes to 2 hides the third frame.
            for (ivView in ivViews) {
                ivView.visibility = View.GONE
            }
            for (carView in carViews) {
                carView.visibility = View.GONE
            }
            for (i in praises.indices) {
                if (i >= 3) break
                ivViews[i].visibility = View.VISIBLE
                carViews[i].visibility = View.VISIBLE
                // Skips image loading while the host activity is finishing.
                if (!getActivity().isFinishing) Glide.with(this).load(praises[i].avatar).into(ivViews[i])
            }
        }
    }

    /**
     * Delete sends the request and closes the dialog; the row is removed later, in
     * showCommentDeleted, using commentPosition.
     */
    private fun showDeleteDialog(cid: Int) {
        DialogBuilder.newInstance().setLayoutId(R.layout.dialog_delete_dynamic).setViewAction(object : ViewAction() {
            override fun performAction(holder: ViewHolder?, commonDialog: CommonDialog?) {
                holder?.getView<View>(R.id.delete)?.setOnClickListener { _ ->
                    deleteComment(cid)
                    commonDialog?.dismiss()
                    commonDialog?.onDestroy()
                }
                holder?.getView<View>(R.id.cancle)?.setOnClickListener { _ ->
                    commonDialog?.dismiss()
                    commonDialog?.onDestroy()
                }
            }
        }).setCancelOutside(true).show(activity.supportFragmentManager)
    }

    private fun deleteComment(cid: Int) {
        mPresenter.deleteComment(cid)
    }

    /**
     * Report types 1 to 4 come from the buttons in showReportDialog.
     */
    private fun reportComment(cId: Int, reportType: Int) {
        mPresenter.reportMoment(cId, reportType)
    }

    override fun showReportSent(msg: String) {
        activity.showMessageToast(msg)
    }

    /**
     * Colours the activity's like icon and counter from liked.
     */
    private fun updateLikeState() {
        if (liked) {
            activity.likesIconView?.setImageResource(R.drawable.icon_like_active)
            activity.likesCountView?.setTextColor(resources.getColor(R.color.color_FF6300))
        } else {
            activity.likesIconView?.setImageResource(R.drawable.icon_like)
            activity.likesCountView?.setTextColor(resources.getColor(R.color.color_nine_gray))
        }
    }

    /**
     * Redraws both follow icons from isFollowing and sets pendingFollow to its opposite.
     */
    private fun updateFocusState() {
        if (isFollowing) {
            pendingFollow = false
            fragment_dynamic_detail_focus.setImageResource(R.drawable.button_follow_success)
            activity.mHeaderClose?.findViewById<ImageView>(R.id.header_focus)?.setImageResource(R.drawable.button_follow_success)
        } else {
            pendingFollow = true
            fragment_dynamic_detail_focus.setImageResource(R.drawable.button_follow)
            activity.mHeaderClose?.findViewById<ImageView>(R.id.header_focus)?.setImageResource(R.drawable.button_follow)
        }
    }


    /**
     * Called after a like or unlike succeeds, so liked is flipped here rather than at tap time. A
     * like adds the returned entry. An unlike removes the last entry whose user_id matches the
     * logged-in user; with matches at 1 and 4, index 4 goes.
     */
    override fun showMomentPraises(resp: Resp<Praises>) {
        CommonUtils.logMessage("doLikeSuccess", logTag)
        liked = !liked
        updateLikeState()
        if (liked) {
            this.praises.add(resp.data!!)
        } else {
            val size = this.praises.size
            var index = -1
            for (i in 0 until size) {
                if (PreferenceManager.getUser().user_id == this.praises[i].user_id) {
                    index = i
                }
            }
            if (index != -1) {
                this.praises.removeAt(index)
            }
        }
        showLikes(this.praises)
    }

    override fun showMomentReplies(resp: Resp<Replies>) {
        this.activity.showMessageToast(resp.msg)
        // The new reply goes on top of the shown list before the count is updated.
        commentList.datas.add(0, resp.data)
        commentList.refreshViews()
        updateCommentCount(true, resp)
    }

    override fun showCommentDeleted(msg: String) {
        activity.showMessageToast(msg)
        // Removes the row at the position stored when the delete dialog was opened.
        commentList.datas.removeAt(commentPosition)
        commentList.refreshViews()
        updateCommentCount(false, null)
    }


    /**
     * Flips isFollowing and redraws both follow icons.
     */
    override fun showFollowChanged(msg: String) {
        this.activity.showMessageToast(msg)
        isFollowing = !isFollowing
        updateFocusState()
    }

    /**
     * Redraws from the unchanged isFollowing, replacing the not-followed icon that
     * refreshFocusIcons set.
     */
    override fun showFollowFailed(resp: Resp<JsonObject>?) {
        updateFocusState()
    }


    private fun openUserInfo(userId: Int) {
        startActivity(Intent(activity, UserInfoActivity::class.java).putExtra("user_id", userId))
    }

    /**
     * When adding, the count moves from 0 to 1 on the first comment. Because showMoment attached
     * no listeners when there were no replies, this step replaces the list with the single reply
     * and attaches them. A null resp returns before the title and counter update.
     */
    private fun updateCommentCount(isAdd: Boolean, resp: Resp<Replies>?) {
        if (isAdd) {
            replyCount++
            if (replyCount == 1) {
                if (resp == null) return
                val replies = arrayListOf(resp.data)
                commentList.setDatas(replies)
                commentList.setOnItemClickListener(object : DynamicCommentView.OnItemClickListener {
                    override fun onItemClick(position: Int) {
                        CommonUtils.logMessage("onItemClickListener", logTag)
                        // Indexes the one-item list captured here, not moment.replies.
                        val test = replies[position]!!
                        if (test.user_id_int == PreferenceManager.getUser().user_id) {
                            commentPosition = position
                            showDeleteDialog(test.id)
                        } else {
                            val record = Record()
                            record.pos = position
                            record.calorie = 2
                            record.title = test.user_name
                            replyUuid = test.uuid
                            this@DynamicDetailFragment.activity.replyTarget = test.user_name
                            this@DynamicDetailFragment.activity.showCommentDialog(true)
                        }
                    }
                })
                commentList.setOnAvatarClickListener(object : DynamicCommentView.OnAvatarClickListener {
                    override fun onAvatarClick(userId: Int) {
                        CommonUtils.logMessage("onAvatarClick", logTag)
                        openUserInfo(userId)
                    }
                })
            }
            dynamic_detail_comment_title.text = this@DynamicDetailFragment.activity.resources.getString(R.string.dynamic_total_comment, replyCount)
            comment_empty_layout.visibility = View.GONE
        } else {
            // Removing the last comment (1 to 0) empties the list and brings back the empty hint.
            replyCount--
            if (replyCount == 0) {
                commentList.datas = ArrayList()
                dynamic_detail_comment_title.text = "亲，评论一下吧"
                comment_empty_layout.visibility = View.VISIBLE
            } else {
                dynamic_detail_comment_title.text = this@DynamicDetailFragment.activity.resources.getString(R.string.dynamic_total_comment, replyCount)
                comment_empty_layout.visibility = View.GONE
            }
        }
        // Both branches end by syncing the activity's comment counter.
        activity.commentCountView?.text = replyCount.toString()
    }

    /**
     * After a failed load the activity finishes two seconds later, unless the body reports tips 2.
     * handleApiError runs in both cases.
     */
    override fun showMomentLoadFailed(body: Resp<Moment>?) {
        if (this.activity.isFinishing) return
        this.activity.showProgress(false)
        if (body == null || body.tips != 2) {
            Handler().postDelayed({ this.activity.finish() }, 2000)
        }
        this.activity.handleApiError(body)
    }
    override fun showRequestFailed(body: Resp<*>?) {
        CommonUtils.logMessage("showError", logTag)
        if (this.activity.isFinishing) return
        this.activity.showProgress(false)
        // Hides the progress and passes the body to the activity's error handler, without closing
        // the screen.
        this.activity.handleApiError(body)
    }

    /**
     * Works in two steps: the report button reveals the type list and hides itself. Each of the
     * four type buttons then sends reportMoment with its number and closes the dialog.
     */
    private fun showReportDialog(contentId: Int) {
        DialogBuilder.newInstance().setLayoutId(R.layout.dialog_report_dynamic).setViewAction(object : ViewAction() {
            override fun performAction(holder: ViewHolder?, commonDialog: CommonDialog?) {
                holder?.getView<View>(R.id.report)?.setOnClickListener { _ ->
                    holder?.getView<View>(R.id.layout_report_type)?.visibility = View.VISIBLE
                    holder?.getView<View>(R.id.report)?.visibility = View.GONE
                    holder?.getView<View>(R.id.type1)?.setOnClickListener { _ ->
                        reportComment(contentId, 1)
                        commonDialog?.dismiss()
                        commonDialog?.onDestroy()
                    }
                    holder?.getView<View>(R.id.type2)?.setOnClickListener { _ ->
                        reportComment(contentId, 2)
                        commonDialog?.dismiss()
                        commonDialog?.onDestroy()
                    }
                    holder?.getView<View>(R.id.type3)?.setOnClickListener { _ ->
                        reportComment(contentId, 3)
                        commonDialog?.dismiss()
                        commonDialog?.onDestroy()
                    }
                    holder?.getView<View>(R.id.type4)?.setOnClickListener { _ ->
                        reportComment(contentId, 4)
                        commonDialog?.dismiss()
                        commonDialog?.onDestroy()
                    }
                }
                holder?.getView<View>(R.id.cancle)?.setOnClickListener { _ ->
                    commonDialog?.dismiss()
                    commonDialog?.onDestroy()
                }
            }
        }).setCancelOutside(true).show(getActivity().supportFragmentManager)
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

}
