package com.alrevo.run.camera

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import java.io.File

/**
 * Takes one photo (an identity card side) through the system camera. Extras: "outputFilePath",
 * the file name under the app's cache, and "contentType". The result carries the full path of
 * the photo in "outputFilePath".
 */
class CameraActivity : Activity() {

    private lateinit var output: File

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        output = File(externalCacheDir ?: cacheDir, intent.getStringExtra("outputFilePath") ?: "/camera.jpg")
        if (savedInstanceState != null) return
        val uri = FileProvider.getUriForFile(this, "$packageName.FileProvider", output)
        val capture = Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        if (capture.resolveActivity(packageManager) == null) {
            setResult(RESULT_CANCELED)
            finish()
            return
        }
        startActivityForResult(capture, 1)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && output.exists()) {
            setResult(RESULT_OK, Intent().putExtra("outputFilePath", output.absolutePath)
                    .putExtra("contentType", intent.getStringExtra("contentType")))
        } else {
            setResult(RESULT_CANCELED)
        }
        finish()
    }
}
