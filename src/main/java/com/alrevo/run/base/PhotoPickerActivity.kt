/*
 * Gives activities two ways to obtain a photo: a camera capture written to a fresh file, and a
 * single-image pick through a gallery picker library. takePhoto creates the target file with
 * PhotoFiles, keeps it in cameraFile, and starts the system capture intent for result under
 * requestCamera, so a subclass reads cameraFile when that result arrives. pickPhoto must run
 * before openGallery, because it builds the listener and galleryConfig that openGallery hands to
 * the picker, and galleryConfig stays null until then.
 */
package com.alrevo.run.base

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import com.alrevo.run.social.photo.GlideImageLoader
import com.alrevo.run.util.CommonUtils
import com.alrevo.run.util.PhotoFiles
import com.alrevo.run.widget.MomentsDialog
import java.io.File

abstract class PhotoPickerActivity: BaseActivity() {
    private val logTag = javaClass.simpleName
    lateinit var selDialog: MomentsDialog
    /**
     * 2097152 bytes is 2 × 1024 × 1024, that is 2 MiB.
     */
    val maxFileSize = 2097152
    val requestGallery = 1
    val requestPermission = 2
    val requestStoragePermission = 3
    val requestCamera = 2
    private val requestPreview = 1
    var cameraFile: File? = null
        private set
    val photo get() = cameraFile
    @JvmName("cameraFileOf") fun getCameraFile() = cameraFile
    @JvmName("requestCameraOf") fun getRequestCamera() = requestCamera
    @JvmName("selDialogOf") fun getSelDialog() = selDialog
    @JvmName("selDialogTo") fun setSelDialog(dialog: MomentsDialog) { selDialog = dialog }
    private var photoListener: com.yancy.gallerypick.d.a_2? = null
    private var galleryConfig: com.yancy.gallerypick.c.a_2? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    fun takePhoto(){
        cameraFile = PhotoFiles.createPhotoFile(this)
        val intent = Intent()
        intent.action = MediaStore.ACTION_IMAGE_CAPTURE
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        // Above Android 6.0 the output URI is a content URI from FileProvider, with the package
        // name plus ".FileProvider" as authority, since plain file URIs cannot be handed to the
        // camera app there; at 6.0 and below a file URI is used.
        if(android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.M){
            val uri = FileProvider.getUriForFile(this, this.applicationContext.packageName + ".FileProvider", cameraFile)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        }else{
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile))
        }
        startActivityForResult(intent, requestCamera)
    }

    fun openGallery() {
        com.yancy.gallerypick.c.b_2.a().a(galleryConfig).a(this)
    }

    fun pickPhoto(onSuccess: (selectedPhotos: String)->Unit) {
        photoListener = object: com.yancy.gallerypick.d.a_2 {
            override fun a(photoList: List<String>) {
                CommonUtils.logMessage(photoList.toString(), logTag)
                // Only the first selected path reaches onSuccess; an empty result calls nothing.
                if(photoList.isNotEmpty()) {
                    onSuccess(photoList[0])
                }
            }

            override fun a() {

            }

            override fun b() {
            }

            override fun d() {
            }
            override fun c() {
            }
        }

        // The listener is created first so the config can carry it; calling pickPhoto again
        // replaces both.
        galleryConfig = com.yancy.gallerypick.c.a_2.a_3()
                .a(GlideImageLoader())//ImageLoader 加载框架
                .a(photoListener)//图片选择结果的回调
                .a("com.alrevo.run.FileProvider")//provider
                .b(false)
                .a(true, 1f, 1f, 300, 300)
                .c(false)
                .b("/Gallery/Pictures") //图片存放路径；
                .a()
    }


}
