/*
 * Shows two fragment pages in a ViewPager with a RadioGroup tab bar, kept in sync both ways.
 * Checking a tab moves the pager, and swiping the pager checks the matching tab. The toolbar is
 * set up and titled first, and ToolbarHelper binds it only after the pager and listeners are in
 * place.
 */
package com.alrevo.run.activities

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.widget.RadioGroup
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.util.ToolbarHelper
import kotlinx.android.synthetic.main.activity_news.*

class NewsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_news)

        setupToolbar()
        setToolbarTitle("活动")

        val mFragments: MutableList<Fragment> = ArrayList()
        // List order fixes page indices: the news fragment, given an empty arguments Bundle, is
        // page 0 and the action fragment is page 1.
        mFragments.add(com.alrevo.run.find.ui.action.NewsFragment().apply { arguments = Bundle() })
        mFragments.add(com.alrevo.run.find.ui.action.ActionFragment())
        vp_news_activities.adapter = com.alrevo.run.running.RunFragmentAdapter(supportFragmentManager, ArrayList(mFragments))
        // Only tab_activities maps to page 0; any other checked id goes to page 1.
        rg_news_type.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.tab_activities){
                this.vp_news_activities.setCurrentItem(0,true)
            }else{
                this.vp_news_activities.setCurrentItem(1,true)
            }

        }
        // keep the tab selection in sync with the swiped page
        this.vp_news_activities.addOnPageChangeListener(object :ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Checking a tab here fires the checked-change listener above, which moves the pager
            // back to the page it is already on.
            override fun onPageSelected(position: Int) {
                if (position == 0) {
                    this@NewsActivity.rg_news_type.check(R.id.tab_activities)
                }else{
                    this@NewsActivity.rg_news_type.check(R.id.tab_news)
                }
            }

        })
        ToolbarHelper.binder.bind(null, this, toolbar)
    }
}
