/*
 * Receives the single success or failure outcome of an operation.
 */
package com.alrevo.run.callback

interface ResultCallback {
    fun onResult(success: Boolean)
}
