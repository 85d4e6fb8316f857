package com.alrevo.run.util

import android.os.Environment

/**
 * Where the app keeps its files on external storage; each directory path ends with "/".
 */
object AppConstants {
    val STORAGE_ROOT = Environment.getExternalStorageDirectory().path + "/alrevo_run/"
    @JvmField val CACHE_DIR = STORAGE_ROOT + "cache/"
    val UPLOAD_DIR = STORAGE_ROOT + "upload/"
    val BASE_DIR = STORAGE_ROOT
}

typealias Constant = AppConstants
typealias PathConfig = AppConstants
