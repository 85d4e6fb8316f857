/*
 * Shows the profile settings of the user stored in PreferenceManager and sends each edited field
 * to the server through the presenter. A tap opens a dialog or UpdateUserInfoActivity, and the
 * chosen value goes to sendUpdate with a numeric code: 901 avatar, 902 nickname, 904 signature,
 * 905 sex, 906 birthday, 907 height, 909 weight, 910 background and 911 city. showProfileUpdated
 * then uses that code to refetch the profile and redraw the matching row. Photos take a longer
 * path: uploadPhoto asks for an upload key, showUploadImageResult starts the Upyun upload, and the
 * completion broadcast reaches UpdateReceiver, which then saves the avatar or bg field. The fields
 * photoName, imagePath and uploadType carry state across these asynchronous steps.
 */
package com.alrevo.run.mine.view.dynamicdetail

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.upyun.library.listener.UpCompleteListener
import com.upyun.library.listener.UpProgressListener
import com.alrevo.run.R
import com.alrevo.run.base.BaseFragment
import com.alrevo.run.broadcast.BroadcastActions
import com.alrevo.run.mine.activity.DataSetActivity
import com.alrevo.run.mine.activity.UpdateUserInfoActivity
import com.alrevo.run.mine.activity.UserTagActivity
import com.alrevo.run.mine.contract.MomentUploadContract
import com.alrevo.run.mine.view.widget.CustomSettingItem
import com.alrevo.run.mine.view.widget.HorizontalRulerDialog
import com.alrevo.run.model.Moment
import com.alrevo.run.model.Resp
import com.alrevo.run.model.User
import com.alrevo.run.util.CommonUtils
import com.alrevo.run.util.PhotoFiles
import com.alrevo.run.util.PreferenceManager
import com.alrevo.run.widget.CityPickerDialog
import com.alrevo.run.widget.DateWheelDialog
import com.alrevo.run.widget.GenderDialog
import id.zelory.compressor.Compressor
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * 个人资料-设置
 */
class DataSetFragment : BaseFragment(), MomentUploadContract.View2, HorizontalRulerDialog.OnRulerConfirmListener {

    /**
     * Assigned only through setPresenter. Every update and upload path calls it, so setPresenter
     * must run before the first tap or the lateinit access throws.
     */
    private lateinit var mPresenter: MomentUploadContract.Presenter

    /**
     * Set in onAttach by casting the host context, so the fragment can only be attached to a
     * DataSetActivity; any other host throws ClassCastException.
     */
    private lateinit var mActivity: DataSetActivity

    /**
     * Created on the first pickSex call and reused afterwards.
     */
    private var sexDialog: GenderDialog? = null
    /**
     * A single ruler dialog is shared by height and weight; pickerType tells onValueConfirmed
     * which field a confirmed value belongs to.
     */
    private var valuePicker: HorizontalRulerDialog? = null

    /**
     * 0 stands for 男 and 1 for 女, matching the option indexes in pickSex and the mappings in
     * showUser and showProfileUpdated.
     */
    private var sex: Int = 0
    //个人头像
    private var avatarUri = Uri.EMPTY

    /**
     * Starts as a generated file name in uploadPhoto and is replaced by the server's save_key in
     * showUploadImageResult; UpdateReceiver sends this value as the avatar or bg field.
     */
    private var photoName = ""
    /**
     * Local path of the image being uploaded, stored by uploadPhoto and read back when the upload
     * key arrives.
     */
    private var imagePath = ""
    /**
     * These defaults are overwritten by showUser and after each successful height or weight
     * update, and they set the ruler's starting position.
     */
    private var height = 175
    private var weight = 45

    /**
     * 907 routes a confirmed ruler value to height and 909 to weight; pickHeight and pickWeight
     * set it just before showing the dialog.
     */
    private var pickerType = 907
    /**
     * 901 for avatar or 910 for background, set when photo picking starts and sent as the type
     * extra of the upload completion broadcast.
     */
    private var uploadType = 901

    /**
     * Current values given to UpdateUserInfoActivity as starting text (nickname, signature) or to
     * DateWheelDialog (birthday).
     */
    private var nickname = ""
    private var signature = ""
    private var birthday = ""

    /**
     * The birthday is sent to the server in this form, e.g. 1990/05/03, while localeDateFormat
     * gives the displayed form 1990年05月03日.
     */
    private val dateFormat = SimpleDateFormat("yyyy/MM/dd", Locale.CHINA)
    private val localeDateFormat = SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA)

    /**
     * Registered in onResume and unregistered in onPause, so an upload result broadcast while the
     * fragment is paused is not delivered to it.
     */
    private val updateReceiver = UpdateReceiver()

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        mActivity = context as DataSetActivity
    }

    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater?.inflate(R.layout.fragment_data_set, container, false)

    /**
     * Fills the rows from the stored user and then wires the click handlers; both read views
     * inflated in onCreateView.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        showUser(PreferenceManager.getUser())
        bindClickListeners()
    }

    override fun onResume() {
        super.onResume()
        // From TIRAMISU on the receiver is registered with RECEIVER_NOT_EXPORTED; older versions
        // use the plain registration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mActivity.registerReceiver(
                updateReceiver,
                IntentFilter(BroadcastActions.postAction),
                Context.RECEIVER_NOT_EXPORTED
            )
        } else {
            mActivity.registerReceiver(updateReceiver, IntentFilter(BroadcastActions.postAction))
        }
    }

    override fun onPause() {
        super.onPause()
        // Pairs with the registration in onResume; if the receiver were not registered here,
        // unregisterReceiver would throw IllegalArgumentException.
        mActivity.unregisterReceiver(updateReceiver)
    }

    /**
     * 用户头像，背景，昵称，签名，性别，身高，体重赋值
     */
    private fun showUser(user: User) {
        //用户头像
        if (!mActivity.isFinishing) {
            // Image loads are skipped while the host activity is finishing, and a failed load
            // shows the default drawable.
            Glide.with(this).load(user.avatar).error(R.drawable.system_head)
                .into(view!!.findViewById<ImageView>(R.id.data_set_avatar))
        }
        //用户背景图
        if (!mActivity.isFinishing) {
            Glide.with(this).load(user.bg).error(R.drawable.user_head)
                .into(view!!.findViewById<ImageView>(R.id.data_set_background))
        }
        //用户个性签名
        signature = user.dsc
        // A null or empty description shows the default signature text, while the signature field
        // keeps the raw value for the editor.
        if (user.dsc.isNullOrEmpty()) {
            view!!.findViewById<TextView>(R.id.item_set_signature_right).text =
                    getString(R.string.txt_default_signature)
        } else {
            view!!.findViewById<TextView>(R.id.item_set_signature_right).text = user.dsc
        }
        //用户昵称
        nickname = user.nick_name
        view!!.findViewById<CustomSettingItem>(R.id.layout_data_set_name).setTxtRight(user.nick_name)

        //用户性别
        sex = user.sex
        // Sex 0 shows 男 and any other value 女; a height or weight of 0 shows 暂无, otherwise the
        // number with its unit, e.g. 172 becomes 172cm.
        view!!.findViewById<CustomSettingItem>(R.id.layout_data_set_sex).setTxtRight(if (user.sex == 0) "男" else "女")
        //用户身高
        view!!.findViewById<CustomSettingItem>(R.id.layout_data_set_height).setTxtRight(if (user.height == 0) "暂无" else "${user.height}cm")
        height = user.height
        //用户重量
        view!!.findViewById<CustomSettingItem>(R.id.layout_data_set_weight).setTxtRight(if (user.weight == 0) "暂无" else "${user.weight}kg")
        weight = user.weight
        //用户所在地
        view!!.findViewById<CustomSettingItem>(R.id.layout_data_set_address).setTxtRight(if (user.city.isNullOrBlank()) "" else user.city)

        // The birthday text is shown as received and also kept as the date dialog's initial date.
        birthday = user.birthday
        view!!.findViewById<CustomSettingItem>(R.id.layout_data_set_birthday).setTxtRight(user.birthday)
    }

    /**
     * 绑定各item的点击事件
     */
    private fun bindClickListeners() {
        // Each row forwards to one handler; the findViewById type argument must match the row's
        // widget class in the layout.
        view!!.findViewById<RelativeLayout>(R.id.layout_data_set_avatar).setOnClickListener {
            chooseAvatar()
        }

        view!!.findViewById<RelativeLayout>(R.id.layout_data_set_background).setOnClickListener {
            chooseBackground()
        }

        view!!.findViewById<RelativeLayout>(R.id.layout_data_set_signature).setOnClickListener {
            //个性签名
            editSignature()
        }

        view!!.findViewById<CustomSettingItem>(R.id.layout_data_set_name).setOnClickListener {
            //昵称
            editNickname()
        }

        view!!.findViewById<CustomSettingItem>(R.id.layout_data_set_sex).setOnClickListener {
            pickSex()
        }

        view!!.findViewById<CustomSettingItem>(R.id.layout_data_set_height).setOnClickListener {
            pickHeight()
        }

        view!!.findViewById<CustomSettingItem>(R.id.layout_data_set_weight).setOnClickListener {
            pickWeight()
        }

        view!!.findViewById<CustomSettingItem>(R.id.layout_data_set_address).setOnClickListener {
            //所在地
            pickCity()
        }

        view!!.findViewById<RelativeLayout>(R.id.layout_data_set_tag).setOnClickListener {
            openTags()
        }

        view!!.findViewById<CustomSettingItem>(R.id.layout_data_set_birthday).setOnClickListener {
            pickBirthday()
        }

    }

    /**
     * 传入图片地址，更新背景
     */
    fun onBackgroundSelected(imageUrl: String) {
        // Saves the given string directly as the bg field with code 910, with no upload step.
        saveBackground(imageUrl)
    }

    /**
     * 传入图片地址，压缩后上传头像
     */
    fun onAvatarSelected(path: String) {
        CommonUtils.logMessage("send photo", logTag)
        //文件压缩
        val file = File(path)
        // Compressor first decodes a reduced bitmap from the file on disk.
        val compressor = Compressor(context)
        val bitmap = compressor.compressToBitmap(file)
        //通过图片获取的字节大小判断是否压缩
        val size = bitmap.byteCount
        val windowSize = mActivity.maxFileSize
        val mBitmap: Bitmap
        // byteCount is the decoded in-memory size. For example, a 1000×1000 bitmap at 4 bytes per
        // pixel is 4,000,000 bytes; if that exceeds the activity's maxFileSize, the image is
        // scaled to exactly 300×300 pixels.
        mBitmap = if (size > windowSize) {
            Bitmap.createScaledBitmap(bitmap, 300, 300, true)
        } else {
            bitmap
        }

        // The bitmap is written to a new photo file, and that path is uploaded as an avatar.
        uploadPhoto("avatar", saveBitmap(mBitmap))
    }

    private fun saveBitmap(bm: Bitmap): String {
        // Any existing file at the new path is deleted first.
        val file = PhotoFiles.createPhotoFile(activity)
        if (file.exists())
            file.delete()
        // On FileNotFoundException or IOException the stack trace is printed and the path is still
        // returned, so the caller may get a path to an empty or missing file.
        try {
            FileOutputStream(file).use { out ->
                bm.compress(Bitmap.CompressFormat.PNG, 90, out)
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
     * 选择头像
     */
    private fun chooseAvatar() {
        // Set before picking so that the completion broadcast carries 901 and the receiver saves
        // the result as the avatar.
        uploadType = 901
        // The callback receives the picked file path, logs the URI of a compressed copy and
        // uploads the picked path.
        mActivity.pickPhoto {
            val compressor = Compressor(activity)
            val uri = Uri.fromFile(compressor.compressToFile(File(it)))
            val tag = logTag
            CommonUtils.logMessage(uri.toString(), tag)
            avatarUri = uri
            uploadPhoto("avatar", it)

        }
        // The picker callback is registered before the dialog opens, so a choice made there
        // reaches it.
        mActivity.showUpdateAvatarDialog()
    }

    /**
     * 选择背景
     */
    private fun chooseBackground() {
        // 910 makes the receiver save the uploaded file as the background once the upload
        // finishes.
        uploadType = 910
        mActivity.pickPhoto {
            val uri = Uri.fromFile(File(it))
            val tag = logTag
            CommonUtils.logMessage(uri.toString(), tag)
            avatarUri = uri
            uploadPhoto("avatar", it)
        }
        mActivity.showUpdateBgDialog()
    }

    /**
     * 跳转到UpdateUserInfoActivity编辑个性签名
     */
    private fun editSignature() {
        // Starts the editor with request code 904; refreshUserField refetches the signature for
        // that same code.
        startActivityForResult(
            Intent(mActivity, UpdateUserInfoActivity::class.java)
                .putExtra("update_user_title", "个性签名")
                .putExtra("update_user_content", signature)
                .putExtra("update_user_type", 1), 904
        )
    }

    /**
     * 跳转UpdateUserInfoActivity编辑昵称
     */
    private fun editNickname() {
        // Starts the editor with request code 902; refreshUserField refetches the nickname for
        // that code.
        startActivityForResult(
            Intent(mActivity, UpdateUserInfoActivity::class.java)
                .putExtra("update_user_title", "昵称")
                .putExtra("update_user_content", nickname)
                .putExtra("update_user_type", 0), 902
        )
    }

    /**
     * 性别选择
     */
    private fun pickSex() {
        // indexOf maps each option to the stored sex code: 男 gives 0 and 女 gives 1.
        val sexOptions = arrayOf("男", "女")

        if (sexDialog == null) {
            sexDialog = GenderDialog(
                context, {
                    // Nothing is sent when the tapped option equals the current sex. For example,
                    // with sex 1, tapping 男 sends sex=0 with code 905, text 男 and value 0.
                    if (sex != 0) {
                        sendUpdate(
                            mapOf(
                                "sex" to sexOptions.indexOf("男").toString()
                            ), 905, "男", sexOptions.indexOf("男")
                        )
                    }
                }, {
                    if (sex != 1) {
                        sendUpdate(
                            mapOf(
                                "sex" to sexOptions.indexOf("女").toString()
                            ), 905, "女", sexOptions.indexOf("女")
                        )
                    }
                }
            )
        }
        // The reused dialog is set to the current sex each time it opens.
        sexDialog?.selectSex(sex)
        sexDialog?.show()
    }

    /**
     * 身高选择
     */
    private fun pickHeight() {
        if (valuePicker == null) {
            valuePicker = HorizontalRulerDialog(context)
            valuePicker?.setOnRulerConfirmListener(this)
        }
        valuePicker?.setTitle("身高(cm)")
        // The ruler starts at the current height within 100 to 250; the listener is attached only
        // once, when the dialog is first built.
        valuePicker?.setRulerValue(height.toFloat(), 100f, 250f, 10)
        // pickerType must be set before show so that the confirmed value is routed to height.
        pickerType = 907
        valuePicker?.show()
    }

    /**
     * 体重选择
     */
    private fun pickWeight() {
        if (valuePicker == null) {
            valuePicker = HorizontalRulerDialog(context)
            valuePicker?.setOnRulerConfirmListener(this)
        }
        valuePicker?.setTitle("体重(kg)")
        // Weight uses the 30 to 100 range and code 909 on the shared dialog.
        valuePicker?.setRulerValue(weight.toFloat(), 30f, 100f, 10)
        pickerType = 909
        valuePicker?.show()
    }

    /**
     * 所在地选择
     */
    private fun pickCity() {
        // The saved province, city and district preselect the picker.
        val province = PreferenceManager.getProvince()
        val city = PreferenceManager.getCity()
        val district = PreferenceManager.getDistrict()

        val dialog = CityPickerDialog(
            mActivity, false
        ) { provinceName, cityName, _, _, cityId, _, _ ->
            val extra = "$provinceName $cityName"
            // A null or zero city id is rejected with a toast and nothing is sent. Otherwise
            // city_id is sent, and "province city" is the text shown after success.
            if (cityId != null && cityId != 0) {
                sendUpdate(mapOf("city_id" to cityId.toString()), 911, extra)
            } else {
                mActivity.showMessageToast("省市不能选择不限，请重新选择后提交~")
            }
        }
        dialog.selectRegions(province, city, district)
        dialog.show()
    }

    /**
     * 出生日期选择
     */
    private fun pickBirthday() {
        val dialog = DateWheelDialog(mActivity) {
            // The chosen date is formatted twice: with slashes for the request, and in the
            // localized form for the row and the birthday field.
            val value = mapOf<String, String>("birthday" to dateFormat.format(it.time))
            val birthday = localeDateFormat.format(it.time)
            sendUpdate(
                value,
                906,
                birthday
            )
        }
        // Opens the dialog at the currently stored birthday string.
        dialog.setDate(birthday)
        dialog.show()
    }

    /*
    *跳转到 设置标签页面
    */
    private fun openTags() {
        // Started without a request code, so tag changes made there trigger no refresh here.
        startActivity(Intent(mActivity, UserTagActivity::class.java))
    }


    /**
     * toInt truncates, so 175.8 from the ruler is sent as 175 and shown as 175cm. The integer
     * comes back through showProfileUpdated to update height or weight, and other pickerType
     * values are ignored.
     */
    override fun onValueConfirmed(value: Float) {
        val tag = logTag
        CommonUtils.logMessage("onValueSelect", tag)
        val mValue = value.toInt()
        when (pickerType) {
            907 -> {
                //身高：
                sendUpdate(
                    mapOf(
                        "height" to mValue.toString()
                    ), 907, "${mValue}cm", mValue
                )
            }
            909 -> {
                //体重：
                sendUpdate(
                    mapOf(
                        "weight" to mValue.toString()
                    ), 909, "${mValue}kg", mValue
                )
            }
        }
    }

    /**
     * 上传照片
     */
    private fun uploadPhoto(type: String, path: String) {
        // Shows progress, names the photo android-<current millis>.jpg, remembers the path and
        // asks the presenter for an upload key. The answer arrives in showUploadImageResult, or in
        // showUploadError on failure.
        mActivity.showProgress(true, false)
        photoName = "android-${System.currentTimeMillis()}.jpg"
        imagePath = path
        mPresenter.requestImageKey(type, photoName)
    }

    /**
     * 压缩文件上传又拍云（头像，背景图）
     * @param file
     * @param authorization 授权校验获取的Authorization
     * @param policy        授权校验获取的policy
     * @param saveKey       授权校验获取的Save Key
     * @param bucket        授权校验获取的bucket (空间名称)
     */
    private fun uploadFile(
        file: File,
        authorization: String,
        policy: String,
        saveKey: String,
        bucket: String,
        signKey: String
    ) {
        //上传完成回调
        val completeCallback = UpCompleteListener { isSuccess, result ->
            val message = "isSuccess >$isSuccess : result> " + result
            // The completion callback reports only success and the current uploadType through a
            // broadcast, which UpdateReceiver turns into the profile update.
            val tag = logTag
            CommonUtils.logMessage(message, tag)
            //发广播
            val intent = Intent(BroadcastActions.postAction)
            // setPackage limits delivery to this app's own package.
            intent.setPackage(mActivity.packageName)
            intent.putExtra("isSuccess", isSuccess)
            intent.putExtra("type", uploadType)
            mActivity.sendBroadcast(intent)
        }
        //上传进度回调
        val progressCallback = UpProgressListener { bytesWrite, contentLength ->
            val message = "progress > " + 100 * bytesWrite / contentLength + "%"
            // Logs an integer percentage; for example, 512 of 2048 bytes written gives 25%.
            val tag = logTag
            CommonUtils.logMessage(message, tag)
        }
        //上传之前的配置
        val configs = HashMap<String, Any>()

        // save-key is the only config entry, and its value is the save_key returned with the
        // upload key.
        configs["save-key"] = saveKey

        com.upyun.library.a.g.i = bucket
        com.upyun.library.a.i.a().a(
            file,
            configs,
            "YOUR_UPYUN_OPERATOR",
            signKey,
            completeCallback,
            progressCallback
        )
    }

    /**
     * 更新头像
     */
    private fun saveAvatar(path: String) {
        // Called by the receiver after a successful avatar upload with photoName; code 901 makes
        // showProfileUpdated reload the avatar image, and the empty text is not shown for this
        // code.
        sendUpdate(mapOf("avatar" to path), 901, "")
    }

    /**
     * 更新背景
     */
    private fun saveBackground(path: String) {
        // Called with photoName after a background upload or directly by onBackgroundSelected;
        // code 910 makes showProfileUpdated reload the background.
        sendUpdate(mapOf("bg" to path), 910, "")
    }

    /**
     * 更新用户信息（type：哪个地方需要更新）
     */
    private fun sendUpdate(params: Map<String, String>, type: Int, res: String, value: Int = 0) {
        // A progress indicator is shown here. It is hidden by showProfileUpdated on success and by
        // showUploadError on failure.
        mActivity.showProgress(true, false)
        // type, res and value come back unchanged in showProfileUpdated, which uses them to choose
        // and fill the row to refresh.
        mPresenter.updateProfile(params, type, res, value)
    }

    override fun showUploadImageResult(resp: Resp<Moment.UploadImageResult>) {
        // A response without data throws here.
        val data = resp.data!!

        // Uploads the stored image path using the returned save_key, bucket and sign_key.
        uploadFile(
            File(imagePath), "", "", data.save_key,
            data.bucket, data.sign_key
        )
        // The receiver later saves this save_key as the avatar or bg value.
        photoName = data.save_key
    }

    override fun showProfileUpdated(what: Int, res: String, value: Int) {
        // Does nothing while the activity is finishing. Otherwise it marks the profile as changed,
        // hides progress and refetches the user before touching the view.
        if (!mActivity.isFinishing) {
            mActivity.setChanged(true)
            mActivity.showProgress(false)
            mActivity.fetchProfile { user ->
                if (901 == what) {
                    mActivity.showMessageToast("用户头像修改成功")

                    if (!mActivity.isFinishing) {
                        // The current drawable serves as the placeholder and animation is off, so
                        // the old picture stays visible until the new one loads.
                        Glide.with(this).load(user.avatar).dontAnimate()
                            .placeholder(view!!.findViewById<ImageView>(R.id.data_set_avatar).drawable)
                            .error(R.drawable.system_head).into(view!!.findViewById<ImageView>(R.id.data_set_avatar))
                    }
                } else if (910 == what) {  //更新用户背景图
                    mActivity.showMessageToast("用户背景修改成功")

                    if (!mActivity.isFinishing) {
                        Glide.with(this).load(user.bg).dontAnimate()
                            .placeholder(view!!.findViewById<ImageView>(R.id.data_set_background).drawable)
                            .error(R.drawable.user_head).into(view!!.findViewById<ImageView>(R.id.data_set_background))
                    }
                } else {
                    mActivity.showMessageToast("用户信息修改成功")
                    // Each code updates its row with res. Codes 905, 906, 907 and 909 also update
                    // the state the next dialog opens with; for example, height 180 starts the
                    // ruler at 180 next time.
                    when (what) {
                        902 -> view!!.findViewById<CustomSettingItem>(R.id.layout_data_set_name).setTxtRight(res)
                        905 -> {
                            // res 男 maps back to 0, and anything else to 1.
                            sex = if ("男" == res) 0 else 1
                            view!!.findViewById<CustomSettingItem>(R.id.layout_data_set_sex)
                                .setTxtRight(res)
                        }
                        906 -> {
                            birthday = res
                            view!!.findViewById<CustomSettingItem>(R.id.layout_data_set_birthday)
                                .setTxtRight(res)
                        }
                        907 -> {
                            height = value
                            view!!.findViewById<CustomSettingItem>(R.id.layout_data_set_height)
                                .setTxtRight(res)
                        }
                        909 -> {
                            weight = value
                            view!!.findViewById<CustomSettingItem>(R.id.layout_data_set_weight)
                                .setTxtRight(res)
                        }
                        911 -> {
                            view!!.findViewById<CustomSettingItem>(R.id.layout_data_set_address)
                                .setTxtRight(res)
                        }
                    }
                }
            }
        }
    }

    override fun showUploadError(resp: Resp<*>?) {
        // Hides the progress shown by uploadPhoto or sendUpdate and lets the activity report the
        // error; resp may be null.
        mActivity.showProgress(false)
        mActivity.handleApiError(resp)
    }

    override fun setPresenter(presenter: MomentUploadContract.Presenter) {
        this.mPresenter = presenter
    }

    /**
     * 更新成功之后，根据类型刷新对应的用户信息
     */
    fun refreshUserField(requestCode: Int) {
        // Refetches the profile and refreshes only the nickname (902) or the signature (904); any
        // other request code leaves the view unchanged.
        mActivity.fetchProfile { user ->
            when (requestCode) {
                902 -> {
                    nickname = user.nick_name
                    view!!.findViewById<CustomSettingItem>(R.id.layout_data_set_name)
                        .setTxtRight(user.nick_name)
                }
                904 -> {
                    signature = user.dsc
                    view!!.findViewById<TextView>(R.id.item_set_signature_right).text = user.dsc
                }
            }
        }
    }

    /**
     * Receives broadcasts on BroadcastActions.postAction and turns a successful upload into the
     * avatar or background profile update.
     */
    private inner class UpdateReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            // Broadcasts on this action that carry the sendingProgress extra are ignored.
            val process = intent.getStringExtra(BroadcastActions.sendingProgress)
            if (process != null) return

            val isSuccess = intent.getBooleanExtra("isSuccess", false)

            if (isSuccess) {
                // type defaults to -1 when missing, which matches neither branch.
                val type = intent.getIntExtra("type", -1)
                when (type) {
                    901 -> {
                        saveAvatar(photoName)
                    }
                    910 -> {
                        saveBackground(photoName)
                    }
                }
            } else {
                // On failure the progress is hidden and a failure toast is shown; no profile
                // update is sent.
                mActivity.showProgress(false)
                mActivity.showMessageToast("更新失败")
            }
        }
    }

}
