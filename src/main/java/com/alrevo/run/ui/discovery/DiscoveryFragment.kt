/*
 * Shows the discovery screen: a pager of four cached child fragments under a tab strip, plus
 * header buttons that open search and the message center. onViewCreated creates a MessagePresenter
 * with this fragment, fills the page list and wires the listeners. onResume asks the stored
 * presenter to check messages, and showMessageDot swaps the header icon according to the answer.
 * The presenter field is assigned only in setPresenter, so that call must happen before onResume,
 * or the lateinit access throws.
 */
package com.alrevo.run.ui.discovery

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.alrevo.run.FragmentCache
import com.alrevo.run.R
import com.alrevo.run.base.BaseFragment
import com.alrevo.run.callback.LoadingContract
import com.alrevo.run.message.MessageCenterActivity
import com.alrevo.run.model.Resp
import com.alrevo.run.presenter.MessagePresenter
import com.alrevo.run.ui.activity.AddSearchActivity
import com.alrevo.run.util.StatusBarUtil
import kotlinx.android.synthetic.main.fragment_discovery_index.*

class DiscoveryFragment : BaseFragment(), LoadingContract.Presenter {

    private val fragments: ArrayList<Fragment> = ArrayList()
    private lateinit var presenter: LoadingContract.View2
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return LayoutInflater.from(context).inflate(R.layout.fragment_discovery_index, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        MessagePresenter(this, apiService)
        initPager()
        initListeners()
    }

    private fun initListeners() {
        iv_add_friend.setOnClickListener {
            startActivity(Intent(context, AddSearchActivity::class.java))
        }
        iv_message.setOnClickListener {
            startActivity(Intent(context, MessageCenterActivity::class.java))
        }
    }

    // Returns the live list that the pager adapter reads, not a copy, so changes to it change the
    // pages.
    fun getFragments(): ArrayList<Fragment> {
        return fragments
    }

    private fun initPager() {
        // The fragment outlives its view, so onViewCreated can run again; this guard fills the
        // list only while it is short, so the pages from FACTORY entries 5 to 8 are not added
        // twice. If any of those entries is null, !! throws.
        if (fragments.size < 4) {
            fragments.add(FragmentCache.FACTORY[5]!!)
            fragments.add(FragmentCache.FACTORY[6]!!)
            fragments.add(FragmentCache.FACTORY[7]!!)
            fragments.add(FragmentCache.FACTORY[8]!!)
        }

        // A limit of 4 keeps all four pages alive while the user swipes between them.
        vp_nearby_content.offscreenPageLimit = 4
        // The pages are nested inside this fragment, so they go through the child fragment
        // manager.
        vp_nearby_content.adapter = DiscoveryPagerAdapter(childFragmentManager)
        tb_discovery_nav.setViewPager(vp_nearby_content, arrayOf("发现", "关注", "活动", "附近"))

        StatusBarUtil.addStatusBarHeight(activity as Context, header_layout as LinearLayout)
    }

    inner class DiscoveryPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getCount(): Int {
            return fragments.size
        }

        /**
         * Positions outside 0 to 3 get an empty title.
         */
        override fun getPageTitle(position: Int): CharSequence {
            var title = ""
            when (position) {
                0 -> title = getString(R.string.txt_discovery)
                1 -> title = getString(R.string.txt_focus)
                2 -> title = getString(R.string.txt_action)
                3 -> title = getString(R.string.txt_nearby)
            }
            return title
        }
    }

    // Reaches the pager through the synthetic view property, so this works only while the
    // fragment's view exists.
    fun switchTab(position: Int) {
        vp_nearby_content.setCurrentItem(position)
    }

    override fun onResponse2(code: Int, resp: Resp<*>?) {
    }

    override fun onError2(code: Int, message: String) {
    }

    override fun onWarning(code: Int, message: String) {

    }

    override fun onResume() {
        presenter.checkMessages()
        super.onResume()
    }

    override fun setPresenter(t: LoadingContract.View2) {
        presenter = t
    }

    override fun showMessageDot(show: Boolean) {
        if (show) {
            // The ?. call skips the update when the view is gone, for example when a result
            // arrives after onDestroyView.
            iv_message?.setImageResource(R.drawable.navbar_infospot)
        } else {
            iv_message?.setImageResource(R.drawable.navbar_info);
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
