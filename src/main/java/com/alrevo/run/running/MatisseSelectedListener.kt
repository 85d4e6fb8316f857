/*
 * Selection listener that logs the selected path list; the Uri list it also receives goes unused.
 */
package com.alrevo.run.running

import android.net.Uri

import com.alrevo.run.matisse.listener.MatisseSelectListener
import com.alrevo.run.util.CommonUtils

object MatisseSelectedListener : MatisseSelectListener {

    override fun onSelected(uriList: List<Uri>, pathList: List<String>) {
        CommonUtils.logMessage("onSelected: pathList=$pathList", "onSelected")
    }
}
