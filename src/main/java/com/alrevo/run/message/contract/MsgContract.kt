/*
 * Defines the chat view's callbacks for loading messages, sending them and following a user; the
 * presenter interface declares nothing, so its operations live on the implementing class.
 */
package com.alrevo.run.message.contract

import com.alrevo.run.message.model.MsgBean
import com.alrevo.run.mine.listener.ValueCallback2
import com.alrevo.run.model.Resp

interface MsgContract {
    interface MsgPresenter
    interface MsgView : ValueCallback2<MsgPresenter> {
        fun showToast(message: String)
        /**
         * index receives the type that was passed to loadMessages.
         */
        fun showMessages(resp: Resp<MsgBean>, index: Int)
        fun showRequestFailed(resp: Resp<*>?)
        /**
         * time echoes the value given to sendMsg, so the view can tell which outgoing message
         * failed.
         */
        fun showSendFailed(resp: Resp<*>?, time: String)
        fun showSendSuccess(timeStr: String, time: String)
        fun showAddAttentionSuccess(msg: String)
    }
}
