/*
 * Shows run records as two swipeable pages, a data page and a record list, with a radio group
 * acting as tabs. The radio group's check listener moves the pager, and the pager's page listener
 * checks the matching radio button, so tapping a tab and swiping stay in sync. The to_main extra
 * read in onCreate decides where back navigation leads.
 */
package com.alrevo.run

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.widget.RadioGroup
import com.alrevo.run.base.BaseActivity
import kotlinx.android.synthetic.main.activity_run_records.*

class RunRecordsActivity : BaseActivity() {
    private val tag = javaClass.simpleName
    private var returnToMain : Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        returnToMain = intent.getBooleanExtra("to_main", false)
        setContentView(R.layout.activity_run_records)
        setupToolbar()

        // Page order matters: index 0 is the data fragment and index 1 the record list, matching
        // the indices used by both listeners below.
        val fragments = arrayListOf<Fragment>(RunDataFragment(), RunRecordListFragment())
        vp_run_report.adapter = RunRecordsPagerAdapter(supportFragmentManager, fragments)
        // Any checked id other than tab_data selects page 1, so the group is assumed to hold
        // exactly these two tabs.
        rg_run_type.setOnCheckedChangeListener(object: RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                if(checkedId == R.id.tab_data) {
                    vp_run_report.setCurrentItem(0, true)
                }
                else {
                    vp_run_report.setCurrentItem(1, true)
                }
            }
        })

        vp_run_report.addOnPageChangeListener(object: ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                // no-op
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // no-op
            }

            override fun onPageSelected(position: Int) {
                when(position){
                    0 -> rg_run_type.check(R.id.tab_data)
                    else -> rg_run_type.check(R.id.tab_record)
                }
            }

        })
    }

    override fun onResume() {
        super.onResume()
    }

    // When opened with to_main, back starts MainActivity with CLEAR_TOP, which removes activities
    // stacked above an existing MainActivity; super is not called on that path.
    override fun onBackPressed() {
        if(returnToMain) {
            val intent = Intent(this, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
        }
        else super.onBackPressed()
    }

}
