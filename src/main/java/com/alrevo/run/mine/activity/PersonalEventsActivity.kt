/*
 * Shows the user's events as two swipeable tabs, with a header that opens the personal card
 * screen. onCreate builds one PersonalEventsFragment per entry of titles and serves them through
 * TabPagerAdapter. After layout, it stretches the tabs using reflection. It registers with the
 * default EventBus so that EventsInfoMessage posts can update the header text, and it unregisters
 * in onDestroy.
 */
package com.alrevo.run.mine.activity

import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.util.TypedValue
import android.widget.LinearLayout
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.mine.model.event.EventsInfoMessage
import com.alrevo.run.mine.view.dynamicdetail.PersonalEventsFragment
import com.alrevo.run.util.StatusBarUtil
import java.lang.reflect.Field
import kotlinx.android.synthetic.main.avtivity_personal_events.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PersonalEventsActivity : BaseActivity() {
    /**
     * initPages fills this list in the same order as titles, because the adapter reads both lists
     * with a single position.
     */
    val fragments = ArrayList<Fragment>()
    val titles = arrayListOf("进行中", "已结束")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.avtivity_personal_events)
        StatusBarUtil.setTranslucentWithPadding(activity_personal_events_root, this, null)
        StatusBarUtil.setLightStatusBarMode(this)
        toolbar_back.setOnClickListener {
            finish()
        }
        initPages()
        setupInfoClick()
        // Pairs with the unregister in onDestroy; without that unregister, the bus would keep
        // holding this activity after it is destroyed.
        EventBus.getDefault().register(this)
    }

    /**
     * Delivered on the main thread, so setInfoTitle can change the TextViews directly. A message
     * named "other_info" leaves the header alone, and any other name, including an empty one, is
     * passed on.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventsInfoMessage) {
        if ("other_info" != event.name){
            setInfoTitle(event.name)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    private fun initPages() {
        (0 until titles.size).forEach {
            // The loop index becomes event_type, so the first tab's fragment gets 0 and the second
            // tab's gets 1.
            fragments.add(PersonalEventsFragment().apply { arguments = Bundle().apply { putInt("event_type", it) } })
        }
        activity_personal_events_viewpager?.adapter = TabPagerAdapter(supportFragmentManager)
        activity_personal_events_tab?.setupWithViewPager(activity_personal_events_viewpager)
        // Posted so that it runs after setupWithViewPager has attached the tab views to the strip.
        activity_personal_events_tab.post {
            activity_personal_events_tab.adjustTabPadding(70, 70)
        }
    }

    // Reaches TabLayout's private tab strip by reflection so that every tab gets an equal width and the given margins.
    private fun TabLayout.adjustTabPadding(paddingLeft: Int, paddingRight: Int) {
        val tabLayoutClass = this.javaClass
        var tabStripField: Field? = null
        try {
            tabStripField = tabLayoutClass.getDeclaredField("slidingTabIndicator")
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        }
        tabStripField!!.isAccessible = true
        var tabStrip: LinearLayout? = null
        try {
            tabStrip = tabStripField.get(this) as LinearLayout
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
        // The margins are given in dp and converted with the system display metrics; for example,
        // 70 dp at a density of 2.0 gives 140 px.
        val paddingLeftInPX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, paddingLeft.toFloat(), Resources.getSystem().displayMetrics).toInt()
        val paddingRightInPX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, paddingRight.toFloat(), Resources.getSystem().displayMetrics).toInt()
        val childCount = tabStrip!!.childCount
        for (i in 0 until childCount) {
            val child = tabStrip.getChildAt(i)
            child.setPadding(0, 0, 0, 0)
            // Width 0, height -1 (MATCH_PARENT) and weight 1 give every tab an equal share of the
            // strip, and the dp margins are then added on top of that.
            val params = LinearLayout.LayoutParams(0, -1, 1f)
            params.leftMargin = paddingLeftInPX
            params.rightMargin = paddingRightInPX
            child.layoutParams = params
            child.invalidate()
        }
    }

    private fun setupInfoClick() {
        personal_events_info_space.setOnClickListener {
            startActivity(Intent(this, PersonalEventsCardActivity::class.java))
        }
    }

    /**
     * An empty title shows the prompt to complete personal information with a fill-in label. A
     * non-empty title is shown as it is, with an edit label.
     */
    fun setInfoTitle(title: String){
        if (title.isEmpty()){
            personal_events_info_title.text = "完善个人信息资料"
            personal_events_info_edit.text = "填写"
        }else{
            personal_events_info_title.text =title
            personal_events_info_edit.text = "修改"
        }
    }


    inner class TabPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getCount(): Int {
            // Taken from titles, so fragments must hold one entry per title, which initPages
            // provides.
            return titles.size
        }

        override fun getPageTitle(position: Int): CharSequence {
            return titles[position]
        }
    }
}
