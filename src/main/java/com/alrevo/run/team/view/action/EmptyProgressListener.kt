/*
 * Supplies an upload progress listener that ignores every progress callback.
 */
package com.alrevo.run.team.view.action

import com.upyun.library.listener.UpProgressListener

internal object EmptyProgressListener : UpProgressListener {

    override fun onRequestProgress(progress: Long, total: Long) {
    }

}
