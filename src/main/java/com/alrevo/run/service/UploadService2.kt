/*
 * Handles one upload per intent. It reads path, bucket, save key, policy and signature from the
 * extras, logs them with the signature masked, and starts a form upload through the upyun library.
 * The completion callback broadcasts the success flag on BroadcastActions.postAction and stops the
 * service, while the progress callback only logs a percentage.
 */
package com.alrevo.run.service

import android.app.IntentService
import android.content.Intent
import com.upyun.library.a.g
import com.upyun.library.a.i
import com.upyun.library.listener.UpCompleteListener
import com.upyun.library.listener.UpProgressListener
import com.alrevo.run.broadcast.BroadcastActions
import com.alrevo.run.util.CommonUtils
import java.io.File

class UploadService2 : IntentService("UploadService2") {

    private val tag = "UploadService2"

    override fun onCreate() {
        super.onCreate()
        CommonUtils.logMessage("onCreate", tag)
    }

    override fun onHandleIntent(intent: Intent) {//IntentService这是一个异步的，会自动停止的服务
        CommonUtils.logMessage("onHandleIntent", tag)
        val keySet = intent.extras!!.keySet()
        for (key in keySet) {
            // the upload signature is a credential and is not written to the log
            val value = if (key == "signature") "***" else intent.extras!![key]
            CommonUtils.logMessage("extras $key > $value", tag)
        }
        // getStringExtra returns null for a missing extra, and assigning that to a non-null String
        // throws, so every one of these extras must be present.
        val path: String = intent.getStringExtra("path")
        val bucket: String = intent.getStringExtra("bucket")
        val expiration: String = intent.getStringExtra("expiration")
        val saveKey: String = intent.getStringExtra("save-key")
        val policy: String = intent.getStringExtra("policy")
        val signature: String = intent.getStringExtra("signature")

        // SET BUCKET CONFIG
        g.i = bucket
        // START UPLOAD
        val uploadFile = File(path)

        uploadFile(uploadFile, policy, signature, saveKey, bucket)
    }

    private fun uploadFile(path: File, policy: String, signature: String, saveKey: String, bucket: String) {
        val completeCallback = object : UpCompleteListener {
            override fun onComplete(isSuccess: Boolean, result: String) {
                CommonUtils.logMessage("isSuccess >$isSuccess : result> $result", tag)

                // Only isSuccess is broadcast. The result text is written to the log and nowhere
                // else.
                val intent = Intent(BroadcastActions.postAction)
                intent.putExtra("isSuccess", isSuccess)

                sendBroadcast(intent)

                stopSelf()//服务停止自己
            }
        }

        // 可选，上传进展监听
        val progressCallback = object : UpProgressListener {
            override fun onRequestProgress(bytesWrite: Long, contentLength: Long) {
                // The division is done in Long before narrowing, so 512 of 2048 bytes gives 51200
                // / 2048 = 25.
                val progress = (100 * bytesWrite / contentLength).toInt()
                CommonUtils.logMessage("progress > $progress%", tag)
            }
        }

        val params = HashMap<String, String>()
        params["save-key"] = saveKey
        val uploadManager = i.a()
        uploadManager.a(path, policy, "YOUR_ACCOUNT_ID", signature, completeCallback, progressCallback)

    }

}
