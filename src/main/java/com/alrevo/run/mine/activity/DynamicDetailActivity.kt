/*
 * Shows one moment's detail screen: the item id comes from the "dynamic_id" extra, and a
 * DynamicDetailFragment in R.id.fragment_container does the detail work. A MomentPresenter2 is
 * injected through a component whose module wraps that fragment, so the fragment must exist before
 * injection. One reused CommentDialogFragment takes comment input, and this activity is its
 * DialogCallback: it keeps the draft through saveContent and getContent and passes sendComment on
 * to the fragment. commentMode picks the dialog hint and decides whether the fragment's reply
 * target is cleared. On back, the fragment's pendingFollow, praised and liked flags pick which
 * MessageEvent is posted.
 */
package com.alrevo.run.mine.activity

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import android.view.View
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.mine.activity.component.DynamicDetailActivityComponentImpl
import com.alrevo.run.mine.activity.factory.MomentModule
import com.alrevo.run.mine.fragment.FragmentUtils
import com.alrevo.run.mine.model.event.MessageEvent
import com.alrevo.run.mine.presenter.MomentPresenter2
import com.alrevo.run.mine.view.dynamicdetail.DynamicDetailFragment
import com.alrevo.run.mine.view.widget.CommentDialogFragment
import com.alrevo.run.mine.view.widget.HackyViewPager
import com.alrevo.run.util.CommonUtils
import com.alrevo.run.util.StatusBarUtil
import org.greenrobot.eventbus.EventBus

class DynamicDetailActivity : BaseActivity(), CommentDialogFragment.DialogCallback{

    /**
     * Taken from the fragment manager when one was restored, otherwise created in onCreate; the
     * rest of the activity reaches the fragment only through this field.
     */
    private var detailFragment: DynamicDetailFragment? = null

    private var backView: ImageView? = null

    var mHeaderClose: View? = null
    var mHeaderExpand: View? = null

    /**
     * Stays -1 when the intent has no "dynamic_id" extra.
     */
    var dynamicId = -1
        private set

    /**
     * Draft text kept between dialog showings; the dialog reads it back through getContent.
     */
    private var commentText = ""
    // 1: new comment, 2: reply to replyTarget
    private var commentMode = 1
    /**
     * Public so other code can set it; it shows in the hint only while commentMode is 2.
     */
    var replyTarget = ""

    /**
     * Set by inject(this) in onCreate; reading it before that throws.
     */
    lateinit var presenter: MomentPresenter2

    var commentCountView: TextView? = null
        private set
    var likesCountView: TextView? = null
        private set
    var likesIconView: ImageView? = null
        private set

    private var commentDialog: CommentDialogFragment? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dynamic_detail)

        if (intent.hasExtra("dynamic_id")) {
            dynamicId = intent.getIntExtra("dynamic_id", -1)
        }

        // After recreation the fragment manager has already restored the fragment, so looking it
        // up first avoids adding a second copy.
        detailFragment = supportFragmentManager.findFragmentById(R.id.fragment_container) as DynamicDetailFragment?
        if (detailFragment == null) {
            detailFragment = DynamicDetailFragment()
            FragmentUtils.addFragment(supportFragmentManager, detailFragment!!, R.id.fragment_container)
        }

        // The module is built from the fragment, so this has to run after the fragment lookup or
        // creation above.
        DynamicDetailActivityComponentImpl.builder()
                .module(MomentModule(detailFragment!!))
                .build()
                .inject(this)

        initViews()

        // Only the exact string "from_comment" under that key opens the dialog at once, in
        // new-comment mode.
        if (intent.hasExtra("from_comment") && "from_comment" == intent.getStringExtra("from_comment")) {
            showCommentDialog(false)
        }
    }

    private fun initViews() {
        backView = findViewById<View>(R.id.back) as ImageView

        mHeaderClose = findViewById(R.id.header_view)
        var  headerSetting = mHeaderClose!!.findViewById<View>(R.id.header_setting)
        headerSetting.visibility = View.GONE
        mHeaderExpand = findViewById(R.id.header_expand)
        commentCountView = findViewById(R.id.item_dynamic_comment_count)
        likesIconView = findViewById(R.id.dynamic_likes_icon)
        likesCountView = findViewById(R.id.item_dynamic_likes_count)

        // Pads the banner pager so it sits below the translucent status bar.
        StatusBarUtil.setTranslucentWithPadding(findViewById<HackyViewPager>(R.id.fragment_dynamic_detail_banner), this, null)

        findViewById<View>(R.id.dynamic_detail_likes_layout).setOnClickListener { detailFragment?.toggleLike() }
        findViewById<View>(R.id.item_dynamic_comment_layout).setOnClickListener { showCommentDialog(false) }

        findViewById<View>(R.id.layout_comment_box).setOnClickListener { showCommentDialog(false) }
    }

    /**
     * Creates the dialog with a 140-character limit once and reuses it afterwards. A non-reply
     * call clears the fragment's reply uuid, so the comment is not sent as a reply. The hint is
     * set last, after the mode.
     */
    fun showCommentDialog(isReply: Boolean) {
        if (commentDialog == null) {
            commentDialog = CommentDialogFragment()
            commentDialog?.setMaxLength(140)
        }

        commentDialog?.show(supportFragmentManager,"CommentDialogFragment")
        if (isReply) {
            commentMode = 2
        } else {
            commentMode = 1
            detailFragment?.clearReplyUuid()
        }
        updateDialogHint()
    }

    override fun onMaxLengthExceeded() {
        // Called by the dialog when input goes past its limit; shows a toast.
        showMessageToast("\u4f60\u8f93\u5165\u7684\u5185\u5bb9\u8fc7\u957f\uff0c\u4e0d\u80fd\u8d85\u8fc7140\u5b57\u7b26")
    }


    override fun getContent(): String {
        CommonUtils.logMessage("getCommentText()", "DynamicDetailActivity")
        return commentText
    }

    private fun updateDialogHint() {
        when (commentMode) {
            1 -> commentDialog?.setHint("发表我的神评")
            2 -> commentDialog?.setHint("回复 $replyTarget")
        }
    }

    override fun saveContent(commentTextTemp: String) {
        CommonUtils.logMessage("setCommentText() commentTextTemp = $commentTextTemp", "DynamicDetailActivity")
        commentText = commentTextTemp
    }


    /**
     * The parameter shadows the commentText field; only the parameter is forwarded.
     */
    override fun sendComment(commentText: String) {
        CommonUtils.logMessage("sendComment() commentText = $commentText", "DynamicDetailActivity")

        detailFragment?.sendComment(commentText)
    }

    /**
     * Posts 2 while a follow is pending, 1 when praised but not liked, 0 when liked but not
     * praised, and nothing when the two flags are equal. For example, praised=true and liked=false
     * posts 1, and the early return stops super.onBackPressed from running twice.
     */
    override fun onBackPressed() {

        if (detailFragment!!.pendingFollow) {
            EventBus.getDefault().post(MessageEvent(2))
        } else {
            if (detailFragment!!.praised && !detailFragment!!.liked) {
                EventBus.getDefault().post(MessageEvent(1))
                super.onBackPressed()
                return
            }
            if (detailFragment!!.liked && !detailFragment!!.praised) {
                EventBus.getDefault().post(MessageEvent(0))
            }
        }

        super.onBackPressed()
    }


}
