/*
 * Shows a paged feed of moments from followed users in a pull-to-refresh list, with a search
 * header row that appears only when the first page comes back empty. `onCreateView` builds the
 * views and the row callbacks, and the refresh and load-more listeners call the presenter through
 * `loadMoments`. The presenter answers through `showEvents`, `showError` and `onPraiseChanged`. A
 * like toggle keeps its target row in `pendingPosition`, `moments`, `praised` and `likeView` until
 * `onPraiseChanged`, the delayed `handler` message or a `MessageEvent` clears them. Detail screens
 * report like changes back through `MessageEvent`, which updates the same `pendingPosition` row.
 */
package com.alrevo.run.find.ui.action

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget
import com.bumptech.glide.request.target.Target
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.find.activity.GambitDetailActivity
import com.alrevo.run.find.activity.component.FocusFragmentComponentImpl
import com.alrevo.run.find.activity.factory.OfficialEventModule
import com.alrevo.run.find.contract.OfficialEventContract
import com.alrevo.run.find.presenter.FriendsPresenter
import com.alrevo.run.mine.activity.DynamicDetailActivity
import com.alrevo.run.mine.activity.UserInfoActivity
import com.alrevo.run.mine.listener.ViewActionAdapter
import com.alrevo.run.mine.model.event.MessageEvent
import com.alrevo.run.mine.view.adapter.MomentAdapter
import com.alrevo.run.model.Moment
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import com.alrevo.run.ui.activity.AddSearchActivity
import com.alrevo.run.util.CommonUtils
import com.alrevo.run.widget.CommonDialog
import com.alrevo.run.widget.DialogBuilder
import com.alrevo.run.widget.HeaderAdapterWrapper
import com.alrevo.run.widget.ViewAction
import com.alrevo.run.widget.ViewHolder
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as the view side of the official event contract. Paging and like state live in fields, so a
 * reused `rootView` keeps them across view recreation.
 */
class FocusFragment : LazyLoadFragment(), OfficialEventContract.OfficialEventView {

    private var adapter: MomentAdapter? = null
    private var headerAdapter: HeaderAdapterWrapper? = null
    private var headerView: View?=null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Nothing in this fragment assigns `presenter` except `setPresenter`, so it has to be set
        // before any refresh reaches `loadMoments`.
        FocusFragmentComponentImpl.builder().setModule(OfficialEventModule(this)).build().inject(this)

        // `rootView` is inflated only once and is reused on later calls. The header and the
        // adapters below are still rebuilt on every call.
        if (rootView==null){
            rootView = LayoutInflater.from(context).inflate(R.layout.fragment_discovery_focus, container, false)
        }

        val recyclerView = rootView?.findViewById<RecyclerView>(R.id.recycler_view)
        val refreshLayout = rootView?.findViewById<SmartRefreshLayout>(R.id.pull_to_refresh)

        // Inflated without a parent because `HeaderAdapterWrapper` adds it as a list row rather
        // than into the layout.
        headerView=View.inflate(context,R.layout.fragment_discovery_focus_content_header,null)
        headerView?.let {
            val tvOfficialPonitIntroduction =
                it.findViewById<TextView>(R.id.search_tx)
            tvOfficialPonitIntroduction?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    startActivity(
                        Intent(
                            context,
                            AddSearchActivity::class.java
                        ).putExtra("first_value",1)
                    )
                }
            })
        }

        // Each callback receives the row position inside `MomentAdapter`, which does not count
        // header rows.
        adapter = MomentAdapter(activity!!, object : ViewActionAdapter() {
            override fun onItemSelected(position: Int, item: MomentAdapter?) {

                startActivity(
                    Intent(
                        activity,
                        GambitDetailActivity::class.java
                    ).putExtra(
                        "gambit_id",
                        item!!.getData()[position].topic_id
                    ).putExtra(
                        "gambit_title",
                        item.getData()[position].topic_name
                    )
                )
            }

            override fun onItemUpdated(position: Int, value: Int, item: MomentAdapter?) {
                // Remembers the row before opening the detail screen, so a like change reported
                // back through `onEvent` updates this row.
                pendingPosition = position
                startActivity(Intent(activity, DynamicDetailActivity::class.java)
                    .putExtra("dynamic_id", item!!.getData()[position].id)
                    .putExtra("from_comment", "from_comment"))
            }

            override fun onItemRemoved(position: Int, value: Int, item: MomentAdapter?) {
                // Reads the row from the fragment's own `adapter` rather than the `item` argument.
                // It throws if the adapter has no data.
                showReportDialog(adapter?.getData()!![position].id)
            }

            override fun onItemMoved(position: Int, value: Int, item: MomentAdapter?) {
                CommonUtils.logMessage("onContentClick id=$id", logTag)
                pendingPosition = position
                startActivity(Intent(activity, DynamicDetailActivity::class.java)
                    .putExtra("dynamic_id", item!!.getData()[position].id))
            }

            override fun onStateChanged(position: Int) {
                CommonUtils.logMessage("onNameClick id=$position", logTag)
                // The Int this callback receives is passed unchanged as the `user_id` extra.
                startActivity(Intent(activity, UserInfoActivity::class.java)
                    .putExtra("user_id", position))
            }

            override fun onItemImageLoaded(position: Int, item: MomentAdapter?, view: ImageView) {
                CommonUtils.logMessage("onLikesClick position=$position", logTag)
                if (adapter != null) {
                    val list = adapter?.getData()
                    if (list != null) {
                        // Setting `moments` and `pendingPosition` marks a like request as in
                        // flight. `onPraiseChanged` returns early unless both are set.
                        moments  = list
                        pendingPosition = position
                        // The like state from before the request decides what `onPraiseChanged`
                        // does: if it was true, the request was an unlike; otherwise it was a like
                        // that plays an animation first.
                        praised = list[position].is_praise
                        likeView = view
                        if (praised) {
                            cancelLike(list[position].id)
                        } else {
                            likeDynamic(list[position].id)
                        }
                    }
                }
            }

        }, 1)

        // The wrapper shifts every adapter row by its header count. Notifications sent through
        // `headerAdapter` must therefore use `headerCount + position`.
        headerAdapter=HeaderAdapterWrapper(adapter)

        //添加头部view
        headerAdapter?.addHeaderView(headerView)

        recyclerView?.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recyclerView?.adapter = headerAdapter

        (recyclerView!!.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        refreshLayout?.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // A pull-down refresh always restarts at page 1, which makes `showEvents` replace
                // the list instead of appending to it.
                page = 1
                loadMoments()
            }
        })
        refreshLayout?.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Load more advances the page before the request. If the request fails,
                // `showError` steps it back.
                page += 1
                loadMoments()
            }

        })

        // Registration is paired with `unregister` in `onDestroy`, not `onDestroyView`, so a recreated view
        // (the page is kept by FragmentCache) must not register twice.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)

        return rootView
    }

    /**
     * Unregistration is tied to the fragment's own destruction, to match the one-time registration
     * in `onCreateView`.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Triggers a refresh only on a lazy load with an empty list, so returning to a filled page
     * does not refetch. `view` is null before `onCreateView` returns, in which case nothing
     * happens.
     */
    override fun loadData(isLazyLoad: Boolean) {
        if (isLazyLoad) {
            if (adapter != null && adapter!!.itemCount == 0) {
                val refreshLayout = view?.findViewById<SmartRefreshLayout>(R.id.pull_to_refresh)
                refreshLayout?.autoRefresh()
            }
        }
    }

    /**
     * Runs on the main thread because it changes adapter rows. Messages 0 and 1 are ignored unless
     * a row is pending, and message 2 reloads the list from page 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: MessageEvent) {
        when (event.message) {
            0 -> {
                if (pendingPosition == -1) return
                // Event 0 applies state 1 and event 1 applies state 2. This matches
                // `onPraiseChanged` and `handler`, where 1 is used after a like and 2 after a
                // cancel.
                adapter?.updatePraise(pendingPosition, 1)
                moments = null
                pendingPosition = -1
            }
            1 -> {
                if (pendingPosition == -1) return
                adapter?.updatePraise(pendingPosition, 2)
                moments = null
                pendingPosition = -1
            }
            2 -> {
                val refreshLayout = view?.findViewById<SmartRefreshLayout>(R.id.pull_to_refresh)
                refreshLayout?.autoRefresh()
            }
        }
    }

    /**
     * `page` is 1-based and is shared by refresh, load more and error rollback. `pageSize` and
     * `sortType` are not changed anywhere in this class.
     */
    private var page = 1
    private var pageSize = 10
    private var sortType = 1
    lateinit var presenter: FriendsPresenter

    private fun loadMoments() {
        presenter.loadFriendsDynamics(page, pageSize, sortType)
    }

    private fun reportDynamic(dynamic_id: Int, report_type: Int) {
        presenter.reportDynamic(dynamic_id, report_type)
    }

    private fun likeDynamic(dynamic_id: Int) {
        presenter.praise(dynamic_id)
    }

    private fun cancelLike(dynamic_id: Int) {
        presenter.unpraise(dynamic_id)
    }

    /**
     * Page 1 replaces the data and page 2 or later appends it. The result is dropped if the
     * activity is missing or finishing, so a late response does not touch detached views.
     */
    override fun showEvents(resp: Resp<OfficialEventList<Moment>>) {

        if (activity == null || activity!!.isFinishing) {
            return
        }

        if (page == 1) {
            // An empty first page clears the rows and adds the header back if it is missing, which
            // leaves the search entry as the only row.
            if (resp.data!!.list == null || resp.data!!.list.size == 0) {
                if (headerView!=null && headerAdapter != null && headerAdapter!!.headerCount == 0) {
                    headerAdapter?.addHeaderView(headerView)
                }
                adapter?.clearData()
            } else {
                adapter?.setData(resp.data!!.list)
                // A non-empty first page removes the header. If `headerAdapter` is null the
                // condition passes, but the safe call then does nothing.
                if (headerView!=null && (headerAdapter == null || headerAdapter!!.headerCount != 0)) {
                    headerAdapter?.removeHeader()
                }
            }

            // When there is no next page, the footer is put into its no-more-data state, which
            // stops further load-more requests until the next refresh resets it.
            if (resp.data!!.isHasNextPage) {
                view?.findViewById<SmartRefreshLayout>(R.id.pull_to_refresh)?.finishRefresh()
            } else {
                view?.findViewById<SmartRefreshLayout>(R.id.pull_to_refresh)
                    ?.finishRefreshWithNoMoreData()
            }

        } else {
            adapter?.appendData(resp.data!!.list)
            if (resp.data!!.isHasNextPage) {
                view?.findViewById<SmartRefreshLayout>(R.id.pull_to_refresh)?.finishLoadMore()
            } else {
                view?.findViewById<SmartRefreshLayout>(R.id.pull_to_refresh)
                    ?.finishLoadMoreWithNoMoreData()
            }
        }
         // The wrapper is notified after every response, so header changes and row changes are
         // redrawn together.
         headerAdapter?.notifyDataSetChanged()
    }

    override fun showError(resp: Resp<*>?) {
        if (activity == null || activity!!.isFinishing) {
            return
        }
        view?.findViewById<SmartRefreshLayout>(R.id.pull_to_refresh)?.closeHeaderOrFooter()
        // Steps the page back after a failed load more. For example, page 3 failing returns to 2,
        // so the next load more asks for 3 again; a failed page 1 stays at 1.
        page = if (page != 1) page - 1 else 1
        (activity as BaseActivity).handleApiError(resp)
    }

    override fun onPraiseChanged() {

        CommonUtils.logMessage("doLikeSuccess", logTag)
        // Does nothing unless a like toggle set both fields. This also ignores a second success
        // after the state has been cleared.
        if (pendingPosition == -1 || moments == null) return

        if (praised) {
            // An unlike applies state 2 at once. With one header and `pendingPosition` 3, the
            // wrapper row notified is 4; the bound check skips positions past the wrapper's item
            // count.
            adapter?.updatePraise(pendingPosition, 2)
            if (headerAdapter!!.headerCount+pendingPosition <= headerAdapter!!.itemCount) {
                headerAdapter?.notifyItemChanged(headerAdapter!!.headerCount + pendingPosition)
            }
            moments = null
            pendingPosition = -1
            likeView = null
        } else {
            // A like first plays the like animation once (loop count 1) in the tapped image view.
            // The `handler` then applies state 1 when the animation ends.
            Glide.with(activity)
                    .load(R.drawable.do_like_anim)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .listener(object : RequestListener<Int, GlideDrawable> {
                        override fun onResourceReady(resource: GlideDrawable?, model: Int?, target: Target<GlideDrawable>?, isFromMemoryCache: Boolean, isFirstResource: Boolean): Boolean {
                            // The cast assumes the resource is an animated GIF. Any other drawable
                            // type would throw here.
                            val drawable = resource as GifDrawable
                            val decoder = drawable.decoder
                            val frameCount = drawable.frameCount
                            var duration = 0L
                            // The frame delays add up to the length of one pass, so 10 frames of
                            // 40 ms each post the message after 400 ms.
                            for (i in 0 until frameCount) {
                                duration += decoder.getDelay(i)
                            }
                            handler.sendEmptyMessageDelayed(likeMessageWhat, duration)
                            // Returning false lets Glide go on to set the drawable into the target
                            // view, so the animation still plays.
                            return false
                        }

                        override fun onException(e: Exception?, model: Int?, target: Target<GlideDrawable>?, isFirstResource: Boolean): Boolean {
                            // Returning false on failure leaves error handling to Glide. No
                            // delayed message is posted, so the pending like state stays set.
                            return false
                        }
                    })
                    .into(GlideDrawableImageViewTarget(likeView, 1))
        }

    }

    /**
     * `pendingPosition` uses -1 to mean that no like or detail update is pending. `moments` holds
     * the list that was shown when the tap happened.
     */
    private var pendingPosition = -1
    private var moments: ArrayList<Moment>? = null
    private var praised = false
    private var likeView: ImageView? = null
    override fun showMessage(msg: String) {
        (activity as BaseActivity).showMessageToast(msg)
    }

    override fun setPresenter(presenter: OfficialEventContract.OfficialEventPresenter) {
        // Throws `ClassCastException` if any presenter other than `FriendsPresenter` is supplied.
        this.presenter = presenter as FriendsPresenter
    }

    /**
     * Opens a two-step dialog. The report button hides itself and shows the type list. Each type
     * reports with its own code, 1 to 4, and then dismisses and destroys the dialog. Cancel only
     * closes it.
     */
    private fun showReportDialog(dynamic_id: Int) {
        DialogBuilder.create()
                .setLayout(R.layout.dialog_report_dynamic)
                .addAction(object : ViewAction() {
                    override fun performAction(holder: ViewHolder?, dialog: CommonDialog?) {
                        holder?.findView<View>(R.id.report)
                                ?.setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(view: View) {
                                        holder?.findView<View>(R.id.layout_report_type)!!.visibility = View.VISIBLE
                                        holder?.findView<View>(R.id.report)!!.visibility = View.GONE

                                        holder?.findView<View>(R.id.type1)!!.setOnClickListener {
                                            reportDynamic(dynamic_id, 1)
                                            dialog?.dismiss()
                                            dialog?.onDestroy()
                                        }
                                        holder?.findView<View>(R.id.type2)!!.setOnClickListener {
                                            reportDynamic(dynamic_id, 2)
                                            dialog?.dismiss()
                                            dialog?.onDestroy()
                                        }
                                        holder?.findView<View>(R.id.type3)!!.setOnClickListener {
                                            reportDynamic(dynamic_id, 3)
                                            dialog?.dismiss()
                                            dialog?.onDestroy()
                                        }
                                        holder?.findView<View>(R.id.type4)!!.setOnClickListener {
                                            reportDynamic(dynamic_id, 4)
                                            dialog?.dismiss()
                                            dialog?.onDestroy()
                                        }
                                    }
                                })
                        holder?.findView<View>(R.id.tv_cancel)?.setOnClickListener {
                            dialog?.dismiss()
                            dialog?.onDestroy()
                        }
                    }
                })
                .build(true)
                .show(activity!!.supportFragmentManager)
    }

    /**
     * Tags the delayed post-animation message, so `handleMessage` reacts only to that message.
     */
    private val likeMessageWhat = 713
    /**
     * Bound to the main looper, so the adapter update after the delay runs on the UI thread.
     */
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == likeMessageWhat) {
                // Completes a like after its animation, then clears the in-flight state the same
                // way as `onPraiseChanged`.
                adapter?.updatePraise(pendingPosition, 1)
                // Uses the same header-offset row and bound check as the unlike path in
                // `onPraiseChanged`.
                if (headerAdapter!!.headerCount+pendingPosition <= headerAdapter!!.itemCount) {
                    headerAdapter?.notifyItemChanged(headerAdapter!!.headerCount + pendingPosition)
                }
               moments = null
                pendingPosition = -1
                likeView = null
            }
        }

    }

}
