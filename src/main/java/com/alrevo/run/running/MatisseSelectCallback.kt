/*
 * Singleton selection listener that logs the selected file paths under the onSelected tag and does
 * not use the Uri list.
 */
package com.alrevo.run.running

import android.net.Uri
import com.alrevo.run.matisse.listener.MatisseSelectListener
import com.alrevo.run.util.CommonUtils

object MatisseSelectCallback : MatisseSelectListener {
    override fun onSelected(uriList: List<Uri>, pathList: List<String>) {
        CommonUtils.logMessage("onSelected: pathList=$pathList", "onSelected")
    }
}
