/*
 * Shows the signed-in user's own moments in a paged RecyclerView with pull-to-refresh and
 * load-more. Rows cached by MomentHelper are shown first, and then the first page is requested.
 * Requests go through the presenter, and results come back through the View2 callbacks. A like,
 * unlike, delete or detail-screen action is tied to its row through mPosition, mPendingMoments,
 * mIsPraised and mLikeView; the callbacks, the delayed handler and EventBus events read these
 * fields and then reset them to -1 or null. setPresenter must run before onActivityCreated,
 * because requestMoments reads the lateinit presenter there, and the host must be a
 * MineDynamicActivity.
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
import android.widget.ImageView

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
import com.alrevo.run.mine.activity.MineDynamicActivity
import com.alrevo.run.mine.activity.MineDynamicDetailActivity
import com.alrevo.run.mine.activity.UserInfoActivity
import com.alrevo.run.mine.contract.OfficialEventsContract
import com.alrevo.run.mine.listener.ViewActionAdapter
import com.alrevo.run.mine.model.event.MessageEvent
import com.alrevo.run.mine.view.adapter.MomentAdapter
import com.alrevo.run.model.Moment
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import com.alrevo.run.provider.MomentHelper
import com.alrevo.run.util.LogUtils
import com.alrevo.run.util.NetErrorController
import com.alrevo.run.util.PreferenceManager
import com.alrevo.run.widget.CommonDialog
import com.alrevo.run.widget.DialogBuilder
import com.alrevo.run.widget.ViewAction
import com.alrevo.run.widget.ViewHolder

import kotlinx.android.synthetic.main.fragment_mine_dynamic.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 个人动态
 */
class MineDynamicFragment : BaseFragment(), OfficialEventsContract.View2 {
    /*
      接口部分，获取数据，展示数据
      */
    private lateinit var mPresenter: OfficialEventsContract.Presenter
    /*
    UI 部分，提供用户交互使用
    */
    private lateinit var mActivity: MineDynamicActivity
    private var mAdapter: MomentAdapter? = null
    /**
     * A non-null value marks a pending row action; the like handlers and EventBus cases 0 and 1
     * act only when it is set and mPosition is not -1.
     */
    private var mPendingMoments: ArrayList<Moment>? = null
    /**
     * The moment's is_praise value captured before the request, so showLikeChanged knows which
     * state to switch the item to.
     */
    private var mIsPraised = false
    private lateinit var mMomentHelper: MomentHelper
    private lateinit var mLoadFailure: NetErrorController
    /**
     * The heart image that was tapped; the like GIF is drawn into it, and it is cleared once the
     * liked state is applied.
     */
    private var mLikeView: ImageView? = null

    /**
     * The message code for the delayed like update; the handler ignores any other code.
     */
    private val mLikeWhat = 713

    /**
     * Pages are 1-based: a refresh resets this to 1, and load-more increments it before the
     * request.
     */
    private var mPage = 1
    private var mPageSize = 10
    /**
     * -1 means no row is pending; otherwise it indexes the adapter's data.
     */
    private var mPosition = -1
    private var mMoments: ArrayList<Moment>? = ArrayList()

    /**
     * Runs on the main looper once the like animation's total frame time has passed. It marks the
     * row liked (code 1, as in EventBus case 0), writes the row to MomentHelper and clears the
     * pending state. The data at mPosition is read with !!, so mPosition must still be valid when
     * the message arrives.
     */
    private val mHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == mLikeWhat) {
                mAdapter?.updatePraise(mPosition, 1)
                mMomentHelper.updateMoment(mAdapter?.getData()!![mPosition], PreferenceManager.getUser().user_id)
                mPendingMoments = null
                mPosition = -1
                mLikeView = null
            }
        }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The cast throws if the fragment is attached to any other host type.
        mActivity = context as MineDynamicActivity
    }


    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_mine_dynamic, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)


        mMomentHelper = MomentHelper(mActivity)
        // showState is called with 1 for an empty first page, -1 when data arrived and 0 on error.
        mLoadFailure = NetErrorController(ll_net_error, pull_to_refresh)
        // The logged tags show which tap reaches each callback: topic (onItemSelected), comment
        // (onItemUpdated), content (onItemMoved), like (onItemImageLoaded), more (onItemRemoved)
        // and name (onStateChanged). The id argument indexes the adapter's data.
        mAdapter = MomentAdapter(mActivity, object : ViewActionAdapter() {

            override fun onItemSelected(id: Int, action: MomentAdapter?) {
                startActivity(Intent(mActivity, GambitDetailActivity::class.java).putExtra("gambit_id", action!!.getData()[id].topic_id).putExtra("gambit_title", action.getData()[id].topic_name))
            }

            // Records the row and snapshots the data before opening the detail screen, so EventBus
            // events sent from there can update this row.
            override fun onItemUpdated(id: Int, position: Int, action: MomentAdapter?) {
                LogUtils.log("onCommentClick id=${this@MineDynamicFragment.id}", TAG)
                mPosition = id
                mAdapter?.run {
                    mPendingMoments = this.getData()
                    startActivity(Intent(mActivity, MineDynamicDetailActivity::class.java).putExtra("dynamic_id", action!!.getData()[id].id).putExtra("from_comment", "from_comment"))
                }
            }

            override fun onItemMoved(id: Int, position: Int, action: MomentAdapter?) {
                LogUtils.log("onContentClick id=$id", TAG)
                mPosition = id
                mAdapter?.run {
                    mPendingMoments = this.getData()
                    startActivity(Intent(mActivity, MineDynamicDetailActivity::class.java).putExtra("dynamic_id", action!!.getData()[id].id))
                }
            }

            // Captures the row's current is_praise and the tapped view, then sends the opposite
            // request. For example, is_praise true leads to unlikeMoment, and on success
            // showLikeChanged marks the row with code 2.
            override fun onItemImageLoaded(id: Int, adapter: MomentAdapter?, view: ImageView) {
                LogUtils.log("onLikesClick position=$id", TAG)
                mActivity?.run {
                    showProgress(true, false)
                }
                mAdapter?.run {
                    this.getData()?.run {
                        mPendingMoments = this
                        mPosition = id
                        mIsPraised = this[id].is_praise
                        mLikeView = view
                        if (mIsPraised) {
                            cancelPraise(this[id].id)
                        } else {
                            praise(this[id].id)
                        }
                    }
                }
            }

            // The dialog stores this row in mPosition only once the user confirms.
            override fun onItemRemoved(id: Int, position: Int, action: MomentAdapter?) {
                LogUtils.log("onMoreClick id=$id", TAG)
                showDeleteDialog(id)
            }

            override fun onStateChanged(userId: Int) {
                LogUtils.log("onNameClick id=$userId", TAG)
                startActivity(Intent(mActivity, UserInfoActivity::class.java).putExtra("user_id", userId))
            }

        }, 1, 1)
        data_recyclerview?.run {
            this.layoutManager = LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false)
        }
        data_recyclerview?.run {
            adapter = mAdapter
        }
        (data_recyclerview?.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        pull_to_refresh?.run {
            // Page 1 makes showOfficialEvents replace both the cache and the adapter data.
            setOnRefreshListener {
                mPage = 1
                // 获取数据
                requestMoments()
            }

            // Later pages are appended to the cache and to the adapter.
            setOnLoadMoreListener {
                mPage++
                requestMoments()
            }
        }



        if (data_recyclerview?.recycledViewPool != null) {
            // Keeps up to 10 recycled views of view type 0.
            data_recyclerview.recycledViewPool.setMaxRecycledViews(0, 10)
        }

        // Cached rows are reversed before being shown. The !! assumes getAllMoment returns a list,
        // even if it is empty.
        mMoments = mMomentHelper?.getAllMoment(PreferenceManager.getUser().user_id)
        if (!mMoments!!.isEmpty()) {
            mMoments?.reverse()
            mAdapter?.setData(mMoments!!)
        }
        // Runs even when the cache filled the list; a non-empty first page then replaces the
        // cached rows.
        requestMoments()

        // Registered after the adapter exists, because events update it; onDestroy unregisters.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(messageEvent: MessageEvent) {
        // Events from the detail screen opened by a comment or content tap: 0 marks the row liked
        // (code 1), 1 marks it unliked (code 2), and 2 removes it. Only cases 0 and 1 check for a
        // pending row first.
        when (messageEvent.message) {
            0 -> {//点赞
                if (mPosition != -1 && mPendingMoments != null) {
                    mAdapter?.updatePraise(mPosition, 1)
                    mPendingMoments = null
                    mPosition = -1
                }

            }
            1 -> {//取消点赞
                if (mPosition != -1 && mPendingMoments != null) {
                    mAdapter?.updatePraise(mPosition, 2)
                    mPendingMoments = null
                    mPosition = -1
                }

            }
            2 -> {//删除动态
                mAdapter?.removeItem(mPosition)
                mPosition = -1
                mPendingMoments = null
            }
        }
    }

    /**
     * Same effect as a pull-down: page 1 is reloaded, which replaces the cache and the list.
     */
    fun refresh() {
        mPage = 1
        requestMoments()
    }

    private fun requestMoments() {
        mPresenter?.run {
            // Uses whatever page mPage holds, so callers set it first.
            loadMoments(mPage, mPageSize, PreferenceManager.getUser().user_id)
        }
    }


    /**
     * The result arrives in showLikeChanged, which reads mIsPraised and mPosition.
     */
    private fun praise(dynamic_id: Int) {
        mPresenter?.run {
            likeMoment(dynamic_id)
        }

    }

    private fun cancelPraise(dynamic_id: Int) {
        mPresenter?.run {
            unlikeMoment(dynamic_id)
        }
    }

    //删除个人动态
    private fun deleteMoment(dynamic_id: Int) {
        // The progress indicator shown here is hidden by showMomentDeleted or showOfficialError.
        mActivity?.run {
            showProgress(true, false)
        }
        mPresenter?.run {
            deleteMoment(dynamic_id)
        }
    }

    /*
    接口返回信息
    */
    override fun showLikeChanged() {
        LogUtils.log("doLikeSuccess", TAG)
        mActivity?.run {
            showProgress(false)
        }
        // A callback with no pending row does nothing beyond hiding the progress indicator.
        if (mPosition != -1 && mPendingMoments != null) {
            // true means the sent request was an unlike, so the row switches at once; a like waits
            // for its animation.
            if (mIsPraised) {
                mAdapter?.updatePraise(mPosition, 2)
                mMomentHelper?.updateMoment(mAdapter?.getData()!![mPosition], PreferenceManager.getUser().user_id)
                mPendingMoments = null
                mPosition = -1
                mLikeView = null

            } else {
                // Plays the like GIF in the tapped view and posts mLikeWhat after the sum of its
                // frame delays. For example, three frames of 40 ms give a 120 ms delay, after
                // which the handler marks the row liked. A loop count of 1 plays the GIF once,
                // matching that delay.
                Glide.with(activity)
                        .load(R.drawable.do_like_anim)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .listener(object : RequestListener<Int, GlideDrawable> {
                            override fun onResourceReady(resource: GlideDrawable?,
                                                         model: Int?,
                                                         target: Target<GlideDrawable>?,
                                                         isFromMemoryCache: Boolean,
                                                         isFirstResource: Boolean): Boolean {
                                // The cast throws if the loaded drawable is not a GIF.
                                val gifDrawable = resource as GifDrawable
                                val gifDecoder = gifDrawable.decoder
                                val endFrame = gifDrawable.frameCount
                                var delay = 0L
                                // 累加动画各帧的时长，播放结束后再刷新点赞状态
                                for (frame in 0 until endFrame) {
                                    delay += gifDecoder.getDelay(frame).toLong()
                                }
                                mHandler.sendEmptyMessageDelayed(mLikeWhat, delay)
                                // Returning false lets Glide still place the drawable in the
                                // target.
                                return false
                            }

                            override fun onException(e: Exception?,
                                                     model: Int?,
                                                     target: Target<GlideDrawable>?,
                                                     isFirstResource: Boolean): Boolean {
                                // When loading fails, no message is posted, so the row stays
                                // pending and its liked state is not updated.
                                return false
                            }

                        }).into(GlideDrawableImageViewTarget(mLikeView, 1))
            }

        } else return
    }

    override fun showMomentDeleted() {
        LogUtils.log("deleteSuccess", TAG)
        mActivity?.run {
            showProgress(false)
        }
        // The row is read before it is removed, so the cached copy and the adapter row stay in
        // step. mPosition comes from the delete dialog.
        mMomentHelper?.deleteMoment(mAdapter?.getData()!![mPosition], PreferenceManager.getUser().user_id)
        mAdapter?.removeItem(mPosition)
        mPosition = -1
    }

    override fun showOfficialEvents(resp: Resp<OfficialEventList<Moment>>) {
        // Responses that arrive after the activity is gone or finishing are dropped.
        if (activity == null || activity.isFinishing) {
            return
        }
        LogUtils.log("showData", TAG)

        if (mPage == 1) {
            // The !! on data throws if the response carries none. An empty first page only
            // switches the state view, so rows already shown stay.
            if (resp.data!!.list == null || resp.data!!.list.size == 0) {
                mLoadFailure?.showState(1)
            } else {
                mLoadFailure?.showState(-1)
                // The user's whole cache is cleared before the first page is saved, so the cache
                // mirrors the server's first page.
                mMomentHelper?.deleteAllMoment(PreferenceManager.getUser().user_id)

                // The cast assumes the list is an ArrayList.
                mMomentHelper?.saveMomentList(resp.data!!.list as ArrayList<Moment>, PreferenceManager.getUser().user_id)
                mAdapter?.setData(resp.data!!.list)
            }
            // Whether more pages exist decides whether load-more stays active.
            if (resp.data!!.isHasNextPage)
                pull_to_refresh?.finishRefresh()
            else
                pull_to_refresh?.finishRefreshWithNoMoreData()
        } else {
            mMomentHelper?.saveMomentList(resp.data!!.list as ArrayList<Moment>, PreferenceManager.getUser().user_id)
            mAdapter?.appendData(resp.data!!.list)
            if (resp.data!!.isHasNextPage)
                pull_to_refresh?.finishLoadMore()
            else
                pull_to_refresh?.finishLoadMoreWithNoMoreData()
        }


    }

    override fun showOfficialError(resp: Resp<*>?) {
        if (activity == null || activity.isFinishing) {
            return
        }
        LogUtils.log("showError", TAG)

        pull_to_refresh?.run {
            // Ends whichever header or footer animation is running, since the error may follow
            // either a refresh or a load-more.
            closeHeaderOrFooter()
        }

        mActivity?.run {
            showProgress(false)
        }
        mLoadFailure?.showState(0)
        // The retry button requests the current mPage again; each error sets a new listener in
        // place of the old one.
        view?.findViewById<View>(R.id.refresh)?.setOnClickListener {
            requestMoments()
        }

        mActivity?.run {
            // The host activity handles the error response itself.
            handleApiError(resp)
        }
    }

    override fun setPresenter(presenter: OfficialEventsContract.Presenter) {
        // Must be called before onActivityCreated.
        mPresenter = presenter
    }


    /*
     user Dailog Action
    */
    private fun showDeleteDialog(position: Int) {
        val dialog = DialogBuilder.newInstance()
                .setLayout(R.layout.dialog_delete_dynamic)
                .setAction(object : ViewAction() {
                    override fun performAction(view: ViewHolder?, dialog: CommonDialog?) {
                        view?.run {
                            findView<View>(R.id.delete)?.run {
                                setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(v: View?) {
                                        // The bounds check lets a stale position just close the
                                        // dialog without sending a request.
                                        if (mAdapter != null && position >= 0 && position < mAdapter!!.getData().size) {
                                            deleteMoment(mAdapter!!.getData()[position].id)
                                            // Set after the request starts; showMomentDeleted
                                            // reads it to find the row to delete.
                                            mPosition = position
                                        }


                                        // The dialog closes whether or not a request was sent.
                                        dialog?.run {
                                            this.dismiss()
                                            this.onDestroy()
                                        }
                                    }
                                })
                            }


                        }
                        view?.run {
                            findView<View>(R.id.cancel)?.run {
                                // Cancel closes the dialog the same way, leaving all pending state
                                // untouched.
                                setOnClickListener(DismissDialogClickListener(dialog))
                            }
                        }


                    }
                })
                .build(true)
        mActivity?.run {
            // The dialog is shown through the host's support fragment manager.
            dialog.show(supportFragmentManager)
        }

    }
}
