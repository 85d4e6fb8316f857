/*
 * Adds a fragment to a container view through a new FragmentManager transaction that is committed
 * immediately.
 */
package com.alrevo.run.mine.fragment

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager

object FragmentUtils {

	fun addFragment(fragmentManager: FragmentManager, fragment: Fragment, containerId: Int) {
		val transaction = fragmentManager.beginTransaction()
		transaction.add(containerId, fragment)
		transaction.commit()
	}
}
