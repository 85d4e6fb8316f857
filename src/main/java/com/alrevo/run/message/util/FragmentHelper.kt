/*
 * Adds a fragment to the given container in a single support-library FragmentManager transaction,
 * then commits it.
 */
package com.alrevo.run.message.util

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager

object FragmentHelper {


    fun  addFragment(fragmentManager: FragmentManager,fragment: Fragment,containerId: Int) {
        val transaction = fragmentManager.beginTransaction()
        transaction.add(containerId,fragment)
        transaction.commit()
    }
}
