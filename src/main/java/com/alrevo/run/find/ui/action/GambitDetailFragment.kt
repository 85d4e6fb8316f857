/*
 * Shows a topic's detail screen: a pull-to-zoom header with the topic banner and description,
 * above a paged, sortable list of moments with like, delete, report and detail actions. The host
 * GambitDetailActivity provides the topic id, the header views and the progress and toast helpers.
 * A presenter set through setPresenter does all loading, and its results come back through the
 * GambitView callbacks. An item action first records its row in pendingPosition (and, for likes,
 * selectedMoments). The matching callback or EventBus MessageEvent then applies the change to that
 * row and resets those fields. onAttach must run before onActivityCreated, which builds the views,
 * wires the listeners, starts loading and registers for events.
 */
package com.alrevo.run.find.ui.action

import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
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
import android.widget.PopupWindow

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget
import com.bumptech.glide.request.target.Target
import com.alrevo.run.R
import com.alrevo.run.base.BaseFragment
import com.alrevo.run.find.activity.GambitDetailActivity
import com.alrevo.run.find.contract.GambitContract
import com.alrevo.run.find.model.bean.ActionBean
import com.alrevo.run.mine.activity.DynamicDetailActivity
import com.alrevo.run.mine.activity.MineDynamicDetailActivity
import com.alrevo.run.mine.listener.ViewActionAdapter
import com.alrevo.run.mine.model.event.MessageEvent
import com.alrevo.run.mine.view.adapter.MomentAdapter
import com.alrevo.run.model.Moment
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import com.alrevo.run.util.CommonUtils
import com.alrevo.run.util.StatusBarUtil
import com.alrevo.run.util.UiUtils
import com.alrevo.run.widget.CommonDialog
import com.alrevo.run.widget.DialogBuilder
import com.alrevo.run.widget.PullZoomView
import com.alrevo.run.widget.ReadMoreTextView
import com.alrevo.run.widget.ViewAction
import com.alrevo.run.widget.ViewHolder

import kotlinx.android.synthetic.main.fragment_gambit_detail.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class GambitDetailFragment : BaseFragment(), GambitContract.GambitView {

    /**
     * Assigned in onCreateView from R.id.pzv. The rest of the fragment reaches the same view
     * through the synthetic pzv property.
     */
    lateinit var pullZoomView: PullZoomView
    private var adapter: MomentAdapter? = null
    /**
     * Like state of the row last tapped, captured before the request. onPraiseChanged uses it to
     * tell whether the request was a like or an unlike.
     */
    private var isPraised: Boolean = false
    /**
     * Adapter list captured when a like is tapped. Together with pendingPosition != -1, a non-null
     * value marks a like or unlike as pending, and each completion path sets it back to null.
     */
    private var selectedMoments: ArrayList<Moment>? = null
    /**
     * Target of the like animation played in onPraiseChanged. Cleared once the animation's delayed
     * message is handled, or at once on an unlike.
     */
    private var likeImageView: ImageView? = null
    lateinit var mPresenter: GambitContract.GambitPresenter
    /**
     * 1-based page number sent with each list request. It is reset to 1 by a sort change or event
     * 3, and incremented by loadNextPageInternal.
     */
    private var page = 1
    private var pageSize = 10
    /**
     * Becomes false once a page returns fewer than pageSize items, which stops scroll-to-bottom
     * loading.
     */
    private var hasMore = true
    /**
     * Sort mode sent with each page request: 1 for the time order that initView starts with, 0 for
     * the hot order.
     */
    private var sortType = 0
    /**
     * True when the sort menu was opened from the activity's header. A reloaded first page then
     * scrolls the content down 180dp; when opened from header_mine it does not.
     */
    private var scrollOnLoad = false
    /**
     * Built on the first sort-menu tap and reused afterwards.
     */
    private var sortPopup: PopupWindow? = null
    /**
     * Message id used only between onPraiseChanged and refreshHandler.
     */
    private val likeMessageWhat = 713
    /**
     * Adapter position of the row that an in-flight action targets, or -1 for none. It is set by
     * the item callbacks and the delete dialog, and read by onEvent, onPraiseChanged,
     * refreshHandler and onMomentDeleted.
     */
    private var pendingPosition: Int = -1
    private var rootView: View? = null
    /**
     * Cast in onAttach, so a host of any other type throws ClassCastException there.
     */
    private lateinit var activity: GambitDetailActivity
    /**
     * Bound to the main looper, so the message delayed from the Glide listener updates the adapter
     * on the UI thread once the like animation has played.
     */
    private val refreshHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
             if (msg.what == likeMessageWhat) {
                adapter?.updatePraise(pendingPosition,1)
                selectedMoments = null
                pendingPosition = -1
                likeImageView = null
            }
        }
    }


    override fun onCreateView(
            inflater: LayoutInflater?,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        CommonUtils.logMessage("onCreateView", logTag)
        // Inflated with attachToRoot false, because the fragment system adds the returned view to
        // container itself.
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_gambit_detail, container, false)
        pullZoomView = rootView!!.findViewById(R.id.pzv)
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        CommonUtils.logMessage("onActivityCreated", logTag)
        super.onActivityCreated(savedInstanceState)
        // Order matters: initView creates the adapter that showEvents fills, and initListener
        // attaches to views that exist only after onCreateView.
        initView()
        initListener()
        loadGambitDetail()
        // Registered after the first load request and unregistered in onDestroy.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Messages 0 and 1 apply only while a like is pending (pendingPosition set and selectedMoments
     * non-null), setting the row's praise state to 1 or 2. Message 2 removes the row without that
     * check. Message 3 resets page to 1 and reloads both the topic and the list in the current
     * sort.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(messageEvent: MessageEvent) {
        when (messageEvent.message) {
        // 点赞
            0 -> if (pendingPosition != -1 && selectedMoments != null) {
                adapter?.updatePraise(pendingPosition,1)
                selectedMoments = null
                pendingPosition = -1
            }
        // 取消点赞
            1 -> if (pendingPosition != -1 && selectedMoments != null) {
                adapter?.updatePraise(pendingPosition,2)
                selectedMoments = null
                pendingPosition = -1
            }
        // 删除动态
            2 -> {
                adapter?.removeItem(pendingPosition)
                pendingPosition = -1
                selectedMoments = null
            }
            // 更新动态
            3 -> {
                page=1
                loadGambitDetail()
            }
            else -> {
            }
        }
    }

    /**
     * A topic id of -1 shows a toast and closes the screen two seconds later. Any other id shows
     * progress, then requests the topic header and the current page together.
     */
    private fun loadGambitDetail() {
        if (activity.gambitId == -1) {
            activity.showMessageToast("动态id错误")
            // Handler() binds to the calling thread's looper, which is the main thread on every
            // path that reaches here.
            Handler().postDelayed({ activity?.finish() }, 2000)
        } else {
            activity.showProgress(true, false)
            mPresenter?.loadGambitDetail(activity.gambitId)
            loadPage()
        }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        this.activity = context as GambitDetailActivity
    }

    /**
     * mPresenter is lateinit, so this must run before onActivityCreated starts the first load.
     */
    override fun setPresenter(presenter: GambitContract.GambitPresenter) {
        CommonUtils.logMessage("setPresenter", logTag)
        this.mPresenter = presenter
    }

    private fun initView() {
        CommonUtils.logMessage("initView", logTag)
        // Starts in time order, matching the labels set on both sort headers below.
        sortType = 1
        activity.mHeaderSort?.text = "按时间排序"
        header_mine.text = "按时间排序"
        pzv.setSensitive(3f)
        // Waits for the first layout pass, when divider has its screen position, then removes
        // itself so the work runs once. contentHeight becomes divider's top minus
        // UiUtils.dpToPx(64f); if that gives 192px, a divider at y=500 yields 308.
        divider.viewTreeObserver
                .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        divider.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        val location = IntArray(2)
                        divider.getLocationOnScreen(location)
                        val y = location[1]
                        pzv.contentHeight = y - UiUtils.dpToPx(64f)
                    }
                })
        adapter = MomentAdapter(activity!!, object : ViewActionAdapter() {
            // Used as the like toggle. It records the adapter list, the row, its current like
            // state and the image view, then sends unpraise if the row is liked and praise
            // otherwise. The outcome arrives in onPraiseChanged.
            override fun onItemImageLoaded(position: Int, adapter: MomentAdapter?, imageView: ImageView) {
                if (adapter != null) {
                    val moments = adapter.getData()
                    if (moments != null) {
                        selectedMoments = moments
                        pendingPosition = position
                        val moment = moments[position]
                        isPraised = moment.is_praise
                        likeImageView = imageView
                        if (isPraised) {
                            cancelPraise(moment.id)
                        } else {
                            praise(moment.id)
                        }
                    }
                }
            }
            
            // viewId 119 opens MineDynamicDetailActivity and 120 opens DynamicDetailActivity, each
            // with the moment id and a from_comment extra. pendingPosition is kept so that later
            // events target this row.
            override fun onItemUpdated(position: Int, viewId: Int, adapter: MomentAdapter?) {
                pendingPosition = position
                when (viewId) {
                    119 -> startActivity(Intent(activity, MineDynamicDetailActivity::class.java)
                            .putExtra("dynamic_id", adapter!!.getData()!![position].id)
                            .putExtra("from_comment", "from_comment"))
                    120 -> startActivity(Intent(activity, DynamicDetailActivity::class.java)
                            .putExtra("dynamic_id", adapter!!.getData()!![position].id)
                            .putExtra("from_comment", "from_comment"))
                    else -> {
                    }
                }
            }
            
            // viewId 119 asks for delete confirmation by position, and 120 opens the report dialog
            // by moment id. pendingPosition is not set here; the delete dialog sets it on confirm.
            override fun onItemRemoved(position: Int, viewId: Int, adapter: MomentAdapter?) {
                when (viewId) {
                    119 -> showDeleteDialog(position)
                    120 -> showReportDialog(this@GambitDetailFragment.adapter?.getData()!![position].id)
                    else -> {
                    }
                }
            }


            // Works like onItemUpdated, but without the from_comment extra, and any viewId other
            // than 119 opens DynamicDetailActivity.
            override fun onItemMoved(position: Int, viewId: Int, adapter: MomentAdapter?) {
                pendingPosition = position
                if (119 == viewId) {
                    startActivity(Intent(activity, MineDynamicDetailActivity::class.java)
                            .putExtra("dynamic_id", adapter!!.getData()!![position].id))
                } else {
                    startActivity(Intent(activity, DynamicDetailActivity::class.java)
                            .putExtra("dynamic_id", adapter!!.getData()!![position].id))
                }
            }


        })
        rv?.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        rv?.adapter = adapter
        // The list sits inside PullZoomView. Turning nested scrolling off leaves scrolling to the
        // outer view.
        rv?.isNestedScrollingEnabled=false
        (rv.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

    }


    private fun initListener() {
        CommonUtils.logMessage("initListener", logTag)
        pzv.setOnScrollListener(object : PullZoomView.OnPullZoomScrollListener() {
            override fun onScroll(l: Int, t: Int, oldl: Int, oldt: Int) {
                super.onScroll(l, t, oldl, oldt)
                CommonUtils.logMessage("onScroll l = " + l + ",t = " + t + ",oldl=" + oldl + ",oldt=" + oldt, logTag)
            }

            override fun onHeaderScroll(currentY: Int, maxY: Int) {
                super.onHeaderScroll(currentY, maxY)
                CommonUtils.logMessage("onHeaderScroll currentY = " + currentY + ",maxY = " + maxY, logTag)

                // Within 20px of maxY the mHeaderClose view is fully shown. Below half of maxY,
                // mHeaderExpand fades out as the header scrolls: maxY=400, currentY=100 gives
                // alpha 0.75. Between those two bands it is hidden.
                if (currentY > maxY - 20) {
                    activity.mHeaderClose!!.alpha = 1f
                    activity.mHeaderExpand!!.visibility = View.GONE
                    // The status bar is in light mode whenever mHeaderExpand is hidden, and clears
                    // only while it is visible.
                    StatusBarUtil.setLightStatusBarMode(getActivity())
                } else {
                    activity.mHeaderClose!!.alpha = 0f
                    if (currentY < maxY / 2) {
                        activity.mHeaderExpand!!.alpha = 1f - currentY.toFloat() / maxY
                        activity.mHeaderExpand!!.visibility = View.VISIBLE
                        StatusBarUtil.clearLightStatusBarMode(getActivity())
                    } else {
                        activity.mHeaderExpand!!.visibility = View.GONE
                        StatusBarUtil.setLightStatusBarMode(getActivity())
                    }
                }
            }

            override fun onContentScroll(l: Int, t: Int, oldl: Int, oldt: Int) {
                super.onContentScroll(l, t, oldl, oldt)
                CommonUtils.logMessage("onContentScroll l = " + l + ",t = " + t + ",oldl=" + oldl + ",oldt=" + oldt + ",contentHeight=" + pzv.contentHeight, logTag)
            }
        })
        // Bottom hits drive paging. After a short page sets hasMore false, they do nothing until a
        // full first page sets it back to true.
        pzv.setOnScrollToBottomListener(object : PullZoomView.OnScrollToBottomListener() {
            override fun onScrollToBottom() {
                super.onScrollToBottom()
                if (hasMore) loadNextPageInternal()
            }
        })
        // Both sort headers open the same popup and differ only in scrollOnLoad.
        activity.mHeaderSort!!.setOnClickListener {
            scrollOnLoad = true
            showSortMenu(activity.mHeaderSort!!)
        }
        header_mine.setOnClickListener {
            scrollOnLoad = false
            showSortMenu(header_mine)
        }
    }

    /**
     * Unlike message 3, this keeps page unchanged and shows no progress.
     */
    fun refresh() {
        mPresenter?.loadGambitDetail(activity.gambitId)
        loadPage()
    }

    private fun loadPage() {
        mPresenter?.loadGambitMoments(page, pageSize,
                activity.gambitId,sortType)
    }

    /**
     * Advances page before the request, so showEvents treats the result as an append.
     */
    private fun loadNextPageInternal() {
        page++
        loadPage()
    }

    /**
     * type is the reason picked in the report dialog, 1 to 4.
     */
    private fun reportDynamic(id: Int, type: Int) {
        activity.showProgress(true, false)
        mPresenter?.reportDynamic(id,type)
    }

    /**
     * On success, onMomentDeleted removes the row held in pendingPosition.
     */
    private fun deleteDynamic(eid: Int) {
        activity.showProgress(true, false)
        mPresenter?.deleteMoment(eid)
    }

    private fun praise(id: Int) {
        // Progress stays up until onPraiseChanged, showMessage or showError hides it.
        activity.showProgress(true, false)

        mPresenter?.praise(id)
    }

    private fun cancelPraise(id: Int) {
        activity.showProgress(true, false)
        // 只能取消自己点过的赞
        mPresenter?.unpraise(id)
    }

    /**
     * 加载到动态信息
     *
     * @param moments 动态列表
     */
    override fun showEvents(moments: Resp<OfficialEventList<Moment>>) {
        // Progress is hidden before the finishing check, so it is cleared even when the screen is
        // closing.
        activity.showProgress(false)
        if (activity.isFinishing) return
        // With pageSize 10, a page of 10 keeps hasMore true and shows the loading footer; a page
        // of 7 sets it false and shows the end footer.
        hasMore = moments.data!!.list.size >= pageSize
        if (hasMore){
            footer.text = "正在加载..."
        }else {
            footer.text = "没有更多了~"
        }

        // Page 1 replaces the adapter data, and an empty first page shows the empty view and its
        // own footer text instead. Later pages append.
        if (page == 1) {
            val list = moments.data?.list
            if (list == null || list.size == 0) {
                footer.text = "赶快参与话题抢沙发吧~"
                empty.visibility = View.VISIBLE
                return
            }
            empty.visibility = View.GONE
            adapter?.setData(list)
            // The jump happens only on first pages loaded after a sort chosen from the activity's
            // header.
            if (scrollOnLoad) pzv.scrollTo(0, UiUtils.dpToPx(180f))
        } else {
            empty.visibility = View.GONE
            adapter?.appendData(moments.data!!.list)
        }
    }

    /**
     * isPraised holds the state before the request. If true, the request was an unlike, so the row
     * goes to state 2 at once. If false, it was a like: the like GIF plays once in likeImageView,
     * and refreshHandler sets state 1 when the animation ends.
     */
    override fun onPraiseChanged() {
        activity.showProgress(false)
        if (activity.isFinishing) return
        if (pendingPosition != -1 && selectedMoments != null) {
            if (isPraised) {
                adapter?.updatePraise(pendingPosition,2)
                selectedMoments = null
                pendingPosition = -1
                likeImageView = null
            } else {
                // DiskCacheStrategy.SOURCE caches the raw GIF data, and the second argument of
                // GlideDrawableImageViewTarget limits playback to one loop.
                Glide.with(getActivity()).load(R.drawable.do_like_anim).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .listener(object : RequestListener<Int, GlideDrawable> {
                            override fun onException(
                                    e: Exception?,
                                    model: Int?,
                                    target: Target<GlideDrawable>?,
                                    isFirstResource: Boolean
                            ): Boolean {
                                // Returning false leaves the failure to Glide, and no delayed
                                // update is scheduled.
                                return false
                            }
                            override fun onResourceReady(
                                    resource: GlideDrawable?,
                                    model: Int?,
                                    target: Target<GlideDrawable>?,
                                    isFromMemoryCache: Boolean,
                                    isFirstResource: Boolean
                            ): Boolean {
                                // total play time of the animation, summed over its frame delays
                                val anim = resource as GifDrawable
                                val decoder = anim.decoder
                                var time = 0L
                                val frameCount = anim.frameCount
                                // Frames with delays 100, 100 and 200 ms give time = 400, so the
                                // update lands as the single loop finishes.
                                for (i in 0 until frameCount) {
                                    time += decoder.getDelay(i).toLong()
                                }
                                // The message carries no data, so refreshHandler reads
                                // pendingPosition when the message is delivered.
                                refreshHandler.sendEmptyMessageDelayed(likeMessageWhat, time)
                                // Returning false lets the target display the drawable itself.
                                return false
                            }
                        })
                        .into(GlideDrawableImageViewTarget(likeImageView, 1))
            }
        }
    }

    override fun showMessage(message: String) {
        activity.showProgress(false)
        activity.showMessageToast(message)

    }

    /**
     * The toast shows even while the activity is finishing, but the list is updated only
     * otherwise. The removed row is the one pendingPosition held when delete was confirmed.
     */
    override fun onMomentDeleted() {
        activity.showProgress(false)
        activity.showMessageToast("删除成功")
        if (activity.isFinishing) return
        adapter?.removeItem(pendingPosition)
        pendingPosition = -1
    }


    /**
     * 加载到话题信息
     * @param body 话题信息
     */
    override fun showGambit(body: Resp<ActionBean.Gambit>) {
        if (activity!=null&&!activity.isFinishing){
            // topic_bg fills the header image, and the join count goes into join_count.
            Glide.with(activity).load(body.data!!.topic_bg).into(this.image)
            this.join_count.text = "已有" + body.data!!.topic_join_count + "人参与"
            // A null or empty description hides the text and both dividers. Otherwise the
            // collapsible text is given the display width and a 5-line cap before its text is set.
            if (body.data?.topic_dsc.isNullOrEmpty()){
                collapsibleTextview.visibility = View.GONE
                topic_divider_top.visibility=View.GONE
                topic_divider_bottom.visibility=View.GONE
            }else{
                topic_divider_top.visibility=View.VISIBLE
                topic_divider_bottom.visibility=View.VISIBLE
                collapsibleTextview.visibility = View.VISIBLE
                val  width = activity.windowManager.defaultDisplay.width
                collapsibleTextview.initWidth(width)
                collapsibleTextview.maxLines = 5
                collapsibleTextview.closeText =body.data?.topic_dsc.toString()
            }
        }


    }

    override fun showGambitDeleted() {
        // Switches the screen to the deleted-topic layout.
        showDeleteLayout()
    }

    override fun showError(error: Resp<*>?) {
        CommonUtils.logMessage("showError", logTag)
        // Once the activity is finishing nothing runs here, not even hiding progress.
        if (activity!=null&&!activity.isFinishing){
            activity.showProgress(false)
            activity.handleApiError(error)
        }

    }

    /**
     * Two-step dialog: the report button reveals layout_report_type and hides itself, and only
     * then are the four type buttons wired. Each type button reports with its type, 1 to 4, and
     * closes the dialog; cancel closes it without reporting.
     */
    private fun showReportDialog(dynamicId: Int) {
        val dialog = DialogBuilder.builder().setLayout(R.layout.dialog_report_dynamic)
                .setViewAction(object : ViewAction() {
                    override fun performAction(holder: ViewHolder?, dialog: CommonDialog?) {
                        holder?.findView<View>(R.id.report)?.setOnClickListener {
                            holder.findView<View>(R.id.layout_report_type).visibility = View.VISIBLE
                            holder.findView<View>(R.id.report).visibility = View.GONE

                            holder.findView<View>(R.id.type1).setOnClickListener {
                                reportDynamic(dynamicId,1)
                                dialog?.dismiss()
                                dialog?.onDestroy()
                            }
                            holder.findView<View>(R.id.type2).setOnClickListener {
                                reportDynamic(dynamicId,2)
                                dialog?.dismiss()
                                dialog?.onDestroy()
                            }
                            holder.findView<View>(R.id.type3).setOnClickListener {
                                reportDynamic(dynamicId,3)
                                dialog?.dismiss()
                                dialog?.onDestroy()
                            }
                            holder.findView<View>(R.id.type4).setOnClickListener {
                                reportDynamic(dynamicId,4)
                                dialog?.dismiss()
                                dialog?.onDestroy()
                            }
                        }
                        holder?.findView<View>(R.id.cancel)?.setOnClickListener(ReportDismissListener(dialog))
                    }
                })
                .setCancelable(true)
        dialog.show(getActivity().supportFragmentManager)
    }

    private fun showDeleteDialog(position: Int) {

        val dialog = DialogBuilder.builder().setLayout(R.layout.dialog_delete_dynamic)
                .setViewAction(object : ViewAction() {
                    override fun performAction(holder: ViewHolder?, dialog: CommonDialog?) {
                        holder?.findView<View>(R.id.delete)?.setOnClickListener {
                            // The position is checked again because the list may have changed
                            // while the dialog was open. pendingPosition is recorded so
                            // onMomentDeleted removes this row.
                            if (adapter != null&& position>=0 && position < adapter!!.getData()!!.size) {
                                deleteDynamic(adapter!!.getData()!!.get(position).id)
                                pendingPosition = position
                            }
                            // The dialog closes whether or not the position was still valid.
                            dialog?.dismiss()
                            dialog?.onDestroy()
                        }
                        holder?.findView<View>(R.id.cancel)?.setOnClickListener(DeleteDismissListener(dialog))
                    }
                })
                .setCancelable(true)
        dialog.show(activity.supportFragmentManager)
    }


    /**
     * Header for a deleted topic: the close header is fully shown and the expand header, sort and
     * join controls are hidden. layout_delete replaces the content, and its button goes back.
     */
    private fun showDeleteLayout(){
        activity.mHeaderClose!!.alpha =1f
        activity.mHeaderExpand!!.visibility = View.GONE
        activity.mHeaderSort!!.visibility=View.GONE
        activity.mJoinBtn!!.visibility=View.GONE
        StatusBarUtil.setLightStatusBarMode(getActivity())
        layout_delete.visibility=View.VISIBLE
        pzv.visibility=View.GONE
        btn_other.setOnClickListener {
            activity?.onBackPressed()
        }

    }

    /**
     * The first call builds the popup and attaches the option handlers; later calls only show it
     * below the given view. Picking the current sort just closes the popup. Picking the other one
     * updates both header labels, resets page to 1 and reloads.
     */
    private fun showSortMenu(view: View) {
        when {
            sortPopup != null -> sortPopup?.showAsDropDown(view)
            else -> {
                val contentView = android.view.View.inflate(activity, R.layout.dialog_gambit_details_sort, null)
                sortPopup = PopupWindow(contentView, android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                        android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true)
                sortPopup!!.isFocusable = true
                // A non-null background lets the popup close on an outside touch on older platform
                // versions.
                sortPopup!!.setBackgroundDrawable(BitmapDrawable())
                sortPopup!!.isOutsideTouchable = true
                sortPopup!!.showAsDropDown(view)

                contentView.findViewById<View>(R.id.sort_time).setOnClickListener {
                    if (sortType != 1) {
                        activity.mHeaderSort?.text = "按时间排序"
                        header_mine.text = "按时间排序"
                        sortType = 1
                        page = 1
                        loadPage()
                    }
                    sortPopup?.dismiss()
                }
                contentView.findViewById<View>(R.id.sort_hot).setOnClickListener {
                    if (sortType != 0) {
                        activity.mHeaderSort?.text = "按热度排序"
                        header_mine.text = "按热度排序"
                        sortType = 0
                        page = 1
                        loadPage()
                    }
                    sortPopup?.dismiss()
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
