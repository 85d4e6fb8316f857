/*
 * Serves a fixed list of fragments, supplied by the caller, to a ViewPager by index; the page
 * count is the list size.
 */
package com.alrevo.run.running

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

class RunFragmentAdapter(fm: FragmentManager, private val fragments: ArrayList<Fragment>):FragmentPagerAdapter(fm) {
    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }

}
