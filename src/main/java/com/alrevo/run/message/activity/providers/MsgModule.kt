/*
 * Holds the chat view given at construction and returns it on request.
 */
package com.alrevo.run.message.activity.providers

import com.alrevo.run.message.contract.MsgContract

class MsgModule(private val view: MsgContract.MsgView) {

    fun provideView(): MsgContract.MsgView = view
}
