/*
 * Offers one static helper that adds a fragment to a container view in its own transaction.
 */
package com.alrevo.run.team.util

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentTransaction

class FragmentHelper {
    companion object {
        fun addFragment(fragmentManager: FragmentManager, fragment: Fragment, containerId: Int) {

            val fragmentTransaction:FragmentTransaction = fragmentManager.beginTransaction()
            fragmentTransaction.add(containerId,fragment)
            // commit() applies the add later, not at once, and throws if the state has already
            // been saved.
            fragmentTransaction.commit()
        }
    }
}
