/*
 * Lets a screen get an image from a camera photo or a gallery picker, compress it, and then either
 * hand the local path to a listener or upload it. showAvatarDialog checks the camera or storage
 * permission and calls launchCamera or openGallery. Camera results reach onActivityResult and
 * compressAndSave, gallery results reach the picker listener and compressPaths, and both end in
 * onImageResult. Uploads first ask the API for a key and credentials, and completion comes back as
 * a broadcast that the receiver, registered only between onResume and onPause, turns into
 * PickListener calls. Subclasses call initOptions before showing the dialog, or the field defaults
 * apply.
 */
package com.alrevo.run.base

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import android.view.View
import android.widget.TextView
import com.alrevo.run.R
import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.broadcast.BroadcastActions
import com.alrevo.run.model.Moment
import com.alrevo.run.model.Resp
import com.alrevo.run.service.UploadService
import com.alrevo.run.social.photo.GlideImageLoader
import com.alrevo.run.util.CommonUtils
import com.alrevo.run.util.PhotoFiles
import com.alrevo.run.widget.CommonDialog
import com.alrevo.run.widget.DialogBuilder
import com.alrevo.run.widget.ViewAction
import com.alrevo.run.widget.ViewHolder
import id.zelory.compressor.Compressor
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

open class AvatarPickFragment : BaseFragment() {

    /**
     * Set in onActivityCreated and used by almost every method, so calling any of them earlier
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var activity: BaseActivity

    /**
     * Permission results and activity results arrive through different callbacks, so permission
     * codes and activity request codes can share the values 1 and 2 without clashing.
     */
    private val permissionCameraCode = 1
    private val galleryRequestCode = 1

    private val permissionStorageCode = 2
    private val photoRequestCode = 2

    /**
     * Both are rebuilt by initGallery each time the gallery opens.
     */
    private var galleryConfig: com.yancy.gallerypick.c.a_2? = null
    private var galleryListener: com.yancy.gallerypick.d.a_2? = null

    /**
     * Target file for the camera app's output. Its path is saved in the instance state, so it
     * survives if the activity is recreated while the camera is in front.
     */
    private var photoFile: File? = null

    /**
     * 2 MiB, or 2,097,152 bytes, compared against Bitmap.byteCount in compressAndSave.
     */
    private var maxBitmapBytes = 1024 * 1024 * 2

    private val apiClient: ServiceGenerator = ServiceGenerator

    /**
     * Expose the permission request codes to subclasses.
     */
    protected val cameraRequestCode: Int get() = permissionCameraCode
    protected val storageRequestCode: Int get() = permissionStorageCode

    //相册选择参数
    private var cropEnabled = true
    /**
     * The values are set by initOptions.
     */
    private var maxCount = 1//图片最大选择数量
    /**
     * Chooses the branch in onImageResult: upload the image, or pass the path to listener.onPick.
     */
    private var uploadToServer = true
    /**
     * Sent as the "type" extra of the completion broadcast in uploadFile. It stays empty until
     * initOptions runs, even though initOptions defaults it to "avatar".
     */
    private var type = ""//上传的类型

    /**
     * Filled from the upload-key response in uploadAvatar and reported by the receiver on success.
     * Afterwards only imageHost is cleared.
     */
    private var photoPath = ""
    private var imageHost = ""
    /**
     * Copy of the list passed to uploadPhotos. startUploadService reads it only after the key
     * request returns, so later changes to the caller's list have no effect.
     */
    private var selectedPaths = ArrayList<String>()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Throws ClassCastException if the host activity is not a BaseActivity.
        activity = getActivity() as BaseActivity
        // Restores the camera target saved in onSaveInstanceState, so a result that arrives after
        // recreation can still find the photo.
        savedInstanceState?.getString("photoFile")?.let { photoFile = File(it) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        photoFile?.let { outState.putString("photoFile", it.path) }
    }

    override fun onResume() {
        super.onResume()
        // Paired with the unregister in onPause. A broadcast sent while the fragment is paused is
        // missed, so an upload that finishes then is never reported.
        activity.registerReceiver(receiver, IntentFilter(BroadcastActions.postAction))
    }

    override fun onPause() {
        super.onPause()
        activity.unregisterReceiver(receiver)
    }

    /**
     * Copies the picking options into fields. openGallery, onImageResult and uploadFile read them
     * later.
     */
    protected fun initOptions(cropEnabled: Boolean = true, maxCount: Int = 1, uploadToServer: Boolean = true, type: String = "avatar") {
        this.cropEnabled = cropEnabled
        this.maxCount = maxCount
        this.uploadToServer = uploadToServer
        this.type = type
    }

    /**
     * Builds and shows the source-choice dialog. An empty msg leaves the title and its divider
     * hidden.
     */
    protected fun showAvatarDialog(msg: String) {

        val dialog: CommonDialog = DialogBuilder.builder()
                .layout(R.layout.dialog_update_avatar)
                .viewAction(object : ViewAction() {
                    override fun performAction(holder: ViewHolder?, dialog: CommonDialog?) {
                        holder?.getView<View>(R.id.camera)?.setOnClickListener {

                            // Without the permission, this only requests it and the dialog still
                            // closes. The camera opens only if something reacts to the permission
                            // result with cameraRequestCode, or the user taps again.
                            if (ContextCompat.checkSelfPermission(activity,
                                            Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.CAMERA), cameraRequestCode)
                            } else {
                                launchCamera()
                            }

                            // Dismisses and then calls onDestroy, the same order
                            // DismissClickListener uses.
                            dialog?.dismiss()
                            dialog?.onDestroy()
                        }
                        holder?.getView<View>(R.id.photos)?.setOnClickListener {

                            if (ContextCompat.checkSelfPermission(activity,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), storageRequestCode)
                            } else {
                                openGallery()
                            }

                            dialog?.dismiss()
                            dialog?.onDestroy()
                        }
                        holder?.getView<View>(R.id.tv_close)?.setOnClickListener(DismissClickListener(dialog))

                        // Only a non-empty msg shows the title and divider and sets the text.
                        if (msg.isNotEmpty()) {
                            val titleView = holder?.getView<TextView>(R.id.title)
                            val titleDivider = holder?.getView<View>(R.id.title_divider)
                            titleView?.visibility = View.VISIBLE
                            titleDivider?.visibility = View.VISIBLE
                            titleView?.text = msg
                        }
                    }
                })
                .create(true)

        dialog.show(activity.supportFragmentManager)
    }

    private fun launchCamera() {
        // Each launch creates a new file and overwrites photoFile, so only the latest capture is
        // read in onActivityResult.
        photoFile = PhotoFiles.createPhotoFile(activity)
        val captureIntent = Intent()
        captureIntent.action = MediaStore.ACTION_IMAGE_CAPTURE
        captureIntent.addCategory(Intent.CATEGORY_DEFAULT)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val fileUri: Uri = FileProvider.getUriForFile(activity, activity.applicationContext.packageName + ".FileProvider", photoFile)
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri)
        } else {
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile))
        }
        // Started from the fragment, so the result returns to this fragment's onActivityResult.
        startActivityForResult(captureIntent, photoRequestCode)
    }

    private fun openGallery() {
        // Rebuilding the config on each open applies the current maxCount and cropEnabled.
        initGallery(maxCount)
        val goGalleryPick = com.yancy.gallerypick.c.b_2.a().a(galleryConfig)
        goGalleryPick.a(activity)
    }

    private fun initGallery(maxCount: Int) {
        galleryListener = object : com.yancy.gallerypick.d.a_2 {
            override fun a() {
                CommonUtils.logMessage("init Gallery onStart :" + "开启", TAG)
            }

            // Every selected image is compressed, but only the first path is passed on. An empty
            // list throws IndexOutOfBoundsException at paths[0].
            override fun a(photoList: List<String>) {
                CommonUtils.logMessage("init Gallery onSuccess :" + "返回数据", TAG)
                val paths = compressPaths(photoList)
                CommonUtils.logMessage(photoList.size.toString(), TAG)
                onImageResult(paths[0])
            }

            override fun b() {
                CommonUtils.logMessage("init Gallery onCancel :" + "取消", TAG)
            }

            override fun c() {
                CommonUtils.logMessage("init Gallery onFinish :" + "结束", TAG)
            }

            override fun d() {
                CommonUtils.logMessage("init Gallery onError :" + "出错", TAG)
            }

        }

        // cropEnabled is passed negated to one call and as-is to the next, so those two flags are
        // always opposite.
        galleryConfig = com.yancy.gallerypick.c.a_2.a_3()
                .a(GlideImageLoader())
                .a(galleryListener)
                .a(!cropEnabled, maxCount) //是否多选   多选数量
                .a(cropEnabled, 1f, 1f, 300, 300) //是否裁剪   裁剪比例   输出宽度   输出高度
                .c(false) //是否显示相机
                .b("/Gallery/Pictures") //默认目录
                .a("com.alrevo.run.FileProvider") //添加你的包名+.Fileprovider
                .a()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the camera request is handled here, and only when the camera app reports RESULT_OK.
        if (requestCode == photoRequestCode && resultCode == Activity.RESULT_OK) {
            // Checks that the capture file is actually present before reading it.
            if (photoFile?.exists() == true) {
                compressAndSave(photoFile!!.path)
                CommonUtils.logMessage(photoFile!!.path, TAG)
            }
        }
    }

    /**
     * Compresses each path on the calling thread with a fresh Compressor. The output list keeps
     * the input order.
     */
    private fun compressPaths(list: List<String>): ArrayList<String> {
        val pathList = ArrayList<String>()
        for (path: String? in list) {
            val imageCompressor = Compressor(activity)
            val compressed = imageCompressor.compressToFile(File(path))
            pathList.add(compressed.absolutePath)
        }
        return pathList
    }

    /**
     * Compresses a camera photo into a Bitmap, shrinks it when it is too large, writes it to a new
     * file and passes that path on.
     */
    private fun compressAndSave(path: String) {
        //压缩
        val imageCompressor = Compressor(context)
        val compressed = imageCompressor.compressToBitmap(File(path))
        //压缩完成保存 & 返回
        val bitmap = if (compressed.byteCount > maxBitmapBytes) {
            Bitmap.createScaledBitmap(compressed, 300, 300, true)
        } else {
            compressed
        }
        val resultPath = saveBitmapToFile(bitmap)
        // An empty path means saving failed, and nothing is reported to the listener or uploaded.
        if (resultPath.isEmpty()) return
        CommonUtils.logMessage(resultPath, TAG)
        onImageResult(resultPath)
    }

    /**
     * Writes bitmap to a newly created photo file and returns its path, or "" when opening or
     * writing the stream fails. Any existing file at that path is deleted first.
     */
    private fun saveBitmapToFile(bitmap: Bitmap): String {
        val file = PhotoFiles.createPhotoFile(activity)
        if (file.exists())
            file.delete()
        try {
            FileOutputStream(file).use { out ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, out)
                out.flush()
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            return ""
        } catch (e: IOException) {
            e.printStackTrace()
            return ""
        }

        return file.path
    }

    /**
     * Requests an upload key for a name such as "android-1234567890123.jpg". A response with code
     * 1 and non-null data starts uploadFile and records the save key and host for the receiver. A
     * network failure or any other response hides the progress indicator and reports the error.
     */
    private fun uploadAvatar(imageType: String, filePath: String) {
        activity.showProgress(true, false)
        val suffix = "android-" + System.currentTimeMillis() + ".jpg"
        apiClient.momentService
                .GetImageUpload(imageType, suffix)
                .enqueue(object : Callback<Resp<Moment.UploadImageResult>> {
                    override fun onFailure(call: Call<Resp<Moment.UploadImageResult>>?, t: Throwable?) {
                        CommonUtils.logMessage("DataSetPresenter requestImageKey onFailure t = " + t)
                        activity.showProgress(false)
                        activity.handleApiError(null)
                    }

                    override fun onResponse(call: Call<Resp<Moment.UploadImageResult>>?, response: Response<Resp<Moment.UploadImageResult>>?) {
                        if (response != null && response.isSuccessful && response.body()!!.code == 1 && response.body()?.data != null) {
                            val file = File(filePath)
                            uploadFile(file, "", "", response.body()!!.data!!.save_key, response.body()!!.data!!.bucket, response.body()!!.data!!.sign_key)
                            photoPath = response.body()!!.data!!.save_key
                            imageHost = response.body()!!.data!!.host
                        } else {
                            activity.showProgress(false)
                            activity.handleApiError(response?.body())
                        }
                    }
                })
    }

    /**
     * Requests the same upload key as uploadAvatar, but on success it passes the response to
     * startUploadService instead of uploading a single file here.
     */
    private fun uploadPhoto(imageType: String) {
        activity.showProgress(true, false)
        val suffix = "android-" + System.currentTimeMillis() + ".jpg"
        apiClient.momentService
                .GetImageUpload(imageType, suffix)
                .enqueue(object : Callback<Resp<Moment.UploadImageResult>> {
                    override fun onFailure(call: Call<Resp<Moment.UploadImageResult>>?, t: Throwable?) {
                        activity.showProgress(false)
                        activity.handleApiError(null)
                    }

                    override fun onResponse(call: Call<Resp<Moment.UploadImageResult>>?, response: Response<Resp<Moment.UploadImageResult>>?) {
                        if (response != null && response.isSuccessful && response.body()!!.code == 1 && response.body()?.data != null) {
                            startUploadService(response.body()!!)
                        } else {
                            activity.showProgress(false)
                            activity.handleApiError(response?.body())
                        }
                    }
                })
    }

    /**
     * Uploads with the server-issued save key in params under "save-key". Completion is always
     * broadcast on postAction with isSuccess and type, and the receiver handles it.
     */
    private fun uploadFile(file: File, filePath: String, suffix: String, objectId: String, token: String, secret: String) {

        val uploadCallback = object : com.upyun.library.listener.UpCompleteListener {
            override fun onComplete(isSuccess: Boolean, result: String?) {
                CommonUtils.logMessage("isSuccess >$isSuccess : result> $result", TAG)
                val action = Intent(BroadcastActions.postAction)
                action.putExtra("isSuccess", isSuccess)
                action.putExtra("type", type)
                activity.sendBroadcast(action)
            }
        }
        val progressCallback = object : com.upyun.library.listener.UpProgressListener {
            override fun onRequestProgress(progress: Long, total: Long) {
                // Logs an integer percentage, for example progress 512 of total 2048 gives
                // 100*512/2048 = 25%.
                CommonUtils.logMessage("progress > " + 100 * progress / total + "%", TAG)
            }
        }
        val params = HashMap<String, Any>()
        params.put("save-key", objectId)
        com.upyun.library.a.g.i = token
        com.upyun.library.a.i.a().a(file, params, "YOUR_UPYUN_KEY", secret, uploadCallback, progressCallback)
    }

    /**
     * Handles postAction broadcasts, and ignores any that carry a sendingProgress extra.
     * isSuccess=true reports photoPath and imageHost. finishSendingImage=true with team_photo=true
     * reports pathList. Otherwise, an explicit isSuccess=false, as sent by uploadFile on failure,
     * hides the progress indicator and shows an error.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.getStringExtra(BroadcastActions.sendingProgress) == null) {
                if (intent.getBooleanExtra("isSuccess", false)) {
                    listener?.onUploaded(photoPath, imageHost)
                    imageHost = ""
                } else {
                    if (intent.getBooleanExtra(BroadcastActions.finishSendingImage, false)) {
                        if (intent.getBooleanExtra("team_photo", false)) {
                            val pathList = intent.getStringArrayListExtra("pathList")
                            listener?.onTeamPhotosUploaded(pathList)
                        }
                    } else if (intent.hasExtra("isSuccess")) {
                        activity.showProgress(false)
                        activity.handleApiError(null)
                    }
                }
            }
        }
    }

    /**
     * Entry point for multi-photo uploads. The paths are stored first because they are read only
     * after the key request returns.
     */
    protected fun uploadPhotos(type: String, photos: ArrayList<String>) {
        selectedPaths.clear()
        selectedPaths.addAll(photos)
        uploadPhoto(type)
    }

    /**
     * Runs inside a Retrofit callback, which Retrofit delivers on the Android main thread by
     * default, so the compression here runs on that thread. The compressed paths and the bucket,
     * dir and api_key from the response are passed to UploadService.
     */
    private fun startUploadService(resp: Resp<Moment.UploadImageResult>?) {
        val compressPaths = ArrayList<String>()
        for (path: String? in selectedPaths) {
            val imageCompressor = Compressor(activity)
            val compressed = imageCompressor.compressToFile(File(path))
            compressPaths.add(compressed.absolutePath)
        }
        val data = resp?.data!!
        val action = Intent(activity, UploadService::class.java)
        action.putExtra(UploadService.getTaskTypeKey(), UploadService.getTaskTeam())
        action.putExtra(UploadService.getUploadTypeKey(), BroadcastActions.finishSendingImage)

        action.putExtra(UploadService.getApiKeyKey(), data.api_key)
        action.putExtra(UploadService.getBucketKey(), data.bucket)
        action.putExtra(UploadService.getUploadDirKey(), data.dir)
        action.putExtra("team_photo_list", compressPaths)
        // Marks the task as a team upload; the team_photo_list extra above carries the compressed
        // paths.
        action.putExtra("from_team", true)
        activity.startService(action)
    }

    private var listener: PickListener? = null

    /**
     * The upload type is always "avatar" here, whatever initOptions set.
     */
    private fun onImageResult(path: String) {
        if (uploadToServer)
            uploadAvatar("avatar", path)
        else
            listener?.onPick(path)
    }

    fun setListener(lis: PickListener) {
        listener = lis
    }

    /**
     * Callbacks for a locally picked path, a finished single upload (save key and host), and a
     * finished batch upload.
     */
    interface PickListener {
        fun onPick(path: String)
        fun onUploaded(path: String, host: String)
        fun onTeamPhotosUploaded(paths: ArrayList<String>)
    }
}
