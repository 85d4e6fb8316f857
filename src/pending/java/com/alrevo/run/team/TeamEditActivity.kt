/*
 * Lets the user edit an existing team's description and logo, and sends each change to the team
 * update endpoint. The team arrives as a serialized extra. A logo comes from the camera/gallery
 * dialog or a gallery result, is scaled and saved locally when needed, and then uploaded by
 * UploadService using credentials from a signed request. The service's broadcast is caught by a
 * receiver registered only between onResume and onPause. It carries the uploaded path back and
 * triggers updateTeam with an avatar field. Each successful update shows the server message and
 * closes the screen with RESULT_OK.
 */
package com.alrevo.run.team

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.text.InputFilter
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.sina.weibo.sdk.utils.MD5
import com.alrevo.run.BuildConfig
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity3
import com.alrevo.run.broadcast.BroadcastActions
import com.alrevo.run.model.Moment
import com.alrevo.run.model.Resp
import com.alrevo.run.model.Team
import com.alrevo.run.service.UploadService
import com.alrevo.run.social.filter.EmojiLengthFilter
import com.alrevo.run.util.FileUtils
import com.alrevo.run.util.Logger
import com.alrevo.run.widget.CircleImageView
import com.alrevo.run.widget.EmojiTextVew
import com.alrevo.run.widget.MomentsDialog
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

/**
 * Uses BaseActivity3 for the photo file, request codes, dialogs, loading state and API access.
 * detail must be assigned in onCreate before any update, because updateTeam reads its id.
 */
class TeamEditActivity : BaseActivity3() {
    /**
     * Assigned once in onCreate from the intent extra. Reading it before that assignment throws.
     */
    private lateinit var detail: Team.Details

    /**
     * Holds the description text read from the field when done is tapped, and is only written
     * there.
     */
    private var teamDesc: String? = null

    private val TAG = javaClass.simpleName

    companion object {
        /**
         * Lives in the companion, so every instance shares one value. It is measured in the
         * weighted half/full units that calcLength returns.
         */
        private var maxTextLength = 4.0F
    }

    /**
     * Listens for UploadService broadcasts on postAction. Only a finished team-logo upload leads
     * to a server update.
     */
    private val uploadReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A broadcast carrying the progress extra is an interim report, so it returns before
            // the completion check.
            if (intent.getStringExtra(BroadcastActions.sendingProgress) != null)
                return
            if (intent.getBooleanExtra("team_logo", false)) {
                // The first path in the list is taken as the uploaded logo and sent as the avatar
                // form field. An empty list throws at the index.
                val pathList = intent.getStringArrayListExtra("pathList")
                Logger.log(pathList.toString(), TAG)
                updateTeam(MultipartBody.Part.createFormData("avatar", pathList[0]))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Null when the caller passed no detail extra.
        val details = intent.getSerializableExtra("detail") as Team.Details?
        val id = details?.id
        // A missing team or an empty id shows a message, and confirming it cancels the screen with
        // RESULT_CANCELED.
        if (details == null || id.isNullOrEmpty()) {
            showMessage("队伍信息错误", {
                setResult(Activity.RESULT_CANCELED)
                onBackPressed()
            })
        }
        detail = details!!
        setContentView(R.layout.activity_team_edit)
        // view初始化
        setupToolbar()
        setToolbarTitle("编辑队伍")


        // The dialog's first callback is the camera and the second is the gallery. Each one
        // requests its permission with requestPermission or requestStoragePermission as the
        // request code, and acts directly only when the permission is already granted.
        setSelDialog(MomentsDialog(this,
                {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), requestPermission)
                    } else {
                        takePhoto()
                    }
                },
                {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), requestStoragePermission)
                    } else {
                        openGallery()
                    }
                }))


        // 队伍名称
        val switchInputName = InputFilter { source, start, end, dest, dstart, dend ->
            val remain = maxTextLength - calcLength(dest)
            return@InputFilter if (remain <= 0) ""
            else if (remain >= calcLength(source)) null
            else source.subSequence(start, countCharsWithin(source, (remain + start).toInt()))
        }

        // The name is only displayed; no update call in this class sends it.
        findViewById<EmojiTextVew>(R.id.txt_team_name).setValue(detail.name)
        // 队伍描述
        findViewById<EditText>(R.id.txt_team_desc).filters = findViewById<EditText>(R.id.txt_team_desc).filters.plus(EmojiLengthFilter())
        // The field already has EmojiLengthFilter appended to its existing filters. The current
        // description is loaded as editable text, and the cursor is placed after its last
        // character.
        findViewById<EditText>(R.id.txt_team_desc).setText(detail.dsc, TextView.BufferType.EDITABLE)
        findViewById<EditText>(R.id.txt_team_desc).setSelection(detail.dsc.length)
        // The guard covers only the Glide load, which is skipped once the activity is finishing;
        // the gray default logo is both placeholder and error image.
        if(!isFinishing)
        Glide.with(this).load(detail.avatar).placeholder(R.drawable.default_logo_gray).error(R.drawable.default_logo_gray).into(findViewById<CircleImageView>(R.id.img_team_logo))
        findViewById<LinearLayout>(R.id.layout_team_logo).setOnClickListener {
            // Registers the picked-path callback before showing the dialog. A chosen photo is
            // previewed at once from the local file, and its upload starts from that same path.
            this.pickPhoto { uriPath ->
                val uri = Uri.fromFile(File(uriPath))
                Logger.log(uri.toString())
                findViewById<CircleImageView>(R.id.img_team_logo).setImageURI(uri)
                uploadTeamLogo(uriPath)

            }
            getSelDialog().show()
        }


    }

    /**
     * Camera results that carry data are ignored. A successful gallery result is read from the
     * shared photo file, which must exist, and is passed to loadLogo.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == requestCamera && resultCode == Activity.RESULT_OK && data != null) {
            // 相机直接返回数据时不做处理
        } else if (requestCode == requestGallery) {
            when (resultCode) {
                Activity.RESULT_OK ->
                    if (photo!!.exists()) {
                        val path = photo!!.path
                        loadLogo(path)
                    }
            }
        }
    }


    /**
     * Returns silently when the file can't be decoded. A bitmap whose byte count exceeds
     * maxFileSize becomes exactly 300 by 300 regardless of aspect ratio, which in ARGB_8888 is 300
     * × 300 × 4 = 360,000 bytes.
     */
    fun loadLogo(path: String) {
        var bitmap = BitmapFactory.decodeFile(path) ?: return
        if (bitmap.byteCount > maxFileSize) {
            bitmap = Bitmap.createScaledBitmap(bitmap, 300, 300, true)
        }
        //保存图片到指定路径
        val savePath: String = saveBitmapToFile(bitmap)
        // saveBitmapToFile returns the path even after a failed write has deleted the file, so
        // this existence check keeps a missing file from being uploaded.
        if (!File(savePath).exists()) return
        uploadTeamLogo(savePath)
    }



    /**
     * 保存图片数据
     *
     * @param mbitmap
     */
    fun saveBitmapToFile(mbitmap: Bitmap): String {
        // Every save reuses the logo file from FileUtils, and any earlier copy is deleted first.
        val path = FileUtils.logoFile(this)
        if (path.exists()) {
            path.delete()
        }
        try {
            // use closes the stream even if compress or flush throws. PNG is lossless, so the
            // quality value of 90 has no effect.
            FileOutputStream(path).use { stream ->
                mbitmap.compress(Bitmap.CompressFormat.PNG, 90, stream)
                stream.flush()
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            // A failed write removes the partial file, and that is how loadLogo detects the
            // failure.
            path.delete()
        } catch (e: IOException) {
            e.printStackTrace()
            path.delete()
        }
        return path.path
    }


    override fun onResume() {
        super.onResume()
        refreshData()
        // The receiver is unregistered in onPause, so a completion broadcast sent while the screen
        // is paused is not received.
        registerReceiver(uploadReceiver, IntentFilter(BroadcastActions.postAction))
    }

    override fun onPause() {
        super.onPause()
        unregisterReceiver(uploadReceiver)

    }

    /**
     * Adds the done item that onOptionsItemSelected handles.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.done, menu)
        return super.onCreateOptionsMenu(menu)

    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.menu_done -> {
                teamDesc = findViewById<EditText>(R.id.txt_team_desc).text.toString()
                // Blank or whitespace-only text gets a toast and no request. Otherwise only the
                // description is sent, as the dsc form field.
                if (!teamDesc.isNullOrBlank()) {
                    updateTeam(MultipartBody.Part.createFormData("dsc", teamDesc))
                } else {
                    showToast("请输入队伍描述")
                    return super.onOptionsItemSelected(item)
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }


    /**
     * First step of the logo flow. Loading stays on after the service is started and is cleared by
     * updateTeam's response; errors and failures here clear it directly.
     */
    private fun uploadTeamLogo(path: String) {
        setLoading(true)
        // Whole seconds since the epoch; for example, 12,345,678 ms becomes "12345".
        val timeStamp = (System.currentTimeMillis() / 1000).toString()
        // The signature is the MD5 hex digest of the build's secret key followed by the timestamp,
        // so requests made within the same second carry the same sign.
        val sign = MD5.hexdigest(BuildConfig.upload_secret_key + timeStamp)
        api().imageService().GetImageUpload(timeStamp, sign)!!.enqueue(
                object : Callback<Resp<Moment.UploadImageResult>> {
                    override fun onResponse(call: Call<Resp<Moment.UploadImageResult>>?,
                                            response: Response<Resp<Moment.UploadImageResult>>?) {
                        if (response?.isSuccessful!!) {
                            val result: Moment.UploadImageResult = response!!.body().data!!
                            val intent = Intent(
                                    baseContext,
                                    UploadService::class.java
                            )
                            // The extras give UploadService the team task type, the returned
                            // api_key and bucket, the "team_logo" upload type and the local file
                            // path.
                            intent.putExtra(UploadService.getTaskTypeKey(), UploadService.getTaskTeam())
                            intent.putExtra(UploadService.getApiKeyKey(), result.api_key)
                            intent.putExtra(UploadService.getBucketKey(), result.bucket)
                            intent.putExtra(UploadService.getUploadTypeKey(), "team_logo")
                            intent.putExtra("path", path)

                            startService(intent)
                        } else {
                            setLoading(false)
                            showResponseError(response)
                        }
                    }

                    override fun onFailure(call: Call<Resp<Moment.UploadImageResult>>?,
                                           t: Throwable?) {
                        Logger.log(t, TAG)
                        setLoading(false)
                        showToast(getString(R.string.txt_api_error))
                    }
                }
        )

    }

    /**
     * 修改队伍信息
     */
    fun updateTeam(part: MultipartBody.Part) {
        // Called both for the description save and for the avatar broadcast. Each call sends
        // exactly one form part for detail.id.
        setLoading(true)

        val service = api().teamService()
        val upload = service.update(detail.id, part)
        upload.enqueue(object : Callback<Resp<String>> {
            override fun onResponse(call: Call<Resp<String>>?, response: Response<Resp<String>>?) {
                setLoading(false)
                val resp = response?.body()
                // Success requires an HTTP success, a non-null body and code 1.
                if (response != null && response.isSuccessful && resp != null && resp.code == 1) {
                    // After any successful update, including a description-only one, the preview
                    // is redrawn from the shared photo file if that file exists.
                    if (photo!!.exists()) {
                        findViewById<CircleImageView>(R.id.img_team_logo).setImageBitmap(BitmapFactory.decodeFile(photo!!.path))

                    }
                    // Confirming the server message sets RESULT_OK and leaves the screen.
                    showMessage(resp.message, {
                        setResult(Activity.RESULT_OK)
                        onBackPressed()
                    })

                } else {
                    // A non-empty server message is shown as a toast; only without one does the
                    // generic response-error handler run.
                    if (resp != null && !resp.message.isNullOrEmpty()) {
                        showToast(resp.message)
                        return
                    }
                    showResponseError(response)
                }
            }

            // Network or conversion failures clear loading and show the generic API error text.
            override fun onFailure(call: Call<Resp<String>>?, t: Throwable?) {
                setLoading(false)
                showToast(getString(R.string.txt_api_error))
            }
        })

    }

    /**
     * Counts characters from the start until the weighted length reaches max, including the
     * character that reaches or passes it. For "ab中" with max 1, 'a' brings the length to 0.5 and
     * 'b' to 1.0, so 2 is returned. With max 5 the loop runs out and all 3 are returned.
     */
    private fun countCharsWithin(text: CharSequence, max: Int): Int {
        var length = 0.0F
        var count = 0
        for (i in 0..text.length - 1) {
            // 单字节字符计半个长度，多字节字符计一个长度
            val bytes = text[i].toString().toByteArray(Charsets.UTF_8)
            // A character that encodes to a single UTF-8 byte counts 0.5; any other character
            // counts 1.0.
            length += if (bytes.size < 2) 0.5F else 1.0F
            count++
            if (length >= max) {
                return count
            }
        }
        return count
    }

    /**
     * Sums the same weights over the whole text. "ab中" gives 0.5 + 0.5 + 1.0 = 2.0, and an empty
     * sequence gives 0.
     */
    private fun calcLength(text: CharSequence): Float {
        var length = 0.0F
        for (i in 0..text.length - 1) {
            // 单字节字符计半个长度，多字节字符计一个长度
            val bytes = text[i].toString().toByteArray(Charsets.UTF_8)
            length += if (bytes.size < 2) 0.5F else 1.0F
        }
        return length
    }

}
