/*
 * Shows a team activity in one of two modes: a publish preview built from the PreviewData in the
 * arguments, or a detail screen loaded from the server for managers and members. In preview mode
 * the publish button runs validateAndUpload, then the presenter's uploadImage, then
 * showUploadedImage, which form-uploads the cover. submitWithUploadResult then either submits the
 * pictures at once or hands local pictures to UploadService; in that case submission resumes only
 * when photoReceiver fires, and it ends in addAction and showActionPublished. In detail mode each
 * onResume reloads the detail, and showActionDetail sets the buttons by manager flag, sign-up
 * state, sign-in state and activity_state. previewData, httpImagePaths and teamPhotos are shared
 * between these steps, and the receiver and the map view follow the fragment's resume and pause.
 */
package com.alrevo.run.team.view.action

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.BitmapFactory
import android.graphics.Color
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.util.TypedValue
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.amap.api.location.AMapLocation
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CircleOptions
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import com.upyun.library.common.UploadManager
import com.upyun.library.listener.UpCompleteListener
import com.upyun.library.listener.UpProgressListener
import com.alrevo.run.R
import com.alrevo.run.broadcast.BroadcastActions
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.mine.activity.ImagePreviewActivity
import com.alrevo.run.mine.model.http.NineImageInfo
import com.alrevo.run.model.ActivityPhoto
import com.alrevo.run.model.Moment
import com.alrevo.run.model.Resp
import com.alrevo.run.model.TeamActionDetail
import com.alrevo.run.service.UploadService
import com.alrevo.run.team.activity.PublishActionActivity
import com.alrevo.run.team.activity.TeamActionPreViewActivity
import com.alrevo.run.team.activity.TeamActionSignActivity
import com.alrevo.run.team.activity.TeamEventMembersActivity
import com.alrevo.run.team.activity.component.TeamActionPreviewComponent
import com.alrevo.run.team.activity.factory.TeamActionDetailModule
import com.alrevo.run.team.contract.TeamActionDetailContract
import com.alrevo.run.team.model.event.PublishFromPreview
import com.alrevo.run.team.model.event.ShutAction
import com.alrevo.run.team.model.http.PreviewData
import com.alrevo.run.team.model.http.SignUpInfo
import com.alrevo.run.team.model.http.TeamActionUpload
import com.alrevo.run.team.photo.ImageCaptureFragment
import com.alrevo.run.team.presenter.TeamActionPresenter4
import com.alrevo.run.team.view.adapter.TeamActionPicturePagerAdapter
import com.alrevo.run.team.view.adapter.TeamPhotoAdapter
import com.alrevo.run.util.CommonUtils
import com.alrevo.run.util.LocationHelper
import com.alrevo.run.util.PreferenceManager
import com.alrevo.run.util.UiUtils
import kotlinx.android.synthetic.main.fragment_team_action_preview.*
import org.greenrobot.eventbus.EventBus

import java.io.File
import java.io.Serializable
import java.util.ArrayList
import java.util.HashMap

/**
 * Each presenter callback below returns early when the host activity is gone or finishing, because
 * results can arrive after the screen starts closing and the views would no longer be usable.
 */
class TeamActionPreviewFragment : ImageCaptureFragment(), TeamActionDetailContract.View2 {
    /**
     * Set by component.inject in onCreateView, and also through setPresenter; it must be set
     * before onResume, which calls loadActionDetail outside preview mode.
     */
    lateinit var mPresenter: TeamActionPresenter4
    private var teamActionId: Int = 0
    private var teamId: Int = 0
    private var teamRole: Int = 0
    /**
     * When true, the edit and close controls replace the sign-up controls.
     */
    private var fromManager: Boolean = false
    /**
     * Picks preview mode in onActivityCreated and also stops onResume from loading the detail from
     * the server.
     */
    private var fromPreview: Boolean = false
    /**
     * When true, a successful publish resets PreferenceManager.useSave to false.
     */
    private var useSave: Boolean = false
    /**
     * Cached in onAttach with an unchecked cast, so a host that is not a BaseActivity throws
     * there.
     */
    private var activity: com.alrevo.run.base.BaseActivity? = null
    /**
     * Set only in preview mode and null otherwise, which is why the preview-only paths use !! on
     * it.
     */
    private var previewData: PreviewData? = null //发布预览数据
    /**
     * Created anew on every showActionDetail call.
     */
    private lateinit var mTeamAvatarAdapter: TeamPhotoAdapter

    //上传照片回调
    private val photoReceiver = object : BroadcastReceiver() {
        // Acts only when both the finishSendingImage and team_photo extras are true; any other
        // broadcast on this action is ignored.
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.getBooleanExtra(BroadcastActions.finishSendingImage, false)) {
                if (intent.getBooleanExtra("team_photo", false)) {
                    val pathList = intent.getStringArrayListExtra("pathList")
                    // Remote paths go first and the paths in the broadcast follow, so the
                    // submitted list keeps that order. For example, 1 remote and 2 new paths give
                    // 3 ActivityPhoto entries.
                    val temp = java.util.ArrayList<ActivityPhoto>()
                    temp.clear()
                    if (httpImagePaths.isNotEmpty()) {
                        httpImagePaths.forEach {
                            temp.add(ActivityPhoto(it, ""))
                        }
                    }
                    if (pathList.size > 0) {
                        pathList.forEach {
                            temp.add(ActivityPhoto(it, ""))
                        }
                    }
                    // Only the local pictures take this route; when no local pictures exist,
                    // submitWithUploadResult calls buildAndSubmitAction directly.
                    buildAndSubmitAction(temp)
                }
            }
        }
    }
    /**
     * Filled by submitWithUploadResult with the server keys of pictures that are already remote
     * and read later by photoReceiver. It is cleared on each submit, so a repeated attempt does
     * not add the same paths twice.
     */
    private val httpImagePaths = ArrayList<String>()//活动详情图片
    /**
     * Backs the picture pager. A non-empty list means the pager is already built, so it is not
     * rebuilt. onDestroyView clears the list so that a new view builds the pager again.
     */
    private val teamPhotos = ArrayList<TeamActionDetail.TeamActionDetailPhoto>()

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        activity = getActivity() as com.alrevo.run.base.BaseActivity
    }

    /**
     * Injection runs before the arguments are read. A missing argument key reads as 0 or false,
     * which selects the detail mode with no manager controls.
     */
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val component = TeamActionPreviewComponent.builder()
                .teamActionDetailModule(TeamActionDetailModule(this)).build()
        component.inject(this)

        teamActionId = arguments.getInt("team_action_id")
        teamId = arguments.getInt("team_id")
        teamRole = arguments.getInt("team_role")
        fromManager = arguments.getBoolean("is_from_manager")
        fromPreview = arguments.getBoolean("is_from_preview")
        useSave = arguments.getBoolean("IS_USE_SAVE")
        return inflater?.inflate(R.layout.fragment_team_action_preview, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The map view must receive onCreate before showMapLocation below uses it.
        initMapView(savedInstanceState)
        // 如果是从发布活动预览进入
        if (fromPreview) {
            fragment_team_action_preview_signup.visibility = View.GONE
            fragment_team_action_preview_publish.visibility = View.VISIBLE
            fragment_team_action_preview_signmanage_container.visibility = View.GONE

            previewData = arguments.getSerializable("PREVIEW_DATA") as PreviewData
            if (previewData == null) {
                (getActivity() as com.alrevo.run.base.BaseActivity)
                        .showMessageToast("信息错误,请重试")
                getActivity()?.finish()
                return
            }
            fragment_team_action_preview_title.text = previewData?.theme
            if (!previewData!!.lon.isNullOrEmpty() && !previewData!!.lat.isNullOrEmpty()) {
                showMapLocation(previewData?.lon!!.toDouble(), previewData?.lat!!.toDouble())
            }
            // A time of 0 counts as unset, so the range is shown only when both ends are set.
            if (previewData?.startTime != 0L && previewData?.endTime != 0L) {
                fragment_team_action_preview_time.text =
                        "${CommonUtils.formatDateMinute(previewData!!.startTime)} ~ ${CommonUtils.formatDateMinute(previewData!!.endTime)}"
            }
            if (!previewData?.mAddress.isNullOrEmpty()) {
                fragment_team_action_preview_position.text = previewData?.mAddress
            }
            if (!previewData?.des.isNullOrEmpty()) {
                fragment_team_action_preview_content.text = previewData?.des
            }
            fragment_team_action_preview_publish.setOnClickListener {
                // Reads previewData when the button is clicked, not when the listener is created.
                validateAndUpload(this.previewData!!)
            }
        } else {
            // Outside manager mode the layout keeps its default visibility until showActionDetail
            // adjusts it.
            if (fromManager) {
                fragment_team_action_preview_manage_container.visibility = View.VISIBLE
                fragment_team_action_preview_signup.visibility = View.GONE
                fragment_team_action_preview_publish.visibility = View.GONE
                fragment_team_action_preview_signmanage_container.visibility = View.GONE
            }
        }
    }

    /**
     * 发布活动校验
     */
    private fun validateAndUpload(data: PreviewData) {
        // The checks run in order and the first one that fails shows its toast and stops. Progress
        // shows and the upload starts only after every check passes.
        if (TextUtils.isEmpty(data.cover?.image)) {
            activity?.showMessageToast("请选择活动海报")
            return
        }
        if (TextUtils.isEmpty(data.theme)) {
            activity?.showMessageToast("请填写活动主题")
            return
        }
        if (TextUtils.isEmpty(data.des)) {
            activity?.showMessageToast("请填写活动内容")
            return
        }

        if (data.pictureList.isEmpty()) {
            activity?.showMessageToast("请选择活动详情图片")
            return
        }
        if (data.startTime == 0L) {
            activity?.showMessageToast("请选择活动开始时间")
            return
        }
        if (data.endTime == 0L) {
            activity?.showMessageToast("请选择活动结束时间")
            return
        }
        if (data.deadLine == 0L) {
            activity?.showMessageToast("请选择报名截止时间")
            return
        }
        if (data.tagPosition == -1) {
            activity?.showMessageToast("请选择活动类型")
            return
        }

        // When all four location fields are empty, the user is asked to pick a location. When only
        // some are empty, the next check asks them to pick it again. For example, an address with
        // an empty districtId gets the second message.
        if (data.mAddress.isNullOrEmpty() && data.provinceId.isNullOrEmpty() && data.cityId.isNullOrEmpty() && data.districtId.isNullOrEmpty()) {
            activity?.showMessageToast("请选择活动地点")
            return
        }

        if (data.mAddress.isNullOrEmpty() || data.provinceId.isNullOrEmpty() || data.cityId.isNullOrEmpty() || data.districtId.isNullOrEmpty()) {
            activity?.showMessageToast("请重新选择活动地点")
            return
        }
        // The ids "0" and the coordinates "0.0" are compared as literal strings and treated as an
        // unusable location.
        if (data.provinceId == "0" || data.cityId == "0") {
            activity?.showMessageToast("请重新选择活动地点")
            return
        }
        if (data.lat == "0.0" || data.lon == "0.0") {
            activity?.showMessageToast("请重新选择活动地点")
            return
        }
        // An end equal to the start is accepted; only an end before the start is rejected.
        if (data.endTime < data.startTime) {
            activity?.showMessageToast("结束时间不能小于开始时间")
            return
        }
        // The sign-up deadline must not be later than the end. For example, an end of 18:00 with a
        // deadline of 19:00 is rejected.
        if (data.endTime < data.deadLine) {
            activity?.showMessageToast("截止时间不能小于结束时间")
            return
        }

        // This progress is hidden again by upload failure, showApiError, showResponse or
        // showActionPublished.
        activity?.showProgress(true, false)
        // Passes the cover's local file path. The upload credentials come back through
        // showUploadedImage.
        mPresenter.uploadImage(data.cover?.image!!)
    }

    override fun showUploadedImage(imagePath: String?, result: Moment.UploadImageResult?) {
        if (getActivity() == null || getActivity().isFinishing) {
            return
        }
        // A non-empty image_path means the cover already has a remote key from an earlier attempt,
        // so the cover upload is skipped.
        if (!previewData?.cover?.image_path.isNullOrEmpty()) {
            submitWithUploadResult(result!!)
        } else {
            val file = File(imagePath)

            // The remote key is dir + "android-" + the current milliseconds + ".jpg". For example,
            // dir "team/" at 12345 ms gives "team/android-12345.jpg".
            val names = System.currentTimeMillis().toString()
            val remote = result?.dir + "android-" + names + ".jpg"

            val params = HashMap<String, Any>()
            // The bucket and save-key form fields tell UploadManager where to store the file.
            params["bucket"] = result!!.bucket
            params["save-key"] = remote
            // The key is stored before the upload runs, so a later call in the same preview takes
            // the shortcut branch above, unless the upload failed and cleared it.
            previewData?.cover?.image_path = remote

            // Upload progress is ignored; only completion matters.
            val progessListenner = EmptyUploadProgressListener
            val callBack = object : UpCompleteListener {
                override fun onComplete(succes: Boolean, code: String?) {
                    // On failure the stored key is cleared so the next publish tap uploads the
                    // cover again, and the progress started in validateAndUpload is hidden.
                    if (!succes) {
                        previewData?.cover?.image_path = ""
                        activity?.showProgress(false)
                        activity?.showMessageToast("上传失败,请重试")
                        return
                    }
                    // The cover is stored, so the detail pictures are handled next with the same
                    // credentials.
                    submitWithUploadResult(result)
                }
            }
            UploadManager.getInstance().formUpload(file, params, result.api_key, callBack, progessListenner)
        }
    }


    /**
     * Splits pictureList by whether image contains "http". Remote pictures keep their image_path
     * as server keys and local pictures keep image as file paths. For example, one URL and two
     * local files give 1 entry in httpImagePaths and 2 in temp.
     */
    private fun submitWithUploadResult(result: Moment.UploadImageResult) {
        val temp = java.util.ArrayList<String>()
        temp.clear()
        httpImagePaths.clear()
        previewData?.pictureList?.forEach {
            if (it.image.contains("http")) {
                httpImagePaths.add(it.image_path)
            } else {
                temp.add(it.image)
            }
        }
        // With no local files the action is submitted at once using only the remote keys.
        if (temp.isEmpty()) {
            val result = java.util.ArrayList<ActivityPhoto>()
            result.clear()
            httpImagePaths.forEach {
                result.add(ActivityPhoto(it, ""))
            }
            buildAndSubmitAction(result)
        } else {
            // The service receives the credentials and the local paths. This method does not
            // submit in this branch; submission continues from photoReceiver, which is registered
            // only while the fragment is resumed.
            val uploadIntent = Intent(this.getActivity(), UploadService::class.java)
            uploadIntent.putExtra(UploadService.getTaskTypeKey(), UploadService.getTaskTeam())
            uploadIntent.putExtra(UploadService.getUploadTypeKey(), BroadcastActions.finishSendingImage)
            uploadIntent.putExtra(UploadService.getApiKeyKey(), result.api_key)
            uploadIntent.putExtra(UploadService.getBucketKey(), result.bucket)
            uploadIntent.putExtra(UploadService.getUploadDirKey(), result.dir)
            uploadIntent.putExtra("team_photo_list", temp as Serializable)
            uploadIntent.putExtra("from_team", true)
            getActivity()?.startService(uploadIntent)
        }
    }

    /**
     * Copies each sign-up field into a SignUpInfo and builds the request. The cover is sent as its
     * remote image_path, not its local file. provinceId, cityId and districtId go through
     * Integer.parseInt, which throws on non-numeric text.
     */
    private fun buildAndSubmitAction(pathList: ArrayList<ActivityPhoto>) {
        val signList = ArrayList<SignUpInfo>()
        signList.clear()
        previewData?.signUpList?.forEach {
            signList.add(SignUpInfo(it.input_type, it.signUp_name, it.state))
        }
        mPresenter.addAction(
                TeamActionUpload(
                        previewData?.tagPosition!!
                        , previewData?.mAddress
                        , previewData?.des
                        , previewData?.startTime!!
                        , previewData?.endTime!!
                        , previewData?.cover?.image_path
                        , previewData!!.lat
                        , previewData!!.lon
                        , signList
                        , previewData?.deadLine!!
                        , teamId
                        , Integer.parseInt(previewData?.provinceId!!)
                        , Integer.parseInt(previewData?.cityId!!)
                        , Integer.parseInt(previewData?.districtId!!)
                        , previewData?.theme
                        , pathList
                        , null))
    }


    /**
     * On success it notifies subscribers with PublishFromPreview, sets RESULT_OK on the host, and
     * closes the host one second later.
     */
    override fun showActionPublished() {
        if (getActivity() == null || getActivity().isFinishing) {
            return
        } else {
            //发布成功
            EventBus.getDefault().post(PublishFromPreview())
            if (useSave) {
                PreferenceManager.useSave = false//标记保存后已经使用
            }
            activity?.showProgress(false)
            activity?.showMessageToast("发布活动成功")
            activity?.setResult(Activity.RESULT_OK)
            // The delay leaves time for the toast to be seen. onDestroy removes the callback, and
            // finishRunnable also checks that the activity is still alive.
            handler.postDelayed(finishRunnable, 1000)
        }
    }

    /**
     * Runs after every onResume reload, so its adapters and click listeners are rebuilt each time
     * with the latest detail.
     */
    override fun showActionDetail(detail: TeamActionDetail) {
        if (getActivity() == null || getActivity().isFinishing) {
            return
        } else {
            fragment_team_action_preview_title.text = detail.title
            val linearLayoutManager = LinearLayoutManager(context)
            linearLayoutManager.orientation = LinearLayout.HORIZONTAL
            fragment_team_action_preview_recyclerview.layoutManager = linearLayoutManager

            mTeamAvatarAdapter = TeamPhotoAdapter(context)
            fragment_team_action_preview_recyclerview.adapter = mTeamAvatarAdapter
            fragment_team_action_preview_recyclerview.isNestedScrollingEnabled = false
            if (null != detail?.avatars) {
                mTeamAvatarAdapter.setPhotos(detail.avatars!!)
            }
            fragment_team_action_preview_member_num.text = "已报名${detail.signup_cout}人"
            fragment_team_action_preview_time.text =
                    "${CommonUtils.formatDateMinute((detail.startTime))} ~ ${CommonUtils.formatDateMinute((detail.endTime))}"
            fragment_team_action_preview_position.text = detail.address
            fragment_team_action_preview_content.text = detail.des

            // Here the coordinates are already doubles from the server model.
            showMapLocation(detail.lon, detail.lat)

            // The pager is built only once per view. Later reloads do not replace the pictures,
            // and team_photos must be non-null the first time.
            if (teamPhotos.isEmpty()) {
                teamPhotos.clear()
                teamPhotos.addAll(detail.team_photos!!)
                fragment_team_action_preview_cover
                        .adapter = TeamActionPicturePagerAdapter(context, detail.team_photos!!){photo ->
                    val imageInfo = ArrayList<NineImageInfo>()
                    imageInfo.add(NineImageInfo(photo.thumbnail!!, photo.imagev2!!))
                    var info = imageInfo[0].apply {
                        imageViewWidth = fragment_team_action_preview_cover.width
                        imageViewHeight = fragment_team_action_preview_cover.height
                        val location = IntArray(2)
                        fragment_team_action_preview_cover.getLocationInWindow(location)
                        imageViewX = location[0]
                        imageViewY = location[1] - UiUtils.getStatusBarHeight(getActivity())
                    }
                    val intent = Intent(getActivity(), ImagePreviewActivity::class.java)
                    val bundle = Bundle()
                    bundle.putSerializable("IMAGE_INFO",imageInfo)
                    bundle.putBoolean("HIDE_INDEX",true)
                    intent.putExtras(bundle)
                    getActivity().startActivity(intent)
                    // Turns off the default activity transition when the preview opens.
                    getActivity().overridePendingTransition(0, 0)
                }
            }

            // Manager branch: it shows only the edit and close controls and leaves out the share
            // setup and the state label handled in the member branch.
            if (fromManager) {
                fragment_team_action_preview_signup.visibility = View.GONE
                fragment_team_action_preview_publish.visibility = View.GONE
                fragment_team_action_preview_signmanage_container.visibility = View.GONE
                fragment_team_action_preview_manage_container.visibility = View.VISIBLE
                fragment_team_action_preview_manage_edit
                        .setOnClickListener {
                            val intent = Intent(context, PublishActionActivity::class.java)
                            intent.putExtra("team_id", teamId)
                            intent.putExtra("team_role", teamRole)
                            intent.putExtra("action_detail", detail)
                            startActivity(intent)
                        }
                // State 3 only changes the label, with no click listener. In any other state,
                // confirming the dialog calls shutOff, and success arrives in showActionClosed.
                if (detail?.activity_state == 3) {
                    fragment_team_action_preview_manage_close.text = "活动已关闭"
                } else {
                    fragment_team_action_preview_manage_close.setOnClickListener {
                        activity?.showConfirmDialog("您是否确定关闭该活动?", "取消", "确定关闭", View.OnClickListener {
                            activity?.alertDialog?.dismiss()
                        }, View.OnClickListener {
                            activity?.alertDialog?.dismiss()
                            mPresenter.shutOff(teamActionId)
                        })
                    }
                }
            } else {
                // 根据是否已经报名做处理
                if (detail.is_apply) {
                    fragment_team_action_preview_shut.visibility = View.GONE
                    fragment_team_action_preview_signup.visibility = View.GONE
                    fragment_team_action_preview_publish.visibility = View.GONE
                    fragment_team_action_preview_signmanage_container.visibility = View.VISIBLE
                    fragment_team_action_preview_signmanage.setOnClickListener {
                        startActivity(Intent(context, TeamActionSignActivity::class.java)
                                .putExtra("team_id", teamId)
                                .putExtra("team_role", teamRole)
                                .putExtra("team_action_id", teamActionId)
                                .putExtra("SIGN_MSG", detail?.signUpInfos)
                                .putExtra("team_type", 1)
                        )
                    }
                    // Sign-in is offered only when not yet signed in. After a successful call,
                    // showSignedIn changes the label and disables further clicks.
                    if (detail.is_sign) {
                        fragment_team_action_preview_registration.text = "已签到"
                    } else {
                        fragment_team_action_preview_registration.text = "签到"
                        fragment_team_action_preview_registration.isClickable = true
                        fragment_team_action_preview_registration.setOnClickListener {
                            // Needs GPS or network location enabled. Otherwise the settings dialog
                            // opens and the next tap checks again.
                            if (isLocationEnabled(context)) {
                                LocationHelper.getInstance().startLocation(getActivity(),
                                        object : LocationHelper.LocationCallback {
                                            override fun onResult(desc: String?, local: AMapLocation?, state: Boolean) {
                                                if (state) {
                                                    // Sends the latitude before the longitude.
                                                    mPresenter.registerAction(teamActionId, local!!.getLatitude(), local.getLongitude())
                                                } else {
                                                    activity?.showMessageToast("定位失败")
                                                }
                                            }
                                        })
                            } else {
                                showGpsDialog()
                            }
                        }
                    }
                    // The listener does nothing, but setting it makes the view clickable, so taps
                    // on it are consumed and do not reach the views behind it.
                    fragment_team_action_preview_has_sign.setOnClickListener(EmptyClickListener)
                } else {
                    // Applied members open TeamActionSignActivity with team_type 1; this path
                    // opens it with team_type 0 and no team_role.
                    fragment_team_action_preview_shut.visibility = View.GONE
                    fragment_team_action_preview_signup.visibility = View.VISIBLE
                    fragment_team_action_preview_publish.visibility = View.GONE
                    fragment_team_action_preview_signmanage_container.visibility = View.GONE
                    fragment_team_action_preview_signup
                            .setOnClickListener {
                                startActivity(Intent(context, TeamActionSignActivity::class.java)
                                        .putExtra("team_id", teamId)
                                        .putExtra("team_action_id", teamActionId)
                                        .putExtra("SIGN_MSG", detail?.signUpInfos)
                                        .putExtra("team_type", 0)
                                )

                            }
                }
                // Returns false so the touch is not consumed and the horizontal list still
                // scrolls; the member list opens on a tap, not at the end of a drag.
                val memberTapDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
                    override fun onSingleTapUp(e: MotionEvent): Boolean {
                        val intent = Intent(context, TeamEventMembersActivity::class.java)
                        intent.putExtra("team_id",teamId)
                        intent.putExtra("team_role",teamRole)
                        intent.putExtra("team_action_id",teamActionId)
                        startActivity(intent)
                        return true
                    }
                })
                // The detector is fed every event, and the listener returns false so the
                // RecyclerView keeps handling the scroll.
                fragment_team_action_preview_recyclerview.setOnTouchListener { v, event ->
                    if (event != null) memberTapDetector.onTouchEvent(event)
                    return@setOnTouchListener false
                }
                // 设置分享
                val content = PreferenceManager.user.nick_name + "邀请您参加" + CommonUtils.formatDateMinute((detail.startTime)) + detail.address + "开始的活动，一起来参加吧~"
                (getActivity() as TeamActionPreViewActivity).
                        setShareContent(detail.title ?: "", content, detail.share_url ?: "")

                // States 2 and 3 replace the buttons set above with a status label. Any other
                // value leaves the buttons as the sign-up branch set them.
                when (detail.activity_state) {
                    2 -> {
                        fragment_team_action_preview_shut.visibility = View.VISIBLE
                        fragment_team_action_preview_signup.visibility = View.GONE
                        fragment_team_action_preview_publish.visibility = View.GONE
                        fragment_team_action_preview_signmanage_container.visibility = View.GONE
                        fragment_team_action_preview_shut.text = "已结束"
                    }

                    3 -> {
                        fragment_team_action_preview_shut.visibility = View.VISIBLE
                        fragment_team_action_preview_signup.visibility = View.GONE
                        fragment_team_action_preview_publish.visibility = View.GONE
                        fragment_team_action_preview_signmanage_container.visibility = View.GONE
                        fragment_team_action_preview_shut.text = "已关闭"
                    }
                }
            }
        }
    }

    /**
     * Called only from the sign-in click, just before a location request is started.
     */
    private fun isLocationEnabled(context: Context): Boolean {
        var locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // GPS 或网络定位任一开启即可
        var isGPSProbider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        var isNetworkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        return isGPSProbider || isNetworkProvider
    }

    /**
     * Confirming opens the system location settings; nothing is done when the user returns.
     */
    private fun showGpsDialog() {
        activity?.showConfirmDialog("需要打开GPS才能签到,确认打开GPS", "取消", "确认", View.OnClickListener {
            activity?.alertDialog?.dismiss()
        }, View.OnClickListener {
            activity?.alertDialog?.dismiss()
            var intent = Intent()
            intent.action = android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS
            startActivity(intent)
        })
    }

    /**
     * Hides the progress started in validateAndUpload, so a failed request leaves the publish
     * button usable again.
     */
    override fun showApiError() {
        if (getActivity() == null || getActivity().isFinishing) {
            return
        } else {
            (getActivity() as BaseActivity).showProgress(false)
            (getActivity() as BaseActivity).
                    showMessageToast(getString(R.string.txt_api_error))
        }
    }

    /**
     * Hides the progress and lets the host decide how to report the failed response.
     */
    override fun showResponse(body: Resp<*>) {
        if (getActivity() == null || getActivity().isFinishing) {
            return
        } else {
            (getActivity() as BaseActivity).showProgress(false)
            (getActivity() as BaseActivity).handleApiError(body)
        }
    }

    /**
     * Throws ClassCastException when given a presenter of any other type.
     */
    override fun setPresenter(presenter: TeamActionDetailContract.Presenter) {
        this.mPresenter = presenter as TeamActionPresenter4
    }

    private fun loadActionDetail() {
        // Its result arrives in showActionDetail.
        mPresenter.loadActionDetail(0, teamActionId)
    }


    /**
     * Posted by showActionPublished; it finishes the host only if the host is still alive.
     */
    private val finishRunnable = Runnable {
        if (getActivity() == null || getActivity().isFinishing) {
            return@Runnable
        } else {
            getActivity()?.finish()
        }
    }
    /**
     * Created when the fragment is constructed, so it posts to that thread's looper.
     */
    private val handler = Handler()

    /**
     * Posts ShutAction for other screens, then marks the close control as used so it cannot
     * trigger another shutOff.
     */
    override fun showActionClosed() {
        if (getActivity() == null || getActivity().isFinishing) {
            return
        } else {
            //关闭活动成功
            EventBus.getDefault().post(ShutAction())
            activity?.showMessageToast("关闭活动成功")
            fragment_team_action_preview_manage_close.text = "活动已关闭"
            fragment_team_action_preview_manage_close.isClickable = false
        }
    }


    /**
     * Clears earlier overlays so that repeated reloads do not stack them. It then draws a 500 m
     * circle, with fill and stroke in the same color, plus a fixed marker, and moves the camera
     * there at zoom 14.
     */
    private fun showMapLocation(lon: Double, lat: Double) {
        var map = fragment_team_action_preview_map!!.getMap()
        map.clear()
        val startPoint = LatLng(lat, lon)
        val circleOptions = CircleOptions()
        circleOptions
                .radius(500.0)
                .fillColor(Color.parseColor("#4dFF6300"))//圆内部颜色
                .center(startPoint)
                .strokeColor(Color.parseColor("#4dFF6300"))//圆边缘颜色
                .strokeWidth(TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 2f, getResources().getDisplayMetrics())//圆边缘宽度
                )
        map.addCircle(circleOptions)

        var markerOptions = MarkerOptions()
        markerOptions.position(startPoint)
        markerOptions.draggable(false)
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(
                BitmapFactory.decodeResource(
                        getResources(),
                        R.drawable.map_run_location))
        )
        // The marker is anchored at its bottom center, so the bottom of the icon sits on the
        // location.
        markerOptions.anchor(0.5f, 1f)
        map.addMarker(markerOptions)

        map.moveCamera(CameraUpdateFactory.newLatLngZoom(startPoint, 14f))
    }

    /**
     * Must run before showMapLocation. It turns off the on-map controls and all gestures, so the
     * map is a static picture that does not take touch input. The logo margin is set to −50.
     */
    private fun initMapView(savedInstanceState: Bundle?) {
        fragment_team_action_preview_map?.onCreate(savedInstanceState)

        fragment_team_action_preview_map?.map?.uiSettings?.isZoomControlsEnabled = false
        fragment_team_action_preview_map?.map?.uiSettings?.isScaleControlsEnabled = false
        fragment_team_action_preview_map?.map?.uiSettings?.isZoomControlsEnabled = false
        fragment_team_action_preview_map?.map?.uiSettings?.isMyLocationButtonEnabled = false
        fragment_team_action_preview_map?.map?.uiSettings?.setAllGesturesEnabled(false)
        fragment_team_action_preview_map?.map?.uiSettings?.setLogoBottomMargin(-50)

        fragment_team_action_preview_map?.map?.mapType = AMap.MAP_TYPE_NORMAL

    }


    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        // Forwarded so the map view can keep its own state across recreation.
        fragment_team_action_preview_map?.onSaveInstanceState(outState)
    }


    override fun onDestroy() {
        super.onDestroy()
        // Stops the delayed finish from running after the fragment is destroyed.
        handler.removeCallbacks(finishRunnable)
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the list lets the next view rebuild its picture pager.
        teamPhotos.clear()
        fragment_team_action_preview_map?.onDestroy()
    }

    /**
     * In detail mode the detail reloads on every resume, so changes made in sign-up, edit or
     * sign-in screens show on return. In preview mode the pager is built once from the local
     * picture paths, with taps ignored.
     */
    override fun onResume() {
        super.onResume()
        fragment_team_action_preview_map?.onResume()
        if (!fromPreview) {
            loadActionDetail()
        } else if (teamPhotos.isEmpty()) {
            teamPhotos.clear()
            previewData?.pictureList?.forEach {
                val photo = TeamActionDetail.TeamActionDetailPhoto()
                photo.imagev2=it.image
                teamPhotos.add(photo)
            }
            fragment_team_action_preview_cover
                    .adapter = TeamActionPicturePagerAdapter(context, teamPhotos){}
        }
        // Paired with the unregister in onPause, so broadcasts sent while the fragment is paused
        // are not received here.
        activity?.registerReceiver(photoReceiver, IntentFilter(BroadcastActions.postAction))
    }

    override fun onPause() {
        super.onPause()
        fragment_team_action_preview_map?.onPause()
        // Each unregister matches the register done in onResume.
        activity?.unregisterReceiver(photoReceiver)
    }

    /**
     * Shows the signed-in label and disables the button so the sign-in cannot be sent again.
     */
    override fun showSignedIn() {
        if (getActivity() == null || getActivity().isFinishing) {
            return
        } else {
            fragment_team_action_preview_registration.text = "已签到"
            fragment_team_action_preview_registration.isClickable = false
        }
    }
    /**
     * Shared do-nothing click listener used to consume taps.
     */
    private object EmptyClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
        }
    }
    /**
     * Shared do-nothing progress listener for the cover upload.
     */
    private object EmptyUploadProgressListener : UpProgressListener {
        override fun onRequestProgress(bytesWrite: Long, contentLength: Long) {
        }
    }
}
