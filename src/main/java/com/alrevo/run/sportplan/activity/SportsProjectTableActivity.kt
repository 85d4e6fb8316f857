/*
 * Shows sports projects in four tabbed pages, each a SportsProjectTableFragment with its own
 * "TYPE" argument, plus a bottom list loaded through an injected presenter. onCreate sets the
 * layout and toolbar, injects the presenter, builds the pager and wires the add button, in that
 * order. Every onResume asks the presenter for the bottom list only while that list is hidden. The
 * presenter answers through showTableBottom, hideTableBottom or showErrorDialog, and each of these
 * only switches the list's visibility or adapter.
 */
package com.alrevo.run.sportplan.activity

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.content.res.ResourcesCompat
import android.view.View
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.model.Resp
import com.alrevo.run.sportplan.activity.di.SportsProjectTableComponent
import com.alrevo.run.sportplan.activity.impl.SportsProjectTableModule
import com.alrevo.run.sportplan.contract.SportsTableBottomContract
import com.alrevo.run.sportplan.contract.SportsTableBottomContract.SportsTableBottomPresenter
import com.alrevo.run.sportplan.model.bean.SportsTableBottom
import com.alrevo.run.sportplan.presenter.TableBottomPresenterImpl
import com.alrevo.run.sportplan.ui.adapter.SportsTableBottomAdapter
import com.alrevo.run.sportplan.ui.fragment.SportsProjectTableFragment
import com.alrevo.run.util.StatusBarUtil
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_sports_project_table.*

/**
 * 运动项目表
 */
class SportsProjectTableActivity : BaseActivity(), SportsTableBottomContract.SportsTableBottomView {
    // Filled by injection in onCreate. setPresenter can replace it, but its cast throws
    // ClassCastException for any other presenter type.
    @Inject
    lateinit var mPresenter: TableBottomPresenterImpl

    // The adapter reads pages from here by position, so their order must match the tab titles.
    val mFragmentList: ArrayList<Fragment> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sports_project_table)
        initToolbar()
        // This must run before onResume calls loadTableBottom, because reading mPresenter before
        // it is set throws UninitializedPropertyAccessException. The module is given this activity
        // as the view.
        SportsProjectTableComponent.builder().sportsProjectTableModule(SportsProjectTableModule(this)).build().inject(this)
        initViewPager()
        initAddButton()
    }

    private fun initAddButton() {
        tv_option.setOnClickListener {
            // When the user comes back from the create screen, onResume runs loadTableBottom
            // again.
            startActivity(Intent(this, SportsProjectCreatedActivity::class.java))
        }
    }

    private fun initToolbar() {
        setSupportActionBar(toolbar)
        getSupportActionBar()?.setDisplayShowTitleEnabled(false)
        toolbar.navigationIcon = ResourcesCompat.getDrawable(resources, R.drawable.navbar_return, theme)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        StatusBarUtil.setLightStatusBarMode(this)
    }

    /**
     * 初始化ViewPage
     */
    private fun initViewPager() {
        // Clearing first keeps a second call from adding four more pages.
        mFragmentList.clear()

        // Pages 0 to 3 get TYPE -1, 1, 2 and 3 in that order, stored under the key "TYPE" in each
        // fragment's arguments.
        val fragment1 = SportsProjectTableFragment()
        val bundle1 = Bundle()
        bundle1.putInt("TYPE", -1)
        fragment1.arguments = bundle1

        val fragment2 = SportsProjectTableFragment()
        val bundle2 = Bundle()
        bundle2.putInt("TYPE", 1)
        fragment2.arguments = bundle2

        val fragment3 = SportsProjectTableFragment()
        val bundle3 = Bundle()
        bundle3.putInt("TYPE", 2)
        fragment3.arguments = bundle3

        val fragment4 = SportsProjectTableFragment()
        val bundle4 = Bundle()
        bundle4.putInt("TYPE", 3)
        fragment4.arguments = bundle4

        mFragmentList.add(fragment1)
        mFragmentList.add(fragment2)
        mFragmentList.add(fragment3)
        mFragmentList.add(fragment4)

        // With a limit of 4, the other three pages stay alive while one is shown, so they are not
        // recreated on tab switches.
        activity_sports_project_viewpager.offscreenPageLimit = 4
        activity_sports_project_viewpager.adapter = SportsProjectPagerAdapter(supportFragmentManager)

        // These titles must line up with getPageTitle and with the order of mFragmentList.
        activity_sports_project_table_tab.setViewPager(activity_sports_project_viewpager,
                arrayOf("全部", "进行中", "已完成", "未完成"))
    }


    override fun onResume() {
        super.onResume()
        loadTableBottom()
    }

    fun loadTableBottom() {
        if (isFinishing) {
            return
        }
        val tableBottom = activity_sports_project_table_bottom
        // The request is sent only while the list is GONE. After a non-empty result makes it
        // VISIBLE, later resumes send no request. An empty result leaves it GONE, so the next
        // resume tries again.
        if (tableBottom != null && activity_sports_project_table_bottom.visibility == View.GONE) {
            mPresenter.loadTableBottom()
        }
    }

    // A null or empty list hides the bottom view. Otherwise a new adapter is made on every call.
    override fun showTableBottom(list: ArrayList<SportsTableBottom.SportsTableBottomData>?) {
        // Answers that arrive after the activity starts finishing are ignored.
        if (isFinishing) {
            return
        }
        if (list == null || list.isEmpty()) {
            activity_sports_project_table_bottom?.visibility = View.GONE
            return
        }
        activity_sports_project_table_bottom?.adapter = SportsTableBottomAdapter(this, this, list)
        activity_sports_project_table_bottom?.visibility = View.VISIBLE
    }

    override fun hideTableBottom() {
        if (isFinishing) {
            return
        }
        activity_sports_project_table_bottom?.visibility = View.GONE
    }

    // An error only hides the bottom list; resp is not read.
    override fun showErrorDialog(resp: Resp<*>) {
        if (isFinishing) {
            return
        }
        activity_sports_project_table_bottom?.visibility = View.GONE
    }

    override fun setPresenter(presenter: SportsTableBottomPresenter) {
        this.mPresenter = presenter as TableBottomPresenterImpl
    }


    // An inner class, so it reads the activity's mFragmentList directly.
    inner class SportsProjectPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        override fun getItem(position: Int) = mFragmentList[position]

        override fun getCount() = mFragmentList.size

        override fun getPageTitle(position: Int): CharSequence? {
            return when (position) {
                0 -> "全部"
                1 -> "进行中"
                2 -> "已完成"
                3 -> "未完成"
                else -> ""
            }
        }
    }
}
