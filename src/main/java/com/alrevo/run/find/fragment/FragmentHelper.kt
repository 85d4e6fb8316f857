/*
 * Adds a fragment into the container view with the given id by building and committing one
 * transaction, without adding it to the back stack.
 */
package com.alrevo.run.find.fragment

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager

object FragmentHelper{

    fun addFragment(fragmentManager: FragmentManager,fragment: Fragment,containerId:Int){
        fragmentManager.beginTransaction()
                .add(containerId,fragment)
                .commit()
    }
}
