package com.alrevo.run.image

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import com.alrevo.run.base.BaseActivity
import java.io.File

/**
 * Picture editor opened from the moment composer: it writes the picture given under uriKey to
 * the file named under savePathKey and answers that path, or cancels when the picture can't be
 * read. (The drawing tools of ImageEditActivity are not part of this screen.)
 */
class IMGEditActivity : BaseActivity() {

    object IntentExtras {
        const val uriKey = "IMAGE_URI"
        const val savePathKey = "IMAGE_SAVE_PATH"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val uri = intent.getParcelableExtra<Uri>(IntentExtras.uriKey)
        val savePath = intent.getStringExtra(IntentExtras.savePathKey)
        val bitmap = if (uri == null) null else contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
        if (bitmap == null || savePath == null) {
            setResult(Activity.RESULT_CANCELED)
        } else {
            File(savePath).outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            setResult(Activity.RESULT_OK, Intent().putExtra(IntentExtras.savePathKey, savePath))
        }
        finish()
    }
}
