/*
 * Shows a two-page report screen whose first page depends on the signed-in user's role, with a
 * radio group of tabs kept in step with the ViewPager. The role picks the fragments handed to the
 * pager adapter, and two listeners mirror each other: checking a tab moves the pager, and
 * selecting a page checks the matching tab.
 */
package com.alrevo.run.manager

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.util.UserSession
import kotlinx.android.synthetic.main.activity_report.*

class ReportActivity : BaseActivity() {
    private val tag: String = this.javaClass.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report)

        setupToolbar()

        showGuide(UserSession.Keys.reportGuide())

        val fragments = ArrayList<Fragment>()
        val user = this@ReportActivity.currentUser()
        // A missing user gives a null role, which matches neither branch below, so the pager gets
        // no pages.
        val role = if (user == null) {
            null
        } else {
            user.role
        }

        // Role 0 gets the admin page and roles 1 to 4 the staff page, always at index 0 with the
        // record page at index 1; for example, role 3 yields staff then record.
        if (role == 0) {
            fragments.add(AdminReportFragment())
            fragments.add(RecordReportFragment())
        } else if (role in 1..4) {
            fragments.add(StaffReportFragment())
            fragments.add(RecordReportFragment())
        }

        vp_report.adapter = ReportPagerAdapter(supportFragmentManager, fragments)
        // Any checked id other than tab_data goes to page 1.
        rg_report_type.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.tab_data) {
                vp_report.setCurrentItem(0, true)
            } else {
                vp_report.setCurrentItem(1, true)
            }
        }

        vp_report.addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> {
                        rg_report_type.check(R.id.tab_data)
                    }
                    else -> {
                        rg_report_type.check(R.id.tab_record)
                    }
                }
            }

        })
    }
}
