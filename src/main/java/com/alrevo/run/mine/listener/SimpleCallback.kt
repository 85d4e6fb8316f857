package com.alrevo.run.mine.listener

/**
 * A screen step to run once the preview pictures are laid out.
 */
interface SimpleCallback {
    fun run()
}
