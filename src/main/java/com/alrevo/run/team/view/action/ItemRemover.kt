/*
 * A callable that removes the element at the given index from its wrapped list.
 */
package com.alrevo.run.team.view.action

internal class ItemRemover(private val list: ArrayList<*>) : (Int) -> Unit {
    override fun invoke(index: Int) {

        list.removeAt(index)
    }


}
