/*
 * Builds a discovery feed. A header view holding a banner, a shortcut menu, hot and new topics and
 * news tabs sits in a HeaderAdapterWrapper above a paged MomentAdapter list inside a
 * SmartRefreshLayout. The injected presenter loads the header, the first page and the news titles
 * in onActivityCreated, and its results return through the DiscoveryView callbacks. Each click on
 * a moment first stores pendingMoments, selectedPosition and momentAdapter. The presenter
 * callbacks, the MessageEvent handler and the like-animation Handler later read those fields and
 * reset them to null and -1. List rows sit behind the header, so row indexes are shifted by
 * headerCount before notifyItemChanged.
 */
package com.alrevo.run.find.ui.action

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget
import com.bumptech.glide.request.target.Target
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.alrevo.run.MainIndexActivity
import com.alrevo.run.R
import com.alrevo.run.WebViewActivity
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.find.activity.CountryRankActivity
import com.alrevo.run.find.activity.GambitDetailActivity
import com.alrevo.run.find.activity.GambitListActivity
import com.alrevo.run.find.activity.RegistrationActivity
import com.alrevo.run.find.activity.WeimaNewsActivity
import com.alrevo.run.find.activity.component.DiscoveryFindFragmentComponentImpl
import com.alrevo.run.find.activity.factory.DiscoveryModule
import com.alrevo.run.find.contract.DiscoveryContract
import com.alrevo.run.find.model.bean.DiscoveryFindHeader
import com.alrevo.run.find.model.bean.NewsBean
import com.alrevo.run.find.model.bean.RefreshNewsEvent
import com.alrevo.run.find.presenter.DiscoveryPresenter
import com.alrevo.run.find.ui.adapter.DiscoveryHeaderAdapter
import com.alrevo.run.find.ui.adapter.HotTopicAdapter
import com.alrevo.run.find.ui.adapter.HotTopicAdapter2
import com.alrevo.run.mine.activity.DynamicDetailActivity
import com.alrevo.run.mine.activity.MineDynamicDetailActivity
import com.alrevo.run.mine.activity.PersonalHonourActivity
import com.alrevo.run.mine.activity.PublishDynamicActivity
import com.alrevo.run.mine.activity.UserInfoActivity
import com.alrevo.run.mine.listener.ViewActionAdapter
import com.alrevo.run.mine.model.event.MessageEvent
import com.alrevo.run.mine.view.adapter.MomentAdapter
import com.alrevo.run.model.Moment
import com.alrevo.run.model.Resp
import com.alrevo.run.running.RunRecordsActivity
import com.alrevo.run.team.view.widget.LTabLayout
import com.alrevo.run.ui.activity.CoverPersonManagerActivity
import com.alrevo.run.util.CircleCropTransformation
import com.alrevo.run.util.CommonUtils
import com.alrevo.run.util.PreferenceManager
import com.alrevo.run.util.UiUtils
import com.alrevo.run.widget.CommonDialog
import com.alrevo.run.widget.DialogBuilder
import com.alrevo.run.widget.FocusLayoutManager
import com.alrevo.run.widget.HeaderAdapterWrapper
import com.alrevo.run.widget.ViewAction
import com.alrevo.run.widget.ViewHolder
import com.alrevo.run.widget.banner.BannerHolder
import com.alrevo.run.widget.banner.BannerViewCreator
import com.alrevo.run.widget.banner.HomeBannerView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import javax.inject.Inject

class DiscoveryFindFragment : LazyLoadFragment(), DiscoveryContract.DiscoveryView {


    private lateinit var banner: HomeBannerView<DiscoveryFindHeader.Banners>//轮播图
    private lateinit var actionList: RecyclerView //banner下面的快捷菜单
    private lateinit var topicList: RecyclerView //热门话题
    private lateinit var topicMore: View //话题更多
    private lateinit var topicDetail: View //最新话题详情
    private lateinit var topicContainer: View //话题外围容器，包含最新话题
    private lateinit var hotTopicList: RecyclerView //最新话题
    private lateinit var topicTitle: TextView //最新话题 标题
    private lateinit var topicNum: TextView //已有多少人参与
    private lateinit var topicJoin: TextView
    private lateinit var avatar0: ImageView
    private lateinit var avatar1: ImageView
    private lateinit var avatar2: ImageView
    private lateinit var newsTab: LTabLayout
    private lateinit var newsViewPager: ViewPager
    private lateinit var newsContainer: LinearLayout //新闻最外层
    private lateinit var newsMore: TextView                          //新闻更多的按钮
    /**
     * setupNewsTabs clears and refills this list; DiscoveryPagerAdapter serves its entries by
     * index, so the pager count always equals its size.
     */
    private val newsFragments = ArrayList<Fragment>() //新闻 fragment

    /**
     * setPresenter can replace the injected instance later.
     */
    @Inject
    lateinit var presenter: DiscoveryPresenter
    /**
     * onCreateView creates this wrapper, and the Handler and onPraiseChanged dereference it with
     * !!, so they rely on the view having been created.
     */
    private var headerAdapter: HeaderAdapterWrapper? = null
    /**
     * adapter is the list's own adapter, while momentAdapter is whichever adapter the last click
     * reported; the result callbacks update rows through momentAdapter.
     */
    private lateinit var adapter: MomentAdapter


    private lateinit var topicAdapter: HotTopicAdapter //hot topic
    private lateinit var hotTopicAdapter: HotTopicAdapter2

    //当前页码
    private var pageCursor = 1
    /**
     * showMoments uses page 1 to replace the list; any higher page appends to it.
     */
    private var page = 1
    private var pageSize = 10
    private var momentAdapter: MomentAdapter? = null
    /**
     * Only messages with this what value are handled. onPraiseChanged sends it, delayed until the
     * like animation ends.
     */
    private val messageWhat = 713
    /**
     * The ImageView that plays the like animation, kept from the click until the animation's
     * update runs.
     */
    private var likeView: ImageView? = null
    private var isLiked = false
    /**
     * A non-null pendingMoments together with a selectedPosition other than -1 marks a click whose
     * result has not arrived yet; every completion path resets both.
     */
    private var pendingMoments: ArrayList<Moment>? = null
    private var selectedPosition = -1

    private lateinit var actionAdapter: DiscoveryHeaderAdapter

    /**
     * Stays false until the first visible loadData call, so the first time the fragment becomes
     * visible it does not trigger a second load on top of onActivityCreated.
     */
    private var loaded = false

    private lateinit var header: View
    /**
     * Stays 0 for the first load. Each pull to refresh sets it to the current time, and every
     * later page request sends that same value.
     */
    private var requestTime: Long = 0

    //点赞动画播放完后刷新该条动态
    private val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == messageWhat) {
                momentAdapter?.updatePraise(selectedPosition, 1)
                val positionBeforeLike = headerAdapter!!.headerCount() + selectedPosition
                if (positionBeforeLike <= headerAdapter!!.itemCount) {
                    headerAdapter?.notifyItemChanged(headerAdapter!!.headerCount() + selectedPosition)
                }
                pendingMoments = null
                selectedPosition = -1
                likeView = null
            }
        }
    }

    /**
     * InflateParams is suppressed because the header is inflated with a null parent; it gets
     * attached later through addHeader.
     */
    @SuppressLint("InflateParams")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        CommonUtils.logMessage("onCreateView", logTag)
        DiscoveryFindFragmentComponentImpl.builder()
                .setModule(DiscoveryModule(this))
                .build()
                .inject(this)
        // An existing rootView is reused, but the header, both adapters and every listener are
        // built again on each call.
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.fragment_discovery_find, container, false)
        }
        header = View.inflate(context, R.layout.item_discovery_find_header, null)
        banner = header.findViewById(R.id.item_discovery_find_header_banner)
        actionList = header.findViewById(R.id.item_discovery_find_header_ui)

        topicList = header.findViewById(R.id.item_discovery_find_topic)
        topicMore = header.findViewById(R.id.item_discovery_find_topic_more)
        topicContainer = header.findViewById(R.id.item_discovery_find_topic_container)
        topicDetail = header.findViewById(R.id.item_discovery_find_topic_detail)
        topicTitle = header.findViewById(R.id.item_discovery_find_header_topic_title)
        topicNum = header.findViewById(R.id.item_discovery_find_header_topic_num)
        avatar0 = header.findViewById(R.id.item_discovery_find_header_topic_avater0)
        avatar1 = header.findViewById(R.id.item_discovery_find_header_topic_avater1)
        avatar2 = header.findViewById(R.id.item_discovery_find_header_topic_avater2)
        topicJoin = header.findViewById(R.id.item_discovery_find_header_topic_join)
        hotTopicList = header.findViewById(R.id.item_discovery_find_hot_topic)
        val tvHotTopicTitle = header.findViewById<TextView>(R.id.item_discovery_find_topic_title)
        tvHotTopicTitle.paint.isFakeBoldText = true
        val tvHotNewsTitle = header.findViewById<TextView>(R.id.item_discovery_find_dynamic_title)
        tvHotNewsTitle.paint.isFakeBoldText = true

        newsContainer = header.findViewById(R.id.discovery_find_news_container)
        newsViewPager = header.findViewById(R.id.discovery_find_news_viewpager)
        newsTab = header.findViewById(R.id.discovery_find_news_tab)
        newsMore = header.findViewById(R.id.discovery_find_news_more)

        actionList.layoutManager = LinearLayoutManager(context).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }
        // data.type chooses the target: 4 opens CountryRankActivity, 2 opens RunRecordsActivity, 3
        // opens PersonalHonourActivity, 5 opens WeimaNewsActivity, 7 opens
        // CoverPersonManagerActivity, and 1 or 6 open data.url in WebViewActivity. Any other type
        // does nothing.
        actionAdapter = DiscoveryHeaderAdapter(context) { data ->
            when (data.type) {
                4 -> {
                    startActivity(
                        Intent(
                            context,
                            CountryRankActivity::class.java
                        )
                    )
                }
                2 -> {
                    startActivity(Intent(context, RunRecordsActivity::class.java))
                }
                3 -> {
                    startActivity(Intent(context, PersonalHonourActivity::class.java))
                }
                5 -> {
                    startActivity(Intent(context, WeimaNewsActivity::class.java))
                }
                1, 6 -> {
                    // For "oauth", an auth code is fetched first and added as a query parameter.
                    // "page" becomes "page?auth_code=C", and "page?b=1" becomes
                    // "page?b=1&auth_code=C".
                    if (data.redirect_type == "oauth") {
                        apiService.getUserApi().getAuthCode().enqueue(object : Callback<Resp<Resp.AuthCode>> {
                            override fun onFailure(call: Call<Resp<Resp.AuthCode>>, t: Throwable) {
                                CommonUtils.logError(t, logTag)
                                // The request can finish after the fragment has left its activity;
                                // getString and startActivity need an attached fragment, so a
                                // detached one returns here.
                                if (!isAdded) return
                                showToast(getString(R.string.txt_api_error))
                            }

                            override fun onResponse(
                                call: Call<Resp<Resp.AuthCode>>,
                                response: Response<Resp<Resp.AuthCode>>?
                            ) {
                                if (!isAdded) return
                                // A failed HTTP status or an empty body ends silently, with no
                                // toast; only a body whose data is null shows the error toast.
                                if (response?.isSuccessful == true && response.body() != null) {
                                    val authCode = response.body()!!.data
                                    if (authCode == null) {
                                        showToast(getString(R.string.txt_api_error))
                                        return
                                    }
                                    val url = if (data.url.indexOf("?") == -1) {
                                        data.url + "?auth_code=" + authCode!!.auth_code
                                    } else {
                                        data.url + "&auth_code=" + authCode!!.auth_code
                                    }
                                    startActivity(
                                        Intent(
                                            activity,
                                            WebViewActivity::class.java
                                        )
                                            .putExtra("url_data", url)
                                            .putExtra("web_title", data.name)
                                            .putExtra(
                                                "is_share",
                                                false
                                            )
                                    )
                                }
                            }

                        })
                    } else if (data.redirect_type == "token") {
                        //跳转，作上标记 url= "?token="+token

                        val isNewUrl =
                            if (data.url.indexOf("?") == -1) "?token=" else "&token="

                        // For "token", the stored user token is added with the same "?" or "&"
                        // rule, without any network call first.
                        val url = data.url + isNewUrl + PreferenceManager.getUserToken()

                        startActivity(
                            Intent(activity, WebViewActivity::class.java)
                                .putExtra("url_data", url)
                                .putExtra("web_title", data.name)
                                .putExtra("is_share", false)
                        )
                    } else {
                        // Any other redirect_type opens data.url unchanged.
                        startActivity(
                            Intent(
                                activity,
                                WebViewActivity::class.java
                            )
                                .putExtra(
                                    "url_data",
                                    data.url
                                )
                                .putExtra(
                                    "web_title",
                                    data.name
                                )
                                .putExtra("is_share", false)
                        )
                    }
                }
                7 -> {
                    startActivity(
                        Intent(
                            context,
                            CoverPersonManagerActivity::class.java
                        )
                    )
                }
            }
        }
        actionList.adapter = actionAdapter
        // The two toolbar icons open the publish screen and the sign-in screen directly, with no
        // extras.
        rootView!!.findViewById<ImageView>(R.id.fragment_discovery_find_share).setOnClickListener {
            startActivity(Intent(context, PublishDynamicActivity::class.java))
        }
        rootView!!.findViewById<ImageView>(R.id.fragment_discovery_find_sign).setOnClickListener {
            startActivity(Intent(context, RegistrationActivity::class.java))
        }



        topicList.layoutManager = LinearLayoutManager(context).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }
        // A hot topic click opens its detail screen, passing the topic id and name.
        topicAdapter = HotTopicAdapter(context) {
            startActivity(
                Intent(context, GambitDetailActivity::class.java)
                    .putExtra("gambit_id", it.id)
                    .putExtra("gambit_title", it.topic_name)
            )
        }
        topicList.adapter = topicAdapter

        topicMore.setOnClickListener {
            startActivity(Intent(context, GambitListActivity::class.java))
        }



        val dynamics = rootView!!.findViewById<RecyclerView>(R.id.fragment_discovery_find_recyclerview)
        dynamics.layoutManager = LinearLayoutManager(context).apply {
            orientation = LinearLayoutManager.VERTICAL
        }

        (dynamics.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        // Every moment callback receives the adapter it came from and stores it in momentAdapter,
        // so later result handling updates the same adapter.
        adapter = MomentAdapter(activity!!, object : ViewActionAdapter() {
            // This records the click and then, if id equals 119, opens the delete dialog; any
            // other id opens the report dialog for that moment.
            override fun onItemRemoved(position: Int, id: Int, data: MomentAdapter?) {
                CommonUtils.logMessage("onMoreClick position = $position", logTag)
                data?.let {
                    it.getData()?.run {
                        pendingMoments = this
                        selectedPosition = position
                        momentAdapter = data
                        if (119 == id) {
                            showDeleteDialog(position)
                        } else {
                            showReportDialog(data.getData()!![position].id)
                        }
                    }
                }

            }

            // is_praise at click time chooses between unpraise and praise; likeTextView is stored
            // so onPraiseChanged can play the animation on it.
            override fun onItemImageLoaded(position: Int, data: MomentAdapter?, likeTextView: ImageView) {
                CommonUtils.logMessage("onLikesClick position=$position", logTag)
                data?.let {
                    it.getData()?.run {
                        pendingMoments = this
                        selectedPosition = position
                        momentAdapter = data
                        // The current is_praise value decides between unlike and like. It is kept
                        // in isLiked so onPraiseChanged knows which success path to take.
                        isLiked = this[position].is_praise
                        likeView = likeTextView
                        if (isLiked) {
                            unlikeMoment(this[position].id)
                        } else {
                            likeMoment(this[position].id)
                        }
                    }
                }
            }

            // Opens the topic that the tapped moment belongs to; a null adapter throws at the !!.
            override fun onItemSelected(position: Int, data: MomentAdapter?) {
                startActivity(
                    Intent(
                        activity,
                        GambitDetailActivity::class.java
                    ).
                        putExtra("gambit_id", data!!.getData()[position].topic_id).
                        putExtra("gambit_title", data.getData()[position].topic_name)
                )
            }

            override fun onStateChanged(userId: Int) {
                //跳转到用户信息主页
                CommonUtils.logMessage("onNameClick id=$userId", logTag)
                startActivity(
                    Intent(activity, UserInfoActivity::class.java)
                        .putExtra("user_id", userId)
                )
            }

            // Opens the moment's detail screen with the "from_comment" extra; id 119 selects
            // MineDynamicDetailActivity and any other id selects DynamicDetailActivity.
            override fun onItemUpdated(position: Int, id: Int, data: MomentAdapter?) {
                CommonUtils.logMessage("onCommentClick position = $position", logTag)
                data?.let {
                    it.getData()?.run {
                        pendingMoments = this
                        selectedPosition = position
                        momentAdapter = data
                        if (119 == id) {
                            startActivity(
                                Intent(context, MineDynamicDetailActivity::class.java)
                                    .putExtra("dynamic_id", data.getData()!![position].id)
                                    .putExtra("from_comment", "from_comment")
                            )
                        } else {
                            startActivity(
                                Intent(context, DynamicDetailActivity::class.java)
                                    .putExtra("dynamic_id", data.getData()[position].id)
                                    .putExtra("from_comment", "from_comment")
                            )
                        }
                    }
                }
            }

            /**
             * 内容area的点击事件
             */
            override fun onItemMoved(position: Int, id: Int, data: MomentAdapter?) {


                // Same choice of screen as the comment click, but without the "from_comment"
                // extra.
                CommonUtils.logMessage("onContentClick id=$position", logTag)
                data?.let {
                    it.getData()?.run {
                        pendingMoments = this
                        selectedPosition = position
                        momentAdapter = data
                        if (119 == id) {
                            startActivity(
                                Intent(context, MineDynamicDetailActivity::class.java)
                                    .putExtra("dynamic_id", data.getData()!![position].id)
                            )
                        } else {
                            startActivity(
                                Intent(context, DynamicDetailActivity::class.java)
                                    .putExtra("dynamic_id", data.getData()[position].id)
                            )
                        }
                    }
                }
            }
        }, 0)
        // The wrapper takes the first positions for header views and shifts the moment rows after
        // them.
        headerAdapter = HeaderAdapterWrapper(adapter)
        dynamics.adapter = headerAdapter

        val mPullToRefresh =
            rootView!!.findViewById<SmartRefreshLayout>(R.id.pull_to_refresh)
        mPullToRefresh?.run {
            // A refresh reloads the header and page 1. The news part depends on the tabs: with no
            // tabs yet, the titles are requested again; otherwise the container is shown and
            // RefreshNewsEvent is posted so the existing news pages reload themselves.
            setOnRefreshListener {
                //刷新
                resetAndLoad()
                //刷新新闻list
                if (newsTab.tabCount == 0) {
                    presenter.loadNewsTitles() //刷新新闻ui
                } else {
                    newsContainer.visibility = View.VISIBLE
                    EventBus.getDefault().post(RefreshNewsEvent())//传递消息 刷新新闻数据
                }
            }
            // page is incremented before the request, so when the response arrives showMoments
            // sees a page above 1 and appends; requestTime is left unchanged.
            setOnLoadMoreListener(com.scwang.smart.refresh.layout.listener.OnLoadMoreListener {
                ++page
                //加载更多
                presenter.loadDynamics(page, pageSize, requestTime)
            })
        }

        // The guard keeps a repeated onCreateView from registering twice; unregistering happens in
        // onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)

        // The header is added only while the wrapper has none, so it is never added twice.
        if (headerAdapter?.headerCount() == 0) {
            CommonUtils.logMessage("getHeaderSucc   mHeaderAdapter?.headerViewsCount == 0", logTag)

            headerAdapter?.addHeader(header)//headerView添加到容器中
        }

        return rootView
    }

    /**
     * The first load sends page 1 with requestTime 0; a later pull to refresh sends the current
     * time instead.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        presenter.loadHeader()
        presenter.loadDynamics(page, pageSize, requestTime)
        presenter.loadNewsTitles() //获取新闻ui
    }

    //重置页码,加载数据
    private fun resetAndLoad() {
        page = 1
        pageCursor = 1
        requestTime = System.currentTimeMillis()
        presenter.loadHeader()
        presenter.loadDynamics(page, pageSize, requestTime)
    }

    /**
     * Runs on the main thread. Messages 0 and 1 pass codes 1 and 2 to updatePraise, and only while
     * a click is pending. Message 2 removes the row at selectedPosition without checking for a
     * pending click. Any other message value is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(eventMsg: MessageEvent) {
        when (eventMsg.message) {
            0 -> {
                if (selectedPosition != -1 && pendingMoments != null) {
                    momentAdapter?.updatePraise(selectedPosition, 1)
                    //可以取消点赞
                    pendingMoments = null
                    selectedPosition = -1
                }
            }
            1 -> {
                if (selectedPosition != -1 && pendingMoments != null) {
                    momentAdapter?.updatePraise(selectedPosition, 2)
                    //可以点赞
                    pendingMoments = null
                    selectedPosition = -1
                }
            }
            2 -> {
                momentAdapter?.removeItem(selectedPosition)
                selectedPosition = -1
                pendingMoments = null
            }
        }
    }

    override fun setPresenter(presenter: DiscoveryContract.DiscoveryPresenter) {
        this.presenter = presenter as DiscoveryPresenter
    }

    /**
     * The logging runs before the finishing check, and the view work after it. An empty banner
     * list leaves the banner in whatever state it was in before, while the shortcut menu is
     * replaced on every call.
     */
    override fun showHeader(data: DiscoveryFindHeader) {

        CommonUtils.logMessage("getHeaderSucc", logTag)
        CommonUtils.logMessage("getHeaderSucc   data.banners.isNotEmpty() = ${data.banners.isNotEmpty()}",
            logTag)
        if (null == activity || activity!!.isFinishing) return
        if (data.banners.isNotEmpty()) {
            banner.visibility = View.VISIBLE
            banner.setBannerPageClickListener(object : HomeBannerView.OnBannerPageClickListener {
                // The banner at the clicked position chooses the action. h_type 1 sends the
                // "index_action" broadcast with index_postion 3, h_type 2 opens MainIndexActivity
                // with param_str, and otherwise type "oauth", "token" or anything else opens a web
                // page with the banner's share fields.
                override fun onPageClick(view: View?, position: Int) {
                    CommonUtils.logMessage("onBannerPageClickListener", logTag)
                    val banner = data.banners?.get(position)
                    if(null != banner && banner.h_type == 1){
                        val indexIntent = Intent()
                        indexIntent.action = "index_action"
                        indexIntent.putExtra("index_postion",3)
                        context.sendBroadcast(indexIntent)
                    }else if(null != banner && banner.h_type == 2){
                        val intent = Intent(activity, MainIndexActivity::class.java)
                        intent.putExtra("web_extra",banner.param_str)
                        startActivity(intent)
                    } else if (banner?.type == "oauth") {
                        apiService.getUserApi().getAuthCode().enqueue(object : Callback<Resp<Resp.AuthCode>> {
                            override fun onFailure(call: Call<Resp<Resp.AuthCode>>, t: Throwable) {
                                CommonUtils.logError(t, logTag)
                                if (!isAdded) return
                                showToast(getString(R.string.txt_api_error))
                            }

                            override fun onResponse(
                                call: Call<Resp<Resp.AuthCode>>,
                                response: Response<Resp<Resp.AuthCode>>?
                            ) {
                                if (!isAdded) return
                                if (response?.isSuccessful == true && response.body() != null) {
                                    val authCode = response.body()!!.data
                                    if (authCode == null) {
                                        showToast(getString(R.string.txt_api_error))
                                        return
                                    }
                                    // The auth code is added with "?" or "&" the same way as in
                                    // the shortcut menu, and the banner's title, content, cover,
                                    // share flag and param_int go along as extras.
                                    val url = if (banner.url.indexOf("?") == -1) {
                                        banner.url + "?auth_code=" + authCode!!.auth_code
                                    } else {
                                        banner.url + "&auth_code=" + authCode!!.auth_code
                                    }
                                    startActivity(
                                        Intent(
                                            activity,
                                            WebViewActivity::class.java
                                        )
                                            .putExtra("url_data", url)
                                            .putExtra("web_title", banner.title)
                                            .putExtra(
                                                "abstract_content",
                                                banner.content
                                            )
                                            .putExtra(
                                                "cover_item",
                                                banner.thumb_image
                                            )
                                            .putExtra(
                                                "is_share",
                                                banner.is_share
                                            )
                                            .putExtra(
                                                "official_event_id",
                                                banner.param_int.toString()
                                            )

                                    )
                                }
                            }

                        })
                    } else if (banner?.type == "token") {
                        //跳转，作上标记 url= "?token="+token
                        val isNewUrl =
                            if (banner.url.indexOf("?") == -1) "?token=" else "&token="
                        val url = banner.url + isNewUrl + PreferenceManager.getUserToken()

                        startActivity(
                            Intent(activity, WebViewActivity::class.java)
                                .putExtra("url_data", url)
                                .putExtra("web_title", banner.title)
                                .putExtra("abstract_content", banner.content)
                                .putExtra("cover_item", banner.thumb_image)
                                .putExtra("is_share", banner!!.is_share)
                                .putExtra(
                                    "official_event_id",
                                    banner.param_int.toString()
                                )

                        )
                    } else {
                        startActivity(
                            Intent(
                                activity,
                                WebViewActivity::class.java
                            )
                                .putExtra(
                                    "url_data",
                                    banner?.url
                                )
                                .putExtra(
                                    "web_title",
                                    banner?.title
                                )
                                .putExtra(
                                    "abstract_content",
                                    banner?.content
                                )
                                .putExtra(
                                    "cover_item",
                                    banner?.thumb_image
                                )
                                .putExtra("is_share", banner!!.is_share)
                                .putExtra(
                                    "official_event_id",
                                    banner.param_int.toString()
                                )
                        )

                    }
                }
            })
            // Each banner page gets a new BannerImageHolder, which loads that banner's image.
            banner.setBanners(data.banners, BannerViewCreator<BannerImageHolder> { BannerImageHolder() })
            banner.start()
        }
        actionAdapter.setItems(data.uiConfigs)

        // Without a topic block all four topic views are hidden. With one, each list is shown only
        // if it is non-empty, and the check further down hides the container again when both lists
        // are empty.
        if (data.topic == null) {
            topicContainer.visibility = View.GONE
            topicList.visibility = View.GONE
            hotTopicList.visibility = View.GONE
            topicDetail.visibility = View.GONE
        } else {
            if (data.topic?.hot_topics != null && data.topic?.hot_topics!!.isNotEmpty()) {
                topicContainer.visibility = View.VISIBLE
                topicList.visibility = View.VISIBLE
                topicAdapter.setItems(data.topic!!.hot_topics)
            } else {
                topicList.visibility = View.GONE
            }
            if (data.topic?.new_topics != null && data.topic?.new_topics!!.isNotEmpty()) {
                topicContainer.visibility = View.VISIBLE
                hotTopicList.visibility = View.VISIBLE
                topicDetail.visibility = View.VISIBLE
                // The selection listener reads hotTopicAdapter only when it fires, so the
                // assignment below must happen before the first selection. current maps to an
                // index: with 3 topics, current 0 gives index 2, current 1 gives 0, and current 4
                // gives (4-1)%3 = 0.
                val layoutManager = FocusLayoutManager.Builder()
                    .itemWidth(UiUtils.dpToPx(35f).toFloat())
                    .itemSpace(UiUtils.dpToPx(20f).toFloat())
                    .orientation(LinearLayoutManager.VERTICAL)
                    .autoSelect(true)
                    .maxLayerCount(2)
                    .setOnSelectedListener(object : FocusLayoutManager.OnSelectedListener {
                        override fun onSelected(current: Int, next: Int) {
                            if (current <= 0) {
                                val hTopicList = hotTopicAdapter.dataList
                                bindHotTopic(hTopicList[hTopicList.size - 1])
                            } else {
                                val hTopicList = hotTopicAdapter.dataList
                                bindHotTopic(hTopicList[(current - 1) % hTopicList.size])
                            }
                        }

                    })
                    .build()
                // Each showHeader call builds a new adapter and layout manager, so the listener
                // above always reads the latest topic list.
                hotTopicAdapter =
                    HotTopicAdapter2(context, layoutManager) { topic ->
                        startActivity(
                            Intent(context, GambitDetailActivity::class.java)
                                .putExtra("gambit_id", topic.id)
                                .putExtra("gambit_title", topic.topic_name)
                        )
                    }
                hotTopicAdapter.replaceData(data.topic!!.new_topics)
                hotTopicList.layoutManager = layoutManager
                hotTopicList.adapter = hotTopicAdapter
            } else {
                hotTopicList.visibility = View.GONE
                topicDetail.visibility = View.GONE
            }

            if (
                (data.topic?.hot_topics == null || data.topic?.hot_topics!!.isEmpty()) &&
                (data.topic?.new_topics == null || data.topic?.new_topics!!.isEmpty())
            ) {
                topicContainer.visibility = View.GONE
            }
        }

    }

    /**
     * Shows up to three avatars. The count text's left padding grows 20dp per avatar so the text
     * clears them: 8dp with none, then 28, 48 and 68dp. With more than three avatars no case
     * matches and the padding stays as before. The join listener is replaced on each bind.
     */
    private fun bindHotTopic(topic: DiscoveryFindHeader.HotTopic) {

        topicTitle.text = topic.topic_name
        topicNum.text =
            "已有" + topic.topic_join_count.toString() + "人参与"

        if (topic.avatars.size >= 1) {
            avatar0.visibility = View.VISIBLE
            Glide.with(context).load(topic.avatars[0])
                .transform(CircleCropTransformation(context))
                .placeholder(R.drawable.user_head)
                .error(R.drawable.user_head)
                .into(avatar0)
        } else {
            avatar0.visibility = View.GONE
        }

        if (topic.avatars.size >= 2) {
            avatar1.visibility = View.VISIBLE
            Glide.with(context).load(topic.avatars[1])
                .transform(CircleCropTransformation(context))
                .placeholder(R.drawable.user_head)
                .error(R.drawable.user_head)
                .into(avatar1)
        } else {
            avatar1.visibility = View.GONE
        }
        if (topic.avatars.size >= 3) {
            avatar2.visibility = View.VISIBLE
            Glide.with(context).load(topic.avatars[2])
                .transform(CircleCropTransformation(context))
                .placeholder(R.drawable.user_head)
                .error(R.drawable.user_head)
                .into(avatar2)
        } else {
            avatar2.visibility = View.GONE
        }

        topicJoin.setOnClickListener {
            startActivity(
                Intent(context, GambitDetailActivity::class.java)
                    .putExtra("gambit_id", topic.id)
                    .putExtra("gambit_title", topic.topic_name)
            )
        }

        if (topic.avatars == null || topic.avatars.isEmpty()) {
            topicNum.setPadding(
                UiUtils.dpToPx(8f),
                UiUtils.dpToPx(2f),
                UiUtils.dpToPx(2f),
                UiUtils.dpToPx(8f)
            )
        } else {
            when (topic.avatars.size) {
                1 -> {
                    topicNum.setPadding(
                        UiUtils.dpToPx(28f),
                        UiUtils.dpToPx(2f),
                        UiUtils.dpToPx(8f),
                        UiUtils.dpToPx(2f)
                    )
                }
                2 -> {
                    topicNum.setPadding(
                        UiUtils.dpToPx(48f),
                        UiUtils.dpToPx(2f),
                        UiUtils.dpToPx(8f),
                        UiUtils.dpToPx(2f)
                    )
                }
                3 -> {
                    topicNum.setPadding(
                        UiUtils.dpToPx(68f),
                        UiUtils.dpToPx(2f),
                        UiUtils.dpToPx(8f),
                        UiUtils.dpToPx(2f)
                    )
                }
            }
        }
    }

    /**
     * Runs only when the page is visible. The first visible call only sets loaded, because
     * onActivityCreated has already requested data. Later visible calls start an automatic refresh
     * only if the list is still empty.
     */
    override fun loadData(isVisibleToUser: Boolean) {
        if (!isVisibleToUser) {
            return
        }
        if (adapter.itemCount == 0) {
            if (loaded) {
                view?.findViewById<SmartRefreshLayout>(R.id.pull_to_refresh)?.
                    autoRefresh()
            }
        }
        loaded = true
    }

    override fun onDestroy() {
        super.onDestroy()
        CommonUtils.logMessage("onDestroy", logTag)
        loaded = false
        EventBus.getDefault().unregister(this)
    }

    //最后10条全是广告时，取出后插入新数据再放回
    override fun showMomentList(data: List<Moment>) {

        // The last 10 items are copied. If every one is an ad, they are taken out, data[0] is
        // inserted at index 2, data[1] at 6 and data[2] at 10, and the block is appended again.
        // Ten ads A0–A9 with two new moments become A0 A1 m0 A2 A3 A4 m1 A5 … A9, so 12 items.
        // With four or more new items, only data[0] is inserted.
        if (data.isNotEmpty()) {
            println("一次请求获取条数 广告 = ${data.size}")

            if (adapter.getData()?.size!! >= 10) {

                val getSubData = ArrayList<Moment>()
                val startPoint = adapter.getData()?.size!! - 10
                val endPoint = adapter.getData()?.size!!
                getSubData.addAll(adapter.getData().subList(startPoint, endPoint))

                if (isAllAd(getSubData)) {

                    val oldList = adapter.getData()

                    oldList?.removeAll(getSubData)

                    if (data.isNotEmpty()) {
                        getSubData.add(2, data[0])
                        if (data.size == 2) {
                            getSubData.add(6, data[1])
                        } else if (data.size == 3) {
                            getSubData.add(6, data[1])
                            getSubData.add(10, data[2])
                        }
                    }
                    adapter.getData().addAll(getSubData)
                    headerAdapter?.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Null, empty or shorter than 10 gives false; otherwise every item must carry a native ad.
     */
    private fun isAllAd(data: ArrayList<Moment>?): Boolean {
        if (data.isNullOrEmpty() || data!!.size < 10) {
            return false
        }
        for (item in data) {
            if (item.mNativeExpressAd == null) {
                return false
            }
        }
        return true
    }

    /**
     * Removes every item whose ad id matches, not only the first, then notifies both the inner and
     * the wrapping adapter.
     */
    override fun removeAd(id: String) {
        val iterator = adapter.getData().listIterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            if (id == next.mNativeExpressAd?.id) {
                iterator.remove()
            }
        }
        adapter.notifyDataSetChanged()
        headerAdapter?.notifyDataSetChanged()
    }

    /**
     * An empty page ends the refresh or load-more with the no-more-data state. A non-empty page
     * replaces the list when page is 1 and appends otherwise. The wrapper is notified in every
     * case.
     */
    override fun showMoments(data: ArrayList<Moment>) {
        println("一次请求获取条数 = ${data.size}")
        if (data.isEmpty()) {
            if (page == 1) {
                view?.findViewById<SmartRefreshLayout>(R.id.pull_to_refresh)?.finishRefreshWithNoMoreData()
            } else {
                view?.findViewById<SmartRefreshLayout>(R.id.pull_to_refresh)?.finishLoadMoreWithNoMoreData()
            }
        } else {
            //不为空则展示列表
            if (page == 1) {//下拉刷新时  数据刷新
                adapter.setData(data)
                view?.findViewById<SmartRefreshLayout>(R.id.pull_to_refresh)?.finishRefresh()
            } else {  //加载更多时  数据追加
                adapter.appendData(data)
                view?.findViewById<SmartRefreshLayout>(R.id.pull_to_refresh)?.finishLoadMore()
            }
        }
        headerAdapter?.notifyDataSetChanged()
    }

    override fun hideNewsTitles() {
        newsContainer.visibility = View.GONE
    }

    private fun likeMoment(momentId: Int) {
        presenter.praise(momentId)
    }

    private fun unlikeMoment(momentId: Int) {
        presenter.unpraise(momentId)
    }

    /**
     * type is the report category chosen in the dialog, one of 1 to 4.
     */
    private fun reportMoment(momentId: Int, type: Int) {
        presenter.reportDynamic(momentId, type)
    }

    private fun deleteMoment(momentId: Int) {
        presenter.deleteMoment(momentId)
    }

    override fun showError(error: Resp<*>?) {
        (activity as BaseActivity).handleApiError(error)
    }

    /**
     * Runs only while a click is pending. After an unpraise (isLiked true), the row gets code 2 at
     * once. After a praise, the animation GIF plays once in likeView; the frame delays are added
     * up, for example 20 frames of 50 ms give 1000 ms, and the Handler updates the row after that
     * delay. Returning false lets Glide still show the drawable. If loading fails, no message is
     * sent and the pending state stays set.
     */
    override fun onPraiseChanged() {
        CommonUtils.logMessage("doLikeSuccess", logTag)
        if (selectedPosition != -1 && pendingMoments != null) {
            if (isLiked) {
                momentAdapter?.updatePraise(selectedPosition, 2)
                val positionBeforeLike = headerAdapter!!.headerCount() + selectedPosition// headerview 占一位
                if (positionBeforeLike <= headerAdapter!!.itemCount) {
                    headerAdapter?.notifyItemChanged(headerAdapter!!.headerCount() + selectedPosition)
                }
                pendingMoments = null
                selectedPosition = -1
                likeView = null
            } else {
                Glide.with(activity)
                    .load(R.drawable.do_like_anim)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .listener(object : RequestListener<Int, GlideDrawable> {
                        override fun onResourceReady(
                            resource: GlideDrawable?,
                            model: Int?,
                            target: Target<GlideDrawable>?,
                            isFromMemoryCache: Boolean,
                            isFirstResource: Boolean
                        ): Boolean {
                            //累加每一帧的时长，动画结束后再刷新
                            val drawable = resource as GifDrawable
                            val durations = drawable.decoder
                            val numberOfFrame = drawable.frameCount
                            var duration: Long = 0

                            for (i in 0 until numberOfFrame) {
                                duration += durations.getDelay(i)
                            }

                            handler.sendEmptyMessageDelayed(messageWhat, duration)

                            return false
                        }

                        override fun onException(
                            e: Exception?,
                            model: Int?,
                            target: Target<GlideDrawable>?,
                            isFirstResource: Boolean
                        ): Boolean {
                            return false
                        }
                    })
                    .into(GlideDrawableImageViewTarget(likeView, 1))
            }
        }
    }

    override fun showMessage(msg: String) {
        (activity as BaseActivity).showMessageToast(msg)
    }

    /**
     * Removes the row at selectedPosition, which showDeleteDialog set after the delete request;
     * pendingMoments is left as it is.
     */
    override fun onMomentDeleted() {
        CommonUtils.logMessage("deleteSuccess", logTag)
        momentAdapter?.removeItem(selectedPosition)
        selectedPosition = -1
    }

    /**
     * Tapping report hides that entry and shows the four categories. Each category sends its own
     * number and then dismisses and destroys the dialog; cancel only dismisses it.
     */
    private fun showReportDialog(momentId: Int) {
        DialogBuilder.instance().layout(R.layout.dialog_report_dynamic)
            .setViewAction(object : ViewAction() {
                override fun performAction(holder: ViewHolder?, dialog: CommonDialog?) {

                    holder?.run {
                        val tvReport = getView<View>(R.id.report)
                        tvReport?.setOnClickListener {
                            getView<View>(R.id.layout_report_type)!!.visibility =
                                View.VISIBLE
                            getView<View>(R.id.report)!!.visibility = View.GONE
                            getView<View>(R.id.type1)!!.setOnClickListener {
                                reportMoment(momentId, 1)
                                dialog?.dismiss()
                                dialog?.onDestroy()
                            }
                            getView<View>(R.id.type2)!!.setOnClickListener {
                                reportMoment(momentId, 2)
                                dialog?.dismiss()
                                dialog?.onDestroy()
                            }
                            getView<View>(R.id.type3)!!.setOnClickListener {
                                reportMoment(momentId, 3)
                                dialog?.dismiss()
                                dialog?.onDestroy()
                            }
                            getView<View>(R.id.type4)!!.setOnClickListener {
                                reportMoment(momentId, 4)
                                dialog?.dismiss()
                                dialog?.onDestroy()
                            }
                        }
                    }

                    holder?.run {
                        val tvCancel = getView<View>(R.id.text_cancel)
                        if (tvCancel != null) tvCancel.setOnClickListener {
                            dialog?.dismiss()
                        }
                    }
                }
            })
            .build(true)
            .show(activity!!.supportFragmentManager)
    }


    /**
     * The delete runs only for a position inside the list bounds. The dialog closes whether or not
     * the request was sent.
     */
    private fun showDeleteDialog(position: Int) {
        DialogBuilder.instance().layout(R.layout.dialog_delete_dynamic)
            .setViewAction(object : ViewAction() {
                override fun performAction(holder: ViewHolder?, dialog: CommonDialog?) {
                    holder?.run {
                        val tvDelete = getView<View>(R.id.delete)
                        tvDelete?.setOnClickListener {
                            //删除的时候进行判断，position不为-1而且存在数据
                            if (position >= 0 && position < adapter.getData()!!.size) {
                                // selectedPosition is set again because onMomentDeleted removes the
                                // row at that index.
                                deleteMoment(momentAdapter!!.getData()!![position].id)
                                selectedPosition = position
                            }
                            dialog?.dismiss()
                            dialog?.onDestroy()
                        }
                    }

                    holder?.run {
                        val tvCancel = getView<View>(R.id.text_cancel)
                        if (tvCancel != null) tvCancel.setOnClickListener {
                            dialog?.dismiss()
                        }
                    }

                }
            })
            .build(true)
            .show(activity!!.supportFragmentManager)
    }

    /**
     * Closes any open refresh header or load-more footer so the layout does not stay in its
     * loading state, then reports the error.
     */
    override fun showFailure(error: Resp<*>?) {
        view?.findViewById<SmartRefreshLayout>(R.id.pull_to_refresh)?.closeHeaderOrFooter()
        (activity as BaseActivity).handleApiError(error)
    }

    override fun onRefreshComplete() {
        view?.findViewById<SmartRefreshLayout>(R.id.pull_to_refresh)?.closeHeaderOrFooter()
    }

    /**
     * Creates one NewsFragment per title, with "TYPE" set to the title id and "HOME" set to true;
     * a null name throws at the !!. offscreenPageLimit 2 keeps two pages on each side of the
     * current one alive. The more button opens the news screen at the tab that is current when it
     * is tapped.
     */
    private fun setupNewsTabs(data: java.util.ArrayList<NewsBean.Titles>) {
        val titles = ArrayList<String>()
        titles.clear()
        newsFragments.clear()
        for (index in data.indices) {
            val temp = NewsFragment()
            val bundle = Bundle()
            bundle.putInt("TYPE", data[index].id)
            bundle.putBoolean("HOME", true)
            temp.arguments = bundle
            newsFragments.add(temp) // 每个fragment 绑定 title
            titles.add(data[index].name!!)
        }
        newsViewPager.adapter = DiscoveryPagerAdapter(childFragmentManager)
        newsViewPager.offscreenPageLimit = 2
        newsTab.setViewPager(newsViewPager, titles.toTypedArray())
        newsViewPager.currentItem = 0

        newsMore.setOnClickListener {
            startActivity(
                Intent(context, WeimaNewsActivity::class.java)
                    .putExtra("POSITION", newsTab.currentTab)
            )
        }

    }

    //创建adapter
    inner class DiscoveryPagerAdapter(fm: FragmentManager) :
        FragmentPagerAdapter(fm) {
        /**
         * Pages come straight from newsFragments, so that list must be filled before the pager
         * asks for them.
         */
        override fun getItem(position: Int): Fragment {
            return newsFragments[position]
        }

        override fun getCount(): Int {
            return newsFragments.size
        }
    }

    /**
     * createView keeps the inflated ImageView so bindView can load into it; bindView throws on a
     * null banner, and asBitmap shows a still image.
     */
    class BannerImageHolder : BannerHolder<DiscoveryFindHeader.Banners> {

        private var bannerImage: ImageView? = null
        override fun createView(context: Context): View {
            val v = LayoutInflater.from(context).inflate(R.layout.home_banner_item, null)
            bannerImage = v.findViewById(R.id.banner_image)
            return v
        }

        override fun bindView(context: Context, position: Int, data: DiscoveryFindHeader.Banners?) {
            Glide.with(context).load(data!!.image)
                .asBitmap()
                .into(bannerImage!!)
        }

    }

    /**
     * Null or empty titles leave the news container unchanged. The tabs are built only on the
     * first non-empty result; later calls just show the container.
     */
    override fun showNewsTitles(titles: ArrayList<NewsBean.Titles>?) {
        if (null == activity || activity!!.isFinishing) return
        if (titles != null && titles.isNotEmpty()) {
            if (newsTab.tabCount > 0) {
                newsContainer.visibility = View.VISIBLE
            } else {
                newsContainer.visibility = View.VISIBLE
                setupNewsTabs(titles)
            }
        }
    }

    /**
     * Banner 视图创建器
     */
    private class BannerCreator<VH : BannerHolder<Any>> : BannerViewCreator<BannerHolder<*>> {
        override fun createHolder(): BannerHolder<*> = createBannerItem()
        private fun createBannerItem(): BannerImageHolder = BannerImageHolder()

        companion object {
            val instance: BannerCreator<BannerHolder<Any>> = BannerCreator()
        }
    }

    /**
     * Dialog 关闭监听器
     */
    private class DialogDismissListener(private val dialog: CommonDialog?) : View.OnClickListener {
        /**
         * A null dialog makes the click do nothing; otherwise the dialog is dismissed and then
         * destroyed.
         */
        override fun onClick(view: View) {
            dialog?.dismiss()
            dialog?.onDestroy()
        }
    }

    /**
     * Dialog 关闭监听器
     */
    private class DialogCloseListener(private val dialog: CommonDialog?) : View.OnClickListener {
        override fun onClick(view: View) {
            dialog?.dismiss()
            dialog?.onDestroy()
        }
    }
}
