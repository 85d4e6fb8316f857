/*
 * Replaces the tabs with the given titles and links them to a ViewPager in both directions;
 * bindViewPager and setupWithTitles just forward to setViewPager.
 */
package com.alrevo.run.team.view.widget

import android.content.Context
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.util.AttributeSet

/**
 * TabLayout with one tab per given title, kept in step with a ViewPager both ways.
 */
class LTabLayout(context: Context, attrs: AttributeSet?) : TabLayout(context, attrs) {

    val currentTab: Int
        get() = selectedTabPosition

    fun setViewPager(pager: ViewPager, titles: Array<String>) {
        removeAllTabs()
        for (title in titles) addTab(newTab().setText(title))
        pager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(this))
        addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(pager))
        // Starts on the pager's current page; an index with no tab leaves the selection unchanged.
        getTabAt(pager.currentItem)?.select()
    }

    fun bindViewPager(pager: ViewPager, titles: Array<String>) = setViewPager(pager, titles)

    fun setupWithTitles(pager: ViewPager, titles: Array<String>) = setViewPager(pager, titles)
}
