/*
 * Binds one feed item, either a native ad or a user post with avatar, text, a nine-image grid and
 * like and comment counts. Subclasses supply the item body by inflating a ViewStub chosen by view
 * type, and the constructor runs this before any view lookup. bindMoment stores the adapter
 * position, or the user id, as view tags, and the shared onClick reads them back. For the more
 * button, the content text and the comment area it forwards the tag to the ViewActionListener with
 * code 119 when the signed-in user wrote the post and 120 otherwise. The like area has its own
 * listener, which also sends the icon view.
 */
package com.alrevo.run.mine.view.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.alrevo.run.R
import com.alrevo.run.base.Dismissible
import com.alrevo.run.mine.activity.ImagePreviewActivity
import com.alrevo.run.mine.listener.ViewActionListener
import com.alrevo.run.mine.model.http.NineImageInfo
import com.alrevo.run.mine.view.widget.ClickTextView
import com.alrevo.run.mine.view.widget.NineGridView
import com.alrevo.run.model.Moment
import com.alrevo.run.util.PreferenceManager
import com.alrevo.run.util.UiUtils

/**
 * viewType picks the stub body and decides whether the content text gets a click handler.
 * momentList is read in onClick to find the post's author by position.
 */
abstract class MomentViewHolder(val context: Context, itemView: View, private val viewType: Int, val callback: ViewActionListener?, val momentList: MomentAdapter?) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

    companion object

    /**
     * These fields are plain vars because the init block assigns all of them before any use.
     */
    private var avatarView: ImageView
    private var sexView: ImageView
    private var nameView: TextView
    private var adContainer: ViewGroup
    private var contentContainer: ViewGroup
    private var teamView: TextView
    private var locationView: TextView
    private var moreView: ImageView
    private var contentView: TextView
    var imagesView: NineGridView
        private set
    private var bottomLayout: LinearLayout
    var likesLayout: LinearLayout
        private set
    private var commentLayout: LinearLayout
    private var likesCountView: TextView
    var likesIconView: ImageView
        private set
    private var commentCountView: TextView

    init {
        val stub = itemView.findViewById<ViewStub>(R.id.item_dynamic_viewStub)
        // The stub must be inflated first so that views from its layout can be found below.
        // inflateStub runs during this constructor, so a subclass's own property initializers have
        // not run yet.
        inflateStub(viewType, stub)

        avatarView = itemView.findViewById(R.id.item_dynamic_avatar)
        sexView = itemView.findViewById(R.id.item_dynamic_sex)
        nameView = itemView.findViewById(R.id.item_dynamic_name)
        adContainer = itemView.findViewById(R.id.ad_container)
        contentContainer = itemView.findViewById(R.id.ll_container)
        teamView = itemView.findViewById(R.id.item_dynamic_team)
        locationView = itemView.findViewById(R.id.item_dynamic_location)
        moreView = itemView.findViewById(R.id.item_dynamic_more)
        contentView = itemView.findViewById(R.id.layout_dynamic_content)
        imagesView = itemView.findViewById(R.id.layout_dynamic_images)
        bottomLayout = itemView.findViewById(R.id.layout_dynamic_bottom)
        likesLayout = itemView.findViewById(R.id.item_dynamic_likes_layout)
        commentLayout = itemView.findViewById(R.id.item_dynamic_comment_layout)
        likesCountView = itemView.findViewById(R.id.item_dynamic_likes_count)
        likesIconView = itemView.findViewById(R.id.item_dynamic_likes_icon)
        commentCountView = itemView.findViewById(R.id.item_dynamic_comment_count)
    }

    abstract fun inflateStub(viewType: Int, stub: ViewStub)

    /**
     * 绑定实体类
     *
     * @param moment moment
     * @param position 需要刷新的position
     */
    open fun bindMoment(moment: Moment, position: Int, type: Int) {
        //重置广告状态
        adContainer.visibility = View.GONE
        // Holders are recycled, so the ad container is hidden and emptied on every bind before the
        // ad case is checked.
        adContainer.removeAllViews()
        if (moment.mNativeExpressAd != null) {
            //展示广告布局
            contentContainer.visibility = View.GONE
            adContainer.visibility = View.VISIBLE

            //如果 item 出现，开始展示广告
            val expressAd = moment.mNativeExpressAd
            expressAd?.render(adContainer)
            // The early return skips all post binding, which leaves a recycled holder's old post
            // views as they were behind the hidden container.
            return
        }
        // 普通布局布局
        contentContainer.visibility = View.VISIBLE
        Glide.with(UiUtils.getAppContext())
                .load(moment.avatar)
                .placeholder(R.drawable.user_default_avatar)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.color.bg_no_photo)
                .into(avatarView)
        avatarView.setOnClickListener(this)
        // The avatar keeps the user id under the image_tag key and the name uses the plain tag,
        // and onClick reads each one back the same way.
        avatarView.setTag(R.id.image_tag, moment.user_id_int)
        // A sex value of 0 shows the male icon, and any other value shows the female icon.
        sexView.setImageResource(if (moment.sex == 0)
            R.drawable.icon_sex_man
        else
            R.drawable.icon_sex_girl)
        nameView.text = moment.nick_name
        nameView.setOnClickListener(this)
        nameView.tag = moment.user_id_int
        // Type 1 shows the post time in the team slot, and type 0 shows the team name or a fixed
        // message when there is none. Any other type leaves the slot as it was.
        if (type == 1) {
            teamView.text = moment.moment_time
        } else if (type == 0) {
            if (moment.team_name == null || moment.team_name.isEmpty()) {
                teamView.visibility = View.VISIBLE
                teamView.text = "该队员还没加入跑队"
            } else {
                teamView.visibility = View.VISIBLE
                teamView.text = moment.team_name
            }
        }
        // The address line shows only when both the latitude text and the address are non-empty.
        if (moment.lat == null || moment.lat.isEmpty() || moment.lat == null || moment.lat.isEmpty() || moment.address == null || moment.address.isEmpty()) {
            locationView.visibility = View.GONE
        } else {
            locationView.visibility = View.VISIBLE
            locationView.text = moment.address
        }
        moreView.setOnClickListener(this)
        moreView.tag = position
        //文字设置点击效果
        if (!TextUtils.isEmpty(moment.content)) {
            contentView.visibility = View.VISIBLE
            // The topic gets a colored clickable span that reports this position through
            // onItemSelected. The link movement method is what lets the TextView deliver taps to
            // that span.
            if (moment.topic_id != 0 && moment.topic_name.isNotEmpty()) {
                val spannableString = UiUtils.makeClickable(moment.content, moment.topic_name, context.resources.getColor(R.color.color_FF6300), object : Dismissible {
                    override fun dismiss() {
                        callback?.onItemSelected(position, momentList)
                    }
                })
                contentView.text = spannableString
                contentView.movementMethod = ClickTextView.ClickLinkMovementMethod.getInstance()
            } else {
                contentView.text = moment.content
            }
        } else {
            // Text is cleared as well as hidden so a recycled view never keeps an earlier post's
            // content.
            contentView.text = ""
            contentView.visibility = View.GONE
        }
        if (this.viewType != 3) {

            this.contentView.setOnClickListener(this)

            // 直接在activity中不需要设置点击事件
            this.contentView.tag = position
        }

        // 图片设置
        if (moment.image_urls != null && moment.image_urls.size > 0) {
            imagesView.visibility = View.VISIBLE

            // Each entry starts with the full URL as both original and thumbnail, and thumbnails
            // replace it only when the counts match. For example, 3 URLs with 3 thumbs each get a
            // thumbnail, while 3 URLs with 2 thumbs keep the full URLs.
            val imageInfoList = ArrayList<NineImageInfo>()
            val imageUrls = moment.image_urls
            val imageVinys = moment.image_urls_thumb

            if (imageUrls != null) {
                for (image in imageUrls) {
                    val ninImgInfo = NineImageInfo(image, image)
                    imageInfoList.add(ninImgInfo)
                }
                if (imageVinys != null) {
                    if (imageVinys.size == imageUrls.size) {
                        for (i in imageInfoList.indices) {
                            imageInfoList[i].thumbnailUrl = imageVinys[i]
                        }
                    }
                }
            }

            // The grid shows the thumbnail list under the same size-matching rule, and otherwise
            // the full-size URLs.
            imagesView.setAdapter(NineGridImageAdapter(context, if (imageVinys != null && imageVinys.size == moment.image_urls.size) imageVinys else moment.image_urls))
            imagesView.setOnImageClickListener(object : NineGridView.OnImageClickListener {
                override fun onImageClick(index: Int, view: View) {
                    // On tap, each cell's size and window position are recorded, with Y shifted up
                    // by the status bar height. Grid child i is matched to image i.
                    for (i in imageInfoList.indices) {
                        val info = imageInfoList[i]
                        val mCurrentView = imagesView.getChildAt(i)
                        info.imageViewWidth = mCurrentView.width
                        info.imageViewHeight = mCurrentView.height

                        // 获取图片在窗口的位置坐标
                        val location = IntArray(2)
                        mCurrentView.getLocationInWindow(location)
                        info.imageViewX = location[0]
                        info.imageViewY = location[1] - UiUtils.getStatusBarHeight(context)
                    }

                    // 跳转到图片预览页面
                    val intent = Intent(context, ImagePreviewActivity::class.java)
                    val bundle = Bundle()
                    bundle.putSerializable("IMAGE_INFO", imageInfoList)
                    bundle.putInt("CURRENT_ITEM", index)
                    intent.putExtras(bundle)
                    context.startActivity(intent)
                    (context as Activity).overridePendingTransition(0, 0)
                }
            })
        } else {
            imagesView.visibility = View.GONE
        }
        /**
         * 因为点击事件全部都是layout容器控制，但是动态图片类型回复按钮有单独的点击事件，所以将回复的图片点击事件屏蔽，
         * 触发父类点击事件
         */
        likesIconView.isClickable = false
        if (moment.is_praise) {
            likesIconView.setImageResource(R.drawable.icon_like_active)
        } else {
            likesIconView.setImageResource(R.drawable.icon_like)
        }
        likesCountView.text = moment.praise_count.toString()
        commentCountView.text = moment.reply_count.toString()
        // The listener re-reads the tag at click time and passes the icon view, so the callback
        // can update that icon directly.
        likesLayout.setTag(position)
        likesLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (callback != null && likesLayout.getTag() != null && likesLayout.getTag() is Int) {
                    callback?.onItemImageLoaded(likesLayout.getTag() as Int, momentList, likesIconView)
                }
            }
        })
        commentLayout.setTag(position)
        commentLayout.setOnClickListener(this)
    }

    /**
     * Clicks are dispatched by view id. Only the more button, content and comment branches check
     * that the tag is an Int. The name and avatar branches cast it directly and throw if it is
     * anything else.
     */
    override fun onClick(v: View) {
        val tag = v.tag
        when (v.id) {
            R.id.item_dynamic_more -> if (callback != null && tag != null && tag is Int) {
                var code = 120
                // momentList must be non-null here, because the !! throws otherwise. For example,
                // with tag 2, code becomes 119 only when data[2].user_id_int equals the stored
                // user's user_id.
                if (PreferenceManager.user.user_id == momentList?.getData()!![tag].user_id_int) {
                    code = 119
                }
                callback?.onItemRemoved(tag, code, momentList)
            }
            R.id.layout_dynamic_content -> {
                System.out.println("点击了动态文本内容")
                if (callback != null && tag != null && tag is Int) {
                    var code = 120
                    if (PreferenceManager.user.user_id == momentList?.getData()!![tag].user_id_int) {
                        code = 119
                    }
                    callback?.onItemMoved(tag, code, momentList)
                }
            }
            R.id.item_dynamic_comment_layout -> {
                if (callback != null && tag != null && tag is Int) {
                    var code = 120
                    if (PreferenceManager.user.user_id == momentList?.getData()!![tag].user_id_int) {
                        code = 119
                    }
                    callback?.onItemUpdated(tag, code, momentList)
                }
            }
            R.id.item_dynamic_name -> {
                val userId = v.tag as Int
                callback?.onStateChanged(userId)
            }
            R.id.item_dynamic_avatar -> {
                val userId = v.getTag(R.id.image_tag) as Int
                callback?.onStateChanged(userId)
            }
        }
    }
}
