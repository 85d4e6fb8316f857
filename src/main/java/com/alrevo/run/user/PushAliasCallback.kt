/*
 * Receives the push SDK's result for an alias registration and writes it to the info log.
 */
package com.alrevo.run.user

import com.umeng.message.UTrack
import com.alrevo.run.util.Logger

internal object PushAliasCallback : UTrack.ICallBack {
    override fun onMessage(isSuccess: Boolean, message: String?) {
        Logger.logInfo("push alias : $isSuccess , $message")
    }

}
