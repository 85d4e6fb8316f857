/*
 * Runs one blocking OkHttp request per download call on a new thread and streams the body into
 * cacheDir in 8 KB chunks. onStart runs on the calling thread. Every later callback is posted to
 * the main looper, so callers may update views from it. Success fires onComplete(file), onSuccess
 * and onComplete() in that order, and any exception fires onError then onFailure with the same
 * text.
 */
package com.alrevo.run.service

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File

/**
 * Downloads a file (the app update APK, shoe firmware) into the cache folder for the caller bound to
 * it, reporting start, progress in percent, and the file or an error on the main thread.
 */
class DownloadApkService : Service() {

    /**
     * Empty defaults let a caller override only the callbacks it needs.
     */
    interface DownloadCallback {
        fun onStart() {}
        fun onProgress(progress: Int) {}
        fun onComplete(apk: File) {}
        fun onError(msg: String) {}
        // Names the firmware upgrade uses for the same steps.
        fun onSuccess(file: File) {}
        fun onFailure(msg: String) {}
        fun onComplete() {}
    }

    inner class DownloadBinder : Binder() {
        @get:JvmName("serviceOf") val service get() = this@DownloadApkService
        fun getService() = this@DownloadApkService
    }

    private val handler = Handler(Looper.getMainLooper())

    override fun onBind(intent: Intent?): IBinder = DownloadBinder()

    fun startDownload(url: String, callback: DownloadCallback) = download(url, callback)

    fun download(url: String, callback: DownloadCallback) {
        callback.onStart()
        Thread {
            try {
                val response = OkHttpClient().newCall(Request.Builder().url(url).build()).execute()
                val body = response.body()
                // A non-2xx reply or a missing body is closed and raised as an IOException, which
                // sends it down the error path.
                if (!response.isSuccessful || body == null) { response.close(); throw java.io.IOException("HTTP " + response.code()) }
                // The name is the last path segment without its query, so ".../app.apk?v=2" gives
                // "app.apk". An empty segment falls back to "download.apk", and an existing file
                // with that name is overwritten.
                val file = File(cacheDir, url.substringAfterLast('/').substringBefore('?').ifEmpty { "download.apk" })
                val total = body.contentLength()
                var done = 0L
                body.byteStream().use { input ->
                    file.outputStream().use { output ->
                        val buffer = ByteArray(8192)
                        var n = input.read(buffer)
                        while (n >= 0) {
                            output.write(buffer, 0, n)
                            done += n
                            // Progress is posted for each chunk only when the length is known:
                            // 4096 of 16384 bytes gives 25, and a length of -1 posts nothing.
                            if (total > 0) (done * 100 / total).toInt().let { p -> handler.post { callback.onProgress(p) } }
                            n = input.read(buffer)
                        }
                    }
                }
                handler.post {
                    callback.onComplete(file)
                    callback.onSuccess(file)
                    callback.onComplete()
                }
            } catch (e: Exception) {
                handler.post {
                    callback.onError(e.toString())
                    callback.onFailure(e.toString())
                }
            }
        }.start()
    }
}
