/*
 * Holds the fans view given at construction and returns it on request.
 */
package com.alrevo.run.message.activity.providers

import com.alrevo.run.message.contract.FansContract

class FansModule(private val view: FansContract.FansView) {

    fun provideView(): FansContract.FansView = view
}
