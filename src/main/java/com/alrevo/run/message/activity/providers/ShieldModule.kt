/*
 * Holds the shield view given at construction and returns it on request.
 */
package com.alrevo.run.message.activity.providers

import com.alrevo.run.message.contract.ShieldContract

class ShieldModule(private val view: ShieldContract.ShieldView) {

    fun provideView(): ShieldContract.ShieldView = view
}
