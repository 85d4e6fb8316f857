package com.alrevo.run.util

import android.content.Context
import android.os.Environment
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * New files for photos taken or saved by the app, named by the time they are made.
 */
object PhotoFiles {
    fun createPhotoFile(context: Context?): File {
        val dir = context?.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: File(AppConstants.UPLOAD_DIR)
        dir.mkdirs()
        return File(dir, "IMG_" + SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.getDefault()).format(Date()) + ".jpg")
    }

    fun createImageFile(context: Context?) = createPhotoFile(context)
}

typealias ImageFileUtils = PhotoFiles
