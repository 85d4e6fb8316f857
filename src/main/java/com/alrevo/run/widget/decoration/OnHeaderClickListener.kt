package com.alrevo.run.widget.decoration

/**
 * Hears a tap on a section header, with the position of the first item under it.
 */
fun interface OnHeaderClickListener {
    fun onClick(position: Int)
}
