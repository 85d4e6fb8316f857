package com.alrevo.run.team.view.action

import com.upyun.library.c.c_2

/**
 * Stateless singleton; progress reports are ignored, so one instance is shared everywhere.
 */
internal object EmptyProgressListener : c_2 {

    override fun a(progress: Long, total: Long) {
    }

}
