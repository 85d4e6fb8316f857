/*
 * Receives the picker's selection callback and only logs the chosen paths; the fragment takes the
 * real selection from its activity result instead.
 */
package com.alrevo.run.mine.view.dynamicdetail

import android.net.Uri
import com.alrevo.run.matisse.listener.MatisseSelectListener
import com.alrevo.run.util.CommonUtils

internal object PhotoSelectCallback : MatisseSelectListener {

    override fun onImagesSelected(uriList: List<Uri>, pathList: List<String>) {
        CommonUtils.logMessage("onSelected: pathList=$pathList", "onSelected")
    }
}
