/*
 * Takes a success flag and a code, along with the ResultCallback to report to.
 */
package com.alrevo.run.callback

//分发结果
interface ResultDispatcher {
    fun dispatchResult(success: Boolean, code: Int, callback: ResultCallback)
}
