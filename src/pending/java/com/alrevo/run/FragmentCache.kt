package com.alrevo.run

import android.util.SparseArray
import com.alrevo.run.base.BaseFragment
import com.alrevo.run.find.ui.action.ActionFragment
import com.alrevo.run.find.ui.action.DiscoveryFindFragment
import com.alrevo.run.find.ui.action.FocusFragment
import com.alrevo.run.find.ui.action.NearbyFragment
import com.alrevo.run.mine.view.dynamicdetail.PersonalFragment
import com.alrevo.run.ui.discovery.DiscoveryFragment
import com.alrevo.run.ui.discovery.RunningFragment
import com.alrevo.run.ui.discovery.RunningTeamFragment
import com.alrevo.run.ui.discovery.WebShareFragment

/** MainIndexActivity names this factory FragmentFactory. */
typealias FragmentFactory = FragmentCache

class FragmentCache {
    companion object Factory {
        /**
         * One cache shared by every caller for the whole process, keyed by index. Nothing here
         * ever removes an entry, so each index keeps the same instance.
         */
        private val fragments: SparseArray<BaseFragment> = SparseArray()

        // Returns the cached fragment for the index, creating and caching it on first use
        fun create(index: Int): BaseFragment? {
            // SparseArray.get returns null for an absent key, which triggers creation.
            var fragment: BaseFragment? = fragments.get(index)
            if (fragment == null) {
                // An index outside 0..8 matches no branch, so fragment stays null, create returns
                // null, and nothing is cached.
                when (index) {
                    0 -> fragment = DiscoveryFragment()
                    1 -> fragment = RunningTeamFragment()
                    2 -> fragment = RunningFragment()
                    3 -> fragment = WebShareFragment()
                    4 -> fragment = PersonalFragment()
                    5 -> fragment = DiscoveryFindFragment()
                    6 -> fragment = FocusFragment()
                    7 -> fragment = ActionFragment()
                    8 -> fragment = NearbyFragment()
                }
                if (fragment != null && index <= 8) {
                    fragments.put(index, fragment)
                }
            }
            return fragment
        }

        // DiscoveryFragment's names for the same factory: FragmentCache.FACTORY[index]
        val FACTORY get() = this
        operator fun get(index: Int) = create(index)
    }
}
