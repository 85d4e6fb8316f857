/*
 * Logs the success flag and message reported when a push alias registration completes.
 */
package com.alrevo.run.user

import com.umeng.message.UTrack
import com.alrevo.run.util.Logger

object AliasCallback : UTrack.ICallBack {
    override fun onMessage(bool: Boolean, message: String?) {
        Logger.log("push alias : " + bool + " , " + message)
    }
}
