/*
 * Bridges the editor base activity's hooks to its canvas. getBitmap reads the input picture or
 * sets a cancelled result, the tool hooks forward straight to the canvas, and confirmEdit renders,
 * writes and answers the saved path. Two fields carry mosaic state between calls: a dialog built
 * once and reused, and the type last chosen, which is re-highlighted whenever mosaic mode opens.
 * confirmEdit's !! throws if the save path extra is absent; getBitmap cancels in that case.
 */
package com.alrevo.run.image

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import com.alrevo.run.image.core.EditMode
import com.alrevo.run.image.core.TextItem
import com.alrevo.run.image.dialog.MosaicDialog
import com.alrevo.run.image.dialog.SelectDialogFragment
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.animation.GlideAnimation
import java.io.File

/**
 * Picture editor opened from the moment composer: edits the picture given under uriKey (mosaic,
 * text, chartlets, clip) and on done writes the edited picture to the file named under savePathKey
 * and answers that path; it cancels when the picture can't be read.
 */
class IMGEditActivity : ImageEditActivity() {

    object IntentExtras {
        const val uriKey = "IMAGE_URI"
        const val savePathKey = "IMAGE_SAVE_PATH"
    }

    private var mosaicDialog: MosaicDialog? = null
    private var mosaicType = 0

    override fun getBitmap(): Bitmap? {
        val uri = intent.getParcelableExtra<Uri>(IntentExtras.uriKey)
        // A missing uri, a stream the resolver can't open, an exception or data that can't be
        // decoded all leave bitmap null.
        val bitmap = if (uri == null) null else try { contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) } } catch (e: Exception) { null }
        // The save path is checked here too, so a missing target cancels just like an unreadable
        // picture.
        if (bitmap == null || intent.getStringExtra(IntentExtras.savePathKey) == null) {
            setResult(Activity.RESULT_CANCELED)
            return null
        }
        return bitmap
    }

    override fun setMode(mode: EditMode) {
        canvas.setMode(mode)
        if (mode == EditMode.MOSAIC) {
            highlightMosaic()
            // The dialog is built on first use and then kept. Calling highlightType after show
            // restores the type last stored by setDoodleColor.
            val dialog = mosaicDialog ?: MosaicDialog(this, this).also { mosaicDialog = it }
            dialog.show()
            dialog.highlightType(mosaicType)
        } else {
            resetMosaicIcon()
        }
    }

    /** The chartlet button: a watermark or a chartlet from the server goes onto the picture. */
    override fun onChartletClick() {
        val dialog = SelectDialogFragment()
        dialog.setSelectListener(object : SelectDialogFragment.SelectListener {
            override fun onUrlSelected(url: String) {
                // Glide loads the bitmap asynchronously; the sticker is added only when the load
                // succeeds and onResourceReady runs.
                Glide.with(this@IMGEditActivity).load(url).asBitmap().into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, animation: GlideAnimation<in Bitmap>?) {
                        canvas.addSticker(resource)
                    }
                })
            }

            override fun onIndexSelected(index: Int) {
                // Watermark drawables are looked up by name with a 1-based suffix, so index 0 maps
                // to run_water_1.
                val id = resources.getIdentifier("run_water_${index + 1}", "drawable", packageName)
                BitmapFactory.decodeResource(resources, id)?.let { canvas.addSticker(it) }
            }
        })
        dialog.show(supportFragmentManager, "chartlet")
    }

    override fun onTextConfirmed(textItem: TextItem) {
        canvas.addText(textItem)
    }

    override fun confirmEdit() {
        val savePath = intent.getStringExtra(IntentExtras.savePathKey)!!
        val edited = canvas.saveBitmap()
        // The format follows the file name: a .png ending in any case writes PNG, and anything
        // else writes JPEG, both at quality 100.
        val format = if (savePath.endsWith(".png", true)) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG
        File(savePath).outputStream().use { edited.compress(format, 100, it) }
        // The caller gets back the same path it passed in.
        setResult(Activity.RESULT_OK, Intent().putExtra(IntentExtras.savePathKey, savePath))
        finish()
    }

    override fun cancelEdit() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    /**
     * The text-edit confirm and cancel hooks drive the clip: confirming commits the crop and
     * turns, and cancelling restores the ones last committed.
     */
    override fun confirmEditText() = canvas.doClip()

    override fun cancelEditText() = canvas.cancelClip()

    /**
     * The index is the mosaic type. It is stored so the mosaic dialog can re-highlight it, and it
     * is passed on for the strokes drawn next.
     */
    override fun setDoodleColor(index: Int) {
        mosaicType = index
        canvas.setMosaicType(index)
    }

    /**
     * Ratios are width to height, so 3f, 4f gives a portrait crop and 4f, 3f a landscape one.
     */
    override fun applyRatioOne() = canvas.setClipRatio(1f, 1f)

    override fun applyRatioThree() = canvas.setClipRatio(3f, 4f)

    override fun applyRatioFour() = canvas.setClipRatio(4f, 3f)

    override fun resetClip() = canvas.resetClip()

    override fun rotateClip() = canvas.rotateClip()

    /**
     * updateState removes the newest mosaic stroke.
     */
    override fun updateState() = canvas.undoMosaic()
}
