/*
 * Lets the signed-in user edit profile fields, replace the avatar and link WeChat, QQ and Weibo
 * accounts; each edit is sent to the server through api.userService and then copied into a local
 * field and its label. Text fields go out to EditorWhatActivity and come back through
 * onActivityResult, while choice fields use dialogs; both paths end in updateProfile, whose
 * request code (902 to 911) picks the field to refresh. Avatar changes go through pickPhoto or the
 * camera, fetch upload credentials, upload the file, and report the outcome as a postAction
 * broadcast that shareReceiver turns into updateAvatarUrl. Account linking starts an SDK login and
 * records the provider in authType so onActivityResult can forward results to that SDK. It then
 * ends in api.userService.bind followed by a profile refresh.
 */
package com.alrevo.run.user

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
import android.support.v7.widget.Toolbar
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.sina.weibo.sdk.auth.AccessTokenKeeper
import com.sina.weibo.sdk.auth.AuthInfo
import com.sina.weibo.sdk.auth.Oauth2AccessToken
import com.sina.weibo.sdk.auth.WbAuthListener
import com.sina.weibo.sdk.auth.WbConnectErrorMessage
import com.sina.weibo.sdk.auth.sso.SsoHandler
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import com.upyun.library.a.g
import com.upyun.library.a.i
import com.upyun.library.listener.UpCompleteListener
import com.upyun.library.listener.UpProgressListener
import com.alrevo.run.R
import com.alrevo.run.broadcast.BroadcastActions
import com.alrevo.run.api.WXTokenService
import com.alrevo.run.api.WeChatServiceGenerator
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.base.PhotoPickerActivity
import com.alrevo.run.mine.activity.AccountSetActivity
import com.alrevo.run.mine.activity.PersonalWalletActivity
import com.alrevo.run.model.Moment
import com.alrevo.run.model.Resp
import com.alrevo.run.model.User
import com.alrevo.run.util.CommonUtils
import com.alrevo.run.util.PhotoFiles
import com.alrevo.run.util.PreferenceManager
import com.alrevo.run.util.StatusBarUtil
import com.alrevo.run.widget.CityPickerDialog
import com.alrevo.run.widget.DateWheelDialog
import com.alrevo.run.widget.GenderDialog
import com.alrevo.run.widget.MomentsDialog
import com.alrevo.run.widget.ValueSelectDialog
import kotlinx.android.synthetic.main.activity_personal_editor.*
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Locale
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Acts as both the Weibo WbAuthListener and the Tencent IUiListener, so the SDK callbacks near the
 * end of the class arrive directly in this activity.
 */
class PersonalEditorActivity : PhotoPickerActivity(), WbAuthListener, IUiListener {

    private val tag = "PersonalEditorActivity"

    private lateinit var sexDialog: GenderDialog
    /**
     * Birthdays go to the server in dateFormat's slash pattern and are shown in
     * chineseDateFormat's pattern; the birthday dialog callback formats the same picked time with
     * both.
     */
    val dateFormat = SimpleDateFormat("yyyy/MM/dd", Locale.CHINA)
    val chineseDateFormat = SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA)
    private lateinit var birthdayDialog: DateWheelDialog
    /**
     * The starting value 1 matches neither branch in onActivityResult, so SDK results are
     * forwarded only after loginWithQq or loginWithWeibo has set it.
     */
    private var authType = 1 // 2 qq , 3 weibo
    private var tencent: Tencent? = null
    private var ssoHandler: SsoHandler? = null
    private var authInfo: AuthInfo? = null
    private lateinit var wxApi: IWXAPI

    private lateinit var valueDialog: ValueSelectDialog


    companion object {
        /**
         * Shared by all instances. A non-blank value is consumed by onResume, which exchanges it
         * for a WeChat token.
         */
        var weixinCode: String = ""
    }

    /**
     * The field copies from here down are loaded by bindUserInfo and updated after each successful
     * save. The editors and pickers are opened with them, so each one starts on the current value.
     */
    private var sexCode = "0"


    private var birthday = ""
    private var desc = ""
    /**
     * These defaults only hold until bindUserInfo overwrites them from the stored user.
     */
    private var height: Short = 175
    private var weight: Short = 45
    private var size = "M"
    private var address = ""
    private var nickName = ""
    private var wechatNumber = ""
    private var city = ""
    /**
     * Holds the generated upload name at first, then the server's save_key. shareReceiver reads it
     * when an upload result arrives and sends it as the new avatar value.
     */
    var avatarFileName: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_personal_editor)
        // Paired with unregisterReceiver in onDestroy, so the receiver stays registered for the
        // activity's whole lifetime, including while an editor screen is on top.
        registerReceiver(shareReceiver, IntentFilter(BroadcastActions.postAction))
        setupToolbar()
        valueDialog = ValueSelectDialog(this)
        // A picked date is sent as birthday in dateFormat and, under code 906, shown in
        // chineseDateFormat once the save succeeds.
        birthdayDialog = DateWheelDialog(this,
                {
                    updateProfile(mapOf("birthday" to dateFormat.format(it.time)), 906, chineseDateFormat.format(it.time))
                }
        )
        layout_personal_editor_avatar.setOnClickListener { pickAvatar() }
        layout_personal_editor_sex.setOnClickListener { showSexPicker() }
        layout_personal_editor_nick_name.setOnClickListener { openNickNameEditor() }
        layout_personal_editor_address.setOnClickListener { openAddressEditor() }
        layout_personal_editor_birthday.setOnClickListener { showBirthdayPicker() }
        layout_personal_editor_desc.setOnClickListener { openDescEditor() }
        layout_personal_editor_size.setOnClickListener { showSizePicker() }
        layout_personal_editor_height.setOnClickListener { showHeightPicker() }
        layout_personal_editor_weight.setOnClickListener { showWeightPicker() }
        layout_personal_editor_location.setOnClickListener {
            showCityPicker()
        }
        layout_personal_editor_wechat_id.setOnClickListener { openWechatEditor() }
        // Fills labels and field copies from the locally stored user before any network call, so
        // the screen shows cached values at once.
        bindUserInfo(PreferenceManager.getUser())

        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this)

        // Both picker actions check their runtime permission first. When it is missing, only the
        // permission request is made and nothing further happens in this callback.
        setSelDialog(MomentsDialog(this,
                {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this,
                                arrayOf(Manifest.permission.CAMERA),
                                requestPermission)

                    } else {
                        takePhoto()
                    }
                },
                {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this,
                                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                                requestStoragePermission)
                    } else {
                        openGallery()
                    }
                }))

        StatusBarUtil.setTranslucentWithPadding(null, this, findViewById<Toolbar>(R.id.toolbar))

    }

    private fun openWechatEditor() {
        // Type 3 and request code 910 tie this editor to the WeChat ID; onActivityResult reads the
        // edited text from the r extra under the same code.
        startActivityForResult(Intent(baseContext, EditorWhatActivity::class.java).putExtra("title", "微信号").putExtra("data", wechatNumber).putExtra("type", 3), 910)
    }

    private fun showCityPicker() {

        // Only cascadeId is saved, as city_id. The label shows province and city joined by a
        // space, and district, postcode and coordinates are not used.
        with(CityPickerDialog(this, false) { province, city, district, postcode, cascadeId, longitude, latitude ->
            val newCity = province + " " + city
            updateProfile(mapOf("city_id" to cascadeId.toString()), 911, newCity)

        }) {
            show()
        }
    }

    private fun showWeightPicker() {

        // Options run from 30 to 99 kg, with index i holding 30 + i. A stored weight of 45 is
        // found at index 15, and a value outside the range gives -1 from indexOf.
        val weightArray = Array(70, { "" })
        for (i in weightArray.indices) {
            weightArray[i] = (30 + i).toString()
        }
        val index = weightArray.indexOf(weight.toString())

        valueDialog.setTitleText("选择体重(kg)").setValues(weightArray, {
            valueDialog.dismiss()
            // The chosen string is sent unchanged and also parsed to Short, so code 909 can store
            // it in weight.
            updateProfile(mapOf("weight" to it), 909, it + "kg", number = it.toShort())
        }).scrollToValue(index).show()
    }

    private fun showHeightPicker() {

        // Options run from 100 to 249 cm; the default 175 sits at index 75.
        val heightArray = Array(150, { "" })
        for (i in heightArray.indices) {
            heightArray[i] = (100 + i).toString()
        }
        val index = heightArray.indexOf(height.toString())

        valueDialog.setTitleText("选择身高(cm)").setValues(heightArray, {
            valueDialog.dismiss()
            updateProfile(mapOf("height" to it), 907, it + "cm", number = it.toShort())
        }).scrollToValue(index).show()
    }

    private fun showSizePicker() {
        // Sizes come from the t_shirt_size resource; a stored size not in that list yields index
        // -1.
        val sizeArray = resources.getStringArray(R.array.t_shirt_size)
        val index = sizeArray.indexOf(size)
        valueDialog.setTitleText("选择衣服尺码")
                .setValues(sizeArray, {
                    valueDialog.dismiss()
                    updateProfile(mapOf("size" to it), 908, it)
                })
                .scrollToValue(index).show()
    }

    private fun openDescEditor() {
        startActivityForResult(Intent(baseContext, EditorWhatActivity::class.java).putExtra("title", "个人简介").putExtra("data", desc).putExtra("type", 1), 904)
    }

    private fun showBirthdayPicker() {
        birthdayDialog.setDate(birthday)
        birthdayDialog.show()
    }

    private fun showSexPicker() {
        // Each label's index doubles as the sex code: the first label gives 0 and the second gives
        // 1. This matches bindUserInfo, which shows the first label only for 0.
        val sex = arrayOf("男", "女")
        sexCode.toInt()

        // A new dialog is built on each call and replaces the previous one in sexDialog.
        sexDialog = GenderDialog(this,
                { updateProfile(mapOf("sex" to sex.indexOf("男").toString()), 905, "男", sex.indexOf("男").toShort()) },
                { updateProfile(mapOf("sex" to sex.indexOf("女").toString()), 905, "女", sex.indexOf("女").toShort()) })
        sexDialog.show()
    }

    private fun openNickNameEditor() {
        startActivityForResult(Intent(baseContext, EditorWhatActivity::class.java).putExtra("title", "昵称").putExtra("data", nickName).putExtra("type", 0), 902)
    }

    private fun pickAvatar() {
        // pickPhoto is given the callback for a chosen file path. The image is previewed at once
        // and uploaded from that path, before the server has accepted it.
        pickPhoto {
            val uri: Uri = Uri.fromFile(File(it))
            CommonUtils.logMessage(uri.toString(), tag)
            avatarUri = uri
            img_personal_editor_avatar.setImageURI(avatarUri)
            uploadAvatar(it)

        }
        getSelDialog().show()
    }

    /**
     * Local preview URI of the last picked avatar; starts as Uri.EMPTY.
     */
    private var avatarUri: Uri = Uri.EMPTY
    private fun openAddressEditor() {
        startActivityForResult(Intent(baseContext, EditorWhatActivity::class.java).putExtra("title", "收货地址").putExtra("data", address).putExtra("type", 2), 903)
    }

    override fun onResume() {
        super.onResume()
        // A non-blank weixinCode means a WeChat authorization is waiting for this screen. The auth
        // codes kept by the sign-in, binding, wallet and account screens are blanked before the
        // exchange starts.
        if (!weixinCode.isNullOrBlank()) {

            UserSignInActivity.authCode = ""
            BindWXActivity.setWxCode("")
            LoginRegisterActivity.wechatAuthCode = ""
            PersonalWalletActivity.setAuthCode("")
            AccountSetActivity.authCode = ""
            requestWeixinToken()
        }

    }

    private fun requestWeixinToken() {
        val service = WeChatServiceGenerator.createService(WXTokenService::class.java)
        // Exchanges the authorization code for an access token and openid; a blank errcode in the
        // body marks success.
        val call = service.getAccessToken("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET", weixinCode)
        showProgress(true)
        call.enqueue(object : Callback<Resp.Token> {
            override fun onResponse(call: Call<Resp.Token>, response: Response<Resp.Token>) {
                if (response.isSuccessful) {
                    // Cleared only on a successful HTTP reply. After a network failure or an error
                    // status it stays set, so the next onResume sends the same code again.
                    weixinCode = ""
                    val resp = response.body()!!
                    if (resp.errcode.isNullOrBlank()) {
                        bindWeixinAccount(resp.access_token, resp.openid)
                    } else {
                        showProgress(false)
                    }
                } else {
                    showProgress(false)
                }
            }

            override fun onFailure(call: Call<Resp.Token>, t: Throwable) {
                showProgress(false)
                CommonUtils.logError(t, tag)
                showToast(getString(R.string.txt_api_error))
            }

        })
    }

    /**
     * Acts only on broadcasts without the sendingProgress extra and treats them as final upload
     * results. A missing isSuccess extra defaults to false and is handled as a failed upload.
     */
    private val shareReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val sendingProgress = intent.getStringExtra(BroadcastActions.sendingProgress)
            if (sendingProgress == null) {
                val success = intent.getBooleanExtra("isSuccess", false)

                if (success) {
                    updateAvatarUrl(avatarFileName)
                } else {
                    showProgress(false)
                    showToast("头像更新失败")
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(shareReceiver)
    }

    private fun startWeixinLogin() {
        // The request only asks WeChat for a code with the snsapi_userinfo scope. Binding happens
        // later, from onResume through requestWeixinToken.
        showProgress(true)
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID")
        wxApi.registerApp("YOUR_WECHAT_APP_ID")
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "wechat_reqeust_login"
        wxApi.sendReq(req)
    }

    /**
     * Writes the given user into every label, with fallback text for empty values, and sets up the
     * three linked-account rows. It then copies the values into the fields the editors and pickers
     * start from.
     */
    private fun bindUserInfo(user: User) {
        if (!isFinishing) {
            Glide.with(this).load(user.avatar)
                    .placeholder(R.drawable.user_default_avatar).into(img_personal_editor_avatar)

        }
        txt_personal_editor_nick_name.text = user.nick_name
        txt_personal_editor_sex.text = if (user.sex == 0) {
            "男"
        } else {
            "女"
        }

        txt_personal_editor_birthday.text = user.birthday
        txt_personal_editor_desc.text = user.dsc
        // A height or weight of zero counts as unset and shows placeholder text instead of a
        // number with a unit.
        txt_personal_editor_height.text = if (user.height == 0) "暂无" else "${user.height}cm"
        txt_personal_editor_weight.text = if (user.weight == 0) "暂无" else "${user.weight}kg"
        txt_personal_editor_t_shirt_size.text = user.size
        txt_personal_editor_address.text = if (user.address.isNullOrBlank()) {
            "暂无"
        } else user.address
        txt_personal_editor_wechat_id.text = if (user.wechat_number.isNullOrBlank()) {
            "请填写"
        } else user.wechat_number
        txt_personal_editor_location.text = if (user.city.isNullOrBlank()) {
            ""
        } else user.city



        // Provider entries are handed to bindProvider in order. Lists of one, two or three entries
        // are handled, and an empty list makes all three rows start a new link.
        if (user.providers.isNotEmpty()) {
            if (user.providers.size == 1) bindProvider(user, 0)
            if (user.providers.size == 2) {
                bindProvider(user, 0)
                bindProvider(user, 1)
            }
            if (user.providers.size == 3) {
                bindProvider(user, 0)
                bindProvider(user, 1)
                bindProvider(user, 2)
            }
        } else {
            txt_personal_wechat.text = "点击绑定微信"
            layout_personal_wechat.setOnClickListener {
                startWeixinLogin()
            }

            txt_personal_weibo.text = "点击绑定微博"
            layout_personal_weibo.setOnClickListener {
                loginWithWeibo()
            }

            txt_personal_qq.text = "点击绑定QQ"
            layout_personal_qq.setOnClickListener {
                loginWithQq()
            }
        }

        birthday = user.birthday
        sexCode = user.sex.toString()
        height = user.height.toShort()
        weight = user.weight.toShort()
        desc = user.dsc
        nickName = user.nick_name
        address = user.address
        size = user.size

        wechatNumber = user.wechat_number
        city = user.city


    }


    /**
     * Updates all three rows for one provider entry. The matching row gets linked text and the
     * provider avatar and is disabled; the other two rows get a click listener that starts their
     * login. Because it runs once per entry, a later call can replace listeners set by an earlier
     * one, but it never re-enables a disabled row.
     */
    fun bindProvider(user: User, position: Int) {

        if (user.providers[position].provider == "weixin") {
            txt_personal_wechat.text = "已绑定微信"
            Glide.with(this).load(user.providers[position].avatar_url)
                    .error(R.mipmap.ic_weima_launcher).into(img_personal_wechat_avatar)
            layout_personal_wechat.isEnabled = false
        } else {
            layout_personal_wechat.setOnClickListener {
                startWeixinLogin()
            }
        }

        if (user.providers[position].provider == "weibo") {
            txt_personal_weibo.text = "已绑定微博"
            Glide.with(this).load(user.providers[position].avatar_url)
                    .error(R.mipmap.ic_weima_launcher).into(img_personal_weibo_avatar)
            layout_personal_weibo.isEnabled = false
        } else {
            layout_personal_weibo.setOnClickListener {
                loginWithWeibo()
            }
        }

        if (user.providers[position].provider == "qq") {
            txt_personal_qq.text = "已绑定QQ"
            Glide.with(this).load(user.providers[position].avatar_url)
                    .error(R.mipmap.ic_weima_launcher).into(img_personal_qq_avatar)
            layout_personal_qq.isEnabled = false
        } else {
            layout_personal_qq.setOnClickListener {
                loginWithQq()
            }
        }

        // Also hides any progress indicator left on by a bind flow.
        showProgress(false)

    }

    /**
     * Editor results carry the new text in the r extra and are saved under the same request code;
     * a cancelled editor changes nothing. SDK results are then forwarded according to authType,
     * and the base class runs last.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        CommonUtils.logMessage("requestCode >$requestCode resultCode >$resultCode", tag)
        when (requestCode) {

            902 -> {
                if (resultCode == Activity.RESULT_OK) {
                    val s = data!!.getStringExtra("r")!!

                    updateProfile(mapOf("nick_name" to s), 902, s)
                }
            }

            903 -> {
                if (resultCode == Activity.RESULT_OK) {
                    val s = data!!.getStringExtra("r")!!
                    updateProfile(mapOf("address" to s), 903, s)
                }
            }

            904 -> {
                if (resultCode == Activity.RESULT_OK) {
                    val s = data!!.getStringExtra("r")!!
                    updateProfile(mapOf("dsc" to s), 904, s)
                }
            }

            910 -> {
                if (resultCode == Activity.RESULT_OK) {
                    val s = data!!.getStringExtra("r")!!
                    updateProfile(mapOf("wechat_number" to s), 910, s)
                }
            }

            // requestCamera and cameraFile are inherited. A successful capture is reduced and
            // saved again by prepareAvatar before it is uploaded.
            requestCamera -> {
                if (resultCode == Activity.RESULT_OK) {
                    CommonUtils.logMessage(cameraFile!!.path,tag)
                    if (cameraFile!!.exists()) {
                        prepareAvatar(cameraFile!!.path)
                    }
                }
            }
        }

        when (authType) {
            // authType is not reset after forwarding, so later results, including editor results,
            // are also passed to the last SDK used.
            2 -> Tencent.onActivityResultData(requestCode, resultCode, data, this)
            3 -> ssoHandler!!.authorizeCallBack(requestCode, resultCode, data)
        }

        super.onActivityResult(requestCode, resultCode, data)
    }


    /**
     * Camera path: decodes the capture and scales it to a fixed 300 by 300 when its pixel memory
     * exceeds maxFileSize, which does not keep the aspect ratio. It then writes a new PNG and
     * uploads that copy. byteCount is width times height times bytes per pixel, so a 1000 by 1000
     * ARGB_8888 image counts as 4,000,000 bytes.
     */
    fun prepareAvatar(path: String) {
        CommonUtils.logMessage("send photo", tag)

        var bitmap = BitmapFactory.decodeFile(path)

        if (bitmap.byteCount > maxFileSize) {
            bitmap = Bitmap.createScaledBitmap(bitmap, 300, 300, true)
        }

        val filePath = saveBitmapToFile(bitmap)
        if (filePath.isEmpty()) {
            showToast("头像更新失败")
            return
        }

        uploadAvatar(filePath)

    }

    /**
     * Writes the bitmap to a fresh file from PhotoFiles.createPhotoFile, deleting any existing
     * file at that path first, and returns its path; prepareAvatar treats an empty result as
     * failure. The quality argument 90 has no effect for PNG, which is lossless.
     */
    fun saveBitmapToFile(mbitmap: Bitmap): String {
        CommonUtils.logMessage("save bitmap", tag)
        val file = PhotoFiles.createPhotoFile(this@PersonalEditorActivity)

        if (file.exists()) {
            file.delete()
        }

        try {
            // use closes the stream even when compress or flush throws.
            FileOutputStream(file).use { out ->
                mbitmap.compress(Bitmap.CompressFormat.PNG, 90, out)
                out.flush()
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            return ""
        } catch (e: IOException) {
            e.printStackTrace()
            return ""
        }

        // An empty string is returned when writing threw.
        return file.path
    }

    private fun uploadAvatar(path: String) {
        showProgress(true)
        // This timestamp name is sent with the credential request and is replaced by the server's
        // save_key once credentials arrive.
        avatarFileName = "android-" + System.currentTimeMillis() + ".jpg"
        // First upload step: asks the server for a save key, bucket and signature for the avatar
        // folder. Only response code 1 with non-null data leads on to the upload.
        api.uploadService.GetImageUpload("avatar", avatarFileName).enqueue(object : Callback<Resp<Moment.UploadImageResult>> {


            override fun onResponse(call: Call<Resp<Moment.UploadImageResult>>?, response: Response<Resp<Moment.UploadImageResult>>) {

                if (response.isSuccessful && response.body()!!.code == 1 && response.body()?.data != null) {
                    val imageResult = response.body()!!.data!!
                    // Uploads the local file with the returned credentials. The progress indicator
                    // stays on until updateAvatarUrl finishes or the upload is reported as failed.
                    uploadFileToUpyun(File(path), "", "", imageResult.save_key, imageResult.bucket, imageResult.sign_key)
                    avatarFileName = imageResult.save_key
                } else {
                    showProgress(false)
                    handleApiError(response.body())
                }

            }

            // A failed request hides the progress indicator and shows an error message.
            override fun onFailure(call: Call<Resp<Moment.UploadImageResult>>?, t: Throwable) {
                showProgress(false)
                CommonUtils.logError(t, tag)
                showToast(getString(R.string.txt_api_error))
            }

        })
    }


    /**
     * Sends the file with save-key as its only upload parameter, assigning the bucket to g.i first
     * and passing the server's signature with both listeners.
     */
    private fun uploadFileToUpyun(file: File, webPath: String, localPath: String, saveKey: String, bucket: String, signKey: String) {

        val stringStringHashMap = HashMap<String, Any>()
        stringStringHashMap.put("save-key", saveKey)


        // the upload result is passed on as a broadcast to shareReceiver
        val uploadCallback = object : UpCompleteListener {
            override fun onComplete(isSuccess: Boolean, result: String?) {
                CommonUtils.logMessage("isSuccess >$isSuccess : result> $result", tag)
                val intent = Intent(BroadcastActions.postAction)
                intent.putExtra("isSuccess", isSuccess)
                // No sendingProgress extra is added, so shareReceiver treats this broadcast as a
                // final result.
                sendBroadcast(intent)

            }
        }

        val progressCallback = object : UpProgressListener {
            override fun onRequestProgress(bytesWritten: Long, contentLength: Long) {
                // Whole-number percentage; for example, 512 of 2048 bytes gives 25. The value is
                // only logged.
                val progress = 100 * bytesWritten / contentLength
                CommonUtils.logMessage("progress > $progress%", tag)
            }
        }
        g.i = bucket
        i.a().a(file, stringStringHashMap, "YOUR_UPYUN_OPERATOR", signKey, uploadCallback, progressCallback)
    }

    /**
     * Second step after a successful upload: stores the save key as the avatar, refetches the
     * profile and reloads the image from the returned avatar URL. On any error the progress
     * indicator is hidden here, since it stayed on through the upload.
     */
    private fun updateAvatarUrl(avatar: String) {
        api.userService.updateProfile(mapOf("avatar" to avatar)).enqueue(object : Callback<Resp<User>> {

            override fun onResponse(call: Call<Resp<User>>?, response: Response<Resp<User>>?) {

                if (response?.isSuccessful!! && response?.body()?.code == 1) {
                    fetchProfile {
                        showProgress(false)
                        showToast("用户头像修改成功")
                        if (!isFinishing) {
                            Glide.with(this@PersonalEditorActivity).load(it.avatar)
                                    .placeholder(R.drawable.user_default_avatar).into(img_personal_editor_avatar)
                        }
                    }
                } else {
                    showProgress(false)
                    handleApiError(response?.body())
                }
            }

            override fun onFailure(call: Call<Resp<User>>?, t: Throwable) {
                showProgress(false)
                CommonUtils.logError(t, tag)
                showToast(getString(R.string.txt_api_error))
            }

        })

    }

    /**
     * Saves the given fields. Once the server replies with code 1, it refreshes the cached profile
     * and, after the success toast, copies newValue into the field and label chosen by code.
     * number carries the parsed value for codes 905, 907 and 909. For example, a weight pick of 60
     * sends weight=60, then sets weight to 60 and the label to 60kg.
     */
    private fun updateProfile(map: Map<String, String>, code: Int, newValue: String, number: Short = 0) {
        showProgress(true)
        api.userService.updateProfile(map).enqueue(object : Callback<Resp<User>> {

            override fun onResponse(call: Call<Resp<User>>?, response: Response<Resp<User>>?) {
                // The indicator is hidden before the result is checked, so it goes away on both
                // the success and the error path.
                showProgress(false)
                if (response != null && response.isSuccessful && response.body() != null && response.body()!!.code == 1) {
                    // The refreshed profile is not used here; local state is updated from newValue
                    // instead.
                    fetchProfile {

                    }

                    // The field and label change inside the toast callback, so they update only
                    // when showToast runs that callback.
                    showToast("用户信息修改成功") {
                        when (code) {
                            902 -> {
                                nickName = newValue
                                txt_personal_editor_nick_name.text = nickName
                            }
                            903 -> {
                                address = newValue
                                txt_personal_editor_address.text = address
                            }
                            904 -> {
                                desc = newValue
                                txt_personal_editor_desc.text = desc
                            }
                            905 -> {
                                sexCode = number.toString()
                                txt_personal_editor_sex.text = newValue
                            }
                            906 -> {
                                birthday = newValue
                                txt_personal_editor_birthday.text = birthday
                            }
                            907 -> {
                                height = number
                                txt_personal_editor_height.text = newValue
                            }
                            908 -> {
                                txt_personal_editor_t_shirt_size.text = newValue
                                size = newValue
                            }
                            909 -> {
                                weight = number
                                txt_personal_editor_weight.text = newValue
                            }
                            910 -> {
                                wechatNumber = newValue
                                txt_personal_editor_wechat_id.text = newValue
                            }
                            911 -> {
                                city = newValue
                                txt_personal_editor_location.text = newValue
                            }
                        }
                    }
                } else {

                    handleApiError(response!!.body())
                }
            }

            override fun onFailure(call: Call<Resp<User>>?, t: Throwable) {
                showProgress(false)
                CommonUtils.logError(t, tag)
            }

        })
    }


    /**
     * Tencent login result: the response object's string form is parsed as JSON for the bind call.
     */
    override fun onComplete(response: Any?) {
        bindQq(response!!)
    }

    /**
     * Weibo authorization result; the token is stored and then bound.
     */
    override fun onSuccess(token: Oauth2AccessToken?) {
        bindWeibo(token!!)
    }

    /**
     * The cancellation and error callbacks of both SDKs do nothing, so the screen keeps its
     * current state.
     */
    override fun cancel() {
    }

    override fun onFailure(error: WbConnectErrorMessage?) {
    }

    override fun onError(error: UiError?) {
    }

    override fun onCancel() {
    }

    /**
     * Links the QQ account with the token and openid from the login response. On success the
     * profile is refetched, and the rows are rebuilt from the stored user unless the activity is
     * finishing.
     */
    fun bindQq(jsonObject: Any?) {

        val qqInfo = Gson().fromJson<Resp.QQInformation>(jsonObject.toString(), Resp.QQInformation::class.java)

        api.userService.bind(qqInfo.access_token, qqInfo.openid, "qq").enqueue(object : Callback<Resp<User>> {

            override fun onResponse(call: Call<Resp<User>>?, response: Response<Resp<User>>) {
                if (response.isSuccessful) {
                    if (response.body()!!.code == 1 && response.body()?.data != null) {
                        fetchProfile {
                            showProgress(true)
                            showToast("绑定QQ成功")
                            if (!isFinishing) {
                                bindUserInfo(PreferenceManager.getUser())
                            }
                            showProgress(false)
                        }
                    } else {
                        handleApiError(response.body())
                    }
                }
            }

            override fun onFailure(call: Call<Resp<User>>, t: Throwable) {
                showProgress(false)
                CommonUtils.logError(t, tag)
                showToast(getString(R.string.txt_api_error))
            }

        })


    }

    /**
     * Links WeChat with the token from requestWeixinToken. Unlike the QQ and Weibo paths,
     * bindUserInfo runs right after fetchProfile is started rather than inside its callback.
     */
    private fun bindWeixinAccount(accessToken: String, openid: String) {
        showProgress(true)
        api.userService.bind(accessToken, openid, "weixin").enqueue(object : Callback<Resp<User>> {

            override fun onResponse(call: Call<Resp<User>>?, response: Response<Resp<User>>) {
                if (response.isSuccessful) {
                    if (response.body()!!.code == 1 && response.body()?.data != null) {
                        fetchProfile { }
                        bindUserInfo(PreferenceManager.getUser())
                        showProgress(false)
                        showToast("绑定微信成功")


                    } else {
                        showProgress(false)
                        handleApiError(response.body())
                    }
                } else {
                    showProgress(false)
                    handleApiError(response.body())
                }
            }

            override fun onFailure(call: Call<Resp<User>>, t: Throwable) {
                showProgress(false)
                CommonUtils.logError(t, tag)
                showToast(getString(R.string.txt_api_error))
            }

        })
    }

    fun bindWeibo(token: Oauth2AccessToken) {
        // The Weibo token is saved through AccessTokenKeeper before the server bind is attempted,
        // whatever the bind's outcome.
        AccessTokenKeeper.writeAccessToken(this, token)
        api.userService.bind(token.token, token.uid, "weibo").enqueue(object : Callback<Resp<User>> {

            override fun onResponse(call: Call<Resp<User>>?, response: Response<Resp<User>>) {
                if (response.isSuccessful) {
                    if (response.body()!!.code == 1 && response.body()?.data != null) {
                        fetchProfile {
                            showProgress(true)
                            showToast("绑定微博成功")
                            if (!isFinishing) {
                                bindUserInfo(PreferenceManager.getUser())
                            }
                            showProgress(false)
                        }
                    } else {
                        handleApiError(response.body())
                    }
                }
            }

            override fun onFailure(call: Call<Resp<User>>, t: Throwable) {
                showProgress(false)
                CommonUtils.logError(t, tag)
                showToast(getString(R.string.txt_api_error))
            }

        })
    }


    fun loginWithWeibo() {
        // authType is set first so that onActivityResult forwards the SSO result to ssoHandler;
        // the outcome then arrives through onSuccess or onFailure.
        authType = 3
        authInfo = AuthInfo(this, "YOUR_WEIBO_APP_KEY", BaseActivity.sinaCallbackUrl, BaseActivity.authScope)
        ssoHandler = SsoHandler(this)
        ssoHandler!!.authorize(this)
    }

    fun loginWithQq() {
        authType = 2
        // Login starts only when there is no valid Tencent session; with a valid one nothing
        // happens and no bind request is sent.
        if (!tencent!!.isSessionValid) {
            tencent!!.login(this, "all", this)
        }
    }
}
