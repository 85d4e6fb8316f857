/*
 * Drives the screen for creating or editing a team activity. It fills the form from an existing
 * activity detail, from a saved draft or with defaults, then collects a cover, detail photos,
 * theme, description, three times, a location, an activity type and the sign-up fields. Publishing
 * is a chain: publish validates and asks the presenter to upload the cover, whose result arrives
 * in showUploadedImage. That step uploads a new cover and then calls uploadPhotos, which either
 * submits at once or hands the new photos to UploadService, whose broadcast reaches photoReceiver
 * and ends in submitAction. coverUrl/coverPath, uploadedPaths, tagList with its selectedTags
 * indices and hasChanged are the state these steps share. Back presses go through handleBack,
 * which finishes or stores the form as a draft in PreferenceManager.
 */
package com.alrevo.run.team.view.action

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
import android.os.Handler
import android.provider.MediaStore
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.broadcast.BroadcastActions
import com.alrevo.run.mine.view.adapter.DynamicImageAdapter
import com.alrevo.run.widget.GridSpacingItemDecoration
import com.alrevo.run.model.ActivityPhoto
import com.alrevo.run.model.Moment
import com.alrevo.run.model.Resp
import com.alrevo.run.model.TeamActionDetail
import com.alrevo.run.service.UploadService
import com.alrevo.run.social.emoji.EmojiNewlineFilter
import com.alrevo.run.social.photo.GlideImageLoader
import com.alrevo.run.team.activity.AddTagActivity
import com.alrevo.run.team.activity.PublishActionActivity
import com.alrevo.run.team.activity.RunPointEditActivity
import com.alrevo.run.team.activity.TagDetailsActivity
import com.alrevo.run.team.activity.TeamActionPreViewActivity
import com.alrevo.run.team.activity.component.PublishActionFragmentComponent
import com.alrevo.run.team.activity.factory.TeamMomentUploadModule
import com.alrevo.run.team.contract.TeamMomentUploadContract
import com.alrevo.run.team.model.event.PublishFromEdit
import com.alrevo.run.team.model.event.PublishFromPreview
import com.alrevo.run.team.model.event.RunPointMessage
import com.alrevo.run.team.model.http.PreviewData
import com.alrevo.run.team.model.http.SignUpInfo
import com.alrevo.run.team.model.http.TeamActionUpload
import com.alrevo.run.team.photo.ImageCaptureFragment
import com.alrevo.run.team.presenter.TeamActionPresenter2
import com.alrevo.run.team.view.widget.ActionTimePickerDialog
import com.alrevo.run.util.CalendarUtils
import com.alrevo.run.util.CommonUtils
import com.alrevo.run.util.PhotoFiles
import com.alrevo.run.util.PreferenceManager
import com.alrevo.run.widget.CommonDialog
import com.alrevo.run.widget.DialogBuilder
import com.alrevo.run.widget.ViewAction
import com.alrevo.run.widget.ViewHolder
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout
import id.zelory.compressor.Compressor
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.Serializable
import java.text.DecimalFormat

/**
 * Works only inside PublishActionActivity, because onAttach casts the host to it, and serves as
 * the presenter's View2 and as the click listener of the detail photo grid.
 */
class PublishActionFragment : ImageCaptureFragment(), DynamicImageAdapter.OnItemClickListener,
        TeamMomentUploadContract.View2 {


    /**
     * Assigned in onAttach; every toast, progress indicator, service start and finish goes through
     * it.
     */
    private lateinit var mActivity: PublishActionActivity
    /**
     * Public and lateinit, so it is filled from outside the fragment, by the injection in
     * onCreateView or through setPresenter; publish and submitAction call it, so it must be set
     * before the publish button is used.
     */
    lateinit var presenter: TeamActionPresenter2
    /**
     * Created in every branch of restoreData; setupListeners registers on it, so reading it before
     * restoreData runs throws UninitializedPropertyAccessException.
     */
    private lateinit var adapter: DynamicImageAdapter
    /**
     * Rebuilt by setupGallery on each pickImages call, with galleryListener passed into it, so
     * each pick uses the maximum count given for that call.
     */
    private var galleryConfig: com.yancy.gallerypick.c.a_2? = null
    private var galleryListener: com.yancy.gallerypick.d.a_2? = null
    /**
     * Set by text edits, time picks, tag taps, location events and new photos; handleBack finishes
     * at once while it is false and otherwise asks whether to keep a draft.
     */
    private var hasChanged = false
    /**
     * Created by openCamera and read again in onActivityResult, so it has to outlive the camera
     * activity.
     */
    private var photoFile: File? = null
    /**
     * Routes a new photo: 0 (cover tapped) makes it the cover, 1 (add tile tapped) appends it to
     * the detail grid; setCoverImage and the gallery listener both read it.
     */
    private var coverMode = 0
    /**
     * Each of the three times is 0 until chosen; publish rejects 0, and restoreData leaves a label
     * untouched when the draft holds 0.
     */
    private var startTime = 0L
    private var endTime = 0L
    private var deadLine = 0L
    /**
     * 0.0 means no location; publish rejects a zero in either coordinate.
     */
    private var lat = 0.0
    private var lon = 0.0
    private var tagAdapter: SignUpTagAdapter? = null
    /**
     * Read from the arguments and forwarded to every child screen and to the upload.
     */
    private var teamId = 0
    private var teamRole = 0
    /**
     * Filled only in draft mode; buildPreviewData and uploadPhotos search its pictureList to map
     * each http path back to its stored image_path.
     */
    private var previewData : PreviewData? = null
    /**
     * True only when no action_detail was passed and PreferenceManager reports a saved draft; it
     * picks the draft branches in buildPreviewData and uploadPhotos, and showActionPublished
     * clears the saved flag when it is true.
     */
    private var useSavedData = false
    /**
     * Holds the latest batch of new detail photo paths; each batch replaces the previous one.
     */
    private val selectedPaths = ArrayList<String>()
    /**
     * Present when an existing activity is edited; its team_photos pair each shown imagev2 URL
     * with the stored image key.
     */
    private var actionDetail: TeamActionDetail? = null
    /**
     * coverUrl is what the cover view shows and what publish uploads, either a local file path or
     * an http URL; coverPath is that cover's stored key. An empty coverPath tells
     * showUploadedImage the cover still has to be uploaded, so every new local cover resets it to
     * "".
     */
    private var coverUrl = ""
    private var coverPath = ""
    /**
     * The add tile asks for maxPhotoCount minus the photos already in the grid; onDestroy resets
     * it to 3.
     */
    private var maxPhotoCount = 3
    /**
     * The location text and the three ids as strings; submitAction converts the ids with toInt, so
     * they must hold decimal integers by then.
     */
    private var address = ""
    private var cityId = ""
    private var districtId = ""
    private var provinceId = ""
    /**
     * Pads hours and minutes to two digits, so 7 becomes "07".
     */
    private val dateFormat = DecimalFormat("00")
    /**
     * Sign-up fields shown in the flow layout, with the add button kept as the last entry and left
     * out of every sign-up list built from it; by default six fields precede it.
     */
    private var tagList = arrayListOf("姓名", "电话号码", "性别", "身份证号", "队伍", "邮箱", "+添加")
    /**
     * Indices into tagList of the selected fields; any removal from tagList must shift them, as
     * SignUpTagAdapter does.
     */
    private val selectedTags = HashSet<Int>()
    /**
     * Stored keys of detail photos already on the server; uploadPhotos fills it and photoReceiver
     * submits them ahead of the newly uploaded ones.
     */
    private var uploadedPaths = ArrayList<String>()
    /**
     * Request code for TagDetailsActivity; AddTagActivity uses the literal 101 and the camera uses
     * captureRequestCode.
     */
    private val tagRequestCode = 233
    /**
     * Id of the chosen activity type; -1 means none, which publish rejects.
     */
    private var tagPosition = -1
    /**
     * Tied to the looper of the thread that builds the fragment; it runs the delayed finish and
     * the cover-upload failure handling, and onDestroy removes a pending dismissRunnable.
     */
    private val handler = Handler()


    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Throws ClassCastException for any other host, which fails fast instead of at the first
        // toast.
        mActivity = context as PublishActionActivity
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Builds the component with a module holding this fragment and injects into it before the
        // view is inflated, so the presenter is ready before any listener exists.
        PublishActionFragmentComponent.builder().teamMomentUploadModule(TeamMomentUploadModule(this)).build().inject(this)
        return inflater?.inflate(R.layout.fragment_publish_action, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val bundle = arguments
        // The arguments bundle is required; a missing action_detail selects draft or blank mode in
        // restoreData.
        teamId = bundle!!.getInt("team_id", 0)
        teamRole = bundle.getInt("team_role", 0)
        actionDetail = bundle.getSerializable("action_detail") as TeamActionDetail?
        EventBus.getDefault().register(this)
        mActivity.registerReceiver(photoReceiver, IntentFilter(BroadcastActions.postAction))
        // Must precede setupListeners, because restoreData is where adapter is first assigned.
        restoreData()
        setupListeners()
    }

    override fun setPresenter(presenter: TeamMomentUploadContract.Presenter) {
        // The cast accepts only a TeamActionPresenter2; any other presenter throws here.
        this.presenter = presenter as TeamActionPresenter2
    }

    override fun onAddClick() {
        coverMode = 1
        // Example: with 1 photo in the grid and maxPhotoCount 3, the picker is offered 2 more.
        showPhotoSourceDialog(maxPhotoCount - adapter.getPathCount())
    }

    override fun onItemDelete(position: Int) {
        // Removes only from the grid; selectedPaths still holds its last batch, but nothing reads
        // it for publishing.
        adapter.removeAt(position)
    }

    override fun onItemClick(view: View, position: Int) {
    }

    private fun setupListeners() {
        // The cover always takes a single photo, so the source dialog is opened for 1.
        view!!.findViewById<ImageView>(R.id.fragment_publish_action_cover).setOnClickListener {
            coverMode = 0
            showPhotoSourceDialog(1)
        }
        // Appends EmojiNewlineFilter to the filters the field already has, so those keep applying.
        view!!.findViewById<EditText>(R.id.fragment_publish_action_theme)
                .filters = view!!.findViewById<EditText>(R.id.fragment_publish_action_theme)
                .filters + EmojiNewlineFilter()
        view!!.findViewById<EditText>(R.id.fragment_publish_action_theme).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // A paste making 23 characters is cut to the first 20 and the caret is put at 20;
                // setText fires this callback again with 20 characters, which passes the check.
                if (s != null && s.length > 20) {
                    (activity as BaseActivity).showMessageToast("您输入的内容字数已经达到20字上限~")
                    view!!.findViewById<EditText>(R.id.fragment_publish_action_theme)
                            ?.setText(s.subSequence(0, 20).toString())
                    view!!.findViewById<EditText>(R.id.fragment_publish_action_theme)
                            ?.setSelection(20)
                }
                hasChanged = true
            }
        })
        view!!.findViewById<EditText>(R.id.fragment_publish_action_content).addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Over 500 the text is cut to 500 and the counter pinned at "500/500"; otherwise
                // it shows the current length, e.g. "137/500".
                if (s != null && s.length > 500) {
                    (activity as BaseActivity).showMessageToast("您输入的内容字数已经达到500字上限~")
                    view!!.findViewById<EditText>(R.id.fragment_publish_action_content)
                            ?.setText(s.subSequence(0, 500).toString())
                    view!!.findViewById<EditText>(R.id.fragment_publish_action_content)
                            ?.setSelection(500)
                    view!!.findViewById<TextView>(R.id.fragment_publish_action_length).text = "500/500"
                } else {
                    view!!.findViewById<TextView>(R.id.fragment_publish_action_length).text = "${s?.length}/500"
                }

                hasChanged = true
            }
        })



        view!!.findViewById<TextView>(R.id.fragment_publish_action_preview)?.setOnClickListener {
            openPreview()
        }

        view!!.findViewById<TextView>(R.id.fragment_publish_action_publish)?.setOnClickListener {
            publish()
        }

        view!!.findViewById<TextView>(R.id.fragment_publish_action_type)?.setOnClickListener {
            // Sends the current type id and label so the picker can mark it; the choice returns
            // through tagRequestCode in onActivityResult.
            startActivityForResult(Intent(context, TagDetailsActivity::class.java)
                    .putExtra("team_id", teamId)
                    .putExtra("team_role", teamRole)
                    .putExtra("TYPE", 0)
                    .putExtra("ACTION_TYPE", tagPosition)
                    .putExtra("ACTION_TYPE_NAME", view!!.findViewById<TextView>(R.id.fragment_publish_action_type).text), tagRequestCode
            )
        }

        view!!.findViewById<TextView>(R.id.fragment_publish_action_position)?.setOnClickListener {
            // Started without a request code; within this fragment the location fields change only
            // in restoreData and in the RunPointMessage subscriber.
            startActivity(Intent(context, RunPointEditActivity::class.java)
                    .putExtra("team_change_point", false)
                    .putExtra("TYPE_ACTION", 1))
        }

        adapter.setOnItemClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.fragment_publish_action_starttime_container).setOnClickListener {
            // The argument picks the field: 0 start, 1 end, 2 sign-up deadline.
            showTimePicker(0)
        }

        view!!.findViewById<LinearLayout>(R.id.fragment_publish_action_endtime_container).setOnClickListener {
            showTimePicker(1)
        }

        view!!.findViewById<LinearLayout>(R.id.fragment_publish_action_limitime_container).setOnClickListener {
            showTimePicker(2)
        }
    }




    private fun openPreview() {
        // The preview receives the whole form as a Serializable snapshot plus the draft flag;
        // nothing is saved here.
        val previewData = buildPreviewData()
        startActivity(Intent(context, TeamActionPreViewActivity::class.java)
                .putExtra("is_from_preview", true)
                .putExtra("team_id", teamId)
                .putExtra("team_role", teamRole)
                .putExtra("IS_USE_SAVE", useSavedData)
                .putExtra("PREVIEW_DATA", previewData as Serializable))

    }

    /**
     * Copies the form state into a PreviewData shared by the preview screen and saveDraft, and as
     * a side effect refreshes the description counter.
     */
    private fun buildPreviewData(): PreviewData {
        val previewImage = PreviewData.PreviewImage(coverUrl, coverPath)
        val data = PreviewData()
        data.cover = previewImage
        data.startTime = startTime
        data.endTime = endTime
        data.deadLine = deadLine
        data.tagPosition = tagPosition
        data.tagType = view!!.findViewById<TextView>(R.id.fragment_publish_action_type)
                                            ?.text
                                            ?.trim()
                                            .toString()
        data.provinceId = provinceId
        data.cityId = cityId
        data.districtId = districtId
        data.teamID = teamId
        data.theme = view!!.findViewById<EditText>(R.id.fragment_publish_action_theme).text.toString().trim()
        data.des = view!!.findViewById<EditText>(R.id.fragment_publish_action_content).text.toString().trim()
        if (data.des.isNullOrEmpty()){
        view!!.findViewById<TextView>(R.id.fragment_publish_action_length).text = "0/500"
        }else{
        view!!.findViewById<TextView>(R.id.fragment_publish_action_length).text = "${data.des.length}/500"
        }

        data.mAddress = address
        data.lat = lat.toString()
        data.lon = lon.toString()
        data.cityId = cityId
        // Produces one entry per field except the trailing add button, state 1 when selected; with
        // the defaults and selectedTags {0, 1} the six states are 1, 1, 0, 0, 0, 0.
        data.signUpList = ArrayList<SignUpInfo>().apply {
            for (i in 0 until tagList.size - 1) {
                if (selectedTags.contains(i)) add(SignUpInfo(0, tagList[i], 1))
                else add(SignUpInfo(0, tagList[i], 0))
            }
        }
        val list : ArrayList<PreviewData.PreviewImage> = ArrayList()
        list.clear()
        // http paths are already stored, so each is matched against the draft's pictureList to
        // recover its image_path; local paths go in with " " as image_path.
        if (useSavedData){
            adapter.getPaths().forEach { path ->
                if (path.contains("http")) {
                    for (i in previewData!!.pictureList!!.indices){
                        if(path == previewData!!.pictureList[i].image){
                            list.add(PreviewData.PreviewImage(previewData!!.pictureList[i].image,
                                            previewData!!.pictureList[i].image_path))
                        }
                    }

                } else {
                    list.add(PreviewData.PreviewImage(path," "))
                }
            }
            data.pictureList = list
        }else{
        // Same mapping for the edit and blank modes, looking up http paths in
        // actionDetail.team_photos; in blank mode every grid path is local, so actionDetail is not
        // read.
        adapter.getPaths().forEach { path ->
                if (path.contains("http")) {
                    for (i in actionDetail!!.team_photos!!.indices){
                        if (path == actionDetail!!.team_photos!![i].imagev2) {
                            list.add(PreviewData.PreviewImage(actionDetail!!.team_photos!![i].imagev2!!,
                                actionDetail!!.team_photos!![i].image!!))
                        }
                    }

                } else {
                    list.add(PreviewData.PreviewImage(path," "))
                }
            }
            data.pictureList = list
        }

        return data
    }

    /**
     * Chooses one of three fillings: an existing activity when actionDetail is present, a saved
     * draft when PreferenceManager reports one, otherwise an empty form with default tags. Every
     * branch creates adapter with a static maximum of 3 and attaches it to a three-column grid.
     */
    private fun restoreData() {
        if (actionDetail == null) {
            useSavedData = PreferenceManager.isUseSave
            if (useSavedData) {
                previewData = PreferenceManager.previewData
                // setMaxImageCount is called on the class, so the limit is shared; onDestroy puts
                // it back to 9.
                adapter = DynamicImageAdapter(context!!).apply { DynamicImageAdapter.setMaxImageCount(3) }
                view!!.findViewById<RecyclerView>(R.id.preview_image_content)?.adapter = adapter
                view!!.findViewById<RecyclerView>(R.id.preview_image_content)?.layoutManager = GridLayoutManager(context, 3)
                view!!.findViewById<RecyclerView>(R.id.preview_image_content)?.itemAnimator = DefaultItemAnimator()
                view!!.findViewById<RecyclerView>(R.id.preview_image_content)?.addItemDecoration(GridSpacingItemDecoration(10, 3))
                // The draft must hold a pictureList, otherwise the non-null assertion below
                // throws.
                val iterator = previewData?.pictureList?.iterator()
                while (iterator!!.hasNext()) {
                    val image = iterator.next()
                    // Remote images are kept as they are; a local image is kept only if its file
                    // still exists, so deleted files drop out of the grid.
                    if (image.image.contains("http")){
                        adapter.addPaths(arrayListOf(image.image))
                    }else{
                        if (File(image.image).exists()){
                            adapter.addPaths(arrayListOf(image.image))
                        }
                    }
                }
                // A saved list of 5 or fewer entries falls back to the defaults; a longer one
                // rebuilds tagList from the saved names. Example: 7 saved names with states 1 at
                // entries 0, 1 and 6 give selectedTags {0, 1, 6} and an 8-entry tagList after the
                // add button is appended.
                if (previewData?.signUpList!!.size <= 5) {
                    setupTags(tagList)
                } else {
                    tagList.clear()
                    selectedTags.clear()
                    previewData?.signUpList!!.forEach {
                        tagList.add(it.signUp_name!!)
                        if (it.state == 1) {
                            selectedTags.add(tagList.size - 1)
                        }
                    }
                    tagList.add("+添加")
                    setupTags(tagList)
                }
                view!!.findViewById<EditText>(R.id.fragment_publish_action_theme).setText(previewData?.theme)
                view!!.findViewById<EditText>(R.id.fragment_publish_action_content).setText(previewData?.des)
                if (previewData?.des.isNullOrEmpty()){
                    view!!.findViewById<TextView>(R.id.fragment_publish_action_length).text = "0/500"
                }else{
                    view!!.findViewById<TextView>(R.id.fragment_publish_action_length).text = "${previewData?.des?.length}/500"
                }



                if (!previewData?.mAddress.isNullOrEmpty()) {
                    view!!.findViewById<TextView>(R.id.fragment_publish_action_position).text = previewData?.mAddress
                }
                if (!previewData?.tagType.isNullOrEmpty()) {
                    view!!.findViewById<TextView>(R.id.fragment_publish_action_type)?.text = previewData?.tagType
                }
                // Zero times leave the label as it is, while the fields below still copy the
                // zeros, so publish will ask for them.
                if (previewData?.startTime!=0L)view!!.findViewById<TextView>(R.id.fragment_publish_action_starttime).text = CommonUtils.formatDateTimePeriod(previewData!!.startTime)
                if (previewData?.endTime!=0L)view!!.findViewById<TextView>(R.id.fragment_publish_action_endtime).text = CommonUtils.formatDateTimePeriod(previewData!!.endTime)
                if (previewData?.deadLine != 0L)view!!.findViewById<TextView>(R.id.fragment_publish_action_limitime).text = CommonUtils.formatDateTimePeriod(previewData!!.deadLine)
                startTime = previewData!!.startTime
                endTime = previewData!!.endTime
                deadLine = previewData!!.deadLine
                provinceId = previewData!!.provinceId
                cityId = previewData!!.cityId
                districtId = previewData!!.districtId
                address = PreferenceManager.previewData!!.mAddress

                // Coordinates are stored as strings in the draft and parsed back; empty strings
                // leave lat and lon at 0.0.
                if (!previewData!!.lat.isNullOrEmpty()) {
                    lat = previewData?.lat!!.toDouble()
                }

                if (!previewData?.lon.isNullOrEmpty()) {
                    lon =  previewData?.lon!!.toDouble()
                }
                tagPosition = previewData!!.tagPosition

                // A remote cover keeps both URL and stored key, so it is not uploaded again; a
                // local cover is shown with an empty coverPath so publish uploads it; a local
                // cover whose file is gone is cleared and must be chosen again.
                if (!previewData!!.cover?.image.isNullOrEmpty()) {
                    if (previewData!!.cover?.image!!.contains("http")){
                        Glide.with(context).load(previewData!!.cover?.image)
                                .into(view!!.findViewById<ImageView>(R.id.fragment_publish_action_cover))
                        coverUrl = previewData!!.cover?.image!!
                        coverPath = previewData!!.cover?.image_path!!
                    }else{
                        if(File(previewData!!.cover?.image).exists()){
                            Glide.with(context).load(File(previewData!!.cover?.image))
                                    .into(view!!.findViewById<ImageView>(R.id.fragment_publish_action_cover))
                            coverUrl = previewData!!.cover?.image!!
                            coverPath = ""
                        }else{
                            coverUrl = ""
                            coverPath = ""
                        }

                    }

                }





            } else {

                adapter = DynamicImageAdapter(context!!).apply { DynamicImageAdapter.setMaxImageCount(3) }
                view!!.findViewById<RecyclerView>(R.id.preview_image_content)?.adapter = adapter
                view!!.findViewById<RecyclerView>(R.id.preview_image_content)?.layoutManager = GridLayoutManager(context, 3)
                view!!.findViewById<RecyclerView>(R.id.preview_image_content)?.itemAnimator = DefaultItemAnimator()
                view!!.findViewById<RecyclerView>(R.id.preview_image_content)?.addItemDecoration(GridSpacingItemDecoration(10, 3))
                setupTags(tagList)

            }
        } else {

            adapter = DynamicImageAdapter(context!!).apply { DynamicImageAdapter.setMaxImageCount(3) }
            view!!.findViewById<RecyclerView>(R.id.preview_image_content)?.adapter = adapter
            view!!.findViewById<RecyclerView>(R.id.preview_image_content)?.layoutManager = GridLayoutManager(context, 3)
            view!!.findViewById<RecyclerView>(R.id.preview_image_content)?.itemAnimator = DefaultItemAnimator()
            view!!.findViewById<RecyclerView>(R.id.preview_image_content)?.addItemDecoration(GridSpacingItemDecoration(10, 3))
            // Existing photos enter the grid as their imagev2 URLs, which uploadPhotos later maps
            // back to stored keys.
            actionDetail?.team_photos?.forEach {
                adapter.addPaths(arrayListOf(it.imagev2!!))
            }
            // Same size rule as the draft branch, applied to the activity's signUpInfos.
            if (actionDetail?.signUpInfos!!.size <= 5) {
                setupTags(tagList)
            } else {
                tagList.clear()
                selectedTags.clear()
                actionDetail?.signUpInfos!!.forEach {
                    tagList.add(it.signUp_name!!)
                    if (it.state == 1) {
                        selectedTags.add(tagList.size - 1)
                    }
                }
                tagList.add("+添加")
                setupTags(tagList)
            }
            view!!.findViewById<EditText>(R.id.fragment_publish_action_theme).setText(actionDetail?.title)
            view!!.findViewById<EditText>(R.id.fragment_publish_action_content).setText(actionDetail?.des)
            view!!.findViewById<TextView>(R.id.fragment_publish_action_position).text = actionDetail?.address

            // An empty type name leaves tagPosition at -1, so publish asks for a type.
            if (actionDetail?.activity_type_name.isNullOrEmpty()) {
                tagPosition = -1
            } else {
                view!!.findViewById<TextView>(R.id.fragment_publish_action_type)?.text = actionDetail?.activity_type_name
                tagPosition = actionDetail!!.activity_type_id
            }
            if (actionDetail?.des.isNullOrEmpty()){
                view!!.findViewById<TextView>(R.id.fragment_publish_action_length).text = "0/500"
            }else{
                view!!.findViewById<TextView>(R.id.fragment_publish_action_length).text = "${actionDetail?.des?.length}/500"
            }
            view!!.findViewById<TextView>(R.id.fragment_publish_action_starttime).text = CommonUtils.formatDateTimePeriod(actionDetail!!.startTime)
            view!!.findViewById<TextView>(R.id.fragment_publish_action_endtime).text = CommonUtils.formatDateTimePeriod(actionDetail!!.endTime)
            view!!.findViewById<TextView>(R.id.fragment_publish_action_limitime).text = CommonUtils.formatDateTimePeriod(actionDetail!!.signupEndTime)
            startTime = actionDetail!!.startTime
            endTime = actionDetail!!.endTime
            deadLine = actionDetail!!.signupEndTime
            // The numeric ids become strings here and are turned back into ints in submitAction.
            provinceId = actionDetail!!.province_id.toString()
            cityId = actionDetail!!.city_id.toString()
            districtId = actionDetail!!.district_id.toString()
            address = actionDetail!!.address ?: ""
            lat = actionDetail!!.lat
            lon = actionDetail!!.lon

            // The cover is restored only when both the stored key and the display URL exist;
            // otherwise both are cleared and publish demands a new cover.
            if (!actionDetail?.image.isNullOrEmpty() && !actionDetail?.cover_image.isNullOrEmpty()) {
                Glide.with(context).load(actionDetail!!.cover_image)
                        .into(view!!.findViewById<ImageView>(R.id.fragment_publish_action_cover))
                coverUrl = actionDetail!!.cover_image!!
                coverPath = actionDetail!!.image!!
            } else {
                coverUrl = ""
                coverPath = ""
            }
        }
    }


    /**
     * Rebuilds the tag adapter for the given list, which is tagList in every call here; the delete
     * callback removes from that same list, so tagList shrinks when a custom tag is deleted.
     */
    private fun setupTags(tags: ArrayList<String>) {
        tagAdapter = SignUpTagAdapter(context!!, tags, tags.size, { position ->
            tags.removeAt(position)
        })
        view!!.findViewById<TagFlowLayout>(R.id.fragment_publish_action_need).apply {
            adapter = tagAdapter
        }
        // With nothing selected yet, the first two fields (positions 0 and 1) are preselected.
        if (selectedTags.isNotEmpty()) {
            tagAdapter!!.setSelectedList(selectedTags)
        } else {
            selectedTags.clear()
            selectedTags.add(0)
            selectedTags.add(1)
            tagAdapter!!.setSelectedList(selectedTags)
        }

        view!!.findViewById<TagFlowLayout>(R.id.fragment_publish_action_need)
                .setOnTagClickListener { _, position, _ ->
                    selectedTags.clear()
                    selectedTags.addAll(view!!.findViewById<TagFlowLayout>(R.id.fragment_publish_action_need).selectedList)
                    when (position) {
                        // Positions 0 and 1 cannot be deselected: a tap that cleared one of them
                        // puts it back.
                        0, 1 -> {
                            if (!selectedTags.contains(0)) selectedTags.add(0)
                            if (!selectedTags.contains(1)) selectedTags.add(1)
                            tagAdapter!!.setSelectedList(selectedTags)
                        }

                        // The add button is deselected again and AddTagActivity is opened with
                        // request code 101; its result is added in onActivityResult.
                        tagAdapter!!.count - 1 -> {
                            selectedTags.clear()
                            selectedTags.addAll(view!!.findViewById<TagFlowLayout>(R.id.fragment_publish_action_need).selectedList)
                            // tags.size - 1 and count - 1 both name the add button, since the
                            // adapter is built with itemCount equal to the list size.
                            selectedTags.remove(tags.size - 1)
                            tagAdapter!!.setSelectedList(selectedTags)
                            startActivityForResult(Intent(context, AddTagActivity::class.java)
                                    .putExtra("team_id", teamId).putExtra("team_role", teamRole).putExtra("TYPE", 2), 101)

                        }
                        else -> hasChanged = true
                    }

                    // Returning true marks the tap as handled by this listener.
                    true
                }
    }
    /**
     * itemCount is kept separately from the list and decremented on each deletion, so it tracks
     * the list after removals and lets getView find the trailing add button.
     */
    inner class SignUpTagAdapter(private var context: Context,
                           data: ArrayList<String>,
                           private var itemCount: Int,
                           val listener: (Int) -> Unit): TagAdapter<String>(data) {

        override fun getView(parent: FlowLayout?, position: Int, item: String): View {
            // Tags after the six defaults, except the trailing add button, get a delete icon
            return if (position >= 6 && position + 1 != itemCount){
                val textView = View.inflate(context, R.layout.item_tag_team_action_del, null) as TextView
                textView.text = item
                val drawable = resources.getDrawable(R.drawable.icon_label_delete)
                // Only a touch on the icon area at the top-right corner deletes; elsewhere on the
                // tag the touch is left alone.
                textView.setOnTouchListener { _, event ->
                    if(event != null && event.action == MotionEvent.ACTION_DOWN){
                        // Example: a 200 px wide tag with a 40 by 40 icon treats x up to 160 or y
                        // from 40 downwards as the text, so only the top-right 40 by 40 square
                        // deletes.
                        if(event.getX(0) <= (textView.width - drawable.intrinsicWidth)||
                            event.getY(0) >= drawable.intrinsicHeight){
                            CommonUtils.logMessage("触摸textview")
                            return@setOnTouchListener false
                        }
                        CommonUtils.logMessage("触摸图标")
                        // Removes the entry from the list, lowers itemCount and redraws before the
                        // selection is fixed up.
                        listener(position)
                        itemCount--
                        notifyDataChanged()
                        // 擦除 selectedTags
                        val tmpTags = HashSet<Int>()
                        // Indices below the removed one stay, the removed index is dropped and
                        // higher ones move down by one; deleting position 6 turns {0, 1, 7, 8}
                        // into {0, 1, 6, 7}.
                        selectedTags.forEach { index ->
                            if(index < position)
                                tmpTags.add(index)
                            else if(index != position)
                                tmpTags.add(index - 1)
                        }
                        selectedTags.clear()
                        selectedTags.addAll(tmpTags)
                        setSelectedList(selectedTags)
                        // Returning false in every case lets the view's own touch handling still
                        // run after a deletion.
                        return@setOnTouchListener false
                    }
                    return@setOnTouchListener false

                }
                textView
            }else{
                val textView = View.inflate(context, R.layout.item_tag_team_action_normal, null) as TextView
                textView.text = item
                textView
            }


        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(runPointMessage: RunPointMessage) {
        provinceId = runPointMessage.provinceId
        cityId = runPointMessage.cityId
        districtId = runPointMessage.districtId
        address = runPointMessage.address + runPointMessage.place
        lat = runPointMessage.lat
        lon = runPointMessage.lon
        hasChanged = true
        view!!.findViewById<TextView>(R.id.fragment_publish_action_position).text = runPointMessage.address + runPointMessage.place
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun publishFromPreview(publishMessage: PublishFromPreview){
        activity?.finish()
    }

    /**
     * The dialog callback gets a date string, an hour i and a minute j; only the text before the
     * first space of the date is used.
     */
    private fun showTimePicker(type: Int) {
        val timeDialog = ActionTimePickerDialog(activity) { date, i, j ->
            when (type) {

                0 -> {
                    // The label adds 上午 below hour 12 and 下午 otherwise but keeps the 24-hour
                    // value, so i = 14 and j = 5 show the date, 下午 and "14:05".
                    view!!.findViewById<TextView>(R.id.fragment_publish_action_starttime).text =
                            if (i < 12) date.split(" ")[0] + "  上午  " + dateFormat.format(i.toLong()) + ":" + dateFormat.format(j.toLong())
                            else date.split(" ")[0] + "  下午  " + dateFormat.format(i.toLong()) + ":" + dateFormat.format(j.toLong())
                    // The stored value is parsed by CalendarUtils.getYMDTime from the date part
                    // plus the padded hour and minute.
                    startTime = CalendarUtils.getYMDTime(date.split(" ")[0] + " " + dateFormat.format(i.toLong())
                            + ":" + dateFormat.format(j.toLong()) + ":00)")
                }

                1 -> {
                    // The end time needs a start time first and may not be earlier than it; a
                    // rejected pick changes neither label nor endTime.
                    if (startTime == 0L)
                        mActivity?.showMessageToast("请先选择开始时间")
                    else if (CalendarUtils.getYMDTime(date.split(" ")[0] + " " + dateFormat.format(i.toLong())
                                    + ":" + dateFormat.format(j.toLong()) + ":00)") < startTime)
                        mActivity?.showMessageToast("结束时间不能小于开始时间")
                    else {
                        view!!.findViewById<TextView>(R.id.fragment_publish_action_endtime).text =
                                if (i < 12) date.split(" ")[0] + "  上午  " + dateFormat.format(i.toLong()) + ":" + dateFormat.format(j.toLong())
                                else date.split(" ")[0] + "  下午  " + dateFormat.format(i.toLong()) + ":" + dateFormat.format(j.toLong())
                        endTime = CalendarUtils.getYMDTime(date.split(" ")[0] + " " + dateFormat.format(i.toLong())
                                + ":" + dateFormat.format(j.toLong()) + ":00)")
                    }
                }

                // The deadline is not compared to anything here; publish checks it against the end
                // time.
                2 -> {
                        view!!.findViewById<TextView>(R.id.fragment_publish_action_limitime).text =
                                if (i < 12) date.split(" ")[0] + "  上午  " + dateFormat.format(i.toLong()) + ":" + dateFormat.format(j.toLong())
                                else date.split(" ")[0] + "  下午  " + dateFormat.format(i.toLong()) + ":" + dateFormat.format(j.toLong())
                        deadLine = CalendarUtils.getYMDTime(date.split(" ")[0] + " " + dateFormat.format(i.toLong())
                                + ":" + dateFormat.format(j.toLong()) + ":00)")
                }
            }
            // Set after every pick, including rejected end times.
            hasChanged = true
        }
        when (type) {
            0 -> timeDialog.setTitle("请选择活动开始时间")
            1 -> timeDialog.setTitle("请选择活动结束时间")
            2 -> timeDialog.setTitle("请选择截止报名时间")
        }
        timeDialog.show()
    }

    // 显示获取图片方式对话框
    private fun showPhotoSourceDialog(maxCount: Int) {
        // Each option dismisses and destroys the dialog whether it opened a source or only asked
        // for a permission.
        val sourceDialog = DialogBuilder.builder().layout(R.layout.dialog_camera)
                .viewAction(object : ViewAction() {
                    override fun performAction(viewHolder: ViewHolder?, dialog: CommonDialog?) {
                        viewHolder?.getView<View>(R.id.dialog_camera_top_lin)?.setOnClickListener {
                            // Without CAMERA permission only the request (code 1) is made and the
                            // camera is not opened in this tap.
                            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                                    != PackageManager.PERMISSION_GRANTED) ActivityCompat.requestPermissions(
                                    activity,
                                    arrayOf(Manifest.permission.CAMERA),
                                    1) else openCamera()
                            dialog?.dismiss()
                            dialog?.onDestroy()
                        }
                        viewHolder?.getView<View>(R.id.dialog_camera_bottom_lin)?.setOnClickListener {
                            // Without write-storage permission only the request (code 2) is made;
                            // otherwise the gallery gets the remaining slot count given to this
                            // dialog.
                            if (ContextCompat.checkSelfPermission(
                                            activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    != PackageManager.PERMISSION_GRANTED) ActivityCompat.requestPermissions(
                                    activity,
                                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                                    2) else pickImages(maxCount)
                            dialog?.dismiss()
                            dialog?.onDestroy()
                        }
                    }
                }).create(300)
        sourceDialog.show(activity.supportFragmentManager)
    }

    // 启动相册选取图片
    fun pickImages(count: Int) {
        // setupGallery runs first so galleryConfig is rebuilt for this count before it is passed
        // on.
        setupGallery(count)
        com.yancy.gallerypick.c.b_2.a().a(galleryConfig).a(activity)
    }

    // 相册选取设置
    private fun setupGallery(maxCount: Int) {
        galleryListener = object : com.yancy.gallerypick.d.a_2 {
            override fun a() {
            }

            override fun b() {
            }

            // Receives a list of paths and compresses them first; in grid mode the copies are
            // appended to the grid, otherwise the first copy becomes the cover with an empty
            // coverPath so publish uploads it. coverPath is cleared even for an empty list.
            override fun a(photoList: List<String>) {
                if (coverMode == 1) {
                    val newList = compressImages(photoList)
                    selectedPaths.clear()
                    selectedPaths.addAll(newList)
                    adapter.addPaths(newList)
                    CommonUtils.logMessage(photoList.size.toString(), TAG)
                } else {
                    val newList = compressImages(photoList)
                    if (newList.isNotEmpty()) {
                        coverUrl = newList[0]
                        Glide.with(context).load(coverUrl).asBitmap().centerCrop()
                                .into(view!!.findViewById<ImageView>(R.id.fragment_publish_action_cover))
                    }
                    coverPath = ""
                }
                hasChanged = true
            }

            override fun d() {

            }

            override fun c() {
            }
        }
        val pathPattern = "/Gallery/Pictures"
        val authority = "com.alrevo.run.FileProvider"
        galleryConfig = com.yancy.gallerypick.c.a_2.a_3().a(GlideImageLoader()).a(galleryListener)
                .a(true, maxCount).a(false)
                .a(false, 1f, 1f, 500, 500)
                .c(false)
                .b(pathPattern)
                .a(authority).a()
    }

    /**
     * Compresses each source file with Compressor and returns the absolute paths of the copies in
     * the same order, so later steps never send the originals.
     */
    private fun compressImages(sourcePaths: List<String>): ArrayList<String> {
        val targetPaths = ArrayList<String>()
        for (path in sourcePaths) {
            val file = Compressor(context)
                    .compressToFile(File(path))
            targetPaths.add(file.absolutePath)
        }
        return targetPaths
    }

    override fun onDestroy() {
        super.onDestroy()
        // Paired with the registrations in onActivityCreated.
        EventBus.getDefault().unregister(this)
        maxPhotoCount = 3
        // Restores the shared grid limit that restoreData lowered to 3, so other screens using
        // DynamicImageAdapter get 9 again.
        DynamicImageAdapter.setMaxImageCount(9)
        // Stops a pending delayed finish from running after the fragment is gone.
        handler.removeCallbacks(dismissRunnable)
        mActivity.unregisterReceiver(photoReceiver)
    }

    /**
     * Handles a camera photo: it is compressed to a bitmap, written to a new file and then routed
     * by coverMode like a gallery pick.
     */
    private fun setCoverImage(path: String) {
        val bitmap = Compressor(context)
                .compressToBitmap(File(path))
        val compressedPath = saveBitmapToFile(bitmap)
        CommonUtils.logMessage(compressedPath, TAG)
        if (coverMode == 1) {
            selectedPaths.clear()
            selectedPaths.add(compressedPath)
            adapter.addPaths(selectedPaths)
        } else {
            coverUrl = compressedPath
            coverPath = ""
            Glide.with(context).load(compressedPath).asBitmap().centerCrop()
                    .into(view!!.findViewById<ImageView>(R.id.fragment_publish_action_cover))
        }
    }

    /**
     * Writes the bitmap as PNG to a new photo file, deleting any file already at that path; I/O
     * errors are only printed and the path is returned anyway.
     */
    private fun saveBitmapToFile(bitmap: Bitmap): String {
        val file = PhotoFiles.createPhotoFile(mActivity)
        if (file.exists()) {
            file.delete()
        }
        try {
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

    // 通过指定的 Intent 内容形式启动相机
    private fun openCamera() {
        // A fresh file per capture; onActivityResult reads it back after the camera returns.
        photoFile = PhotoFiles.createPhotoFile(mActivity)
        val captureImage = Intent()
        captureImage.action = MediaStore.ACTION_IMAGE_CAPTURE
        captureImage.addCategory(Intent.CATEGORY_DEFAULT)
        if (Build.VERSION.SDK_INT >= 24) {
            captureImage.putExtra(
                    MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(
                            mActivity,
                            mActivity.applicationContext.packageName + ".FileProvider",
                            photoFile!!))
        } else {
            captureImage.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile))
        }
        startActivityForResult(captureImage, captureRequestCode)
    }

    // 发布活动
    private fun publish() {

        // Checks run in order and stop at the first failure with one toast: cover, theme,
        // description, detail photos, the three times, type, location, coordinates, sign-up
        // fields, then time order.
        if (TextUtils.isEmpty(coverUrl)) {
            mActivity.showMessageToast("请选择活动海报")
            return
        }
        if (TextUtils.isEmpty(view!!.findViewById<EditText>(R.id.fragment_publish_action_theme).text.toString().trim())) {
            mActivity.showMessageToast("请填写活动主题")
            return
        }
        if (TextUtils.isEmpty(view!!.findViewById<EditText>(R.id.fragment_publish_action_content).text.toString().trim())) {
            mActivity.showMessageToast("请填写活动内容")
            return
        }
        if (adapter.getPathCount() <= 0) {
            mActivity.showMessageToast("请选择活动详情图片")
            return
        }
        if (startTime == 0L) {
            mActivity.showMessageToast("请选择活动开始时间")
            return
        }
        if (endTime == 0L) {
            mActivity.showMessageToast("请选择活动结束时间")
            return
        }
        if (deadLine == 0L) {
            mActivity.showMessageToast("请选择报名截止时间")
            return
        }
        if (tagPosition == -1) {
            mActivity.showMessageToast("请选择活动类型")
            return
        }
        // All four location values empty means never chosen; all four set is accepted unless
        // province or city is "0"; any mix of set and empty asks to choose again.
        if (address.isEmpty() && provinceId.isEmpty() && cityId.isEmpty() && districtId.isEmpty()) {
            mActivity.showMessageToast("请选择活动地点")
            return
        }
        if (address.isNotEmpty() && provinceId.isNotEmpty() && cityId.isNotEmpty() && districtId.isNotEmpty()) {
            if (cityId == "0" || provinceId == "0") {
                mActivity.showMessageToast("请重新选择活动地点")
                return
            }
        } else {
            mActivity.showMessageToast("请重新选择活动地点")
            return
        }
        if (lat == 0.0 || lon == 0.0) {
            mActivity.showMessageToast("请重新选择活动地点")
            return
        }

        if (selectedTags.isEmpty()) {
            mActivity.showMessageToast("请选择报名者需填写项目")
            return
        }
        // Requires start ≤ end and deadline ≤ end; the deadline is not compared to the start.
        if (endTime < startTime) {
            mActivity.showMessageToast("结束时间不能小于开始时间")
            return
        }
        if (endTime < deadLine) {
            mActivity.showMessageToast("截止时间不能小于结束时间")
            return
        }
        mActivity?.showProgress(true, false)
        // The progress stays visible until showActionPublished, showApiError or showResponse hides
        // it.
        presenter.uploadTeamImage(coverUrl)


    }



    // 上传活动海报回调
    override fun showUploadedImage(path: String, imageInfo: Moment.UploadImageResult?) {
        // Ignores a result arriving after the host is finishing.
        if (activity == null || activity.isFinishing) return
        // An empty coverPath means the cover is a local file that still has to be uploaded;
        // otherwise it is already stored and the flow goes straight to the detail photos.
        if (coverPath.isEmpty()) {
            val file = File(path)
            val timeStamp = System.currentTimeMillis().toString()
            // The key is the returned dir plus "android-", the current time in milliseconds and
            // ".jpg"; dir "team/" and time T give "team/android-T.jpg".
            val key = imageInfo?.dir + "android-" + timeStamp + ".jpg"
            val params = HashMap<String, Any>()
            params["bucket"] = imageInfo!!.bucket
            params["save-key"] = key
            // coverPath takes the key before the upload finishes, so submitAction sends that key.
            coverPath = key
            val manager = com.upyun.library.common.UploadManager.getInstance()
            val programId = imageInfo.api_key
            val progressListener = com.upyun.library.listener.UpProgressListener { _, _ -> }
            val completeListener = object : com.upyun.library.listener.UpCompleteListener {
            // The completion callback continues with the detail photos only when isSuccess is
            // true. Otherwise the key is cleared so the cover is uploaded again next time.
            override fun onComplete(isSuccess: Boolean, result: String?) {
                if (isSuccess) {
                    uploadPhotos(imageInfo)
                } else {
                    handler.post {
                        coverPath = ""
                        showApiError()
                    }
                }
            }
            }
        // Uploads the cover file with the returned bucket, the new key and the api_key.
        manager.formUpload(file, params, programId, completeListener,progressListener)

        } else {
            uploadPhotos(imageInfo!!)
        }
    }

    /**
     * Splits the grid into remote photos, whose stored keys go to uploadedPaths, and local files,
     * which go to pathList for upload.
     */
    private fun uploadPhotos(result: Moment.UploadImageResult) {
        val pathList = ArrayList<String>()
        if (useSavedData) {
            if (actionDetail == null) {
                uploadedPaths.clear()
                adapter.getPaths().forEach { path ->
                    if (path.contains("http")) {
                        for (i in previewData!!.pictureList!!.indices){
                            if (path == previewData!!.pictureList[i].image) {
                                uploadedPaths.add(previewData!!.pictureList[i].image_path)
                            }
                        }
                    } else {
                        pathList.add(path)
                    }

                }
            } else {
                pathList.clear()
                pathList.addAll(adapter.getPaths())
            }
        } else {
            pathList.clear()
            uploadedPaths.clear()

            adapter.getPaths().forEach { path ->
                if (path.contains("http")) {
                    for (i in actionDetail!!.team_photos!!.indices){
                        if (path == actionDetail!!.team_photos!![i].imagev2) {
                            uploadedPaths.add(actionDetail!!.team_photos!![i].image!!)
                        }
                    }
                } else {
                    pathList.add(path)
                }

            }
        }
        // With no local photos nothing is uploaded and the activity is submitted with the stored
        // keys alone.
        if (pathList.isEmpty()){
            val previewImageList: ArrayList<ActivityPhoto> = ArrayList()
            previewImageList.clear()
            uploadedPaths.forEach {
                previewImageList.add(ActivityPhoto(it, ""))
            }
            submitAction(previewImageList)
        }else{

            // Otherwise UploadService uploads the local files with the bucket, dir and api_key
            // from the cover step; submitting continues when its broadcast reaches photoReceiver.
            val intent = Intent(activity, UploadService::class.java)
            intent.putExtra(UploadService.getTaskTypeKey(), UploadService.getTaskTeam())
            intent.putExtra(UploadService.getUploadTypeKey(), BroadcastActions.finishSendingImage)
            intent.putExtra(UploadService.getApiKeyKey(), result.api_key)
            intent.putExtra(UploadService.getBucketKey(), result.bucket)
            intent.putExtra(UploadService.getUploadDirKey(), result.dir)
            intent.putExtra("team_photo_list", pathList as Serializable)
            intent.putExtra("from_team", true)
            mActivity?.startService(intent)
        }
    }

    /**
     * Receives while the fragment exists: it is registered in onActivityCreated and unregistered
     * in onDestroy. It submits the already stored paths first, then the newly uploaded ones, in that
     * order.
     */
    private val photoReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Both extras must be true, finishSendingImage and team_photo; any other broadcast on
            // this action is ignored.
            if (intent.getBooleanExtra(BroadcastActions.finishSendingImage, false)){
            if (intent.getBooleanExtra("team_photo", false)) {
                val sendList = intent.getStringArrayListExtra("pathList")
                val previewImageList: ArrayList<ActivityPhoto> = ArrayList()
                previewImageList.clear()
                if (uploadedPaths.isNotEmpty()) {
                    uploadedPaths.forEach {
                        previewImageList.add(ActivityPhoto(it, ""))
                    }
                }
                // Paths from the service follow the stored ones, so the activity keeps existing
                // photos first.
                if (sendList.size > 0) {
                    sendList.forEach {
                        previewImageList.add(ActivityPhoto(it, ""))
                    }

                }
                submitAction(previewImageList)

            }}
        }
    }

    /**
     * Announces the publish with PublishFromEdit, clears the draft flag when a draft was used, and
     * finishes the host one second later through dismissRunnable.
     */
    override fun showActionPublished() {
        if (activity == null || activity.isFinishing) return
        EventBus.getDefault().post(PublishFromEdit())
        if (useSavedData) {
            PreferenceManager.isUseSave = false
        }
        mActivity?.showProgress(false)
        mActivity?.showMessageToast("发布活动成功")
        mActivity?.setResult(Activity.RESULT_OK)
        handler.postDelayed(dismissRunnable, 1000)
    }

    override fun showApiError() {
        // Both error callbacks only hide the progress and report; the form stays as it was, so
        // publish can be pressed again.
        if (activity == null || activity.isFinishing) return
        mActivity?.showProgress(false)
        mActivity?.showToast(getString(R.string.txt_api_error))
    }

    override fun showResponse(resp: Resp<*>) {
        if (activity == null || activity.isFinishing) return
        mActivity?.showProgress(false)
        mActivity?.handleApiError(resp)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == captureRequestCode && resultCode == Activity.RESULT_OK) {
            // Only an existing photo file is used; a cancelled or failed capture changes nothing.
            if (photoFile!!.exists()) {
                setCoverImage(photoFile!!.path)
                CommonUtils.logMessage(photoFile!!.path, TAG)
                hasChanged = true
            }
        }

        if (requestCode == tagRequestCode && resultCode == Activity.RESULT_OK) {
            val actionType = data?.getStringExtra("event_type")
            // A result without data would throw here, since the non-null assertion runs on a null
            // value.
            tagPosition = data?.getIntExtra("POSITION", -1)!!
            view!!.findViewById<TextView>(R.id.fragment_publish_action_type)?.text = actionType
            hasChanged = true
        }
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            val tag = data!!.getStringExtra("TAG")
            // Duplicates are refused with a toast and the list stays unchanged.
            if (tagList.contains(tag)) {
                mActivity?.showMessageToast("标签已存在")
                return
            }
            hasChanged = true
            // The new tag goes in just before the add button; ["邮箱", "+添加"] at the end becomes
            // ["邮箱", tag, "+添加"], and setupTags rebuilds the adapter so the tag gets its delete
            // icon.
            tagList.removeAt(tagList.size - 1)
            tagList.add(tag)
            tagList.add("+添加")
            setupTags(tagList)
        }
    }

    private fun saveDraft() {
        // Stores the same snapshot the preview uses and sets the flag that makes restoreData load
        // it next time, then finishes after one second.
        val warpData = buildPreviewData()
        PreferenceManager.previewData = warpData
        PreferenceManager.isUseSave = true
        mActivity?.showMessageToast("保存成功")
        handler.postDelayed(dismissRunnable, 1000)

    }

    private val dismissRunnable = Runnable {
        // The delayed finish does nothing if the host is already gone or finishing.
        if (activity == null || activity.isFinishing) return@Runnable
        activity?.finish()
    }



    fun handleBack() {
        // Finishes directly when nothing was edited; otherwise the dialog either discards,
        // clearing the draft flag, or keeps the form through saveDraft.
        if (!hasChanged) {
            mActivity?.finish()
        } else {

            mActivity?.showConfirmDialog("将此次编辑保留?", "不保留", "保留", View.OnClickListener {
                mActivity?.alertDialog?.dismiss()
                mActivity?.finish()
                PreferenceManager.isUseSave = false
            }, View.OnClickListener {
                mActivity?.alertDialog?.dismiss()
                saveDraft()
            })
        }
    }

    /**
     * 调接口发布活动
     */
    private fun submitAction(previewImageList:ArrayList<ActivityPhoto>){
        // Built the same way as in buildPreviewData: every field except the add button, with state
        // 1 for the selected ones.
        val signUpInfos = ArrayList<SignUpInfo>().apply {
            for (i in 0 until tagList.size - 1) {
                if (selectedTags.contains(i)) add(SignUpInfo(0, tagList[i], 1))
                else add(SignUpInfo(0, tagList[i], 0))
            }
        }
        val des = view!!.findViewById<EditText>(R.id.fragment_publish_action_content).text.toString().trim()
        val title = view!!.findViewById<EditText>(R.id.fragment_publish_action_theme).text.toString().trim()
        // Sends coverPath, which by now is the stored cover key, and the photo list from
        // uploadPhotos or photoReceiver; the three ids are parsed with toInt, which throws
        // NumberFormatException on non-numeric text.
        presenter.addTeamAction(TeamActionUpload(
                tagPosition, address, des,
                startTime, endTime,
                coverPath, lat.toString(), lon.toString(),
                signUpInfos, deadLine, teamId,
                provinceId.toInt(), cityId.toInt(), districtId.toInt(),
                title, previewImageList, null

        ))
    }




}
