/*
 * Collects a new running team's avatar, name, description and location, uploads the avatar, then
 * sends a create-team request. The location arrives on the EventBus as a RunPointMessage after the
 * run-point editor is opened, and it redraws the map. Submitting is a chain of steps.
 * validateAndSubmit checks the form and shows a confirm dialog, and confirming asks the presenter
 * for an image key. showUploadResult then starts the upload, whose completion listener sends a
 * postAction broadcast, and uploadReceiver answers it by calling submitTeam. The presenter reports
 * back through showCreateResult or showResponse, and the host must be a CreateTeamActivity, which
 * supplies progress display, photo picking and profile refresh.
 */
package com.alrevo.run.team.view.action

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.support.v4.graphics.ColorUtils
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.CircleOptions
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import com.alrevo.run.MainIndexActivity
import com.alrevo.run.R
import com.alrevo.run.base.BaseFragment
import com.alrevo.run.broadcast.BroadcastActions
import com.alrevo.run.model.Moment
import com.alrevo.run.model.Resp
import com.alrevo.run.model.Team
import com.alrevo.run.social.emoji.EmojiSpaceFilter
import com.alrevo.run.team.activity.CreateTeamActivity
import com.alrevo.run.team.activity.RunPointEditActivity
import com.alrevo.run.team.contract.TeamCreateContract
import com.alrevo.run.team.model.event.RunPointMessage
import com.alrevo.run.util.PhotoFiles
import com.alrevo.run.util.CommonUtils.logMessage
import id.zelory.compressor.Compressor
import com.alrevo.run.widget.CommonDialog
import com.alrevo.run.widget.DialogBuilder
import com.alrevo.run.widget.ViewAction
import com.alrevo.run.widget.ViewHolder

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.HashMap

import okhttp3.RequestBody

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

/**
 * The presenter must be set through setPresenter before the confirm button is pressed, because the
 * lateinit property is read without a check.
 */
class CreateTeamFragment : BaseFragment(), TeamCreateContract.View2 {
    private lateinit var presenter: TeamCreateContract.Presenter
    private lateinit var mActivity: CreateTeamActivity
    /**
     * Zero in either coordinate means no run point has been chosen yet, and validateAndSubmit
     * rejects the form in that case.
     */
    private var lat: Double = 0.0
    private var lon: Double = 0.0
    private lateinit var map: AMap
    /**
     * Storage key from the image-key response; submitTeam sends it as the team's avatar.
     */
    private var avatarKey: String = ""
    /**
     * Local file of the chosen avatar; while it is blank, validateAndSubmit stops at the avatar
     * check.
     */
    private var avatarPath: String = ""
    private var teamName: String = ""
    private var teamDesc: String = ""
    private var address = ""
    private var place = ""
    /**
     * Region ids from the run point; any that are still empty when submitTeam runs are sent as
     * "0".
     */
    private var provinceId = ""
    private var cityId = ""
    private var districtId = ""

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The cast throws ClassCastException if the fragment is attached to any other activity.
        mActivity = context as CreateTeamActivity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered here and unregistered in onDestroy, so upload results are heard for the
        // fragment's whole life and not only while its view exists.
        mActivity.registerReceiver(uploadReceiver, IntentFilter(BroadcastActions.postAction))
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_create_team, container, false)

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs here rather than in onCreateView because initMap and setupClicks read the inflated
        // layout through view!!, which is set only after onCreateView returns.
        initMap(savedInstanceState)
        setupClicks()
        EventBus.getDefault().register(this)
    }

    override fun onResume() {
        super.onResume()
        // AMap's MapView must be told of each lifecycle step, so onCreate, onResume, onPause,
        // onSaveInstanceState and onDestroy are each forwarded to it.
        view?.findViewById<MapView>(R.id.team_location_map)?.onResume()
    }

    override fun onPause() {
        super.onPause()
        view?.findViewById<MapView>(R.id.team_location_map)?.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        view?.findViewById<MapView>(R.id.team_location_map)?.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        mActivity.unregisterReceiver(uploadReceiver)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The view is still reachable during onDestroyView, so the map is destroyed together with
        // its view rather than with the fragment.
        view?.findViewById<MapView>(R.id.team_location_map)?.onDestroy()
    }

    private fun initMap(savedInstanceState: Bundle?) {

        view?.findViewById<MapView>(R.id.team_location_map)?.onCreate(savedInstanceState)
        // Controls are hidden and all gestures are off, so the camera moves only when
        // updateMapMarker places a new point.
        map = view!!.findViewById<MapView>(R.id.team_location_map).map
        map.uiSettings.isScaleControlsEnabled = false
        map.uiSettings.isZoomControlsEnabled = false
        map.uiSettings.isMyLocationButtonEnabled = false
        map.uiSettings.setLogoBottomMargin(-50)
        map.uiSettings.setAllGesturesEnabled(false)
        map.mapType = AMap.MAP_TYPE_NORMAL
        // Appends the emoji and space filter to any filters the layout already set instead of
        // replacing them.
        view!!.findViewById<EditText>(R.id.input_team_name).filters += EmojiSpaceFilter()

        view!!.findViewById<EditText>(R.id.input_team_name).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s != null) {
                    // Example: a 13-character paste shows the toast, and the text is reset to its
                    // first 12 characters with the cursor at the end. The setText call re-enters
                    // this listener with length 12, which ends the check.
                    if (s.length > 12) {
                        showToast("您输入的内容字数已经达到12字上限~")
                        view?.findViewById<EditText>(R.id.input_team_name)?.setText(s.subSequence(0, 12).toString())
                        view?.findViewById<EditText>(R.id.input_team_name)?.setSelection(12)

                    }
                }
            }

        })

        view!!.findViewById<EditText>(R.id.input_team_dsc).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The counter is capped at 90 to match the trimming done in onTextChanged below.
                if (s!!.length > 90) {
                    view!!.findViewById<TextView>(R.id.dsc_present_size).text = "90"
                } else {
                    view!!.findViewById<TextView>(R.id.dsc_present_size).text = s.length.toString()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s != null) {
                    // Same trimming as the name field, with a 90-character limit.
                    if (s.length > 90) {
                        showToast("您输入的内容字数已经达到90字上限~")
                        view?.findViewById<EditText>(R.id.input_team_dsc)?.setText(s.subSequence(0, 90).toString())
                        view?.findViewById<EditText>(R.id.input_team_dsc)?.setSelection(90)

                    }
                }
            }

        })
    }

    private fun setupClicks() {

        view!!.findViewById<LinearLayout>(R.id.layout_set_avatar).setOnClickListener {
            pickAvatarFromAlbum()
        }

        view!!.findViewById<LinearLayout>(R.id.edit_run_point).setOnClickListener {
            // The chosen point comes back later as a RunPointMessage, which onEvent handles.
            startActivity(Intent(activity, RunPointEditActivity::class.java))
        }
    }

    private val uploadReceiver = object : BroadcastReceiver() {
        // Receives the broadcast sent by uploadAvatar's completion listener, which carries only
        // isSuccess; this is the step that turns a finished upload into the create-team request.
        override fun onReceive(context: Context, intent: Intent) {

            "onReceive上传图片成功".logMessage(TAG)
            val progress = intent.getStringExtra(BroadcastActions.sendingProgress)
            // Broadcasts that carry a progress extra are ignored. A failed upload does not submit;
            // the progress is hidden and the user stays on the form.
            if (progress == null && intent.getBooleanExtra("isSuccess", false)) {
                // avatarKey was stored in showUploadResult, so the team is created with the
                // uploaded file's save key.
                submitTeam(avatarKey)
            } else if (progress == null) {
                mActivity.showProgress(false)
                mActivity.showMessageToast("上传失败")
            }

        }
    }

    /**
     * Delivered on the main thread because it updates views and the map.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(message: RunPointMessage) {
        message.toString().logMessage(TAG)
        address = message.address
        place = message.place
        lat = message.lat
        lon = message.lon
        provinceId = message.provinceId
        cityId = message.cityId
        districtId = message.districtId

        // An empty address or place leaves the previous text as it was, but the marker is redrawn
        // in every case.
        if (address.length > 0) {
            view!!.findViewById<TextView>(R.id.team_location_txt).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.team_location_txt).text = address
        }

        if (place.length > 0) {
            view!!.findViewById<TextView>(R.id.team_location_detail).text = place
        }

        updateMapMarker()

    }

    override fun showResponse(resp: Resp<*>?) {
        "showError".logMessage(TAG)
        // Error path of the presenter: it hides the progress shown since requestImageKey and
        // passes the response to the activity.
        mActivity.showProgress(false)
        mActivity.handleApiError(resp)
    }

    override fun setPresenter(presenter: TeamCreateContract.Presenter) {
        this.presenter = presenter
    }

    override fun showCreateResult(resp: Resp<Team.CreateResult>) {
        "createSuccess".logMessage(TAG)
        // The profile is fetched again only after the toast's callback runs. MainIndexActivity
        // starts with create_new_team set to true once that fetch finishes, and then this screen
        // closes.
        showToast(getString(R.string.txt_team_create_success)) {
            mActivity.showProgress(true)
            mActivity.fetchProfile {
                mActivity.showProgress(false)
                startActivity(Intent(mActivity, MainIndexActivity::class.java).putExtra("create_new_team",true))
                mActivity.finish()
            }
        }

    }

    override fun showUploadResult(resp: Resp<Moment.UploadImageResult>) {
        "resultKey".logMessage(TAG)
        // The !! throws if the key response has no data.
        val result = resp.data!!
        uploadAvatar(File(avatarPath), "", "", result.save_key, result.bucket, result.sign_key)
        // Kept for uploadReceiver, which sends it as the avatar once the upload reports success.
        avatarKey = result.save_key
    }


    fun loadProfileBackground(path: String) {
        "send photo".logMessage(TAG)
        // Example: if the compressed bitmap's byte count is over the activity's maxFileSize, it is
        // rescaled to a fixed 300 by 300 pixels before saving; otherwise it is saved unchanged.
        var bitmap = Compressor(context).compressToBitmap(File(path))
        val byteCount = bitmap.byteCount
        if (byteCount > mActivity.maxFileSize) {
            bitmap = Bitmap.createScaledBitmap(bitmap, 300, 300, true)
        }
        avatarPath = saveBitmapToFile(bitmap)
        // The preview is decoded from the saved file, so it shows the same image that will be
        // uploaded.
        view!!.findViewById<ImageView>(R.id.iv_team_avatar).setImageBitmap(BitmapFactory.decodeFile(avatarPath))
    }

    private fun saveBitmapToFile(bitmap: Bitmap): String {
        "saveBitmap".logMessage(TAG)
        val temp = PhotoFiles.createPhotoFile(activity)
        if (temp.exists()) {
            temp.delete()
        }
        try {
            FileOutputStream(temp).use { out ->
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 90, out)) return ""
                out.flush()
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            return ""
        } catch (e: IOException) {
            e.printStackTrace()
            return ""
        }

        // An empty path is returned when the write failed, so no avatar counts as chosen.
        return temp.path
    }

    private fun pickAvatarFromAlbum() {
        // Registers the handler for the picked photo, then opens the dialog through which the user
        // picks it.
        mActivity.pickPhoto { path ->
            "相册选择返回路径：$path".logMessage(TAG)
            // The picked file itself is stored; compression on the next line affects only the
            // preview.
            avatarPath = path
            view!!.findViewById<ImageView>(R.id.iv_team_avatar).setImageBitmap(Compressor(activity).compressToBitmap(File(path)))
        }
        mActivity.showAvatarDialog()
    }

    private fun uploadAvatar(file: File, newVersion: String, newVersionMd5: String, saveKey: String, bucket: String, sign: String) {
        val callback = object : com.upyun.library.listener.UpCompleteListener {
            override fun onComplete(isSuccess: Boolean, result: String?) {
                val tag = "isSuccess >$isSuccess : result> $result"
                tag.logMessage(TAG)

                // Completion is reported as a broadcast rather than a direct call, and
                // uploadReceiver decides whether to submit.
                val intent = Intent(BroadcastActions.postAction)
                intent.putExtra("isSuccess", isSuccess)
                mActivity.sendBroadcast(intent)

            }

        }

        val pCallback = object : com.upyun.library.listener.UpProgressListener {
            override fun onRequestProgress(current: Long, total: Long) {
                "progress > ${current * 100 / total}%".logMessage(TAG)

            }

        }
        val options = HashMap<String, Any>()
        // Carries the save key obtained in showUploadResult, the same value later sent as the
        // avatar.
        options["save-key"] = saveKey
        com.upyun.library.a.g.i = bucket
        com.upyun.library.a.i.a().a(file, options, "your-upyun-operator", sign, callback, pCallback)
    }

    private fun submitTeam(avatar: String) {
        "teamAvatarUpload".logMessage(TAG)
        // Missing region ids are sent as "0", so each id field in the body has a value.
        if (provinceId.isEmpty()) {
            provinceId = "0"
        }
        if (cityId.isEmpty()) {
            cityId = "0"
        }
        if (districtId.isEmpty()) {
            districtId = "0"
        }
        val params = JSONObject()
        params.put("name", teamName)
        params.put("avatar", avatar)
        params.put("dsc", teamDesc)
        // Coordinates are sent as strings; for example, 31.2 becomes "31.2".
        params.put("lat", lat.toString())
        params.put("lon", lon.toString())
        params.put("address", address)
        params.put("place", place)
        params.put("province_id", provinceId)
        params.put("city_id", cityId)
        params.put("district_id", districtId)
        val requestBody = RequestBody.create(okhttp3.MediaType.parse("application/json"), params.toString())
        // The answer comes back through showCreateResult on success or showResponse on error.
        presenter.createTeam(requestBody)

    }

    fun validateAndSubmit() {

        // Both texts are trimmed first, so input made only of spaces fails the blank checks below.
        teamName = view!!.findViewById<EditText>(R.id.input_team_name).text.toString().trim()
        teamDesc = view!!.findViewById<EditText>(R.id.input_team_dsc).text.toString().trim()
        if (avatarPath.isBlank()) {
            showToast("请选择跑队头像")
            return
        }
        if (teamName.isBlank()) {
            showToast("请输入跑队名称")
            return
        }
        if (teamDesc.isBlank()) {
            showToast("请输入跑队简介")
            return
        }
        // A coordinate of exactly 0.0 is treated as no location chosen.
        if (lat == 0.0 || lon == 0.0) {
            showToast("请选择跑队地址")
            return
        }

        showConfirmDialog()


    }

    private fun requestImageKey() {
        "requestImageKey".logMessage(TAG)
        // The progress stays visible through the key request, the upload and the create call,
        // until a result handler hides it.
        mActivity.showProgress(true, false)
        // The key is "android-" followed by the current time in milliseconds and then ".jpg".
        val saveKey = "android-" + System.currentTimeMillis() + ".jpg"
        presenter.requestImageKey(saveKey)
    }

    private fun updateMapMarker() {
        // Clearing first keeps only one marker and one circle on the map.
        map.clear()
        val latLng = LatLng(lat, lon)
        map.addMarker(MarkerOptions().position(latLng))
        // Example: the fill alpha is 33 * 255 / 100 = 84 in integer math, about a third opaque;
        // the radius is 233 metres, and the 2 dp stroke is converted to pixels.
        val circle = CircleOptions().center(latLng).radius(233.0)
                .fillColor(ColorUtils.setAlphaComponent(Color.parseColor("#f5a523"), 33 * 255 / 100))
                .strokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, resources.displayMetrics)).strokeColor(Color.parseColor("#fc6500"))
        map.addCircle(circle)
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14f))
    }


    private fun showConfirmDialog() {
        DialogBuilder.newInstance().setLayoutId(R.layout.dialog_confirm_team_name).setViewAction(object : ViewAction() {
            override fun performAction(holder: ViewHolder?, dialog: CommonDialog?) {
                (holder?.getView<View>(R.id.tv_team_name) as TextView?)?.text =
                        Html.fromHtml("确定使用<font color='#FF6300'>$teamName</font>为跑队名？")
                holder?.getView<View>(R.id.btn_confirm)?.setOnClickListener {
                    // Confirming starts the submit chain with the image-key request, and the
                    // dialog is then dismissed and destroyed.
                    requestImageKey()
                    dialog?.dismiss()
                    dialog?.onDestroy()
                }
                holder?.getView<View>(R.id.btn_cancel)?.setOnClickListener(DismissClickListener(dialog))
            }
        }).setWidth(270).show(mActivity.supportFragmentManager)
    }


}
