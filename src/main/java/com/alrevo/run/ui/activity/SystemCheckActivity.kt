/*
 * Shows a list of account and device details and can save a screenshot of the screen as a JPEG.
 * onCreate fills checkItems, then builds the RecyclerView that shows them, then wires the save
 * button. Saving captures the screen, writes it at quality 90, shows a toast, asks the media
 * scanner to index the file and recycles the bitmap.
 */
package com.alrevo.run.ui.activity

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.support.v7.widget.LinearLayoutManager
import com.alrevo.run.R
import com.alrevo.run.adapter.SystemCheckAdapter
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.model.SystemCheckData
import com.alrevo.run.util.BlurUtils
import com.alrevo.run.util.DeviceInfo
import com.alrevo.run.util.PreferenceManager
import com.alrevo.run.util.StatusBarUtil
import com.alrevo.run.util.UiUtils
import com.alrevo.run.widget.DividerItemDecoration
import kotlinx.android.synthetic.main.activity_system_check.*
import java.io.File
import java.io.FileOutputStream

class SystemCheckActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_system_check)
        StatusBarUtil.setLightStatusBarMode(this)
        setupToolbar()
        addCheckItems()
        initRecyclerView()
        initSaveButton()
    }

    private fun initSaveButton() {
        activity_system_check_save.setOnClickListener {
            val root = Environment.getExternalStorageDirectory()
            // The file name is the current time in milliseconds plus .jpg, under the external
            // storage root.
            saveBitmap(root.absolutePath + "/" + System.currentTimeMillis() + ".jpg", true)
        }

    }

    private fun saveBitmap(path: String, showToast: Boolean) {
        val bitmap = BlurUtils.captureScreen(this)
        val file = File(path)
        // Removes any file already at this path before writing.
        if (file.exists()) {
            file.delete()
        }
        // use closes the stream even if writing throws. If the capture returns null, the file is
        // still created but left empty, with no toast or broadcast.
        FileOutputStream(file).use { fileOutputStream ->
            bitmap?.let {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream)
                fileOutputStream.flush()
                fileOutputStream.close()
                if (showToast) {
                    showToast("保存至本地成功")
                }
                // The scan broadcast makes the saved image show up in media apps such as the
                // gallery.
                sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE).setData(Uri.fromFile(file)))
            }
        }
        // Runs after the stream is closed, so the bitmap is no longer needed.
        recycleBitmap(bitmap)
    }

    /**
     * Does nothing for null or already-recycled bitmaps; otherwise it frees the pixels and
     * requests a garbage collection.
     */
    private fun recycleBitmap(bitmap: Bitmap?) {
        bitmap?.let {
            if (!bitmap.isRecycled) {
                bitmap.recycle()
                System.gc()
            }
        }
    }

    /**
     * Filled by addCheckItems, which onCreate must call before initRecyclerView hands this list
     * to the adapter.
     */
    private val checkItems = ArrayList<SystemCheckData>()

    private fun addCheckItems() {

        // Rows appear in the order they are added, as label/value pairs. The version row on 213 is
        // a fixed literal rather than a value read at runtime.
        checkItems.add(SystemCheckData("当前账户", PreferenceManager.getUser().nick_name))
        checkItems.add(SystemCheckData("操作系统版本", "Android" + DeviceInfo.getSystemVersion()))
        checkItems.add(SystemCheckData("手机品牌", DeviceInfo.getBrand()))
        checkItems.add(SystemCheckData("手机型号", DeviceInfo.getModel()))
        checkItems.add(SystemCheckData("APP版本", "V2.13.4"))

    }


    private fun initRecyclerView() {
        val adapter = SystemCheckAdapter(this)
        val mLayoutNoManager = LinearLayoutManager(this)
            .apply {
                orientation = LinearLayoutManager.VERTICAL
            }
        activity_system_check_recylerview.layoutManager = mLayoutNoManager
        activity_system_check_recylerview.adapter = adapter
        activity_system_check_recylerview.addItemDecoration(
            DividerItemDecoration(UiUtils.dpToPx(1f),
                resources.getColor(R.color.color_divider_v2)
            )
        )
        // Hands over the already-filled list, after the layout manager, adapter and 1dp divider
        // are attached.
        adapter.setData(checkItems)

    }


}
