/*
 * Uploads local images to cloud storage with UploadManager.formUpload and broadcasts the resulting
 * save keys on BroadcastActions.postAction. onHandleIntent reads the credentials and upload
 * directory into fields, then takes one of three paths: a draft task starts every image at once
 * through uploadDraftImages; a team task with from_team queues photo-list positions for
 * uploadTeamPhotos; a team task without it queues database draft ids for uploadNextDraft. The
 * queue methods poll taskQueue and call themselves until it is empty, guarded by the uploading
 * flag. Completion callbacks share uploadedCount and the pathList field and send one broadcast
 * when the count reaches the batch size.
 */
package com.alrevo.run.service

import android.app.IntentService
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.upyun.library.common.UploadManager
import com.upyun.library.listener.UpCompleteListener
import com.upyun.library.listener.UpProgressListener
import com.alrevo.run.broadcast.BroadcastActions
import com.alrevo.run.model.DraftImage
import com.alrevo.run.provider.MomentHelper
import com.alrevo.run.util.AppConstants
import com.alrevo.run.util.CommonUtils
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.Queue
import java.util.concurrent.LinkedBlockingQueue

class UploadService : IntentService("uploadService") {

    /**
     * A queued upload. The upload methods act on it only when type equals taskItemType. index is a
     * position in the team photo list or a draft image id, depending on which branch queued it.
     */
    inner class TaskItem {
        var type = 0
        var index: Int = 0
    }

    private val tag = "UploadService"
    private val taskQueue: Queue<TaskItem>
    var uploadType: String? = null
    /**
     * Set before a queue run starts, so a later intent only adds items instead of starting a
     * second run. The upload methods clear it once the queue is empty.
     */
    private var uploading = false
    var draftImages = ArrayList<DraftImage>()
    private var bucket: String? = null
    private var apiKey: String? = null
    private var uploadDir: String? = null
    /**
     * Finished uploads in the current batch, success or failure. It is compared with the batch
     * size to decide when to broadcast, then reset to 0.
     */
    var uploadedCount = 0
    /**
     * Incremented for each team photo and appended to its save key, so keys made in the same
     * millisecond differ. Reset to 0 after the batch broadcast.
     */
    var fileSequence = 0
    val pathList = ArrayList<String>() //用来保存返回到服务器上的图片路径
    var momentHelper: MomentHelper? = null

    /**
     * The queue has no fixed capacity, so it holds every photo or draft of a batch.
     */
    init {
        //存储等待上传的照片
        taskQueue = LinkedBlockingQueue()
    }

    override fun onCreate() {
        super.onCreate()
        CommonUtils.logMessage("onCreate", tag)
    }

    override fun onHandleIntent(intent: Intent) {
        CommonUtils.logMessage("onHandleIntent", tag)
        // The intent must carry extras, or the !! throws.
        val keySet = intent.extras!!.keySet()
        for (key in keySet) {
            // the api key is a secret and is not written to the log
            val value = if (key == API_KEY_KEY) "***" else intent.extras!![key]
            CommonUtils.logMessage("extras $key > $value", tag)
        }
        // Kept in fields because the upload methods read them later, when they build each request.
        apiKey = intent.getStringExtra(API_KEY_KEY)
        bucket = intent.getStringExtra(BUCKET_KEY)
        uploadDir = intent.getStringExtra(UPLOAD_DIR_KEY)
        uploadType = intent.getStringExtra(UPLOAD_TYPE_KEY)

        // The task type defaults to -1, so an intent without it matches neither branch and does
        // nothing beyond the logging above.
        if (intent.getIntExtra(TASK_TYPE_KEY, -1) == TASK_DRAFT) {
            taskQueue.clear()
            pathList.clear()
            // momentHelper is assigned only in the team branch below. Until such an intent has
            // been handled, a draft task uploads just the single "path" extra, if there is one.
            if (momentHelper != null) {
                draftImages = momentHelper!!.getAllDraftImage()
                CommonUtils.logMessage(draftImages.toString(), tag)
                if (draftImages.size > 0) {
                    uploadDraftImages()
                }
            } else {
                if (intent.hasExtra("path")) {
                    draftImages.clear()
                    val image = DraftImage()
                    image.originpic = intent.getStringExtra("path")
                    draftImages.add(image)
                    CommonUtils.logMessage("path > $draftImages", tag)
                    uploadDraftImages()
                }
            }
        } else if (intent.getIntExtra(TASK_TYPE_KEY, -1) == TASK_TEAM) {
            // Each queued item holds the photo's position in teamPhotoList. The list is passed
            // along so uploadTeamPhotos can resolve that position to a file.
            if (intent.getBooleanExtra("from_team", false)) {
                uploadedCount = 0
                taskQueue.clear()
                pathList.clear()
                val teamPhotoList = intent.getStringArrayListExtra("team_photo_list")
                //保存任务
                for (i in 0 until teamPhotoList!!.size) {
                    val taskItem = TaskItem()
                    taskItem.type = taskItemType
                    taskItem.index = i
                    if (taskQueue.contains(taskItem)) {
                        taskQueue.remove(taskItem)
                    }
                    taskQueue.add(taskItem)
                }
                //开始上传
                if (!uploading) {
                    uploading = true
                    uploadTeamPhotos(teamPhotoList)
                }
            } else {
                // Drafts are queued by their database id, not their list position, and
                // uploadNextDraft fetches each one again by that id.
                uploadedCount = 0
                pathList.clear()
                momentHelper = MomentHelper(this)
                draftImages = momentHelper!!.getAllDraftImage()
                // An empty draft list skips the loop.
                if (draftImages.size - 1 >= 0) {
                    for (i in 0..draftImages.size - 1) {
                        val taskItem = TaskItem()
                        val image = draftImages.get(i)
                        taskItem.type = taskItemType
                        taskItem.index = image.id
                        if (taskQueue.contains(taskItem)) {
                            taskQueue.remove(taskItem)
                        }
                        taskQueue.add(taskItem)
                    }
                }
                if (!uploading) {
                    uploading = true
                    uploadNextDraft()
                }
            }
        }
    }

    /**
     * Starts one form upload per image without waiting for any of them. Every completion callback
     * shares the local count, so one combined broadcast goes out after as many callbacks as there
     * are images, whatever each outcome.
     */
    fun uploadDraftImages() {
        try {
            var count = 0
            for ((index, image) in draftImages.withIndex()) {
                val originpic = image.originpic
                CommonUtils.logMessage("upLoadPhotos ? $originpic", tag)
                val file = File(originpic)
                val timestamp = System.currentTimeMillis().toString()
                // For example, uploadDir "photos/" at millis 1234 for the first image gives "photos/android-12340.jpg".
                val saveKey = uploadDir + "android-" + timestamp + index + ".jpg"
                val params = HashMap<String, Any>()
                params["bucket"] = bucket!!
                params["save-key"] = saveKey

                val progressCallback = UpProgressListener { bytesWrite, contentLength ->
                    // 进度
                    // 进度
                }

                val completeCallback = UpCompleteListener { isSuccess, result ->
                    CommonUtils.logMessage("completeListener isSuccess > $isSuccess , result > $result", tag)

                    // Every callback builds an intent, but only the one that completes the batch
                    // sends it.
                    val intent = Intent(BroadcastActions.postAction)
                    intent.putExtra("isSuccess", isSuccess)
                    intent.putExtra("result", result)
                    // The key is added even when isSuccess is false, so pathList gets one entry
                    // per image.
                    pathList.add(saveKey)
                    count++
                    if (count == draftImages.size) {
                        //所有图片上传完毕
                        if (uploadType.equals("track_image")) {
                            // uploadType picks the flag. A type other than these four adds none,
                            // but the final broadcast still carries finishSendingImage and the key
                            // list.
                            intent.putExtra("track_image", true)
                        }
                        if (uploadType.equals("avatar_image")) {
                            intent.putExtra("avatar_image", true)
                        }
                        if (uploadType.equals("team_logo")) {
                            intent.putExtra("team_logo", true)
                        }
                        if (uploadType.equals("team_photo")) {
                            intent.putExtra("team_photo", true)
                        }
                        intent.putExtra(BroadcastActions.finishSendingImage, true)
                        intent.putStringArrayListExtra("pathList", pathList)
                        sendBroadcast(intent)
                    }
                }
                //3.执行上传操作
                val uploadManager = UploadManager.getInstance()

                uploadManager.formUpload(file, params, apiKey, completeCallback, progressCallback)
            }
        } catch (e: Exception) {
            // An exception stops the loop over the remaining images and sends a failure broadcast
            // with the error text. Queued draft work, if any, then continues.
            CommonUtils.logMessage("uploadDraftImages error > $e", tag)
            val intent = Intent(BroadcastActions.postAction)
            intent.putExtra("isSuccess", false)
            intent.putExtra("result", e.toString())
            sendBroadcast(intent)
            if (taskQueue.size > 0) {
                uploadNextDraft()
            } else {
                uploading = false
            }
        }

    }

    /**
     * Takes one task, uploads it, then calls itself while the queue is not empty. Recursion depth
     * is the number of photos in the batch.
     */
    private fun uploadTeamPhotos(pathList: ArrayList<String>) {
        // Counts calls within the batch, so the first photo's key ends in "1.jpg", e.g.
        // "photos/android-" + millis + "1.jpg".
        fileSequence++
        val taskItem = taskQueue.poll()
        // A polled item of another type is dropped without an upload.
        if (taskItem != null && taskItemType == taskItem.type) {
            try {
                // The flag is cleared as soon as the last item is taken, before its upload has
                // finished.
                if (taskQueue.size <= 0) {
                    uploading = false
                }
                var file = File(pathList.get(taskItem.index))

                // Files above 10 MiB (10,485,760 bytes) are decoded at half width and height, a
                // quarter of the pixels. They are re-encoded as JPEG at quality 90 into a new file
                // under STORAGE_ROOT. If the write fails, the original file is uploaded instead.
                if (file.length() > 10 * 1024 * 1024) {//10M
                    val options = BitmapFactory.Options()
                    options.inSampleSize = 2

                    val bitmap = BitmapFactory.decodeFile(file.absolutePath, options)
                    val folder = File(AppConstants.STORAGE_ROOT)
                    if (!folder.exists()) {
                        folder.mkdir()
                    }

                    val currentTimeMillis = System.currentTimeMillis()
                    val newFile = File(folder, "compressedUpload$currentTimeMillis")
                    try {
                        FileOutputStream(newFile).use { fileOutputStream ->
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream)
                            fileOutputStream.flush()
                        }
                        file = newFile
                    } catch (e: FileNotFoundException) {
                        e.printStackTrace()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }

                val timestamp = System.currentTimeMillis().toString()
                val saveKey = uploadDir + "android-" + timestamp + fileSequence + ".jpg"
                val params = HashMap<String, Any>()
                params["bucket"] = bucket!!
                params["save-key"] = saveKey

                // A val copy lets the callback delete the file it uploaded. Only names containing
                // compressedUpload are removed, so original photos stay.
                val finalFile = file
                val progressCallback = UpProgressListener { bytesWrite, contentLength ->
                    // 进度
                    // 进度
                }

                // Inside this callback, pathList is the parameter listing local photo paths, while
                // the key list is the field reached through this@UploadService. Only successful
                // keys are kept, but every completion is counted.
                val completeCallback = UpCompleteListener { isSuccess, result ->
                    if (isSuccess) this@UploadService.pathList.add(saveKey)
                    countTeamPhoto(pathList)

                    val path = finalFile.absolutePath
                    if (path.contains("compressedUpload")) {
                        finalFile.delete()
                    }
                }

                //3.执行上传操作
                val uploadManager = UploadManager.getInstance()
                uploadManager.formUpload(file, params, apiKey, completeCallback, progressCallback)
            } catch (e: Exception) {
                e.printStackTrace()
                // A photo that fails to start still counts, so the batch total can still be
                // reached.
                countTeamPhoto(pathList)
                if (taskQueue.size > 0) {
                    uploadTeamPhotos(pathList)
                } else {
                    uploading = false
                }
            }
        }
        // After the current item, the method recurses to take the next one.
        if (taskQueue.size > 0) {
            uploadTeamPhotos(pathList)
        } else {
            uploading = false
        }
    }

    /**
     * Counts one team photo of pathList as done, uploaded or failed. After the last one the keys
     * saved in the field pathList are broadcast.
     */
    private fun countTeamPhoto(pathList: ArrayList<String>) {
        // The batch size is the number of local paths passed in. With 3 photos, the third call
        // broadcasts and resets the counter.
        uploadedCount++
        if (uploadedCount == pathList.size) {
            //清零
            uploadedCount = 0
            //发送广播
            val intent = Intent(BroadcastActions.postAction)
            // Which flag is set depends on uploadType. Any other value adds neither flag.
            if (uploadType.equals(BroadcastActions.finishSendingImage)) {
                intent.putExtra(BroadcastActions.finishSendingImage, true)
            }
            if (uploadType.equals(BroadcastActions.finishRunshareImage)) {
                intent.putExtra(BroadcastActions.finishRunshareImage, true)
            }
            intent.putStringArrayListExtra("pathList", this.pathList)
            // team_photo is set on every team broadcast, which lets receivers tell it apart from
            // the draft broadcasts.
            intent.putExtra("team_photo", true)
            sendBroadcast(intent)
            // The key list and sequence are reset, so the next batch starts fresh.
            this.pathList.clear()
            fileSequence = 0
        }
    }

    /**
     * An empty queue leaves nothing to upload, and the uploading flag is cleared.
     */
    private fun uploadNextDraft() {
        val taskItem = taskQueue.poll()

        if (taskItem != null && taskItem.type == taskItemType) {
            try {
                // The item index is the draft id queued in onHandleIntent, so the record is
                // fetched again from the database.
                val draft = momentHelper!!.getImageById(taskItem.index)
                if (taskQueue.size <= 0) {
                    uploading = false
                }
                val file = File(draft.originpic)
                val timestamp = System.currentTimeMillis().toString()
                val saveKey = uploadDir + "android-" + timestamp + ".jpg"
                val params = HashMap<String, Any>()
                params["bucket"] = bucket!!
                params["save-key"] = saveKey

                val progressCallback = UpProgressListener { bytesWrite, contentLength ->
                    // 进度
                }
                // Every completion counts toward draftImages.size, the count loaded in
                // onHandleIntent. Only successes are saved back with the key as url and added to
                // pathList.
                val completeCallback = UpCompleteListener { isSuccess, result ->
                    uploadedCount++

                    if (isSuccess) {
                        //更新数据库,设为已上传
                        val image = DraftImage()
                        image.id = taskItem.index
                        image.originpic = draft.originpic
                        image.url = saveKey
                        momentHelper!!.saveImageDragt(image)
                        pathList.add(saveKey)
                    }


                    // pathList is not cleared here. onHandleIntent clears it before the next team
                    // draft batch.
                    if (uploadedCount == draftImages.size) {
                        //清零
                        uploadedCount = 0
                        //发送广播
                        val intent = Intent(BroadcastActions.postAction)

                        if (uploadType.equals(BroadcastActions.finishSendingImage)) {
                            intent.putExtra(BroadcastActions.finishSendingImage, true)
                        }
                        if (uploadType.equals(BroadcastActions.finishRunshareImage)) {
                            intent.putExtra(BroadcastActions.finishRunshareImage, true)
                        }
                        intent.putStringArrayListExtra("pathList", pathList)
                        sendBroadcast(intent)
                    }
                }
                val uploadManager = UploadManager.getInstance()
                uploadManager.formUpload(file, params, apiKey, completeCallback, progressCallback)
            } catch (e: Exception) {
                e.printStackTrace()
                if (taskQueue.size > 0) {
                    uploadNextDraft()
                } else {
                    uploading = false
                }
            }
        }

        if (taskQueue.size > 0) {
            uploadNextDraft()
        } else {
            uploading = false
        }
    }


    /**
     * Extra key names and task codes, exposed through getters so callers can build the intents
     * this service reads.
     */
    companion object {
        private val TASK_TYPE_KEY = "task_type"
        private val API_KEY_KEY = "api_key"
        private val BUCKET_KEY = "bucket"
        private val UPLOAD_TYPE_KEY = "upload_type"
        private val UPLOAD_DIR_KEY = "upload_dir"

        /**
         * TASK_DRAFT and TASK_TEAM select the branch in onHandleIntent. taskItemType marks queued
         * items as ones the upload methods will process.
         */
        private val TASK_DRAFT = 0x100001
        private val TASK_TEAM = 0x100002

        private val taskItemType = 0x100003

        fun getTaskTypeKey(): String {
            return TASK_TYPE_KEY
        }

        fun getApiKeyKey(): String {
            return API_KEY_KEY
        }

        fun getBucketKey(): String {
            return BUCKET_KEY
        }

        fun getUploadTypeKey(): String {
            return UPLOAD_TYPE_KEY
        }

        fun getUploadDirKey(): String {
            return UPLOAD_DIR_KEY
        }

        fun getTaskDraft(): Int {
            return TASK_DRAFT
        }

        fun getTaskTeam(): Int {
            return TASK_TEAM
        }
    }


}
