/*
 * Shows the user's medal groups as tabbed pages. Injection sets the lateinit presenter, and
 * loadMedals then answers through showMedals, showRequestFailed or showErrorDialog. showMedals
 * stores the data and builds one fragment per medal group, passing the group id under "TYPE". The
 * TabLayout is then tied to the pager, and tab titles are read from the stored medals. The run
 * button sends an "index_action" broadcast and closes the screen.
 */
package com.alrevo.run.find.activity

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.CoordinatorLayout
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.ViewPager
import android.widget.ImageView
import android.widget.TextView
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.util.ToolbarHelper
import com.alrevo.run.mine.contract.MedalsContract
import com.alrevo.run.mine.activity.component.PersonalHonourActivityComponentImpl
import com.alrevo.run.mine.activity.factory.MedalsModule
import com.alrevo.run.mine.presenter.MedalsPresenter
import com.alrevo.run.mine.view.dynamicdetail.PersonalHonourFragment
import com.alrevo.run.find.model.bean.Medals
import com.alrevo.run.model.Resp

class PersonalHonourActivity : BaseActivity(),MedalsContract.View2{

    /**
     * The cast throws ClassCastException for any presenter that is not a MedalsPresenter.
     */
    override fun setPresenter(presenter: MedalsContract.Presenter) {

        this.presenter = presenter as MedalsPresenter
    }

    lateinit var presenter : MedalsPresenter

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(R.layout.avtivity_personal_honour)

        val container = findViewById<CoordinatorLayout>(R.id.avtivity_personal_honour_container)

        ToolbarHelper.binder.bind(container,this,null)

        ToolbarHelper.binder.applyStatusBar(this)




        // presenter is lateinit, so it must be assigned here before loadMedals runs, or the next
        // line throws UninitializedPropertyAccessException.
        PersonalHonourActivityComponentImpl.builder().setModule(MedalsModule(this)).build().inject(this)
        presenter.loadMedals()


        findViewById<ImageView>(R.id.toolbar_back).setOnClickListener { finish() }

        findViewById<TextView>(R.id.avtivity_personal_honour_run).setOnClickListener {
            val intent = Intent()
            // Broadcasts action "index_action" with "index_postion" set to 2, then finishes this
            // screen.
            intent.action = "index_action"
            intent.putExtra("index_postion",2)
            sendBroadcast(intent)

            finish()
        }

    }
    /**
     * Read by MedalPagerAdapter.getPageTitle, so it is assigned before setupViewPager attaches the
     * adapter.
     */
    private lateinit var medals: Medals
    override fun showMedals(data: Medals) {
        // A result that arrives while the activity is finishing is dropped, so no pages are built.
        if(isFinishing) return
        medals = data
        setupViewPager(data)
    }

    /**
     * setupViewPager appends to this list without clearing it, and MedalPagerAdapter reads pages
     * and count from it.
     */
    val fragmentList: ArrayList<Fragment> = ArrayList()

    private fun setupViewPager(medals: Medals) {

        val size = medals.medal_group.size
        // With an empty medal_group the range 0..-1 is empty, so no pages are added.
        for ( i in (0..size-1)){
            val medalFragment = PersonalHonourFragment()
            val bundle = Bundle()
            bundle.putInt("TYPE",medals.medal_group[i].id)
            medalFragment.arguments = bundle
            fragmentList.add(medalFragment)
        }
        findViewById<ViewPager>(R.id.activity_personal_honour_viewpager)?.adapter = MedalPagerAdapter(supportFragmentManager)

        // setupWithViewPager builds the tabs from the adapter's page titles.
        findViewById<TabLayout>(R.id.activity_personal_honour_tab)?.setupWithViewPager(findViewById<ViewPager>(R.id.activity_personal_honour_viewpager))

    }

    override fun showRequestFailed() {
        // The activity closes from the toast's callback, not right away.
        showToast(getString(R.string.txt_api_error)) { finish() }
    }

    override fun showErrorDialog(resp: Resp<*>) {
        handleRespError(resp)
    }
    inner class MedalPagerAdapter(fm: FragmentManager): FragmentStatePagerAdapter(fm) {

        override fun getItem(position: Int) = fragmentList[position]

        override fun getCount() = fragmentList.size

        override fun getPageTitle(position: Int): CharSequence {
            // This test equals position < size, so with 3 groups positions 0 to 2 take group names
            // and position 3 or higher falls back to "全部".
            if (position+1 <= medals.medal_group.size){
                return  medals.medal_group[position].name
            }else {
                return "全部"
            }
        }
    }
}
