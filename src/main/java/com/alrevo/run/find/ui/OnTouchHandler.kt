package com.alrevo.run.find.ui

/**
 * Told of a drag on the floating window: the movement since the last event, then the release.
 */
interface OnTouchHandler {
    fun onTouchMove(offsetX: Float, offsetY: Float)

    fun onTouchUp()
}
