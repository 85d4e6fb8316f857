/*
 * A fragment with no layout of its own that gives subclasses camera capture, gallery picking and
 * bitmap saving. startCamera creates a photo file through PhotoFiles, keeps it in captureFile and
 * starts an image-capture intent told to write into that file. This way the file is known when the
 * result for captureRequestCode comes back. startPick passes pickerConfig on to the gallery
 * library. saveBitmap writes a PNG to a new photo file and returns its path.
 */
package com.alrevo.run.team.photo

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.support.v4.app.Fragment
import android.support.v4.content.FileProvider
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alrevo.run.util.PhotoFiles
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

/**
 * 没有带View的fragment
 * 整合了Camera和Gallery的功能
 */
open class ImageCaptureFragment : Fragment() {
  protected var pickerConfig: com.yancy.gallerypick.c.a_2? = null
  protected var imageLoader: com.yancy.gallerypick.d.a_2? = null

  protected var captureFile: File? = null
    private set

  protected val className: String = this::class.java.simpleName
  protected val TAG get() = className
  @JvmName("classNameOf") protected fun getClassName() = className
  /**
   * galleryRequestCode and cropRequestCode are both 1, and cameraRequestCode and
   * captureRequestCode are both 2. startCamera uses captureRequestCode.
   */
  protected val galleryRequestCode = 1
  protected val cropRequestCode = 1
  protected val cameraRequestCode = 2
  protected val captureRequestCode = 2

  /**
   * 2 * 1024 * 1024 = 2097152 bytes; subclasses can read it but not change it.
   */
  protected var maxFileSize = 2 * 1024 * 1024 //存储文件限制
    private set

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
  }

  override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?,
                            savedInstanceState: Bundle?): View? {
    return super.onCreateView(inflater, container, savedInstanceState)
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  override fun onDestroy() {
    super.onDestroy()
  }

  protected fun saveBitmap(bitmap: Bitmap): String {
    val file = PhotoFiles.createPhotoFile(activity)

    // Any file already at that path is deleted before writing.
    if (file.exists()) {
      file.delete()
    }
    try {
      // PNG is lossless, so the quality value 90 is ignored. The use block closes the stream even
      // if compress throws.
      FileOutputStream(file).use { out ->
        bitmap.compress(Bitmap.CompressFormat.PNG, 90, out)
        out.flush()
      }
    } catch (e: FileNotFoundException) {
      e.printStackTrace()
    } catch (e: IOException) {
      e.printStackTrace()
    }
    return file.path
  }

  /**
   * 打开相机
   */
  protected fun startCamera() {
    captureFile = PhotoFiles.createPhotoFile(activity)

    val captureIntent = Intent().let {
      it.action = MediaStore.ACTION_IMAGE_CAPTURE
      it.addCategory(Intent.CATEGORY_DEFAULT)
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        // Android 7.0+
        it.putExtra(
          MediaStore.EXTRA_OUTPUT,
          FileProvider.getUriForFile(activity, activity.applicationContext.packageName + ".FileProvider",captureFile))
      } else {
        it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(captureFile))
      }
    }

    startActivityForResult(captureIntent, captureRequestCode)
  }

  /**
   * 打开图库
   */
  protected fun startPick() {
    com.yancy.gallerypick.c.b_2.a().a(pickerConfig).a(activity)
  }
}
