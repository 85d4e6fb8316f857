package com.alrevo.run.matisse.listener

/**
 * Told when the "original" check changes. Screens override either name.
 */
interface MatisseCheckListener {
    fun onCheck(isChecked: Boolean) {}

    fun onCheckedChanged(isChecked: Boolean) = onCheck(isChecked)
}
