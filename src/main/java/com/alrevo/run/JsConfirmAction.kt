/*
 * Wraps a JsResult as a no-argument function that confirms it when invoked.
 */
package com.alrevo.run

import android.webkit.JsResult

internal class JsConfirmAction(private val result: JsResult) : () -> Unit {
    override fun invoke() {
        result.confirm()
    }
}
