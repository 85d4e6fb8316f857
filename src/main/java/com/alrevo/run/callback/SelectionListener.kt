package com.alrevo.run.callback

interface SelectionListener {
    /**
     * Reports the type of the selected charm task.
     */
    fun onSelected(type: Int)
}
