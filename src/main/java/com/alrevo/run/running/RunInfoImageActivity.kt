/*
 * Full-screen viewer for a local image file whose path arrives in the PATH intent extra. The
 * container is padded for the status bar and made translucent. If the file does not exist, the
 * viewer shows an error toast and finishes at once. Otherwise it loads the file into the zoomable
 * view and registers this activity as that view's tap listener.
 */
package com.alrevo.run.running

import android.os.Bundle
import android.widget.RelativeLayout
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.util.StatusBarUtil
import me.alnerix.intensify.image.IntensifyImageView
import java.io.File

class RunInfoImageActivity : BaseActivity(), IntensifyImageView.OnSingleTapListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_run_image)
        StatusBarUtil.addStatusBarHeight(this, findViewById<RelativeLayout>(R.id.activity_run_image_container))
        StatusBarUtil.setTranslucentWithPadding(findViewById<RelativeLayout>(R.id.activity_run_image_container), this, null)
        val file = File(intent.getStringExtra("PATH"))
        if (!file.exists()) {
            showMessageToast("图片信息错误")
            finish()
        } else {
            findViewById<IntensifyImageView>(R.id.intensify_image).setImage(file)
            findViewById<IntensifyImageView>(R.id.intensify_image).setOnSingleTapListener(this)
        }
    }

    // Single tap on the image closes the viewer
    override fun onSingleTap(flag: Boolean) {
        finish()
    }
}
