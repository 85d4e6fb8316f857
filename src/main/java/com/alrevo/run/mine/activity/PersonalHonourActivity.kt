/*
 * Shows the user's medals as tabs, one per medal group, and acts as the view side of
 * MedalsContract. onCreate injects the presenter and asks it to load medals. The View2 callbacks
 * then handle the loaded data, a failed request and an API error. showMedals stores the data and
 * builds one PersonalHonourFragment per group, and MedalPagerAdapter pages through these
 * fragments.
 */
package com.alrevo.run.mine.activity

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.find.model.bean.Medals
import com.alrevo.run.mine.activity.component.PersonalHonourActivityComponentImpl
import com.alrevo.run.mine.activity.factory.MedalsModule
import com.alrevo.run.mine.contract.MedalsContract
import com.alrevo.run.mine.presenter.MedalsPresenter
import com.alrevo.run.mine.view.dynamicdetail.PersonalHonourFragment
import com.alrevo.run.model.Resp
import com.alrevo.run.util.StatusBarUtil
import kotlinx.android.synthetic.main.avtivity_personal_honour.*

class PersonalHonourActivity : BaseActivity(), MedalsContract.View2 {

    lateinit var presenter: MedalsPresenter
    // Assigned in showMedals before the adapter is created; getPageTitle reads it, so titles
    // cannot be asked for any earlier.
    private lateinit var medals: Medals
    val fragments = ArrayList<Fragment>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.avtivity_personal_honour)
        StatusBarUtil.setStatusBarColorResource(this, R.color.color_FF6300)

        PersonalHonourActivityComponentImpl.builder()
                .setModule(MedalsModule(this))
                .build()
                .inject(this)
        // presenter is lateinit, so the injection or setPresenter must assign it before this call,
        // or Kotlin throws UninitializedPropertyAccessException.
        presenter.loadMedals()

        toolbar_back.setOnClickListener {
            finish()
        }
    }

    override fun setPresenter(presenter: MedalsContract.Presenter) {
        this.presenter = presenter as MedalsPresenter
    }

    override fun showMedals(data: Medals) {
        // If data arrives after the activity has started finishing, it is dropped instead of being
        // used to build tabs.
        if (isFinishing) return
        medals = data
        setupTabs(data)
    }

    private fun setupTabs(medals: Medals){

        // Each group adds a fragment with its id under "TYPE" and gives its name as the tab title,
        // so fragments and titles share indices. For example, groups with ids 3 and 7 put
        // fragments for 3 and 7 at positions 0 and 1.
        val titles = medals.medal_group.mapIndexed{index, medalGroup ->
           fragments.add(PersonalHonourFragment().apply {
                arguments = Bundle().apply {
                    putInt("TYPE",medals.medal_group[index].id)
                }
            })
            medals.medal_group[index].name
        }.toTypedArray()

        activity_personal_honour_viewpager?.adapter = MedalPagerAdapter(supportFragmentManager)
        activity_personal_honour_tab?.setViewPager(activity_personal_honour_viewpager,titles)
        activity_personal_honour_viewpager.currentItem = 0
    }

    override fun showRequestFailed() {
        showToast(getString(R.string.txt_api_error)) {
            finish()
        }
    }

    override fun showErrorDialog(resp: Resp<*>) {
        handleApiError(resp)
    }

    inner class MedalPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getCount(): Int {
            return fragments.size
        }

        override fun getPageTitle(position: Int): CharSequence {
            // A position inside the group count uses that group's name, and any position beyond it
            // is titled "全部" (all).
            return if (position + 1 <= medals.medal_group.size) medals.medal_group[position].name else "全部"
        }
    }
}
