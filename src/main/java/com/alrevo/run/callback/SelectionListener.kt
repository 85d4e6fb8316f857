package com.alrevo.run.callback

interface SelectionListener {
    /**
     * Reports the selected tab as an index.
     */
    fun onSelected(tab: Int)
}
