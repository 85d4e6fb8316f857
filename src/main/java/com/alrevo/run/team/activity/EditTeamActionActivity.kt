/*
 * Edits an existing team running activity. It reads the team and the activity from the launching
 * intent and fills the form with the activity's title, address, description, date and up to three
 * poster photos. The user can then pick a new date, change the text and add photos from the camera
 * or gallery. On the done item, saveAction either sends the edit straight away when the photo
 * count is unchanged, or first gets upload credentials and hands local files to UploadService; the
 * service's broadcast, caught by uploadReceiver, then builds the same request with the uploaded
 * paths and calls updateAction. photoPaths and remainingSlots are shared state that onCreate, the
 * camera and gallery callbacks and refreshPhotoViews keep in step, while selectedYear/Month/Day
 * feed the start and end times.
 */
package com.alrevo.run.team.activity

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.widget.Toolbar
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.bumptech.glide.Glide
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.broadcast.BroadcastActions
import com.alrevo.run.model.EditActivityPhoto
import com.alrevo.run.model.Moment
import com.alrevo.run.model.Resp
import com.alrevo.run.model.Team
import com.alrevo.run.model.TeamActionDetail
import com.alrevo.run.model.TeamActionEdit
import com.alrevo.run.service.UploadService
import com.alrevo.run.social.photo.GlideImageLoader
import com.alrevo.run.util.LogUtil
import com.alrevo.run.util.PhotoFiles
import com.alrevo.run.util.StatusBarUtil
import com.alrevo.run.util.UiUtils
import com.alrevo.run.widget.CaseDateDialog
import com.alrevo.run.widget.EmojiTextVew
import java.io.File
import java.util.Calendar
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements View.OnClickListener so the three cover image views share one onClick handler that
 * decides whether a tap may add a photo.
 */
class EditTeamActionActivity : BaseActivity(), View.OnClickListener {

    /**
     * Supplies the address, coordinates and name sent with every edit; lateinit and assigned in
     * onCreate only after the team id check passes, and onDestroy uses its initialization to tell
     * whether the receiver was registered.
     */
    private lateinit var teamDetail: Team.Details
    /**
     * The activity being edited: its team_photos are re-sent with their team_photo_id on every
     * save, and its start_time overrides the default date in initDefaultDate.
     */
    private lateinit var teamActionDetail: TeamActionDetail

    /**
     * Chosen activity date with a 1-based month (1..12), formatted into the "yyyy.MM.dd 05:00:00"
     * start and "09:00:00" end strings of the request.
     */
    private var selectedDay: Int = 0
    private var selectedMonth: Int = 0
    private var selectedYear: Int = 0


    //当前年份
    private var currentYear: Int = 0
    //当前月份
    private var currentMonth: Int = 0
    //当前日子
    private var currentDay: Int = 0

    /**
     * Created on the first showAddPhotoDialog call and reused by later calls, which only show it
     * again.
     */
    private var popupWindow: PopupWindow? = null
    /**
     * Rebuilt by initGallery on each showAddPhotoDialog call, so it always carries the
     * remainingSlots value of that moment; openGallery passes it on.
     */
    private var galleryConfig: com.yancy.gallerypick.c.a_2? = null
    /**
     * Callback object created in initGallery; its a(photoList) override appends the picked paths
     * to photoPaths.
     */
    private var galleryListener: com.yancy.gallerypick.d.a_2? = null
    /**
     * Set by launchCamera before the capture intent starts; onActivityResult reads it when the
     * photoRequestCode result arrives.
     */
    private var photoFile: File? = null
    private val tag = javaClass.getSimpleName()

    /**
     * Poster paths in cover order, at most three. It starts with the stored thumbnails from
     * onCreate; entries containing "http" are drawn with Glide, and uploadImage only sends the
     * other entries to the upload service.
     */
    var photoPaths: ArrayList<String> = ArrayList<String>()
    /**
     * Recomputed as 3 minus photoPaths.size after every change; for example, one stored photo
     * leaves 2.
     */
    var remainingSlots: Int // 剩余可选图片数量
    /**
     * Passed to requestPermissions for the camera and matched again in onRequestPermissionsResult.
     */
    val cameraRequestCode: Int // 打开摄像头的请求码
    /**
     * Shares the value 2 with photoRequestCode, but the two never meet: this code only comes back
     * through onRequestPermissionsResult, and photoRequestCode only through onActivityResult.
     */
    val storageRequestCode: Int // 获取读写权限的请求码
    /**
     * Request code for the camera capture started by launchCamera and checked in onActivityResult.
     */
    private val photoRequestCode: Int = 2
    private var maxImageSize = 2097152

    /**
     * Runs at construction, before onCreate, so these defaults exist even if onCreate leaves
     * early.
     */
    init {
        remainingSlots = 3
        cameraRequestCode = 1
        storageRequestCode = 2
    }

    /**
     * The order of steps matters here. Both detail fields are assigned before initDefaultDate,
     * which reads teamActionDetail.start_time. photoPaths is filled before remainingSlots is
     * computed. The receiver is registered last, so an early return leaves nothing for onDestroy
     * to unregister.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_team_action)
        val details = intent.getSerializableExtra("detail") as Team.Details?
        if (details?.id?.isEmpty() != false) {
            showToast("队伍信息错误") {
                setResult(RESULT_CANCELED)
                onBackPressed()
            }
            return
        }

        val TeamActionDetail = intent.getSerializableExtra("action_detail") as TeamActionDetail
        if (TeamActionDetail == null) {
            showToast("队伍活动信息错误") {
                setResult(RESULT_CANCELED)
                onBackPressed()
            }
        }

        // The non-null assertion cannot fail here, because a null details already returned above.
        teamDetail = details!!
        teamActionDetail = TeamActionDetail

        initToolbar()

        // Fills the form views from the activity before the date and photo state are set up.
        showActionDetail(TeamActionDetail)

        initDefaultDate()

        // Seeds photoPaths with the stored thumbnails in server order, matching the covers that
        // showActionDetail has just filled; photo, thumbnail and team_photos must all be non-null.
        for (photo in TeamActionDetail.team_photos!!) {
            this.photoPaths.add(photo!!.thumbnail!!)
        }
        // For example, two stored photos leave one free slot for camera or gallery picks.
        remainingSlots = 3 - photoPaths.size

        setupListeners()
        // Listens for the upload service's completion broadcast, which drives the second half of a
        // save that includes new photos.
        registerReceiver(uploadReceiver, IntentFilter(BroadcastActions.postAction))
    }

    //设置默认日期
    private fun initDefaultDate() {
        // Computes a default date: the first Sunday on or after today in the current month. If
        // today is past the month's last Sunday, it uses the first Sunday of next month, rolling
        // December over to January of the next year. After that, the activity's own start date
        // replaces the default when it can be parsed.
        val c = Calendar.getInstance()
        currentYear = c.get(Calendar.YEAR)
        currentMonth = c.get(Calendar.MONTH) + 1
        currentDay = c.get(Calendar.DAY_OF_MONTH)

        //本月所有周日的日号
        val showDates = getWeekDates(currentYear, currentMonth, 7)

        //设置初始日期
        selectedDay = currentDay
        selectedMonth = currentMonth
        selectedYear = currentYear
        // showDates always holds four or five Sundays, so last() has a value; past the final
        // Sunday, the default moves to the next month.
        if (currentDay > showDates.last()) {
            if (currentMonth == 12) {
                val showDates = getWeekDates(currentYear + 1, 1, 7)
                selectedDay = showDates.first()
                selectedMonth = 1
                selectedYear = currentYear + 1
            } else {
                //默认的是下一个月第一个周日的时间
                val showDatesNext = getWeekDates(currentYear, currentMonth + 1, 7)
                selectedDay = showDatesNext.first()
                selectedMonth = currentMonth + 1
                selectedYear = currentYear
            }
        } else {
            //默认使用当天及之后的第一个周日
            for (i in showDates) {
                // Only the first Sunday not before today is taken, because once selectedDay
                // changes the second condition fails. For example, with today the 20th and Sundays
                // 3, 10, 17, 24 and 31, the result is 24.
                if (i >= currentDay && selectedDay == currentDay) {
                    selectedDay = i
                }
            }
            selectedMonth = currentMonth
            selectedYear = currentYear
        }

        //使用活动时间
        val timeArray = teamActionDetail.start_time!!.split(" ")
        // Only the date part before the first space is read, and only when it splits on "-" into
        // exactly three parts; any other format keeps the computed Sunday. The time part is
        // ignored, since every save sends 05:00 to 09:00.
        if (timeArray[0].contains("-")) {
            val dateArray = timeArray[0].split("-")
            if (dateArray.size == 3) {
                selectedYear = dateArray[0].toInt()
                selectedMonth = dateArray[1].toInt()
                selectedDay = dateArray[2].toInt()
            }
        }
    }


    /**
     * Wires up the date picker, the three cover views and the 800-character limit on the
     * description.
     */
    private fun setupListeners() {
        findViewById<LinearLayout>(R.id.fragment_publish_action_date_layout).setOnClickListener {
            // 选择日期
            val caseDateDialog = CaseDateDialog(this) { year, month, day ->
                LogUtil.logMessage("year:$year" + "month" + month + "day" + day, tag)

                // A pick earlier than today is rejected, and the previous
                // selection and label stay unchanged.
                if (year * 10000 + month * 100 + day < currentYear * 10000 + currentMonth * 100 + currentDay) {
                    showToast("请检查活动日期")
                } else {
                    // An accepted pick updates the state used by saveAction and uploadReceiver.
                    selectedYear = year
                    selectedMonth = month
                    selectedDay = day

                    // The label pads month and day to two digits (month 3 shows as "03") and
                    // always shows the fixed 05:00~09:00 window that the request also sends.
                    this@EditTeamActionActivity.findViewById<TextView>(R.id.fragment_publish_action_date).text = (year.toString() +
                            "." + String.format("%02d", month) +
                            "." + String.format("%02d", day) +
                            " 05:00~09:00")
                }
            }
            caseDateDialog.show()
        }

        // All three covers route to this activity's onClick, which checks whether each tap may add
        // a photo.
        val cover1 = findViewById<ImageView>(R.id.fragment_publish_action_cover1)
        cover1.setOnClickListener(this)


        findViewById<ImageView>(R.id.fragment_publish_action_cover2).setOnClickListener(this)
        findViewById<ImageView>(R.id.fragment_publish_action_cover3).setOnClickListener(this)

        this.findViewById<EditText>(R.id.fragment_publish_action_content).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Longer text is cut to its first 800 characters and the caret is moved to the
                // end. The setText call fires this watcher again, but at exactly 800 characters,
                // so it does not repeat.
                if (s != null && s.length > 800) {
                    showToast("您输入的内容字数已经达到800字上限~")
                    findViewById<EditText>(R.id.fragment_publish_action_content)?.setText(s.subSequence(0, 800).toString())
                    findViewById<EditText>(R.id.fragment_publish_action_content)?.setSelection(800)
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
    }

    /**
     * Shows the activity's title, address and description and draws each stored photo's thumbnail
     * into cover1 to cover3 in order. The cover after the last photo gets the ic_action_new add
     * image; for example, two photos fill cover1 and cover2, and cover3 shows the add image. With
     * three photos no add image is shown.
     */
    private fun showActionDetail(it: TeamActionDetail?) {
        // 活动状态
        val state = findViewById<TextView>(R.id.activity_team_action_status)
        // The status label is hidden, since this screen only edits.
        state.visibility = View.GONE

        this.findViewById<TextView>(R.id.fragment_publish_action_name).text = it?.title
        this.findViewById<TextView>(R.id.fragment_publish_action_position).text = it?.address

        if (it?.team_photos != null) {
            val photos = it.team_photos!!
            if (photos.size != 0) {
                val teamPhotosSize = photos.size

                for (id in 0 until teamPhotosSize) {
                    when (id) {
                        // Glide loads are skipped once the activity is finishing.
                        0 -> if (!this.isFinishing) {
                            val cover1List = this.findViewById<ImageView>(R.id.fragment_publish_action_cover1)
                            cover1List.visibility = View.VISIBLE

                            Glide.with(this@EditTeamActionActivity).load(it.team_photos!![id].thumbnail).into(this@EditTeamActionActivity.findViewById<ImageView>(R.id.fragment_publish_action_cover1))
                        }
                        1 -> if (!this.isFinishing) {
                            val cover2List = this.findViewById<ImageView>(R.id.fragment_publish_action_cover2)
                            cover2List.visibility = View.VISIBLE
                            Glide.with(this@EditTeamActionActivity).load(it.team_photos!![id].thumbnail).into(this@EditTeamActionActivity.findViewById<ImageView>(R.id.fragment_publish_action_cover2))
                        }

                        2 -> if (!this.isFinishing) {
                            val cover3List = this.findViewById<ImageView>(R.id.fragment_publish_action_cover3)
                            cover3List.visibility = View.VISIBLE
                            Glide.with(this@EditTeamActionActivity).load(it.team_photos!![id].thumbnail).into(this@EditTeamActionActivity.findViewById<ImageView>(R.id.fragment_publish_action_cover3))
                        }

                    }
                }

                // Picks the first empty cover by photo count and shows the add image there.
                when (it.team_photos!!.size) {
                    0 -> {
                        val cover1 = this.findViewById<ImageView>(R.id.fragment_publish_action_cover1)
                        cover1.visibility = View.VISIBLE
                        Glide.with(this@EditTeamActionActivity)
                                .load(R.drawable.ic_action_new)
                                .into(this@EditTeamActionActivity.findViewById<ImageView>(R.id.fragment_publish_action_cover1))
                    }

                    1 -> {
                        val cover2 = this.findViewById<ImageView>(R.id.fragment_publish_action_cover2)
                        cover2.visibility = View.VISIBLE
                        Glide.with(this@EditTeamActionActivity)
                                .load(R.drawable.ic_action_new)
                                .into(this@EditTeamActionActivity.findViewById<ImageView>(R.id.fragment_publish_action_cover2))
                    }

                    2 -> {
                        val cover3 = this.findViewById<ImageView>(R.id.fragment_publish_action_cover3)
                        cover3.visibility = View.VISIBLE
                        Glide.with(this@EditTeamActionActivity)
                                .load(R.drawable.ic_action_new)
                                .into(this@EditTeamActionActivity.findViewById<ImageView>(R.id.fragment_publish_action_cover3))
                    }
                }
            }
        }
        // Puts focus and the caret at the end of the existing description, which must be non-null.
        this.findViewById<EditText>(R.id.fragment_publish_action_content).requestFocus()
        this.findViewById<EditText>(R.id.fragment_publish_action_content).setText(it?.des)
        this.findViewById<EditText>(R.id.fragment_publish_action_content).setSelection(it!!.des!!.length)
    }


    /**
     * Sets up the toolbar with a back arrow that calls onBackPressed, a light status bar and the
     * fixed screen title.
     */
    private fun initToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        getSupportActionBar()?.setDisplayShowTitleEnabled(false)
        findViewById<Toolbar>(R.id.toolbar).navigationIcon = ResourcesCompat.getDrawable(resources, R.drawable.navbar_return, this.theme)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }
        findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(resources.getColor(R.color.bg_main_v2))
        StatusBarUtil.setLightStatusBarMode(this)
        val title = findViewById<EmojiTextVew>(R.id.txt_title)
        title.setValue("编辑跑队活动")
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering a receiver that was never registered throws IllegalArgumentException, so
        // this only runs when onCreate got past the team check and registered it.
        if (::teamDetail.isInitialized) {
            unregisterReceiver(uploadReceiver)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.done, menu)
        // The first item of the done menu gets the confirm-edit title; onOptionsItemSelected
        // matches it by menu_done.
        menu.getItem(0).title = "确定修改"

        // Posted to run after the current message, so the menu view may exist by then; if has_more
        // is not found, the safe call skips it.
        Handler().post {
            this.findViewById<View>(R.id.has_more)?.setOnLongClickListener {
                false
            }
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_done -> {
                saveAction()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Checks that there is a poster and a non-blank description, then chooses between a direct
     * update and the upload path.
     */
    private fun saveAction() {
        if (photoPaths.size == 0) {
            showToast("请选择活动海报")
            return
        }

        // Trimming means a description made only of spaces counts as empty.
        if (TextUtils.isEmpty(this.findViewById<EditText>(R.id.fragment_publish_action_content).text.trim().toString()) ||
                this.findViewById<EditText>(R.id.fragment_publish_action_content).text.trim().toString().length == 0) {
            showToast("活动内容不能为空～")
            return
        }

        val teamPhotoSize = teamActionDetail.team_photos!!.size
        // photoPaths starts as the stored thumbnails and entries are only ever added on this
        // screen, so an equal size means nothing new was picked and the stored photos can be
        // re-sent as they are.
        if (teamPhotoSize == photoPaths.size) {
            //图片没有发生改变,直接更新

            val valueList = ArrayList<EditActivityPhoto>()
            // Each stored photo is sent with its image and team_photo_id, so the server keeps it.
            for (photo in teamActionDetail.team_photos!!) {
                valueList.add(EditActivityPhoto(photo.image, photo.team_photo_id))
            }

            showProgress(true)

            val address = teamDetail.address + ""
            val longitude = teamDetail.coordinates.lon.toString() + ""
            val latitude = teamDetail.coordinates.lat.toString() + ""
            val content = (findViewById<EditText>(R.id.fragment_publish_action_content).text.trim().toString())
            // For example, month 3 and day 7 give "….03.07 05:00:00" here and "….03.07 09:00:00"
            // for the end.
            val start = "${selectedYear}." + String.format("%02d", selectedMonth) + "." + String.format("%02d", selectedDay) + " 05:00:00"
            val end = "${selectedYear}." + String.format("%02d", selectedMonth) + "." + String.format("%02d", selectedDay) + " 09:00:00"
            val activity_id = teamActionDetail.team_activity_id
            val team_id = teamActionDetail.team_id
            // The title is rebuilt from the team name plus a fixed suffix; it is not read from the
            // name view.
            val title = teamDetail.name + "例跑活动"
            updateAction(TeamActionEdit(address, longitude, latitude, content, start, end, activity_id, team_id, title, 0, valueList))

        } else {
            // The progress indicator stays up through the upload and is cleared by updateAction or
            // by an upload error.
            showProgress(true, false)
            // On this path updateAction runs later, from uploadReceiver, once the service reports
            // that the images were sent.
            uploadImage("")
        }
    }


    /**
     * Asks the server for team upload credentials under a timestamped .jpg name. On success, it
     * starts UploadService with the API key, bucket, directory and the list of local paths.
     * Nothing is updated here; the edit is sent when uploadReceiver gets the completion broadcast.
     */
    private fun uploadImage(key: String) {
        val fileName = "android-" + System.currentTimeMillis() + ".jpg"
        val call = api.moment().GetImageUpload("team", fileName)
        call.enqueue(object : Callback<Resp<Moment.UploadImageResult>> {
            override fun onFailure(call: Call<Resp<Moment.UploadImageResult>>?, t: Throwable?) {
                showProgress(false)
                showToast(getString(R.string.txt_api_error))
            }

            override fun onResponse(call: Call<Resp<Moment.UploadImageResult>>?, response: Response<Resp<Moment.UploadImageResult>>?) {
                if (response == null || !response.isSuccessful) {
                    showProgress(false)
                    showToast(getString(R.string.txt_api_error))
                    return
                }

                // A code other than 1, or a missing data object, goes to handleApiError instead of
                // starting the service.
                if (response.body()!!.code != 1 || response.body()?.data == null) {
                    showProgress(false)
                    handleApiError(response.body())
                    return
                }

                // Only entries without "http" are passed on, so stored thumbnails are not uploaded
                // again.
                val localPathList = ArrayList<String>()
                for (imgPath in photoPaths) {
                    if (!imgPath.contains("http")) {
                        localPathList.add(imgPath)
                    }
                }

                val result = response.body()?.data!!
                val intent = Intent(this@EditTeamActionActivity, UploadService::class.java)
                intent.putExtra(UploadService.getTaskTypeKey(), UploadService.getTaskTeam())
                // The receiver later checks for finishSendingImage as a boolean extra before
                // acting.
                intent.putExtra(UploadService.getUploadTypeKey(), BroadcastActions.finishSendingImage)

                intent.putExtra(UploadService.getApiKeyKey(), result.api_key)
                intent.putExtra(UploadService.getBucketKey(), result.bucket)
                intent.putExtra(UploadService.getUploadDirKey(), result.dir)
                // The local paths and a from_team flag go to the service as extras.
                intent.putExtra("team_photo_list", localPathList)
                intent.putExtra("from_team", true)
                startService(intent)
            }
        })
    }

    /**
     * Sends the edit request. Only a successful HTTP response whose body has code 1 and non-null
     * data returns RESULT_OK and closes the screen; every other outcome hides the progress
     * indicator and leaves the user on the form.
     */
    private fun updateAction(body: TeamActionEdit) {
        val call = api.team().upDateAction(body)
        call.enqueue(object : Callback<Resp<Resp.TeamActionId>> {
            override fun onFailure(call: Call<Resp<Resp.TeamActionId>>?, t: Throwable?) {
                showProgress(false)
                showToast(getString(R.string.txt_api_error))
            }

            override fun onResponse(call: Call<Resp<Resp.TeamActionId>>?, response: Response<Resp<Resp.TeamActionId>>?) {
                // A missing body is treated like a network error, so the code checks below can
                // dereference it.
                if (response == null || !response.isSuccessful || response.body() == null) {
                    showProgress(false)
                    showToast(getString(R.string.txt_api_error))
                    return
                }

                if (response.body()!!.code != 1 || response.body()!!.data == null) {
                    showProgress(false)
                    handleApiError(response.body())
                    return
                }

                showProgress(false)

                setResult(Activity.RESULT_OK)
                finish()
            }
        })
    }


    /**
     * Registered in onCreate and removed in onDestroy. It acts only when both finishSendingImage
     * and team_photo are true in the broadcast, and then builds the same request as the direct
     * path.
     */
    private val uploadReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.getBooleanExtra(BroadcastActions.finishSendingImage, false)) {
                val from_team = intent.getBooleanExtra("team_photo", false)
                if (from_team) {
                    val valueList = ArrayList<EditActivityPhoto>()

                    // Uploaded paths come back under pathList.
                    val result = intent.getStringArrayListExtra("pathList")
                    // Stored photos come first with their ids.
                    for (photo in teamActionDetail.team_photos!!) {
                        valueList.add(EditActivityPhoto(photo.image, photo.team_photo_id))
                    }

                    LogUtil.logMessage(result.size.toString() + "valueList.size", tag)
                    // Each uploaded path is then added with id 0, which sets it apart from the
                    // stored photos. For example, one stored photo and two uploads give three
                    // entries, the last two with id 0.
                    if (result.size > 0) {
                        for (path in result) {
                            valueList.add(EditActivityPhoto(path, 0))
                        }
                    }

                    val address = teamDetail.address.toString()
                    val longitude = teamDetail.coordinates.lon.toString() + ""
                    val latitude = teamDetail.coordinates.lat.toString() + ""
                    // The description and date are read at broadcast time, so edits made during
                    // the upload are included.
                    val content = (findViewById<EditText>(R.id.fragment_publish_action_content).text.trim().toString())
                    val start = "${selectedYear}." + String.format("%02d", selectedMonth) + "." + String.format("%02d", selectedDay) + " 05:00:00"
                    val end = "${selectedYear}." + String.format("%02d", selectedMonth) + "." + String.format("%02d", selectedDay) + " 09:00:00"
                    val activity_id = teamActionDetail.team_activity_id
                    val team_id = teamActionDetail.team_id
                    val title = teamDetail.name + "例跑活动"

                    updateAction(
                            TeamActionEdit(
                                    address,
                                    longitude,
                                    latitude,
                                    content,
                                    start,
                                    end,
                                    activity_id,
                                    team_id,
                                    title,
                                    0,
                                    valueList
                            )
                    )
                }
            }
        }
    }


    /**
     * Handles the camera result started with photoRequestCode.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 905 && resultCode == Activity.RESULT_OK) {
            return
        }

        if (requestCode == photoRequestCode && resultCode == Activity.RESULT_OK) {
            // A path is only added when the capture file really exists, so a capture that wrote
            // nothing leaves photoPaths unchanged.
            if (photoFile!!.exists()) {
                photoPaths.add(photoFile!!.absolutePath)
                remainingSlots = 3 - photoPaths.size
                refreshPhotoViews()
            }
        }
    }

    /**
     * Only the first grant result is checked. On a grant, the camera or gallery action that asked
     * for the permission continues; on a denial, nothing happens.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == cameraRequestCode) {
                launchCamera()
            } else if (requestCode == storageRequestCode) {
                openGallery()
            }
        }
    }

    /**
     * A cover opens the add dialog only up to the first empty slot: cover1 with no photos, cover2
     * with at most one, cover3 with at most two. With three photos no tap opens it, so camera
     * shots cannot push the count past three.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.fragment_publish_action_cover1 -> {
                LogUtil.logMessage("点击事件", tag)
                if (photoPaths.size > 0) {
                    LogUtil.logMessage("mPathlist.size > 0", tag)
                } else {
                    showAddPhotoDialog()
                }
            }
            R.id.fragment_publish_action_cover2 -> if (photoPaths.size <= 1) {
                showAddPhotoDialog()
            }
            R.id.fragment_publish_action_cover3 -> if (photoPaths.size <= 2) {
                showAddPhotoDialog()
            }
        }
    }

    /**
     * Calls initGallery every time so the gallery config has the current remainingSlots. It then
     * shows the camera or gallery popup, creating it once and showing the same popup on later
     * calls.
     */
    private fun showAddPhotoDialog() {
        LogUtil.logMessage("showAddPhotoDialog", tag)

        val size = photoPaths.size
        if (size > 3) {
            showToast("您上传的相片张数已达到3张上限值～")
            return
        }

        //初始化相册
        initGallery()

        LogUtil.logMessage("initGallery", tag)

        if (popupWindow != null) {
            popupWindow!!.showAtLocation(window?.decorView, Gravity.CENTER, 0, 0)
            return
        }
        LogUtil.logMessage("mPopupWindow == null", tag)

        val view = View.inflate(this, R.layout.dialog_camera, null)
        // 300dp wide with its height wrapped to the content; the last argument makes the popup
        // focusable.
        popupWindow = PopupWindow(view, UiUtils.dpToPx(300f), ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popupWindow!!.isFocusable = true
        // On older platforms a PopupWindow closes on an outside touch only when it has a
        // background, so an empty drawable is set together with isOutsideTouchable.
        popupWindow!!.setBackgroundDrawable(BitmapDrawable())
        popupWindow!!.isOutsideTouchable = true
        popupWindow!!.showAtLocation(window?.decorView, Gravity.CENTER, 0, 0)

        // The top row leads to the camera: the popup closes first, then a missing CAMERA
        // permission is requested and continues in onRequestPermissionsResult.
        view.findViewById<View>(R.id.dialog_camera_top_lin).setOnClickListener {
            if (popupWindow != null && popupWindow!!.isShowing) {
                popupWindow!!.dismiss()
            }
            // 判断有无打开摄像头的权限
            if (ContextCompat.checkSelfPermission(this@EditTeamActionActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this@EditTeamActionActivity, arrayOf(Manifest.permission.CAMERA), cameraRequestCode)
            } else {
                launchCamera()
            }
        }

        // The bottom row leads to the gallery, with WRITE_EXTERNAL_STORAGE requested under
        // storageRequestCode when it is missing.
        view.findViewById<View>(R.id.dialog_camera_bottom_lin).setOnClickListener {
            if (popupWindow != null && popupWindow!!.isShowing) {
                popupWindow!!.dismiss()
            }
            // 判断有无访问相册的权限
            if (ContextCompat.checkSelfPermission(this@EditTeamActionActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this@EditTeamActionActivity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), storageRequestCode)
            } else {
                openGallery()
            }
        }
    }


    /**
     * 获取指定年月中落在同一星期几（由day决定，7为周日）的所有日号
     */
    private fun getWeekDates(year: Int, month: Int, day: Int): ArrayList<Int> {
        // The calendar keeps the current time of day; only year, month and day are set before
        // reading fields.
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.YEAR, year)
        calendar.set(Calendar.MONTH, month - 1)
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        // weeks is how many days the 1st lies after Sunday: 0 when the month starts on a Sunday,
        // up to 6 when it starts on a Saturday.
        val weeks = calendar.get(Calendar.DAY_OF_WEEK) - 1
        val maxDay = calendar.getActualMaximum(Calendar.DATE)
        val showDates = ArrayList<Int>() //存入从[1,31]中显示的日号
        for (i in -1..4) {
            // The six values of i cover every possible week. For example, when the month starts on
            // Monday (weeks 1) and day is 7, the formula gives 0, 7, 14, 21, 28 and 35, and the
            // filter keeps 7, 14, 21 and 28.
            val tempDay = day + 1 - weeks + i * 7 // 间隔了上个月的部分天数
            if (tempDay >= 1 && tempDay <= maxDay)
            // 过滤掉小于1、大于当月最大天数的
                showDates.add(tempDay)
        }
        return showDates
    }

    /**
     * 启动相机获取图片
     */
    fun launchCamera() {
        // photoFile is set before the intent starts, because onActivityResult reads it when the
        // result arrives.
        photoFile = PhotoFiles.createPhotoFile(this)
        val captureIntent = Intent()
        captureIntent.action = MediaStore.ACTION_IMAGE_CAPTURE
        captureIntent.addCategory(Intent.CATEGORY_DEFAULT)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, applicationContext.packageName + ".FileProvider", photoFile))
        } else {
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile))
        }
        startActivityForResult(captureIntent, photoRequestCode)
    }

    /**
     * 打开相册获取
     */
    fun openGallery() {
        // Uses the galleryConfig built by initGallery; this is reached only through
        // showAddPhotoDialog or a storage permission grant that followed it, so the config is set.
        com.yancy.gallerypick.c.b_2.a()
                .a(galleryConfig)
                .a(this)
    }

    /**
     * 初始化相册
     */
    fun initGallery() {

        // Appends the picked paths, trims the list to its first three, recomputes remainingSlots
        // and redraws the covers. For example, two existing photos plus two picks give four,
        // trimmed to three, leaving 0 slots.
        galleryListener = object : com.yancy.gallerypick.d.a_2 {
            override fun a(photoList: List<String>) {
                photoPaths.addAll(photoList)
                if (photoPaths.size > 3) {
                    // subList is only a view, so it is copied into a new ArrayList that replaces
                    // photoPaths.
                    photoPaths = ArrayList(photoPaths.subList(0, 3))
                }
                remainingSlots = 3 - photoPaths.size
                refreshPhotoViews()
            }

            override fun a() {
            }

            override fun b() {
            }

            override fun c() {
            }

            override fun d() {
            }
        }

        // Built with the current remainingSlots and the listener above, so each gallery opening
        // reflects the slots still free.
        galleryConfig = com.yancy.gallerypick.c.a_2.a_3() // 图片加载器
                .a(GlideImageLoader())
                .a(galleryListener)
                .a(true, remainingSlots)
                .a(false)
                .a(false, 1f, 1f, 500, 500)
                .c(false)
                .b("/Gallery/Pictures")
                .a("com.alrevo.run.FileProvider")
                .a()

    }

    /**
     * 根据保存的路径刷新海报图片界面
     */
    private fun refreshPhotoViews() {
        // First sets which covers are visible and puts the add image on the first empty cover,
        // then draws each photo. Remote paths load through Glide and local files through
        // decodeSampledBitmap. With three photos the size switch matches nothing, and the loop
        // overwrites cover3, so no add image remains.
        when (photoPaths.size) {
            0 -> {
                this.findViewById<ImageView>(R.id.fragment_publish_action_cover1).visibility = View.VISIBLE
                this.findViewById<ImageView>(R.id.fragment_publish_action_cover2).visibility = View.GONE
                this.findViewById<ImageView>(R.id.fragment_publish_action_cover3).visibility = View.GONE
                Glide.with(this@EditTeamActionActivity)
                        .load(R.drawable.ic_action_new)
                        .into(this@EditTeamActionActivity.findViewById<ImageView>(R.id.fragment_publish_action_cover1))

            }

            1 -> {
                this.findViewById<ImageView>(R.id.fragment_publish_action_cover1).visibility = View.VISIBLE
                this.findViewById<ImageView>(R.id.fragment_publish_action_cover2).visibility = View.VISIBLE
                this.findViewById<ImageView>(R.id.fragment_publish_action_cover3).visibility = View.GONE
                Glide.with(this@EditTeamActionActivity)
                        .load(R.drawable.ic_action_new)
                        .into(this@EditTeamActionActivity.findViewById<ImageView>(R.id.fragment_publish_action_cover2))
            }

            2 -> {
                this.findViewById<ImageView>(R.id.fragment_publish_action_cover1).visibility = View.VISIBLE
                this.findViewById<ImageView>(R.id.fragment_publish_action_cover2).visibility = View.VISIBLE
                this.findViewById<ImageView>(R.id.fragment_publish_action_cover3).visibility = View.VISIBLE
                Glide.with(this@EditTeamActionActivity)
                        .load(R.drawable.ic_action_new)
                        .into(this@EditTeamActionActivity.findViewById<ImageView>(R.id.fragment_publish_action_cover3))
            }


        }
        val photoPathSize = photoPaths.size

        for (id in 0 until photoPathSize) {

            var path = photoPaths[id]
            LogUtil.logMessage(path, tag)
            when (id) {
                0 -> {
                    // Drawing photo 0 or 1 also reveals the next cover, so the following slot is
                    // visible for adding.
                    this.findViewById<ImageView>(R.id.fragment_publish_action_cover2).visibility = View.VISIBLE
                    // Paths containing "http" are loaded through Glide, but only while the
                    // activity is not finishing.
                    if (photoPaths[id].contains("http") && !this.isFinishing) {
                        Glide.with(this@EditTeamActionActivity).load(photoPaths.get(id)).into(this@EditTeamActionActivity.findViewById<ImageView>(R.id.fragment_publish_action_cover1))
                    } else {
                        val cover1 = this.findViewById<ImageView>(R.id.fragment_publish_action_cover1)
                        // Local files are decoded at reduced size here rather than at full
                        // resolution.
                        cover1.setImageBitmap(decodeSampledBitmap(path))
                    }

                }
                1 -> {
                    this.findViewById<ImageView>(R.id.fragment_publish_action_cover3).visibility = View.VISIBLE
                    if (photoPaths[id].contains("http") && !this.isFinishing) {
                        Glide.with(this@EditTeamActionActivity).load(photoPaths.get(id)).into(this@EditTeamActionActivity.findViewById<ImageView>(R.id.fragment_publish_action_cover2))
                    } else {
                        val cover2 = this.findViewById<ImageView>(R.id.fragment_publish_action_cover2)
                        cover2.setImageBitmap(decodeSampledBitmap(path))
                    }

                }
                2 -> {
                    if (photoPaths[id].contains("http") && !this.isFinishing) {
                        Glide.with(this@EditTeamActionActivity).load(photoPaths.get(id)).into(this@EditTeamActionActivity.findViewById<ImageView>(R.id.fragment_publish_action_cover3))
                    } else {
                        val cover3 = this.findViewById<ImageView>(R.id.fragment_publish_action_cover3)
                        cover3.setImageBitmap(decodeSampledBitmap(path))
                    }

                }
            }
        }
    }

    /**
     * 按180x252的尺寸采样解码图片
     */
    private fun decodeSampledBitmap(path: String): Bitmap {
        // 初始化参数
        val widthLimitPx = 180
        val heightLimitPx = 252

        // Decodes in two passes: first only the bounds, to read the image size, then the real
        // decode with a sample size based on the 180x252 limits.
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)
        val outHeight = options.outHeight
        val outWidth = options.outWidth
        var inSampleSize = 1

        if (outHeight > heightLimitPx || outWidth > widthLimitPx) {
            val heightRatio = Math.round(outHeight.toFloat() / heightLimitPx.toFloat())
            val widthRatio = Math.round(outWidth.toFloat() / widthLimitPx.toFloat())
            // The smaller rounded ratio is used, so neither side drops below about its limit. For
            // example, 1080x1920 gives a width ratio of 6 and a height ratio of 8, so 6 is used;
            // the decoder rounds this down to a power of two, 4, which gives about 270x480.
            inSampleSize = if (heightRatio < widthRatio) heightRatio else widthRatio
        }

        options.inSampleSize = inSampleSize
        options.inJustDecodeBounds = false

        return BitmapFactory.decodeFile(path, options)
    }
}
