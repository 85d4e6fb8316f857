/*
 * Shows one moment's detail screen, sends the user's like, comment and delete actions to a
 * presenter, and updates the screen from the presenter's callbacks. The host must be
 * MineDynamicDetailActivity. Its dynamicId drives every request, and this fragment drives the
 * activity's progress indicator, toasts, like icon and comment counter. Load, like and comment
 * requests first show progress. The matching show… callback then hides it, changes local state
 * (isLiked, praises, replyCount, commentPosition, replyUuid) and redraws. Every show… callback
 * does nothing once the activity is finishing.
 */
package com.alrevo.run.mine.view.dynamicdetail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.CardView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.alrevo.run.R
import com.alrevo.run.base.BaseFragment
import com.alrevo.run.base.Dismissible
import com.alrevo.run.find.activity.GambitDetailActivity
import com.alrevo.run.mine.activity.ImagePreviewActivity
import com.alrevo.run.mine.activity.MineDynamicDetailActivity
import com.alrevo.run.mine.activity.UserInfoActivity
import com.alrevo.run.mine.contract.MomentDetailContract
import com.alrevo.run.mine.model.http.NineImageInfo
import com.alrevo.run.mine.view.adapter.NineGridImageAdapter
import com.alrevo.run.mine.view.widget.ClickTextView
import com.alrevo.run.mine.view.widget.DynamicCommentView
import com.alrevo.run.mine.view.widget.NineGridView
import com.alrevo.run.model.Moment
import com.alrevo.run.model.Resp
import com.alrevo.run.model.moment.Praises
import com.alrevo.run.model.moment.Replies
import com.alrevo.run.ui.activity.FollowActivity
import com.alrevo.run.util.CommonUtils
import com.alrevo.run.util.PrefsStore
import com.alrevo.run.util.Record
import com.alrevo.run.util.UiUtils
import com.alrevo.run.widget.CommonDialog
import com.alrevo.run.widget.DialogBuilder
import com.alrevo.run.widget.ViewAction
import com.alrevo.run.widget.ViewHolder
import kotlinx.android.synthetic.main.fragment_mine_dynamic_detail.*

class MineDynamicDetailFragment : BaseFragment(), MomentDetailContract.View2 {
    // Must be set through setPresenter before onActivityCreated, because loadMoment calls it there
    // and lateinit access before assignment throws.
    lateinit var mPresenter: MomentDetailContract.Presenter

    // Assigned in onAttach by casting the context, so attaching this fragment to any other
    // activity throws ClassCastException.
    private lateinit var mActivity: MineDynamicDetailActivity
    // Index of the own reply whose delete menu was opened last; showCommentDeleted removes the
    // entry at this index from commentList.
    private var commentPosition: Int = 0
    // Local reply total, seeded from reply_count and moved by one per add or delete in
    // updateComments; it drives the comment title and the activity's counter.
    private var replyCount: Int = 0
    // Flips only when showMomentPraiseList reports success, not when toggleLike sends the request.
    var isLiked = false
        private set
    // Set only in showMomentDetail, so it keeps the loaded value while isLiked toggles.
    var isLikedInitially = false
        private set
    // Set just before onBackPressed in showMomentDeleted, so the activity can read it while
    // closing.
    var isDeleted = false
        private set
    // Stays empty unless another user's reply was tapped; sendComment sends whatever it holds, and
    // clearReplyUuid empties it again.
    private var replyUuid = ""
    // Current likers, filled from the loaded moment and edited in showMomentPraiseList; it feeds
    // the avatar row and gates the likes click.
    private var praises = arrayListOf<Praises>()

    // Inflates with attachToRoot false; the synthetic view properties used in this class resolve
    // against the returned view.
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        CommonUtils.logMessage("onCreateView", logTag)
        return LayoutInflater.from(context).inflate(R.layout.fragment_mine_dynamic_detail, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        CommonUtils.logMessage("onActivityCreated", logTag)
        super.onActivityCreated(savedInstanceState)
        // Listeners are attached before the load starts; both steps need the inflated views and
        // the mActivity reference set in onAttach.
        initListeners()
        loadMoment()
    }

    private fun loadMoment() {
        // dynamicId holds the moment id here, and -1 is treated as invalid.
        if (mActivity.dynamicId == -1) {
            mActivity.showMessageToast("动态id错误")
            // After the toast, the screen closes 2000 ms later instead of immediately.
            Handler().postDelayed({
                mActivity.finish()
            }, 2000)
        } else {
            // Progress stays visible until showMomentDetail or a failure callback hides it.
            mActivity.showProgress(true, false)
            mPresenter.loadMomentDetail(mActivity.dynamicId)
        }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        mActivity = context as MineDynamicDetailActivity
    }

    override fun setPresenter(presenter: MomentDetailContract.Presenter) {
        CommonUtils.logMessage("setPresenter", logTag)
        this.mPresenter = presenter
    }

    private fun initListeners() {
        CommonUtils.logMessage("initListener", logTag)
        // Opens the delete menu with type 0, so confirming deletes the whole moment.
        fragment_dynamic_detail_more.setOnClickListener { showMoreMenu(mActivity.dynamicId, 0) }
        fragment_dynamic_detail_likes.setOnClickListener {
            // With no likers the tap does nothing; otherwise the liker list opens for this
            // moment's id.
            if (praises.size > 0) {
                startActivity(Intent(mActivity, FollowActivity::class.java)
                        .putExtra("dynamic_id", mActivity.dynamicId))
            }
        }
    }

    // The request carries replyUuid, so the comment is tied to the reply tapped last until
    // clearReplyUuid empties it.
    fun sendComment(content: String) {
        mActivity.showProgress(true, false)
        mPresenter.postMomentReply(mActivity.dynamicId, content, replyUuid)
    }

    fun clearReplyUuid() {
        replyUuid = ""
    }

    // The request is chosen from the current isLiked; the flag and the icon change only later, in
    // showMomentPraiseList.
    fun toggleLike() {
        mActivity.showProgress(true, false)
        if (isLiked) {
            mPresenter.unlikeMoment(mActivity.dynamicId)
        } else {
            mPresenter.likeMoment(mActivity.dynamicId)
        }
    }

    override fun showMomentDetail(resp: Resp<Moment>) {
        CommonUtils.logMessage("showData", logTag)
        if (!mActivity.isFinishing) {
            mActivity.showProgress(false)
            // data is asserted with !!, so a response whose data is null throws here.
            val data = resp.data!!
            isLiked = data.is_praise
            isLikedInitially = data.is_praise
            updateLikeIcon()
            if (!mActivity.isFinishing) {
                Glide.with(mActivity)
                        .load(data.avatar)
                        .into(fragment_dynamic_detail_avatar)
            }
            fragment_dynamic_detail_name.paint.isFakeBoldText = true
            fragment_dynamic_detail_name?.text = data.nick_name
            // sex 0 shows the man icon; any other value shows the girl icon.
            fragment_dynamic_detail_sex?.setImageResource(if (data.sex == 0) R.drawable.icon_sex_man else R.drawable.icon_sex_girl)
            item_dynamic_detail_time?.text = data.moment_time
            // The topic name becomes a link only when the topic id is non-zero, the name is
            // non-empty and the content contains it; tapping the link opens GambitDetailActivity
            // with the topic id and title.
            if (data.topic_id != 0 && data.topic_name.isNotEmpty() && data.content.contains(data.topic_name)) {
                val paramsTop = UiUtils.makeClickable(data.content, data.topic_name
                        , resources.getColor(R.color.color_FF6300), object : Dismissible {
                    override fun dismiss() {
                        startActivity(Intent(mActivity, GambitDetailActivity::class.java)
                                .putExtra("gambit_id", data.topic_id)
                                .putExtra("gambit_title", data.topic_name))
                    }
                })
                fragment_dynamic_detail_content.text = paramsTop
                // Taps on the clickable span reach its handler through this movement method.
                fragment_dynamic_detail_content.movementMethod = ClickTextView.ClickLinkMovementMethod.getInstance()
            } else {
                fragment_dynamic_detail_content.text = data.content
            }
            if (data.image_urls != null && data.image_urls.isNotEmpty()) {
                fragment_dynamic_detail_images.visibility = View.VISIBLE
                val imageInfo = ArrayList<NineImageInfo>()
                // Each entry is built from its original URL for both constructor values.
                // Thumbnails overwrite thumbnailUrl only when both lists have equal length; for
                // example, 4 originals and 3 thumbnails leave all 4 entries as built.
                val originals = data.image_urls
                val thumbnails = data.image_urls_thumb
                if (originals != null) {
                    for (item in originals) {
                        imageInfo.add(NineImageInfo(item, item))
                    }
                    if (thumbnails != null && thumbnails.size == originals.size) {
                        for (i in 0 until imageInfo.size) {
                            CommonUtils.logMessage("缩略图$i", "DynamicAdapter")
                            imageInfo[i].thumbnailUrl = thumbnails[i]
                        }
                    }
                }
                // The grid loads each entry's thumbnailUrl, while the full imageInfo list goes to
                // the preview on tap.
                fragment_dynamic_detail_images.adapter = NineGridImageAdapter(mActivity, imageInfo.map { it.thumbnailUrl })
                fragment_dynamic_detail_images.setOnImageClickListener(object : NineGridView.OnImageClickListener {
                    override fun onImageClick(position: Int, view: View) {
                        // Before the preview opens, every cell's size and window position are
                        // recorded, with the status bar height subtracted from y.
                        // getChildAt(index) expects one grid child per image, in the same order.
                        for (index in 0 until imageInfo.size) {
                            val tmpInfo = imageInfo[index]
                            val childAt = fragment_dynamic_detail_images.getChildAt(index)
                            tmpInfo.imageViewWidth = childAt.width
                            tmpInfo.imageViewHeight = childAt.height
                            val points = IntArray(2)
                            childAt.getLocationInWindow(points)
                            tmpInfo.imageViewX = points[0]
                            tmpInfo.imageViewY = points[1] - UiUtils.getStatusBarHeight(mActivity)
                        }

                        val intent = Intent(mActivity, ImagePreviewActivity::class.java)
                        val bundle = Bundle()
                        bundle.putSerializable("IMAGE_INFO", imageInfo)
                        bundle.putInt("CURRENT_ITEM", position)
                        intent.putExtras(bundle)
                        mActivity.startActivity(intent)
                        // Passing 0, 0 turns off the default activity transition.
                        mActivity.overridePendingTransition(0, 0)
                    }
                })
            } else {
                fragment_dynamic_detail_images.visibility = View.GONE
            }
            if (data.mtype == "6" && data.run_data != null) {
                fragment_dynamic_detail_run.visibility = View.VISIBLE
                item_run_miles.text = data.run_data!!.miles.toString()
                item_run_time.text = data.run_data!!.time
                item_run_calorie.text = data.run_data!!.calorie.toString()
                item_run_pace.text = CommonUtils.formatPaceInt(data.run_data!!.pace)
            } else {
                fragment_dynamic_detail_run.visibility = View.GONE
            }
            // Appends the loaded likers to the field list, which later like and unlike results
            // edit in place.
            praises.addAll(data.praises)
            showLikeAvatars(praises)
            if (data.address == null || data.address.isEmpty()) {
                fragment_dynamic_detail_location.visibility = View.GONE
            } else {
                fragment_dynamic_detail_location.visibility = View.VISIBLE
                fragment_dynamic_detail_location.text = data.address
            }
            // The activity's counter and replyCount both start from reply_count, even when the
            // replies list is empty.
            mActivity.commentCountView?.text = data.reply_count.toString()
            replyCount = data.reply_count
            if (data.replies != null && data.replies.size > 0) {
                dynamic_detail_comment_title.text =
                        mActivity.resources.getString(R.string.dynamic_total_comment, data.reply_count)
                comment_empty_layout.visibility = View.GONE
                commentList.setDatas(data.replies)
                commentList.setOnItemClickListener { position ->
                    CommonUtils.logMessage("onItemClickListener", logTag)
                    val replies = data.replies[position]
                    // Tapping your own reply opens the delete menu and stores its position for
                    // showCommentDeleted. Tapping another user's reply opens the reply dialog
                    // aimed at that comment.
                    if (replies.user_id_int == PrefsStore.getUser().user_id) {
                        commentPosition = position
                        showMoreMenu(replies.id, 1)
                    } else {
                        val record = Record()
                        record.seconds = position
                        record.calories = 2
                        record.title = replies.user_name
                        // sendComment later sends this uuid, so the dialog opened next answers
                        // this reply.
                        replyUuid = replies.uuid
                        mActivity.setReplyName(replies.user_name)
                        mActivity.showCommentDialog(true)
                    }
                }
                commentList.setOnAvatarClickListener { position ->
                    CommonUtils.logMessage("onAvatarClick", logTag)
                    openUserInfo(position)
                }
            } else {
                comment_empty_layout.visibility = View.VISIBLE
                dynamic_detail_comment_title.text = "还没有人给你评论"
            }
        }
    }

    // Reads isLiked, so it must run after the flag changes.
    private fun updateLikeIcon() {
        if (isLiked) {
            mActivity.likesIconView?.setImageResource(R.drawable.icon_like_active)
        } else {
            mActivity.likesIconView?.setImageResource(R.drawable.icon_like)
        }
    }

    // Example: with 5 likers, the text uses 5, all three slots are hidden, slots 0 to 2 are then
    // shown and loaded, and the loop breaks at index 3. With no likers, the arrow and all three
    // cards are hidden.
    private fun showLikeAvatars(praises: ArrayList<Praises>) {
        if (praises.size == 0) {
            dynamic_detail_likes_dsc.text = "还没人给你点赞"
            dynamic_likes_arrow.visibility = View.GONE
            val allViews = arrayOf<CardView>(dynamic_likes_cv1, dynamic_likes_cv2, dynamic_likes_cv3)
            for (item in allViews) {
                item.visibility = View.GONE
            }
        } else {
            dynamic_detail_likes_dsc.text =
                    mActivity.resources.getString(R.string.dynamic_detail_likes_txt, praises.size)
            dynamic_likes_arrow.visibility = View.VISIBLE
            val views = arrayOf<ImageView>(dynamic_likes_avatar1, dynamic_likes_avatar2, dynamic_likes_avatar3)
            val cards = arrayOf<CardView>(dynamic_likes_cv1, dynamic_likes_cv2, dynamic_likes_cv3)
            for (view in views) {
                view.visibility = View.GONE
            }
            for (card in cards) {
                card.visibility = View.GONE
            }
            for (index in 0 until praises.size) {
                if (index < 3) {
                    views[index].visibility = View.VISIBLE
                    cards[index].visibility = View.VISIBLE
                } else {
                    break
                }
                if (!activity.isFinishing) {
                    Glide.with(this)
                            .load(praises[index].avatar)
                            .into(views[index])
                }
            }
        }
    }

    // type 0 deletes the moment itself, type 1 deletes one of its replies
    private fun showMoreMenu(id: Int, type: Int) {
        // Both buttons close the dialog with dismiss and then onDestroy, and the delete button
        // sends its request first. Neither branch shows progress before the request. Tapping
        // outside the dialog also closes it.
        DialogBuilder.newBuilder()
                .setLayoutRes(R.layout.dialog_delete_dynamic)
                .setViewAction(object : ViewAction() {
                    override fun performAction(holder: ViewHolder?, dialog: CommonDialog?) {
                        holder?.getView<View>(R.id.delete)?.setOnClickListener {
                            when (type) {
                                0 -> mPresenter.deleteMoment(id)
                                1 -> deleteReply(id)
                            }
                            dialog?.dismiss()
                            dialog?.onDestroy()
                        }
                        holder?.getView<View>(R.id.cancel)
                                ?.setOnClickListener(DeleteDialogDismissListener(dialog))
                    }
                })
                .setCancelOutside(true)
                .show(mActivity.supportFragmentManager)
    }

    private fun deleteReply(replyId: Int) {
        mPresenter.deleteComment(replyId)
    }

    private fun openUserInfo(userId: Int) {
        startActivity(Intent(mActivity, UserInfoActivity::class.java).putExtra("user_id", userId))
    }

    // Moves replyCount by one, then syncs the title, the empty layout and the activity counter.
    // Example: deleting at replyCount 1 gives 0, so the list is cleared and the empty layout
    // shown; adding at 0 gives 1.
    private fun updateComments(isAdded: Boolean, replies: Resp<Replies>?) {
        if (isAdded) {
            replyCount++
            if (replyCount == 1) {
                // When the count reaches 1, the list is rebuilt from just the new reply and its
                // click listeners are set again. A null replies argument returns before the title
                // and counter update, though replyCount has already moved.
                replies ?: return
                val replyList = arrayListOf(replies.data)
                commentList.setDatas(replyList)
                commentList.setOnItemClickListener { position ->
                    CommonUtils.logMessage("onItemClickListener", logTag)
                    // Same branching as the item handler in showMomentDetail, but it indexes
                    // replyList.
                    val repliesItem = replyList[position]!!
                    if (repliesItem.user_id_int == PrefsStore.getUser().user_id) {
                        commentPosition = position
                        showMoreMenu(repliesItem.id, 1)
                    } else {
                        val record = Record()
                        record.seconds = position
                        record.calories = 2
                        record.title = repliesItem.user_name
                        replyUuid = repliesItem.uuid
                        mActivity.setReplyName(repliesItem.user_name)
                        mActivity.showCommentDialog(true)
                    }
                }
                commentList.setOnAvatarClickListener { position ->
                    CommonUtils.logMessage("onAvatarClick", logTag)
                    openUserInfo(position)
                }
            }
            dynamic_detail_comment_title.text =
                    mActivity.resources.getString(R.string.dynamic_total_comment, replyCount)
            comment_empty_layout.visibility = View.GONE
        } else {
            replyCount--
            if (replyCount == 0) {
                commentList.setDatas(arrayListOf<Replies>())
                dynamic_detail_comment_title.text = "还没有人给你评论"
                comment_empty_layout.visibility = View.VISIBLE
            } else {
                dynamic_detail_comment_title.text =
                        mActivity.resources.getString(R.string.dynamic_total_comment, replyCount)
                comment_empty_layout.visibility = View.GONE
            }
        }
        mActivity.commentCountView?.text = replyCount.toString()
    }

    override fun showMomentDetailLoadFailed(resp: Resp<Moment>?) {
        if (!mActivity.isFinishing) {
            mActivity.showProgress(false)
            // The screen closes after 2000 ms unless resp is non-null with tips equal to 2;
            // handleApiError runs in either case.
            if (resp == null || resp.tips != 2) {
                Handler().postDelayed({
                    mActivity.finish()
                }, 2000)
            }
            mActivity.handleApiError(resp)
        }
    }

    override fun showRequestFailed(resp: Resp<*>?) {
        CommonUtils.logMessage("showError", logTag)
        if (!mActivity.isFinishing) {
            mActivity.showProgress(false)
            mActivity.handleApiError(resp)
        }
    }

    override fun showMomentDeleted(msg: String) {
        if (!mActivity.isFinishing) {
            mActivity.showProgress(false)
            mActivity.showMessageToast(msg)
            isDeleted = true
            mActivity.onBackPressed()
        }
    }

    override fun showMomentReplyList(replies: Resp<Replies>) {
        if (!mActivity.isFinishing) {
            mActivity.showProgress(false)
            mActivity.showMessageToast(replies.msg)
            // The new reply goes first in the shown list before updateComments raises the count.
            commentList.datas.add(0, replies.data)
            commentList.refreshViews()
            updateComments(true, replies)
        }
    }

    override fun showMomentPraiseList(praises: Resp<Praises>) {
        if (!mActivity.isFinishing) {
            mActivity.showProgress(false)
            CommonUtils.logMessage("doLikeSuccess", logTag)
            isLiked = !isLiked
            updateLikeIcon()
            if (isLiked) {
                // On like, the returned praise is appended; its data is asserted non-null.
                this.praises.add(praises.data!!)
            } else {
                // On unlike, the last entry whose user_id matches the logged-in user is removed;
                // for example, user ids [5, 9, 5] for user 5 give position 2. If nothing matches,
                // the list is left unchanged.
                var position = -1
                for (index in 0 until this.praises.size) {
                    if (PrefsStore.getUser().user_id == this.praises[index].user_id) {
                        position = index
                    }
                }
                if (position != -1) {
                    this.praises.removeAt(position)
                }
            }
            // Redraws the like text and avatars from the edited list.
            showLikeAvatars(this.praises)
        }

    }

    override fun showCommentDeleted(msg: String) {
        if (!mActivity.isFinishing) {
            mActivity.showProgress(false)
            mActivity.showMessageToast(msg)
            // Uses the position stored when that reply's delete menu was opened.
            commentList.datas.removeAt(commentPosition)
            commentList.refreshViews()
            updateComments(false, null)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
