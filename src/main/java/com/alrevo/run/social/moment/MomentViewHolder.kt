/*
 * Base holder for one moment item in a RecyclerView. The constructor first lets the subclass
 * inflate a ViewStub for its view type, then looks up the shared child views. bind fills the
 * avatar, name, relative time, text, praise list and comment list from a Moment, and stores the
 * user id and item position in view tags. onClick reads those tags back and forwards them to
 * MomentActionListener. Comment actions are sent as Record objects whose number fields carry
 * positions and an action code.
 */
package com.alrevo.run.social.moment

import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.alrevo.run.R
import com.alrevo.run.model.Moment
import com.alrevo.run.social.ImagePagerActivity
import com.alrevo.run.util.PreferenceManager
import com.alrevo.run.util.Record
import com.alrevo.run.widget.CommentListView
import com.alrevo.run.widget.ExpandTextView
import com.alrevo.run.widget.PraiseListView
import com.alrevo.run.widget.SocialSnsPopup

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 动态类型的基类，通过扩展该基类，可以实现不同类型的动态item布局，目前需要实现不同的view stub
 */
abstract class MomentViewHolder : RecyclerView.ViewHolder, View.OnClickListener {
    /**
     * Runs inside the base constructor, before any property initializer of the subclass, so
     * implementations must not depend on subclass fields.
     */
    abstract fun inflateStub(viewType: Int, stub: ViewStub)

    private var avatarView: ImageView
    private var nickNameView: TextView
    private var digView: View
    private var contentView: ExpandTextView
    private var urlTipView: TextView
    private var timeView: TextView
    private var favoriteView: ImageView
    private var commentButton: ImageView

    private var praiseListView: PraiseListView
    private var digCommentLayout: LinearLayout
    private var praiseLayout: LinearLayout
    private var commentListView: CommentListView
    private var moreLayout: LinearLayout? = null
    private var popupView: SocialSnsPopup

    val viewType: Int
    /**
     * May be null. The avatar, name, praise and comment-name paths use it with !!, while the
     * favorite and comment buttons check it first.
     */
    val listener: MomentActionListener?

    interface MomentActionListener {
        fun onUserClick(userId: String)
        fun onReplyToUser(position: Int, userId: String)
        fun onFavoriteClick(position: Int)
        fun onCommentAction(data: Record)
        fun onCommentReply(position: Int, data: Record)
        fun onImageGridClick(gridPos: Int, position: Int, item: ImagePagerActivity.ImageSize)
        fun onImagesPreview(gridPos: Int, position: Int, item: ImagePagerActivity.ImageSize)
    }

    constructor(itemView: View, viewType: Int, listener: MomentActionListener?) : super(itemView) {
        this.viewType = viewType
        this.listener = listener
        // The stub is inflated before the lookups below, so they run on the layout after the
        // subclass has expanded it.
        this.inflateStub(this.viewType, itemView.findViewById<View>(2131365803) as ViewStub)
        this.avatarView = itemView.findViewById<View>(2131362930) as ImageView
        this.nickNameView = itemView.findViewById<View>(2131364538) as TextView
        this.digView = itemView.findViewById<View>(R.id.lin_dig)
        this.contentView = itemView.findViewById<View>(2131362399) as ExpandTextView
        this.urlTipView = itemView.findViewById<View>(R.id.urlTipTv) as TextView
        this.timeView = itemView.findViewById<View>(2131365062) as TextView
        this.favoriteView = itemView.findViewById<View>(2131364632) as ImageView
        this.commentButton = itemView.findViewById<View>(2131364696) as ImageView
        //点赞列表
        this.praiseListView = itemView.findViewById<View>(2131364631) as PraiseListView
        //点赞与评论的外层布局
        this.praiseLayout = itemView.findViewById<View>(2131362601) as LinearLayout
        //点赞、评论列表布局
        this.digCommentLayout = itemView.findViewById<View>(R.id.digCommentBody) as LinearLayout

        //评论列表
        this.commentListView = itemView.findViewById<View>(2131362384) as CommentListView

        // Cast to a non-null LinearLayout, so the nullable type is never actually null after
        // construction.
        this.moreLayout = itemView.findViewById<View>(R.id.more_ly) as LinearLayout
        this.popupView = SocialSnsPopup(itemView.context)
    }

    companion object MomentViewHolderCompanion {
        val typeFirst = 1
        val typeSecond = 2
        val typeThird = 3
        val typeFourth = 4
        val typeFifth = 5
    }

    open fun bind(moment: Moment, itemPosition: Int, hasCommentOrPraise: Boolean) {

        // Loads the avatar asynchronously into the recycled ImageView, caching on disk with
        // DiskCacheStrategy.ALL.
        Glide.with(itemView.getContext()).load(moment.avatar).placeholder(R.drawable.user_default_avatar).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.color.bg_no_photo).into(this.avatarView)

        this.avatarView.setOnClickListener(this)
        // The avatar keeps the user id under the R.id.image_tag key and the name view keeps it as
        // its plain tag; onClick reads each from the matching slot.
        this.avatarView.setTag(R.id.image_tag, moment.user_id)
        this.nickNameView.text = moment.nick_name
        this.nickNameView.setOnClickListener(this)
        this.nickNameView.setTag(moment.user_id)



        val systemTime = Date().time
        // created_at is in seconds and is turned into milliseconds to compare with the system
        // clock.
        val time = moment.created_at.toLong() * 1000L
        val diff = systemTime - time


        // Picks a relative label by age. For example, diff=90,000 ms gives "1" plus the minutes
        // suffix, and 5 hours gives "5" plus the hours suffix. A negative diff, from a time ahead
        // of the device clock, falls into the first branch.
        if (diff < (10 * 1000L)) {
            this.timeView.text = itemView.context.getString(R.string.circle_soon_ago)
        } else if (diff < (60 * 1000L)) {
            this.timeView.text = (diff / 1000L).toString() + itemView.context.getString(R.string.circle_seconds_ago)
        } else {
            if (diff < (60 * 60 * 1000L)) {
                this.timeView.text = (diff / 1000L / 60L).toString() + itemView.context.getString(R.string.circle_mintues_ago)
            } else {
                if (diff < (24 * 60 * 60 * 1000L)) {
                    this.timeView.text = (diff / 1000L / 60L / 60L).toString() + itemView.context.getString(R.string.circle_hours_ago)
                } else {
                    // Items a day or older show an absolute date, using the pattern from resources
                    // with Locale.CHINA.
                    var simpleDateFormat = SimpleDateFormat(itemView.context.getString(R.string.circle_date_format), Locale.CHINA)
                    this.timeView.text = simpleDateFormat.format(Date(time)) }
            }
        }

        if (!TextUtils.isEmpty(moment.content)) {
            this.contentView.text = moment.content
            this.contentView.setVisibility(View.VISIBLE)
        } else {
            this.contentView.text = ""
            this.contentView.setVisibility(View.GONE)
        }
        //点赞列表，如果有人点赞，显示点赞列表
        this.favoriteView.setClickable(true)
        this.favoriteView.setImageResource(R.drawable.ic_favorite_stroke)
        this.praiseLayout.setVisibility(View.GONE)
        if (moment.praises.size > 0) {
            this.praiseLayout.setVisibility(View.VISIBLE)
            this.praiseListView.setDatas(moment.praises)
            this.praiseListView.setVisibility(View.VISIBLE)
            // A tap on a praise name reports that praiser's uuid as a user click.
            this.praiseListView.setOnItemClickListener(object :PraiseListView.OnPraiseClickListener {
                override fun onClick(i: Int) {
                    val userName = moment.praises[i].nick_name
                    val clickUserId = moment.praises[i].uuid
                    listener!!.onUserClick(clickUserId)
                }
            })
            var hasPraised = false
            // If any non-empty praiser uuid equals the logged-in user's id, the favorite becomes
            // non-clickable and shows the filled icon.
            for (i in 0..(moment.praises.size - 1)) {
                val praisedUserId = moment.praises[i].uuid
                if (praisedUserId.length > 0 && praisedUserId == PreferenceManager.getUser().id) {
                    hasPraised = true
                }
            }
            if (hasPraised) {
                this.favoriteView.setClickable(false)
                this.favoriteView.setImageResource(R.drawable.ic_favorite_normal)
            }
        } else {
            this.praiseListView.setVisibility(View.GONE)
        }

        //评论列表，如果有人评论，显示评论列表
        if (moment.replies.size > 0) {
            this.commentListView.setDatas(moment.replies)
            this.commentListView.setVisibility(View.VISIBLE)
            // The outer praise layout is also shown when there are replies but no praises.
            this.praiseLayout.setVisibility(View.VISIBLE)
        } else {
            this.commentListView.setVisibility(View.GONE)
        }

        //favoriteView和commentButton的tag设为条目位置，点击时通过tag取得位置
        this.favoriteView.setTag(itemPosition)
        this.commentButton.setTag(itemPosition)
        this.commentListView.setOnItemClickListener(object : CommentListView.OnItemClickListener {

            // Builds a Record for a reply: steps holds the item position, seconds the comment
            // index, calories=2 the action code, and title the replied user's name.
            override fun onItemClick(commentPosition: Int) {
                val user = moment.replies[commentPosition]
                if (moment.replies.size > 0) {
                    val record = Record()
                    record.steps = itemPosition
                    record.seconds = commentPosition
                    //操作类型：回复评论
                    record.calories = 2
                    record.title = user.user_name
                    listener!!.onCommentReply(itemPosition, record)
                }
            }
        })

        //    根据条件决定是否显示更多状态
        if (!hasCommentOrPraise) {
            this.moreLayout!!.setVisibility(View.VISIBLE)
        } else {
            this.moreLayout!!.setVisibility(View.GONE)
        }

        this.commentListView.setOnNameClickListener(object: CommentListView.OnNameClickListener {
            override fun onNameClick(s: String) {
                listener!!.onUserClick(s)
            }
        })

        // setOnClickListener makes a view clickable, so the state computed above is saved and
        // restored to keep an already-praised favorite disabled.
        val favoriteClickable = this.favoriteView.isClickable
        this.favoriteView.setOnClickListener(this)
        this.favoriteView.setClickable(favoriteClickable)
        this.commentButton.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        var tag = v.tag

        when(v.getId()) {
            // These ids are the same raw ids used in the constructor for the avatar, nick name,
            // favorite and comment button.
            2131362930 -> {
                tag = v.getTag(R.id.image_tag) as String
                listener!!.onUserClick(tag)
            }
            2131364538 -> {
                tag = v.getTag() as String
                listener!!.onUserClick(tag)
            }
            2131364632 -> {
                // The favorite only reports when a listener exists and the tag holds the Int item
                // position set in bind.
                if (listener != null && tag != null && tag is Int) {
                    listener!!.onFavoriteClick(tag)
                }
            }
            2131364696 -> {
                if (listener != null && tag != null && tag is Int) {
                    // A comment action carries the item position in steps and the action code 1 in
                    // calories.
                    val record = Record()
                    record.steps = tag
                    //操作类型：评论
                    record.calories = 1
                    listener!!.onCommentAction(record)
                }
            }
        }
    }
}
