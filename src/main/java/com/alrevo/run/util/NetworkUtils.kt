package com.alrevo.run.util

import android.content.Context
import android.net.ConnectivityManager

/**
 * Connection checks. getNetworkType gives -1 with no network, 0 when it is not connected, 3 on
 * WIFI and 4 on any other (mobile) connection.
 */
object NetworkUtils {
    @JvmStatic
    fun getNetworkType(context: Context?): Int {
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        val info = manager?.activeNetworkInfo ?: return -1
        return when {
            !info.isConnected -> 0
            info.type == ConnectivityManager.TYPE_WIFI -> 3
            else -> 4
        }
    }

    @JvmStatic
    fun isNetworkAvailable(context: Context?) = getNetworkType(context) > 0
}
