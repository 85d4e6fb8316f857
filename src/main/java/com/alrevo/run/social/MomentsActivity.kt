/*
 * Shows a paged feed of running moments backed by a local cache, and lets the user like, comment
 * on or reply to moments, or start a new post from a camera shot or a gallery pick. On create it
 * shows the moments MomentHelper has cached for the current user, then the refresh layout triggers
 * fetchMoments; the first page replaces the cache and later pages are appended, with pageIndex
 * carrying the next page between calls. Like, preview and send-comment handlers rebuild
 * displayMoments from the cache before indexing it by adapter position. commentConfig holds which
 * moment and which reply the comment box targets, and it is shared by the keyboard listener and
 * the scroll-offset math. Picked or captured photos go through handlePhotoPath, which resizes and
 * watermarks a single image or stores several paths as drafts, then opens PreReleaseActivity.
 */
package com.alrevo.run.social

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.model.DraftImage
import com.alrevo.run.model.Moment
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.im.MemberDetailActivity
import com.alrevo.run.model.Resp
import com.alrevo.run.model.moment.Praises
import com.alrevo.run.model.moment.Replies
import com.alrevo.run.provider.MomentHelper
import com.alrevo.run.social.adapter.MomentsAdapter
import com.alrevo.run.social.moment.MomentViewHolder
import com.alrevo.run.social.photo.GlideImageLoader
import com.alrevo.run.social.photo.PreReleaseActivity
import com.alrevo.run.social.share.WatermarkBuilder
import com.alrevo.run.user.PersonalActivity
import com.alrevo.run.util.CommonUtils
import com.alrevo.run.util.FileUtils
import com.alrevo.run.util.PhotoFiles
import com.alrevo.run.util.PreferenceManager
import com.alrevo.run.util.Record
import com.alrevo.run.util.StatusBarUtil
import com.alrevo.run.widget.CommentListView
import com.alrevo.run.widget.ListDividerDecoration
import com.alrevo.run.widget.MomentsDialog
import com.alrevo.run.widget.SuperSwipeRefreshLayout
import kotlinx.android.synthetic.main.activity_moments.*
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 用户发送的跑步动态
 */
class MomentsActivity : BaseActivity(), View.OnClickListener, MomentViewHolder.MomentActionListener {
    /**
     * Simple class name, passed to CommonUtils as the log tag.
     */
    private val tag = this.javaClass.simpleName
    /**
     * Permission request codes, matched only in onRequestPermissionsResult. They share the values
     * 1 and 2 with the activity request codes below, but the two sets are checked in different
     * callbacks.
     */
    private val cameraPermissionRequest = 1
    private val storagePermissionRequest = 2
    private val galleryRequest = 1
    private val captureRequest = 2
    /**
     * Target of the comment box. The code reads steps as the moment's list position, calories == 2
     * as a reply to the existing reply at index seconds, and title as the name shown in the reply
     * hint. Null means no target.
     */
    var commentConfig: Record? = Record()
    var momentAdapter = MomentsAdapter(this)
    val layoutManager = LinearLayoutManager(this)
    /**
     * moments holds the last list read from the local cache; displayMoments is the list that
     * adapter positions are looked up in.
     */
    var moments = ArrayList<Moment>()
    var displayMoments = ArrayList<Moment>()
    /**
     * Next page to request. It is reset to 1 on refresh and incremented only after a successful
     * response, so a failed load retries the same page.
     */
    var pageIndex = 1
    private var loading: Boolean = true
    /**
     * 2 MiB, or 2,097,152. handlePhotoPath uses it first as a pixel-count bound when choosing
     * inSampleSize, then as a byte bound on the decoded bitmap.
     */
    private var maxImageBytes: Int = 1024 * 1024 * 2
    private var photoPaths: List<String> = ArrayList()
    private lateinit var galleryConfig: com.yancy.gallerypick.c.a_2
    private lateinit var galleryListener: com.yancy.gallerypick.d.a_2
    /**
     * Capture target for the camera. Its path is also stored in preferences, so onActivityResult
     * can rebuild it when this field is null.
     */
    private var photoFile: File? = null
    private lateinit var selDialog: MomentsDialog
    private lateinit var momentHelper: MomentHelper
    /**
     * Keyboard geometry, written by the global layout listener and updateCommentOffset and read by
     * calculateCommentOffset to place the commented row above the input bar.
     */
    var lastKeyboardHeight = 0
    var screenHeight = 0
    private var commentItemHeight = 0
    var editBodyHeight = 0
    private var commentOffset = 0
    private lateinit var progressBar: ProgressBar
    private lateinit var footerImageView: ImageView
    private lateinit var footerTextView: TextView
    private lateinit var footerView: View

    override fun onClick(v: View?) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_moments)
        setupToolbar()
        momentHelper = MomentHelper(this.applicationContext)
        // The first callback opens the camera and the second opens the gallery. Each one asks for
        // its permission when it is not granted, and onRequestPermissionsResult resumes the action
        // once the user allows it.
        selDialog = MomentsDialog(this, {
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.CAMERA
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.CAMERA),
                    cameraPermissionRequest
                )
            } else {
                openCamera()
            }
        }, {
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    storagePermissionRequest
                )
            } else {
                openGallery()
            }
        })
        // initViews must run before loadMoments, because the load-more callbacks and fetchMoments
        // use the footer widgets that createFooterView assigns.
        initViews()
        loadMoments()
        val currentTime = PreferenceManager.getSystemTime()
        // Stores the current system time plus a random amount in [0, 10,485,760) as the cache
        // value.
        PreferenceManager.setCache(currentTime + (1024 * 1024 * 10 * Math.random()))
        StatusBarUtil.setLightStatusBarMode(this)
    }

    /**
     * 读取本地缓存的动态并开始刷新
     */
    fun loadMoments() {
        hideStatusLayout()
        // Shows the cached moments at once, before the network page arrives.
        moments = momentHelper.getAllMoment(PreferenceManager.getUser().user_id)
        if (moments.isNotEmpty()) {
            this.momentAdapter.setMoments(moments, false )
        }
        // Fills displayMoments only when it is empty, so a list that is already populated is kept.
        if(displayMoments.isEmpty()) displayMoments.addAll(moments)
        // post defers the first refresh until the layout is attached. It then shows the spinner
        // and fetches page 1, which replaces both the list and the cache.
        refresh_layout?.post {
            refresh_layout?.isRefreshing = true
            pageIndex = 1
            fetchMoments()
        }
        refresh_layout?.setOnPushLoadMoreListener(object :
            SuperSwipeRefreshLayout.OnPushLoadMoreListener {
            override fun onLoadMore() {
                footerTextView.text = "正在加载..."
                footerImageView.visibility = View.GONE
                progressBar.visibility = View.VISIBLE
                fetchMoments()
            }

            override fun onPushDistance(distance: Int) {

            }

            // f is true once the pull passes the trigger point. The text then switches to "release
            // to load" and the arrow rotates from 180 to 0 degrees.
            override fun onPullStateChanged(f: Boolean) {
                footerTextView.text = if (f) "松开加载" else "上拉加载"
                footerImageView.visibility = View.VISIBLE
                footerImageView.rotation = if (f) 0f else 180f
            }

        })
    }

    fun initViews() {
        SrecyclerView.layoutManager = layoutManager
        SrecyclerView.addItemDecoration( //分隔items
            ListDividerDecoration(
                this,
                ListDividerDecoration.VERTICAL,
                R.drawable.item_adapter_divider,
                30
            )
        )
        // While the comment box is open, any touch on the list clears the target and hides the
        // box. Returning true consumes the touch, so the list does not scroll on that gesture.
        SrecyclerView.setOnTouchListener { _, event ->
            if (editTextBodyLl!!.visibility == View.VISIBLE) {
                commentConfig = Record()
                showCommentInput(View.GONE, null)
                true
            } else {
                false
            }
        }
        SrecyclerView.adapter = momentAdapter
        refresh_layout!!.setHeaderView(createHeaderView())
        footerView = createFooterView()
        refresh_layout!!.setFooterView(footerView)
        refresh_layout.setTargetScrollWithLayout(true)
        // A pull refresh resets pageIndex to 1, so fetchMoments replaces the list instead of
        // appending to it.
        refresh_layout.setOnPullRefreshListener(object: SuperSwipeRefreshLayout.OnPullRefreshListener{
            override fun onRefresh() {
                pullText!!.text = "正在刷新"
                pullArrow!!.visibility = View.GONE
                pullProgress!!.visibility = View.VISIBLE
                pageIndex = 1
                fetchMoments()
            }

            override fun onPushDistance(distance: Int) {

            }

            override fun onPullStateChanged(f: Boolean) {
                pullText!!.text = if (f) "松开刷新" else "下拉刷新"
                pullArrow!!.visibility = View.VISIBLE
                pullArrow!!.rotation = if (f) 180f else 0f
            }
        })
        //发送评论
        sendIv!!.setOnClickListener {
            val content = circleEt?.text.toString().trim()
            if (content.isEmpty()) {
                showToast("评论内容不能为空...")
                return@setOnClickListener
            }
            // Reloads displayMoments from the cache, so commentConfig.steps indexes the same
            // ordering the adapter was just given.
            displayMoments.clear()
            hideStatusLayout()
            moments = momentHelper.getAllMoment(PreferenceManager.getUser().user_id)
            if (moments.isNotEmpty()) {
                this.momentAdapter.setMoments(moments,false )
            }
            if(displayMoments.isEmpty()) displayMoments.addAll(moments)
            val moment = displayMoments[commentConfig!!.steps]
            val replies = moment.replies
            var replyUuid: String? = null
            // For a reply to a reply, replyUuid is set only when that reply belongs to someone
            // else. A reply to the user's own reply is posted with a null replyUuid.
            if(commentConfig!!.calories == 2) {
                val reply = replies[commentConfig!!.seconds]
                if(reply.uuid != PreferenceManager.getUser().id) {
                    replyUuid = reply.uuid
                }
            }
            // Closes the input before the request is sent, so the box is hidden whether or not the
            // upload succeeds.
            showCommentInput(View.GONE,commentConfig)
            //上传评论
            api.getMomentService().Replies(moment.id, content, replyUuid)
                    .enqueue(object : Callback<Resp<Replies>> {
                        override fun onFailure(call: Call<Resp<Replies>>, t: Throwable) {
                            CommonUtils.logError(t, tag)
                            refresh_layout!!.isRefreshing = false
                            pullProgress!!.visibility = View.GONE
                            showToast(resources.getString(R.string.txt_api_error))
                        }

                        override fun onResponse(call: Call<Resp<Replies>>, response: Response<Resp<Replies>>?) {
                            if (null == response || !response.isSuccessful
                                    || response.body()!!.code != 1 || response.body()?.data == null) {
                                handleApiError(response?.body())
                                return
                            }
                            refresh_layout!!.isRefreshing = false
                            pullProgress!!.visibility = View.GONE
                            val reply = response.body()!!.data!!
                            // Appends the server's reply to the moment's list, persists the moment
                            // for the current user, redraws the list and clears the text field.
                            replies.add(reply)
                            momentHelper.updateMoment(moment, PreferenceManager.getUser().user_id)
                            momentAdapter.notifyDataSetChanged()
                            circleEt?.setText("")
                        }
                    })

        }
        setKeyboardListener() //设置监听键盘
    }

    /**
     * 加载圈子动态
     */
    fun fetchMoments() {
        api.userService.moments(pageIndex).enqueue(object : Callback<Resp<OfficialEventList<Moment>>> {
            override fun onFailure(call: Call<Resp<OfficialEventList<Moment>>>, t: Throwable) {
                loading = false
                refresh_layout!!.isRefreshing = false
                refresh_layout!!.setLoadMore(false)
                progressBar.visibility = View.GONE
                pullProgress!!.visibility = View.GONE
            }


            override fun onResponse(call: Call<Resp<OfficialEventList<Moment>>>,
                                    response: Response<Resp<OfficialEventList<Moment>>>?) {
                // Clears the loading flag and the spinners before the result is checked, so a
                // rejected response does not leave the refresh indicator running.
                loading = false
                refresh_layout!!.isRefreshing = false
                pullProgress!!.visibility = View.GONE
                progressBar.visibility = View.GONE
                if (null == response || !response.isSuccessful || response.body()?.code != 1 ||
                        response.body()?.data == null) {
                    handleApiError(response?.body())
                    return
                }
                var moments = response.body()!!.data!!.list as ArrayList<Moment>
                // After a response, displayMoments holds only this page. Item handlers rebuild it
                // from the cache before they use it.
                displayMoments.clear()
                // Strips praises without a nickname and replies without a uuid before the page is
                // shown or cached.
                filterInvalidEntries(moments)
                displayMoments.addAll(moments)
                val hasNextPage = response.body()!!.data!!.isHasNextPage
                // Page 1 shows the empty-state text when there are no items, replaces the adapter
                // contents and swaps the user's whole cache for this page. Later pages are
                // appended to both.
                if (pageIndex == 1) {
                    if (moments.size == 0)
                    {
                        val error = resources.getString(R.string.txt_no_moment)
                        showStatusLayout(error)
                    }
                    momentAdapter.setMoments(moments, hasNextPage)
                    //clear local data
                    momentHelper.deleteAllMoment(PreferenceManager.getUser().user_id)
                    momentHelper.saveMomentList(moments, PreferenceManager.getUser().user_id)
                } else {
                    momentAdapter.addMoments(moments, hasNextPage)
                    momentHelper.saveMomentList(moments, PreferenceManager.getUser().user_id)
                }
                pageIndex++
                val lastMoment = System.currentTimeMillis()
                PreferenceManager.setLastMoment(lastMoment)
                //下拉加载更多置为false
                if(hasNextPage) refresh_layout!!.setLoadMore(false)
                else {
                    footerImageView.visibility = View.GONE
                    progressBar.visibility = View.GONE
                    footerTextView.setTextColor(resources.getColor(R.color.white_bg_color))
                    refresh_layout!!.setLoadMore(true)
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
    }

    // 初始化图片选择配置类
    fun initGallery() {
        // Rebuilt on every openGallery, so each pick gets a fresh listener and config.
        galleryListener = object : com.yancy.gallerypick.d.a_2 {
            override fun a() {

            }

            // Joins the picked paths with "||": ["a.jpg", "b.jpg", "c.jpg"] becomes
            // "a.jpg||b.jpg||c.jpg". One path is passed through as is, and an empty list yields ""
            // because the loop range 0..-1 is empty.
            override fun a(photoList: List<String>) {
                var photoPath = ""
                if (photoList.size == 1) { //单张上传
                    photoPath = photoList[0]
                } else {
                    val len = photoList.size
                    for (i in 0..len - 1) {
                        val childPath = photoList[i]
                        photoPath += if (i == 0) childPath else "||" + childPath
                        if (i == len - 1) break
                    }
                }
                handlePhotoPath(photoPath)
            }

            override fun b() {

            }

            override fun c() {

            }

            override fun d() {

            }

        }
        galleryConfig = com.yancy.gallerypick.c.a_2.a_3()
            .a(GlideImageLoader())
            .a(galleryListener)
            .a(
                true,
                3
            )
            .a(false)
            .a(
                false,
                1f,
                1f,
                500,
                500
            )
            .c(false)
            .b("/Gallery/Pictures")
            .a(
                "com.alrevo.run.FileProvider"
            )
            .a()
    }

    override fun onFavoriteClick(position:Int) {
        // Rebuilds displayMoments from the cache, then returns silently when the position is out
        // of range.
        displayMoments.clear()
        hideStatusLayout()
        this.moments = momentHelper.getAllMoment(PreferenceManager.getUser().user_id)
        if (moments.isNotEmpty()) {
            momentAdapter.setMoments(moments, false)
        }
        if(displayMoments.isEmpty()) displayMoments.addAll(moments)
        if (position >= displayMoments.size)
            return
        val moment = displayMoments[position]
        api.getMomentService().praises(moment.id)!!
            .enqueue(object : Callback<Resp<Praises>> {
                override fun onFailure(call: Call<Resp<Praises>>, t: Throwable) {
                    CommonUtils.logError(t, tag)
                    showToast(resources.getString(R.string.txt_api_error))
                }

                override fun onResponse(call: Call<Resp<Praises>>, response: Response<Resp<Praises>>?) {
                    if (null == response || !response.isSuccessful) {
                        handleApiError(response?.body())
                        return
                    }
                    if (response.body()!!.code != 1 || response.body()?.data == null) {
                        // Code 1003 shows the server's own message; any other failure goes through
                        // handleApiError.
                        if (response.body()!!.code == 1003) {
                            showToast(response.body()!!.msg)
                        } else {
                            handleApiError(response.body())
                        }
                        return
                    }

                    val praises = response.body()!!.data!!
                    // 点赞
                    moment.praises.add(praises)
                    val praiseCount = moment.praise_count
                    moment.praise_count = praiseCount + 1
                    momentHelper.updateMoment(moment, PreferenceManager.getUser().user_id)
                    momentAdapter.notifyDataSetChanged()
                }
            })
    }

    override fun onCommentAction(commentConf: Record) {
        openCommentInput(commentConf)
    }

    /**
     * Both comment callbacks open the same input. commentType is not read here; the reply case
     * travels in commentConf.calories.
     */
    override fun onCommentReply(commentType: Int, commentConf: Record) {
        openCommentInput(commentConf)
    }

    override fun onReplyToUser(
        momentPos: Int,
        uuid: String
    ) {

    }

    override fun onImagesPreview(position: Int, imageIndex: Int, size:
    ImagePagerActivity.ImageSize)   {
        displayMoments.clear()
        hideStatusLayout()
        this.moments = momentHelper.getAllMoment(PreferenceManager.getUser().user_id)
        if (moments.isNotEmpty()) {
            momentAdapter.setMoments(moments, false)
        }
        if(displayMoments.isEmpty()) displayMoments.addAll(moments)
        if (position >= displayMoments.size)
            return
        val moment = displayMoments[position]
        ImagePagerActivity.start(
            applicationContext!!,
            moment.image_urls,
            imageIndex,
            size
        )
    }

    override fun onImageGridClick(position: Int, imageIndex: Int, size: ImagePagerActivity.ImageSize) {
        displayMoments.clear()
        hideStatusLayout()
        this.moments = momentHelper.getAllMoment(PreferenceManager.getUser().user_id)
        if (moments.isNotEmpty()) {
            momentAdapter.setMoments(moments, false)
        }
        if(displayMoments.isEmpty()) displayMoments.addAll(moments)
        // Shows the images of the reposted moment. The code requires the moment at this position
        // to have a non-null retweet.
        val sourceMoment = displayMoments[position]
        ImagePagerActivity.start(
            applicationContext!!,
            sourceMoment.retweet!!.image_urls,
            imageIndex,
            size
        )
    }

    override fun onUserClick(id: String) {
        val user = user
        // Tapping the user's own avatar opens PersonalActivity. Any other id opens
        // MemberDetailActivity with that id under the "id" extra.
        if (user != null && id == user.id) {
            //点击自己的头像 进入个人界面
            startActivity(Intent(this, PersonalActivity::class.java))
        } else {
            startActivity(
                Intent(this, MemberDetailActivity::class.java)
                    .putExtra("id", id)
            )
        }
    }

    // 加入监听软件盘的输入变化
    private fun setKeyboardListener() {
        bodyLayout!!.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val r = Rect()
                //r will be populated with the coordinates of your view that area still visible.
                bodyLayout!!.getWindowVisibleDisplayFrame(r)
                val statusBarHeight = getStatusBarHeight() //状态栏高度
                val screenHeight = bodyLayout!!.rootView.height
                // Forces the top of the visible frame to the status bar height, so the keyboard
                // height is the root height minus the usable height. For example, a 1920 px root,
                // a 72 px bar and a visible bottom of 1100 give 1920 - (1100 - 72) = 892.
                if (r.top != statusBarHeight) {
                    r.top = statusBarHeight
                }
                val keyboardHeight = screenHeight - (r.bottom - r.top)
                // Global layout fires often, so work is done only when the computed height
                // changes.
                if (keyboardHeight == lastKeyboardHeight) {
                    return
                }
                lastKeyboardHeight = keyboardHeight
                this@MomentsActivity.screenHeight = screenHeight
                editBodyHeight = editTextBodyLl.height
                // Below 150 px the keyboard counts as closed; with no keyboard the earlier example
                // gives 1920 - (1920 - 72) = 72. The box is then hidden but keeps its target.
                if (keyboardHeight < 150) { // 说明键盘关闭了
                    showCommentInput(View.GONE, commentConfig)
                    return
                }
                // Scrolls the target moment so its bottom, or the replied comment's bottom, sits
                // just above the input bar.
                if (commentConfig != null) {
                    layoutManager.scrollToPositionWithOffset(
                        commentConfig!!.steps,
                        calculateCommentOffset(commentConfig)
                    )
                }
            }
        }
        )
    }


    /**
     * 获取状态栏高度
     */
    private fun getStatusBarHeight(): Int {
        var statusBarHeight = 0
        // Looks up the platform dimension, and returns 0 when the resource is absent.
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            statusBarHeight = resources.getDimensionPixelSize(resourceId)
        }
        return statusBarHeight
    }


    /**
     * 显示评论输入框
     *
     * commentVisible  评论输入框的可视状态
     * commentConf 评论输入框的配置信息
     */
    fun showCommentInput(commentVisible: Int, commentConf: Record?) {
        // Stores the target even when it is null, then recomputes the reply's offset before the
        // keyboard opens, while the row is still laid out.
        this.commentConfig = commentConf
        editTextBodyLl!!.visibility = commentVisible
        updateCommentOffset(commentConf)
        if (commentConf != null && commentConf.calories == 2) {
            circleEt.hint = "回复: " + commentConf.title
        }
        if (commentVisible == View.VISIBLE) {
            circleEt.requestFocus()
            FileUtils.showSoftInput(circleEt.context, circleEt)
        } else if (View.GONE == commentVisible) { // 隐藏键盘
            FileUtils.hideSoftInput(circleEt.context, circleEt)
        }
    }

    private fun calculateCommentOffset(commentConf: Record?): Int {
        if (commentConf == null) {
            return 0
        }
        // Distance from the list top to where the row's top must sit. For example, 1920 - 400 item
        // - 800 keyboard - 120 bar - 150 toolbar = 450. For a reply, commentOffset moves the row
        // down further, by the height that lies below the replied comment.
        var offsetInPixel = screenHeight - commentItemHeight - lastKeyboardHeight - editBodyHeight
        offsetInPixel -= toolbar.height
        if (commentConf.calories == 2) {
            offsetInPixel += commentOffset
        }
        return offsetInPixel
    }

    private fun updateCommentOffset(commentConfig: Record?) {
        if (commentConfig == null) {
            return
        }
        val firstVisibleItemPos = layoutManager.findFirstVisibleItemPosition()
        // getChildAt indexes only the attached children, so the adapter position is shifted by the
        // first visible position. An off-screen row gives null and leaves the earlier height in
        // place.
        val commentParent = layoutManager.getChildAt(commentConfig.steps - firstVisibleItemPos)
        if (commentParent != null) {
            commentItemHeight = commentParent.height
        }
        if (commentConfig.calories == 2) {
            val commentLv = commentParent?.findViewById<View>(R.id.cmt_list_cv) as CommentListView?
            if (commentLv != null) {
                val commentItemView = commentLv.getChildAt(commentConfig.seconds)
                if (commentItemView != null) {
                    // 对于条目的偏移
                    var offset = 0
                    // 找到要回复的评论,计算出y方向的偏移量
                    commentOffset = 0
                    var view = commentItemView
                    // Walks up from the reply view to the moment row, adding at each level the gap
                    // between the child's bottom and its parent's height. For example, a bottom of
                    // 200 in a 300 list and a list bottom of 500 in a 600 row give 100 + 100 =
                    // 200. The walk stops at the row or at a missing parent.
                    do {
                        val rawY = view.bottom
                        val parentView = view.parent as View? ?: break
                        offset = parentView.height - rawY
                        commentOffset += offset
                        view = parentView
                    } while (view != null && view !== commentParent)
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.moments, menu)
        return true
    }

    /**
     * 打开评论输入框
     */
    fun openCommentInput(commentConfig: Record) {
        showCommentInput(View.VISIBLE, commentConfig)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The camera action first closes an open comment box. Only when no box is open does it
            // show the photo source dialog.
            R.id.moments_action_camera -> {
                if (editTextBodyLl.visibility == View.VISIBLE) {
                    showCommentInput(View.GONE, null)
                } else {
                    selDialog.show()
                }
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == galleryRequest && resultCode == RESULT_OK && data != null) {

        }

        // 本地的拍照逻辑
        if (requestCode == captureRequest && resultCode == RESULT_OK) {
            // When the activity was recreated and photoFile is null, the path saved by openCamera
            // is restored and then cleared from preferences.
            if (photoFile == null && !PreferenceManager.getMomentsPhotoPath().isBlank()) {
                photoFile = File(PreferenceManager.getMomentsPhotoPath())
                PreferenceManager.setMomentsPhotoPath("")
            }
            val file = photoFile
            // Only a capture file that exists is handed on.
            if (file != null && file.exists()) {
                handlePhotoPath(file.path)
            }

        }
    }

    override
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray)  {
        // Only the first grant result is checked. Each code resumes the action that asked for that
        // permission.
        if (requestCode == storagePermissionRequest && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openGallery()
        }
        if (requestCode == cameraPermissionRequest && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera()
        }
    }

    fun filterInvalidEntries(moments: ArrayList<Moment>) {
        for(moment in moments) {
            // Collect praises without a nickname and replies without a uuid, then remove them
            var encounteredBroken = ArrayList<Praises>()
            val replies = ArrayList<Replies>()
            if(moment.praises.size > 0) {
                val praises = moment.praises
                for (item in praises) {
                    if (item.nick_name.isNullOrEmpty())
                        encounteredBroken.add(item)
                }
                if(encounteredBroken.size > 0) {
                    for(item in encounteredBroken) {
                        praises.remove(item)
                    }
                }
            }
            if(moment.replies.size > 0) {
                val praises = moment.replies
                for (item in praises) {
                    if (item.uuid.isNullOrEmpty())
                        replies.add(item)
                }
                if(replies.size > 0) {
                    for(item in replies) {
                        praises.remove(item)
                    }
                }
            }

        }
    }

        // 拍照
    fun openCamera() {
        // The file path is also saved to preferences, so the result can still be handled when this
        // field is lost.
        photoFile = PhotoFiles.createPhotoFile(this)
        CommonUtils.logMessage(photoFile.toString(), tag)
        PreferenceManager.setMomentsPhotoPath(photoFile.toString())
        val captureIntent = Intent().apply {
            action = MediaStore.ACTION_IMAGE_CAPTURE
            addCategory(Intent.CATEGORY_DEFAULT)
            if (Build.VERSION.SDK_INT >= 24) {
                putExtra(
                        MediaStore.EXTRA_OUTPUT,
                        FileProvider.getUriForFile(
                                this@MomentsActivity,
                                this@MomentsActivity.getApplicationContext().getPackageName() + ".FileProvider",
                                photoFile!!
                        )
                )
            } else
                putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile))
        }
        startActivityForResult(captureIntent, captureRequest)
    }
    // 打开相册
    fun openGallery() {
        initGallery()
        com.yancy.gallerypick.c.b_2.a().a(galleryConfig).a(this)
    }
    fun handlePhotoPath(photoPath: String) {
        var path = photoPath
        // With several photos, the drafts are replaced by one DraftImage per path with no
        // resizing, and the joined "||" string is passed on as the photo path.
        if(path.contains("||")) {
            val photoList = path.split("||")
            //delete from local database
            momentHelper.deleteAllImage()
            for(pho in photoList) {
                val image = DraftImage()
                image.originpic = pho
                //save to local database
                momentHelper.saveImageDragt(image)
            }
        } else {

            // Size in bytes
            val opts = BitmapFactory.Options()
            // Reads only the dimensions, without allocating pixel memory.
            opts.inJustDecodeBounds = true
            BitmapFactory.decodeFile(path, opts)
            opts.inSampleSize = 1
            // Doubles the sample size until the sampled pixel count fits. For 4000x3000,
            // 12,000,000 / 4 = 3,000,000 is still over 2,097,152, and 12,000,000 / 16 = 750,000
            // fits, so the image is decoded at 1000x750.
            while (opts.outWidth.toLong() * opts.outHeight / (opts.inSampleSize.toLong() * opts.inSampleSize) > maxImageBytes) {
                opts.inSampleSize *= 2
            }
            opts.inJustDecodeBounds = false
            // Stops without opening the next screen when the file cannot be decoded.
            var bmp = BitmapFactory.decodeFile(path, opts) ?: return
            val bytes = bmp.byteCount

            // With the default 4-byte pixels, 1000x750 takes 3,000,000 bytes. The ratio of about
            // 1.43 gives a scale of about 1.196, so the image becomes 836x627, or 2,096,688 bytes.
            if(bytes > maxImageBytes) {
                /* Calculate difference between the current image size and our target */
                val ratio = 1.0 * bytes / maxImageBytes
                /* Then compute the square root (or second power root for size)
                * We square root it since we are scaling both the height and width */
                val scaleFactor = Math.sqrt(ratio)

                // Scale our actual bitmap to save memory
                val scaledBitmap = Bitmap.createScaledBitmap(bmp,
                        (bmp.width / scaleFactor).toInt(), (bmp.height / scaleFactor).toInt(), true)
                bmp = scaledBitmap
            }

            // Water mark
            val builder = WatermarkBuilder(
                    applicationContext,
                    bmp
            )
            // Builds the watermark card with empty texts, 0 and null, then saves it as a new JPEG
            // that replaces all existing drafts.
            val finBmp = builder.createCardBitmap("","",
                    "",0,null)
            path = this.saveBitmapToFile(finBmp)
            momentHelper.deleteAllImage()
            val image = DraftImage()
            image.originpic = path
            //save to local database
            momentHelper.saveImageDragt(image)
        }

        // PreReleaseActivity receives either the saved file path or the joined multi-photo string,
        // with type 0.
        val intent = Intent(baseContext, PreReleaseActivity::class.java)
        intent.putExtra(PreReleaseActivity.photoKey, path)
        intent.putExtra(PreReleaseActivity.typeKey,0)
        startActivity(intent)
    }

    // 保存bitmap到本地并获取路径
    fun saveBitmapToFile(mbitmap: Bitmap) : String {
        var filePath = PhotoFiles.createPhotoFile(this)

        // Clears any existing file at the new path before writing. The JPEG is written at quality
        // 90, errors are only printed, and the path is returned in every case.
        if (filePath.exists()) {
            filePath.delete()
        }
        var fos: FileOutputStream? = null
        try {
            fos = FileOutputStream(filePath)
            mbitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos)

        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            fos?.flush()
            fos?.close()
        }
        return filePath.path
    }

    /**
     * Inflates with the refresh layout's context and no parent. It assigns the lateinit footer
     * widgets that the load-more callbacks and fetchMoments update.
     */
    private fun createFooterView() : View {
        val ref = refresh_layout!!.context
        val footerView = LayoutInflater.from(ref).inflate(R.layout.layout_footer,null)
        progressBar = footerView.findViewById(R.id.footer_pb_view)
        footerImageView = footerView.findViewById(R.id.footer_image_view)
        footerTextView =footerView.findViewById(R.id.footer_text_view)
        progressBar.visibility = View.GONE
        footerImageView.visibility = View.VISIBLE
        footerImageView.setImageResource(R.drawable.down_arrow)
        footerTextView.text = "上拉加载更多..."
        return footerView
    }
}
