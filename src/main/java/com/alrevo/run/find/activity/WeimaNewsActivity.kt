/*
 * Shows news in swipeable tabs, with one NewsFragment for each category title loaded by the
 * presenter. onCreate sets up the toolbar, injects the presenter, reads the requested tab index
 * and asks for titles. showNewsTitles stores the list in mTitles and builds the pager; a null or
 * empty list leaves the screen without tabs. setupTabs fills mFragmentList, and NewsPagerAdapter
 * reads that list for its pages and mTitles for its page titles. Errors are shown as a toast or
 * handed to handleApiError.
 */
package com.alrevo.run.find.activity

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.widget.ImageView
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.find.activity.component.WeimaNewsComponent
import com.alrevo.run.find.activity.factory.NewsTitleModule
import com.alrevo.run.find.contract.NewsTitleContract
import com.alrevo.run.find.model.bean.NewsBean.Titles
import com.alrevo.run.find.presenter.NewsTitlesPresenter
import com.alrevo.run.find.ui.action.NewsFragment
import com.alrevo.run.model.Resp
import com.alrevo.run.team.view.widget.LTabLayout
import com.alrevo.run.util.StatusBarUtil

class WeimaNewsActivity : BaseActivity(), NewsTitleContract.NewsTitleView {
    override fun setPresenter(presenter: NewsTitleContract.NewsTitlePresenter) {
        this.mPresenter = presenter as NewsTitlesPresenter;
    }

    override fun showNewsTitles(news: ArrayList<Titles>?) {

        if (isFinishing) {
            return
        }

        // Returning here also leaves mTitles uninitialized.
        if (news == null || news.isEmpty()) {
            return
        }
        mTitles = news
        setupTabs(news)

    }

    override fun showApiError() {

        if (isFinishing) {
            return
        }
        val entry = getString(R.string.txt_api_error)
        showMessageToast(entry)
    }

    override fun showErrorDialog(resp: Resp<*>?) {

        if (isFinishing) {
            return
        }

        handleApiError(resp)

    }

    lateinit var mPresenter: NewsTitlesPresenter
    private lateinit var mTitles: ArrayList<Titles>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_weima_news)
        setupToolbar()
        StatusBarUtil.setLightStatusBarMode(this)
        WeimaNewsComponent.builder().newsTitleModule(NewsTitleModule(this)).build().inject(this)
        // This is read before the load starts, so setupTabs can use it whenever the titles arrive;
        // it defaults to 0.
        selectedPosition = intent.getIntExtra("POSITION", 0)
        mPresenter.loadNewsTitles()
        findViewById<ImageView>(R.id.activity_weima_news_return).setOnClickListener {
            finish()
        }

    }

    private var selectedPosition: Int = 0

    /**
     * Rebuilds everything on each call. It creates one fragment per title, with TYPE set to the
     * title id and HOME false. The name!! throws NullPointerException if a title has no name.
     */
    private fun setupTabs(titles: ArrayList<Titles>) {
        val pagerTabs = ArrayList<String>()
        pagerTabs.clear()
        mFragmentList.clear()
        for (position in 0 until titles.size) {
            val fragment = NewsFragment()
            val bundle = Bundle()
            bundle.putInt("TYPE", titles[position].id)
            bundle.putBoolean("HOME", false)
            fragment.arguments = bundle
            mFragmentList.add(fragment)
            pagerTabs.add(titles[position].name!!)
        }
        val pagerTabsArray = pagerTabs.toTypedArray()
        // A new adapter is created over the refilled mFragmentList each time titles arrive.
        findViewById<ViewPager>(R.id.activity_weima_news_viewpager)?.adapter = NewsPagerAdapter(supportFragmentManager)
        findViewById<LTabLayout>(R.id.activity_weima_news_tab)?.bindViewPager(findViewById<ViewPager>(R.id.activity_weima_news_viewpager), pagerTabsArray)
        // Keeps two pages on each side of the current one alive.
        findViewById<ViewPager>(R.id.activity_weima_news_viewpager)?.offscreenPageLimit = 2

        // fall back to the first tab when the requested position does not exist
        if (findViewById<LTabLayout>(R.id.activity_weima_news_tab).tabCount != 0) {
            // With 3 tabs, a POSITION of 2 selects the third tab, but a POSITION of 5 fails 2 >= 5
            // and falls back to tab 0.
            if (findViewById<LTabLayout>(R.id.activity_weima_news_tab).tabCount - 1 >= selectedPosition)
                findViewById<ViewPager>(R.id.activity_weima_news_viewpager).currentItem = selectedPosition
            else
                findViewById<ViewPager>(R.id.activity_weima_news_viewpager).currentItem = 0
        }
    }

    /**
     * The inner adapter reads this shared list directly, so it must be filled before the adapter
     * is attached.
     */
    val mFragmentList: ArrayList<Fragment> = ArrayList();

    inner class NewsPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            return mFragmentList[position]
        }

        override fun getCount(): Int {
            return mFragmentList.size
        }

        override fun getPageTitle(position: Int): CharSequence {
            // mTitles is the same list setupTabs iterated, so page counts and titles match. The
            // fixed fallback label is used only for a position past the end of mTitles.
            return if (position + 1 <= mTitles.size) {
                mTitles[position].name!!
            } else {
                "全部"
            }
        }
    }

}
