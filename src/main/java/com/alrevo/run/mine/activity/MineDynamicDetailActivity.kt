/*
 * Shows one dynamic in MineDynamicDetailFragment and handles the bar around it: liking, opening
 * the comment dialog and reporting changes back on exit. The dynamic id comes from the dynamic_id
 * extra, and a from_comment extra equal to from_comment opens the comment dialog at once. The
 * shared CommentDialogFragment calls back through DialogCallback to read and save the draft,
 * report an over-long entry and send, and sending is passed on to the fragment. commentMode and
 * replyName decide the dialog hint. Whenever a plain comment is started, clearReplyUuid is called
 * on the fragment.
 */
package com.alrevo.run.mine.activity

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.mine.activity.component.MineDynamicDetailActivityComponentImpl
import com.alrevo.run.mine.activity.factory.MomentDetailModule
import com.alrevo.run.mine.contract.MomentDetailContract
import com.alrevo.run.mine.fragment.FragmentUtils
import com.alrevo.run.mine.model.event.MessageEvent
import com.alrevo.run.mine.presenter.MomentPresenter
import com.alrevo.run.mine.view.dynamicdetail.MineDynamicDetailFragment
import com.alrevo.run.mine.view.widget.CommentDialogFragment
import com.alrevo.run.util.CommonUtils
import com.alrevo.run.util.StatusBarUtil
import org.greenrobot.eventbus.EventBus

class MineDynamicDetailActivity : BaseActivity(), CommentDialogFragment.DialogCallback {

    lateinit var presenter: MomentPresenter
    private var detailFragment: MineDynamicDetailFragment? = null
    /**
     * Exposed with private setters so other code can read and update these views. They are looked
     * up in bindViews and stay null if the layout lacks them.
     */
    var commentCountView: TextView? = null
        private set
    var likesIconView: ImageView? = null
        private set
    /**
     * One dialog instance is created on first use and shown again on later calls.
     */
    private var commentDialog: CommentDialogFragment? = null
    /**
     * Draft text written by saveContent and handed back through getContent, so it outlives a
     * single showing of the dialog.
     */
    private var commentText: String = ""
    /**
     * Stays -1 when the dynamic_id extra is missing.
     */
    var dynamicId: Int = -1
        private set
    private var commentMode: Int = 1 // 修改回复的来源状态，1是点击评论框弹出的Dialog发表的回复，2是点击回复按钮弹出的Dialog
    private var replyName: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mine_dynamic_detail)
        setupToolbar()
        StatusBarUtil.setLightStatusBarMode(this)
        if (intent.hasExtra("dynamic_id")) {
            dynamicId = intent.getIntExtra("dynamic_id", -1)
        }
        val fragment = supportFragmentManager.findFragmentById(R.id.fragment_container)
        if (fragment != null) {
            detailFragment = fragment as MineDynamicDetailFragment
        }
        if (detailFragment==null) {
            detailFragment = MineDynamicDetailFragment()
            FragmentUtils.addFragment(supportFragmentManager, detailFragment as Fragment, R.id.fragment_container)
        }
        MineDynamicDetailActivityComponentImpl.builder()
                .setModule(MomentDetailModule(detailFragment as MomentDetailContract.View2))
                .build().inject(this)
        bindViews()
        if (intent.hasExtra("from_comment")) {
            if ("from_comment" == intent.getStringExtra("from_comment")) {
                showCommentDialog(false)
            }
        }
    }

    private fun bindViews() {
        // The three click targets below are cast without a null check, so the layout must contain
        // them or onCreate throws.
        commentCountView = findViewById<View>(R.id.item_dynamic_comment_count) as TextView?
        likesIconView = findViewById<View>(R.id.dynamic_likes_icon) as ImageView?
        (findViewById<View>(R.id.dynamic_detail_likes_layout) as LinearLayout)
                .setOnClickListener {
                    //点赞或取消点赞
                    val fragment = detailFragment
                    fragment?.toggleLike()
                }
        (findViewById<View>(R.id.item_dynamic_comment_layout) as LinearLayout)
                .setOnClickListener { showCommentDialog(false) }
        (findViewById<View>(R.id.layout_comment_box) as TextView)
                .setOnClickListener { showCommentDialog(false) }
    }

    //显示评论
    fun showCommentDialog(isReply: Boolean) {
        if (commentDialog == null) {
            commentDialog = CommentDialogFragment()
            // The limit of 140 matches the message shown in onMaxLengthExceeded.
            commentDialog?.setMaxLength(140)
        }
        commentDialog?.show(supportFragmentManager, "CommentDialogFragment")
        // The mode is set after show() but before the hint is updated. The hint reads replyName as
        // it is at this moment, so setReplyName has to be called before showCommentDialog(true). A
        // plain comment clears the fragment's reply uuid so an earlier reply target is not carried
        // over.
        if (isReply) {
            commentMode = 2
        } else {
            commentMode = 1
            val fragment = detailFragment
            fragment?.clearReplyUuid()
        }
        updateCommentHint()
    }

    override fun getContent(): String {
        CommonUtils.logMessage("getCommentText()", "DynamicDetailActivity")
        return commentText
    }

    private fun updateCommentHint() {
        // Other commentMode values would leave the previous hint in place; only 1 and 2 are ever
        // assigned.
        when (commentMode) {
            1 -> {
                commentDialog?.setHint("发表我的神评")
            }
            2 -> {
                commentDialog?.setHint("回复 $replyName")
            }
        }
    }

    override fun onMaxLengthExceeded() {
        showMessageToast("你输入的内容过长，不能超过140字符")
    }

    override fun saveContent(commentTextTemp: String) {

        CommonUtils.logMessage("setCommentText() commentTextTemp = $commentTextTemp", "DynamicDetailActivity")
        this.commentText = commentTextTemp
    }

    override fun sendComment( commentText: String) {
        CommonUtils.logMessage("sendComment() commentText = $commentText", "DynamicDetailActivity")
        // The text is only passed on; how it is posted and whether it counts as a reply is decided
        // by the fragment.
        detailFragment?.sendComment(commentText)
    }

    /**
     * Reports changes to the previous screen. 2 means deleted, 0 newly liked and 1 unliked, with
     * deletion taking precedence. Nothing is posted when the like state is unchanged.
     */
    override fun onBackPressed() {
        val fragment = detailFragment
        // The !! calls rely on detailFragment having been set in onCreate. For example, a dynamic
        // that was liked initially and is unliked now posts 1. Unliking and then liking again
        // returns isLiked to its first value, so nothing is posted.
        if (fragment!!.isDeleted) {
            EventBus.getDefault().post(MessageEvent(2))
        } else if (detailFragment!!.isLiked && !detailFragment!!.isLikedInitially) {
            EventBus.getDefault().post(MessageEvent(0))
        } else if (detailFragment!!.isLikedInitially && !detailFragment!!.isLiked) {
            EventBus.getDefault().post(MessageEvent(1))
        }
        super.onBackPressed()
    }

    fun setReplyName(replyName: String) {
        this.replyName = replyName
    }
}
