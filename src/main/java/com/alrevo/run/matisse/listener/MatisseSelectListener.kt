package com.alrevo.run.matisse.listener

import android.net.Uri

/**
 * Told of the picked items when the picker returns. Screens override either name.
 */
interface MatisseSelectListener {
    fun onSelected(uriList: List<Uri>, pathList: List<String>) {}

    fun onImagesSelected(uriList: List<Uri>, pathList: List<String>) = onSelected(uriList, pathList)
}
