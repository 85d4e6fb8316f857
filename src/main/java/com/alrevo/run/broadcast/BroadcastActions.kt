/*
 * Holds string constants used as broadcast action names and keys.
 */
package com.alrevo.run.broadcast

class BroadcastActions {

    /**
     * These are plain vals on a companion object rather than const vals, so Java callers reach
     * them through getters.
     */
    companion object {
        val postAction = "com.alrevo.run.POST_ACTION"
        val sendingProgress = "sending_progress"
        val finishSendingImage = "finish_sending_image"
        val finishRunshareImage = "finish_runshare_image"
        private val finishAvatarImage = "finish_avatar_image"
        private val finishSending = "finish_sending"
        private val timelineReload = "timeline_reload"
        val shareAction = "com.alrevo.run.ACTION_SHARE"
        val shareSuccess = "share_success"
    }
}
