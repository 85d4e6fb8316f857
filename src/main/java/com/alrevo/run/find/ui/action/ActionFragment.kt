/*
 * Shows the discovery page's activity feed and routes taps on its items to other screens. Loading
 * is lazy: loadData fetches only when the fragment is visible and nothing has loaded yet, and a
 * pull-to-refresh always fetches. The presenter answers through showAction or showError.
 * showAction fills five sections (banner, quick options, hot recommends, nearby activities,
 * topics) and hides each one whose list is empty. The actionsLoaded flag is shared by loadData,
 * showAction and showError, and the cached rootView is cleared in onDestroyView so the next
 * onCreateView inflates a fresh layout.
 */
package com.alrevo.run.find.ui.action

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.alrevo.run.MainIndexActivity
import com.alrevo.run.R
import com.alrevo.run.WebViewActivity
import com.alrevo.run.find.activity.GambitDetailActivity
import com.alrevo.run.find.activity.GambitListActivity
import com.alrevo.run.find.activity.NearbyActionActivity
import com.alrevo.run.find.activity.OfficialActionActivity
import com.alrevo.run.find.activity.OfficialEventActivity
import com.alrevo.run.find.activity.component.ActionFragmentComponentImpl
import com.alrevo.run.find.activity.factory.ActionModule
import com.alrevo.run.find.contract.ActionContract
import com.alrevo.run.find.model.bean.ActionBean
import com.alrevo.run.find.presenter.DiscoveryActionPresenter
import com.alrevo.run.find.ui.adapter.GambitAdapter
import com.alrevo.run.find.ui.adapter.NearbyActionAdapter
import com.alrevo.run.find.ui.adapter.QuickActionAdapter
import com.alrevo.run.find.ui.adapter.RecommendAdapter
import com.alrevo.run.model.Resp
import com.alrevo.run.team.activity.TeamActionPreViewActivity
import com.alrevo.run.util.PreferenceManager
import com.alrevo.run.widget.banner.BannerHolder
import com.alrevo.run.widget.banner.BannerViewCreator
import com.alrevo.run.widget.banner.HomeBannerView

/**
 *
 * 发现页活动
 */
class ActionFragment : LazyLoadFragment(), ActionContract.ActionView {
    /**
     * Only a successful showAction sets this to true. showError and a fresh inflation reset it to
     * false, so loadData keeps retrying on each visible call until one fetch succeeds.
     */
    private var actionsLoaded = false
    /**
     * Filled by the dependency component in onCreateView, and again by setPresenter.
     */
    lateinit var presenter: DiscoveryActionPresenter

    /**
     * Assigned only inside showAction, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var banner : HomeBannerView<ActionBean.Action>

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Injection runs on every onCreateView call, including calls that reuse the cached
        // rootView.
        ActionFragmentComponentImpl.builder()
                .actionModule(ActionModule(this))
                .build()
                .inject(this)

        // A reused rootView keeps its loaded state. A newly inflated one resets the flag so
        // loadData fetches again.
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.fragment_discovery_action, container, false)
            actionsLoaded = false
        }

        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // view is non-null here because onCreateView has already returned the root. A refresh
        // calls loadActions directly and bypasses the actionsLoaded check.
        view!!.findViewById<SmartRefreshLayout>(R.id.srf).setOnRefreshListener(object: OnRefreshListener{
            override fun onRefresh(it: RefreshLayout) {
                loadActions()
            }
        })

        // Applies bold through the text paint rather than through a typeface.
        view!!.findViewById<TextView>(R.id.nearby_action_title).paint.isFakeBoldText = true //字体加粗
        view!!.findViewById<TextView>(R.id.gambit_title).paint.isFakeBoldText  = true
        view!!.findViewById<TextView>(R.id.hot_recommend).paint.isFakeBoldText  = true
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Dropping the cached view means the next onCreateView inflates again and resets
        // actionsLoaded.
        rootView = null
    }

    override fun setPresenter(presenter: ActionContract.ActionPresenter) {
        // The cast throws ClassCastException for any ActionPresenter that is not a
        // DiscoveryActionPresenter.
        this.presenter = presenter as DiscoveryActionPresenter
    }

    private fun loadActions() {
        // Fetches for the city stored in the user session, converted to Int.
        presenter.loadDiscoveryAction(PreferenceManager.UserSession.cityId.toInt())
    }

    override fun showError(resp: Resp<*>?) {
        // Resetting the flag lets the next visible loadData retry. The safe calls cover a response
        // that arrives after the view is gone.
        actionsLoaded = false
        view?.findViewById<SmartRefreshLayout>(R.id.srf)?.finishRefresh()
    }

    override fun showAction(resp: Resp<ActionBean>) {
        // If the activity is finishing or the view is gone, the response is dropped: actionsLoaded
        // and the refresh indicator are left unchanged.
        if (activity == null || activity.isFinishing || view == null) return

        actionsLoaded = true
        view!!.findViewById<SmartRefreshLayout>(R.id.srf).finishRefresh()

        banner = view!!.findViewById(R.id.action_banner)
        // resp.data!! throws if the response has no data. An empty banner list hides the banner
        // instead of starting it.
        if (resp.data!!.mBanners.size == 0) {
            banner.visibility = View.GONE
            banner.destroyDrawingCache()
        } else {
            banner.visibility = View.VISIBLE

            // The listener captures this response, so position indexes into the banner list that
            // was just rendered.
            banner.setBannerPageClickListener(object: HomeBannerView.OnBannerPageClickListener{
                override fun onPageClick(view: View?, position: Int) {
                    jumpToAction(resp.data!!.mBanners[position])
                }
            })

            // Each page gets its holder from BannerHolderFactory, so every page builds its own
            // BannerImageHolder.
            banner.setPages(resp.data!!.mBanners, BannerHolderFactory)
            banner.start()
        }

        view!!.findViewById<RecyclerView>(R.id.action_quick_rv).apply {
            // Quick options scroll horizontally, and a tap goes to jumpToOption.
            if (resp.data!!.mOptions.size == 0) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
                layoutManager = LinearLayoutManager(this@ActionFragment.context, LinearLayoutManager.HORIZONTAL, false)
                val adapter = QuickActionAdapter(this@ActionFragment.context, resp.data!!.mOptions){
                        jumpToOption(it)
                }
                this.adapter = adapter
            }
        }

        val hotTitle: TextView = view!!.findViewById(R.id.hot_recommend)
        val hotRV: RecyclerView = view!!.findViewById(R.id.action_hot_rv)
        // The title and the list are hidden or shown together, so an empty section leaves no
        // orphan heading.
        if (resp.data!!.mRecommends.size == 0){
            hotTitle.visibility = View.GONE
            hotRV.visibility = View.GONE
        } else {
            hotTitle.visibility = View.VISIBLE
            hotRV.visibility = View.VISIBLE

            hotRV.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            val adapter = RecommendAdapter(context, resp.data!!.mRecommends) {
                jumpToAction(it)
            }

            hotRV.adapter = adapter
            // With nested scrolling off, this vertical list does not take scroll gestures for
            // itself.
            hotRV.isNestedScrollingEnabled = false
        }

        val nearbyLayout = view!!.findViewById<LinearLayout>(R.id.nearby_action)
        val nearbyRV: RecyclerView = view!!.findViewById(R.id.action_nearby_rv)
        if (resp.data!!.mNearByActivitys.size == 0) {
            nearbyLayout.visibility = View.GONE
            nearbyRV.visibility = View.GONE
        } else {
            nearbyLayout.visibility = View.VISIBLE
            nearbyRV.visibility = View.VISIBLE

            nearbyRV.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            // A tap opens the team activity preview with team_role 0, passing the item's team and
            // activity ids.
            val adapter = NearbyActionAdapter(context, resp.data!!.mNearByActivitys){
                startActivity(Intent(context, TeamActionPreViewActivity::class.java)
                        .putExtra("team_id",it.team_id)
                        .putExtra("team_role",0)
                        .putExtra("team_action_id",it.team_activity_id))
            }

            nearbyRV.adapter = adapter

            // The "more" link is wired only when the nearby list is non-empty.
            view!!.findViewById<TextView>(R.id.nearby_action_more).setOnClickListener {
                startActivity(Intent(context, NearbyActionActivity::class.java))
            }
        }

        val gambitLayout = view!!.findViewById<LinearLayout>(R.id.gambit)
        val gambitRV: RecyclerView = view!!.findViewById(R.id.gambit_rv)
        if (resp.data!!.mTopics.size == 0) {
            gambitLayout.visibility = View.GONE
            gambitRV.visibility = View.GONE
        } else {
            gambitLayout.visibility = View.VISIBLE
            gambitRV.visibility = View.VISIBLE

            gambitRV.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL,false)
            // A tap opens the topic detail with its id and name. The "more" link below opens the
            // full topic list.
            val adapter = GambitAdapter(context, resp.data!!.mTopics) {
                startActivity(Intent(context, GambitDetailActivity::class.java)
                        .putExtra("gambit_id", it.id)
                        .putExtra("gambit_title", it.topic_name))
            }
            gambitRV.adapter = adapter

            view!!.findViewById<TextView>(R.id.gambit_more).setOnClickListener {
                startActivity(Intent(context, GambitListActivity::class.java))
            }
        }

    }

    /**
     * Called with the fragment's visibility, this fetches only when the fragment is visible and no
     * successful load has happened yet.
     */
    override fun loadData(visibility: Boolean) {
        if (visibility && !actionsLoaded) {
            loadActions()
        }
    }

    /**
     * createView must run before bindView, because bindView draws into the bannerImage that
     * createView stores.
     */
    class BannerImageHolder : BannerHolder<ActionBean.Action> {
        private var bannerImage: ImageView? = null
        override fun createView(context: Context): View {
            val view = LayoutInflater.from(context).inflate(R.layout.home_banner_item,null)
            bannerImage = view.findViewById(R.id.banner_image)
            return view
        }

        override fun bindView(context: Context, position: Int, banner: ActionBean.Action?) {
            // Skips the image load when the context is a finishing activity, so no Glide request
            // is started for an activity that is closing.
            if (context is Activity && context.isFinishing) return
            Glide.with(context).load(banner!!.index_image).asBitmap().into(bannerImage!!)
        }
    }

    private fun jumpToAction(bean: ActionBean.Action) {
        // h_type 1 sends the "index_action" broadcast with index_postion 3. h_type 2 opens
        // MainIndexActivity with param_str as web_extra. Every other h_type opens a web page
        // chosen by jump_type.
        when (bean.h_type) {
            1 -> {
                val intent = Intent()
                intent.action = "index_action"
                intent.putExtra("index_postion", 3)
                context.sendBroadcast(intent)
            }
            2 -> {
                startActivity(Intent(activity,MainIndexActivity::class.java)
                        .putExtra("web_extra", bean.param_str))
            }
            else -> {
                when (bean.jump_type) {
                    "token" -> {
                        // The token is appended as a query parameter: a link "p" becomes
                        // "p?token=T", and "p?x=1" becomes "p?x=1&token=T".
                        val url: String = if (bean.link.indexOf("?") == -1) {
                            "${bean.link}?token=${PreferenceManager.UserSession.userToken}"
                        } else {
                            "${bean.link}&token=${PreferenceManager.UserSession.userToken}"
                        }

                        // is_share is passed as true only when the bean's value is exactly 1.
                        // param_int is sent as a string under official_event_id.
                        startActivity(Intent(activity, WebViewActivity::class.java)
                                .putExtra("url_data", url)
                                .putExtra("web_title", bean.title)
                                .putExtra("share_title", bean.share_title)
                                .putExtra("abstract_content", bean.dsc)
                                .putExtra("cover_item", bean.share_icon)
                                .putExtra("is_share", bean.is_share == 1)
                                .putExtra("official_event_id", "${bean.param_int}"))
                    }
                    "normal" -> {
                        // "normal" and the fallback branch send identical extras with the link
                        // unchanged, so any jump_type other than "token" behaves the same.
                        startActivity(Intent(activity, WebViewActivity::class.java)
                                .putExtra("url_data", bean.link)
                                .putExtra("web_title", bean.title)
                                .putExtra("share_title", bean.share_title)
                                .putExtra("abstract_content", bean.dsc)
                                .putExtra("cover_item", bean.share_icon)
                                .putExtra("is_share", bean.is_share == 1)
                                .putExtra("official_event_id", "${bean.param_int}"))
                    }
                    else -> {
                        startActivity(Intent(activity, WebViewActivity::class.java)
                                .putExtra("url_data", bean.link)
                                .putExtra("web_title", bean.title)
                                .putExtra("share_title", bean.share_title)
                                .putExtra("abstract_content", bean.dsc)
                                .putExtra("cover_item", bean.share_icon)
                                .putExtra("is_share", bean.is_share == 1)
                                .putExtra("official_event_id", "${bean.param_int}"))
                    }
                }
            }
        }
    }

    private fun jumpToOption(bean: ActionBean.Options) {
        // Type 1 opens the official activity list, type 2 the official events, and type 3 a web
        // page. Any other type does nothing.
        when (bean.type) {
            1 -> {
                startActivity(Intent(context, OfficialActionActivity::class.java))
            }
            2 -> {
                startActivity(Intent(context, OfficialEventActivity::class.java))
            }
            3 -> {
                when (bean.redirect_type) {
                    "token" -> {
                        // bean.url!! throws when url is null, but only in this branch. The other
                        // two branches pass url through as is.
                        val url: String = if (bean.url!!.indexOf("?") == -1) {
                            "${bean.url}?token=${PreferenceManager.UserSession.userToken}"
                        } else {
                            "${bean.url}&token=${PreferenceManager.UserSession.userToken}"
                        }

                        startActivity(Intent(activity, WebViewActivity::class.java)
                                .putExtra("url_data", url)
                                .putExtra("web_title", bean.name)
                                .putExtra("share_title", bean.share_title)
                                .putExtra("abstract_content", bean.share_content)
                                .putExtra("cover_item", bean.share_icon)
                                .putExtra("is_share", bean.is_share == 1))
                    }
                    "normal" -> {
                        startActivity(Intent(activity, WebViewActivity::class.java)
                                .putExtra("url_data", bean.url)
                                .putExtra("web_title", bean.name)
                                .putExtra("share_title", bean.share_title)
                                .putExtra("abstract_content", bean.share_content)
                                .putExtra("cover_item", bean.share_icon)
                                .putExtra("is_share", bean.is_share == 1))
                    }
                    else -> {
                        startActivity(Intent(activity, WebViewActivity::class.java)
                                .putExtra("url_data", bean.url)
                                .putExtra("web_title", bean.name)
                                .putExtra("share_title", bean.share_title)
                                .putExtra("abstract_content", bean.share_content)
                                .putExtra("cover_item", bean.share_icon)
                                .putExtra("is_share", bean.is_share == 1))
                    }
                }
            }
        }
    }

    /**
     * A stateless singleton that returns a new BannerImageHolder on every call, so holders never
     * share their ImageView reference.
     */
    private object BannerHolderFactory: BannerViewCreator<BannerHolder<*>>{
        override fun createHolder(): BannerHolder<*> {
            return BannerImageHolder()
        }
    }
}
