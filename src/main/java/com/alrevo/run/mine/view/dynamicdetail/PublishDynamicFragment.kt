/*
 * Composes and publishes a post made of text, images shown in a three-column grid, an optional run
 * record and an optional location. Publishing runs in stages: the presenter first fetches upload
 * credentials, startUploadService hands the grid's paths to UploadService, runReceiver catches the
 * service's broadcast, and submitEntity sends the finished entity through the presenter, whose
 * outcome arrives in showDynamic or showDynamicError. The run data, the location fields and the
 * index of the image being edited are fields written by the callbacks that collect them and read
 * later by submitEntity or onActivityResult. Other screens report back either through request
 * codes in onActivityResult or through EventBus events on the main thread. The host must be a
 * PublishDynamicActivity, and setPresenter must run before anything is published.
 */
package com.alrevo.run.mine.view.dynamicdetail

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.GridLayoutManager
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alrevo.run.R
import com.alrevo.run.base.BaseFragment
import com.alrevo.run.broadcast.BroadcastActions
import com.alrevo.run.image.IMGEditActivity
import com.alrevo.run.matisse.Matisse
import com.alrevo.run.matisse.MimeType
import com.alrevo.run.matisse.internal.entity.CaptureStrategy
import com.alrevo.run.mine.activity.DeleteDynamicImageActivity
import com.alrevo.run.mine.activity.PublishDynamicActivity
import com.alrevo.run.mine.contract.DynamicContract
import com.alrevo.run.mine.model.event.DeleteImageEvent
import com.alrevo.run.mine.model.http.DynamicEntity
import com.alrevo.run.mine.model.http.NineImageInfo
import com.alrevo.run.mine.view.adapter.DynamicImageAdapter
import com.alrevo.run.widget.GridSpacingItemDecoration
import com.alrevo.run.model.Moment
import com.alrevo.run.model.Resp
import com.alrevo.run.running.RunRecordsActivity
import com.alrevo.run.service.UploadService
import com.alrevo.run.team.activity.RunPointEditActivity
import com.alrevo.run.team.model.event.RunPointMessage
import com.alrevo.run.util.CommonUtils
import com.alrevo.run.util.PhotoFiles
import com.alrevo.run.util.UiUtils
import com.alrevo.run.matisse.engine.impl.ImageEngineImpl
import id.zelory.compressor.Compressor
import kotlinx.android.synthetic.main.fragment_publish_dynamic.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.Serializable
import java.util.UUID

class PublishDynamicFragment : BaseFragment(), DynamicContract.View2, DynamicImageAdapter.OnImageEditListener, DynamicImageAdapter.OnItemClickListener {
    /**
     * Injected through setPresenter; publishDynamic and submitEntity use it, so reading it before
     * injection throws UninitializedPropertyAccessException.
     */
    private lateinit var presenter: DynamicContract.Presenter
    /**
     * Set by the cast in onAttach, which throws ClassCastException for any other host; onCreate
     * already uses it, so it relies on onAttach running first.
     */
    private lateinit var activity: PublishDynamicActivity
    private  lateinit var adapter: DynamicImageAdapter
    /**
     * The attached run record; null means a plain post (mtype "0"), non-null a run post (mtype
     * "6"). It is filled from the activity or the run-record result and cleared by the remove
     * button.
     */
    private var runData: DynamicEntity.RunData? = null
    /**
     * Grid position of the image sent to IMGEditActivity, kept across that round trip so
     * replacePhoto knows which slot gets the edited file.
     */
    private var imageIndex = 0

    /**
     * Address, lat and lon are only written by the RunPointMessage handler; until a location is
     * picked they stay null and are submitted as null.
     */
    private  var address: String? = null

    private var lat:String?=null

    private var lon:String?=null

    /**
     * Scratch list holding only the most recent batch handed to the adapter; it is cleared before
     * each refill, so the adapter, not this list, owns the full set.
     */
    private val selectedImages = java.util.ArrayList<String>()

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        activity =  context as PublishDynamicActivity
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The fragment stays registered until onDestroy, so when the view is recreated this check
        // stops a second register call, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        return inflater?.inflate(R.layout.fragment_publish_dynamic, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The adapter must exist before loadRunData runs, because a preselected image passed by
        // the activity is added to it there.
        adapter = DynamicImageAdapter(context, true)
        adapter.setOnItemClickListener(this)
        adapter.setOnImageEditListener(this)
        preview_image_content.adapter = adapter
        preview_image_content.layoutManager = GridLayoutManager(context, 3)
        preview_image_content.itemAnimator = DefaultItemAnimator()
        // Spacing for the same span count of 3 as the layout manager; the two numbers must change
        // together.
        preview_image_content.addItemDecoration(GridSpacingItemDecoration(20, 3))
        bindClickListeners()
        loadRunData()
    }
    /**
     * Each edit writes to a new random .jpg in the cache dir, so the source image is never
     * overwritten; the result returns through REQUEST_IMAGE_EDIT.
     */
    override fun onImageEdit(uri: Uri, index: Int) {
        CommonUtils.logMessage("onImageEditClick", TAG)
        imageIndex = index
        val directories = context?.cacheDir
        val newFileName = UUID.randomUUID().toString() + ".jpg"
        val newPath =  File(directories, newFileName)
        startActivityForResult(Intent(context, IMGEditActivity::class.java)
                .putExtra(IMGEditActivity.IntentExtras.uriKey, uri)
                .putExtra(IMGEditActivity.IntentExtras.savePathKey, newPath.absolutePath), REQUEST_IMAGE_EDIT)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The receiver is registered from create to destroy, so upload broadcasts sent while
        // paused are still received. Register and unregister must stay paired.
        activity.registerReceiver(runReceiver, IntentFilter(BroadcastActions.postAction))
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Acts only when the broadcast carries both the finished flag and the team_photo flag as true;
     * pathList then holds the images the service reports, which become the post's image list.
     */
    private val runReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val success = intent.getBooleanExtra(BroadcastActions.finishSendingImage, false)
            val teamPhoto =  intent.getBooleanExtra("team_photo",false)

            if (success&&teamPhoto) {
                val  imagePaths = intent.getStringArrayListExtra("pathList")
                submitEntity(imagePaths)
            }
        }
    }

    /**
     * Posted when the delete preview closes; its list replaces the grid's contents, and MAIN
     * threading keeps the adapter update on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(imageEvent: DeleteImageEvent) {
        CommonUtils.logMessage("onEvent,返回")
        adapter.setPaths(imageEvent.images)
    }

    /**
     * Fills the screen from what the activity was started with: the run card, a preselected image,
     * the 140-character text limit and the topic prefix.
     */
    private fun loadRunData() {

        if (activity.runData != null) {
            runData = activity.runData

            CommonUtils.logMessage("from Records,title = ${runData?.title}", TAG)
            if (runData != null) {
                layout_publish_run_none.visibility = View.GONE
                layout_publish_run_data.visibility = View.VISIBLE
                layout_dynamic_run.visibility = View.VISIBLE

                // Keeps only the text before the first space, so a start_time of "D T" is shown as
                // "D"; a value without a space is kept whole.
                val startTimes = runData!!.start_time!!.split(" ")
                if (startTimes.isNotEmpty()) {
                    layout_publish_run_desc.text = "${startTimes[0]} 完成了${runData!!.miles}公里，获得${runData!!.integral}积分"
                } else {
                    layout_publish_run_desc.text = "${runData!!.start_time} 完成了${runData!!.miles}公里，获得${runData!!.integral}积分"
                }
                item_dynamic_run_miles.text = runData!!.miles.toString()
                item_dynamic_run_time.text = runData!!.time
                item_dynamic_run_calorie.text = runData!!.calorie.toString()
                item_dynamic_run_pace.text = CommonUtils.formatPaceInt(runData!!.pace)
            }
        }

        // Preselect the image whose path the activity passed in, if the file exists

        if (!TextUtils.isEmpty(activity.imagePath)) {
            val file = File(activity.imagePath)
            if (file.exists()) {
                compressAndSelect(activity.imagePath)
            }

        }


        // Appends the length limit to the existing filters rather than replacing them, so filters
        // already on the field keep working.
        publish_input.filters = publish_input.filters.plus(InputFilter.LengthFilter(140))
        publish_input.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Live counter of typed characters, which the filter caps at 140.
                txt_present_size.text = s!!.length.toString()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

        // With a topic, its title is shown as a colored prefix; without one the prefix is reset to
        // empty.
        if(activity.gambitTitle.isNotEmpty()){
            publish_input.setPrefix(activity.gambitTitle,R.color.color_FF6300)
        }
        else{
            publish_input.setPrefix("",R.color.color_FF6300)
        }
    }

    private fun bindClickListeners() {
        // Request code 1 is matched in onActivityResult, where result code 200 carries the chosen
        // record under "dynamic_run_data".
        layout_publish_more.setOnClickListener {
            startActivityForResult(Intent(activity, RunRecordsActivity::class.java)
                    .putExtra("start_from",1), 1)
        }
        // Dropping runData here is what turns a later submission back into a plain post with mtype
        // "0".
        layout_publish_run_img.setOnClickListener {
            layout_publish_run_none.visibility = View.VISIBLE
            runData = null
            layout_publish_run_data.visibility = View.GONE
            layout_dynamic_run.visibility = View.GONE
        }
        layout_publish_locate_more.setOnClickListener {

            // Started without a result; the chosen place comes back as a RunPointMessage event
            // handled at the bottom of this class.
            startActivity(Intent(context, RunPointEditActivity::class.java)
                    .putExtra("team_change_point",false).putExtra("TYPE_ACTION", 2))
        }
    }


    /**
     * Text is checked before images, and at least one image is required. After requestImageKey,
     * showDynamicImageResult starts the upload service. Its broadcast then triggers submitEntity.
     * The progress stays up until showDynamic or showDynamicError.
     */
    fun publishDynamic() {
        CommonUtils.logMessage("publish photos=0", TAG)
        val input = publish_input.text
        if (input.toString().trim().isEmpty()) {
            activity.showMessageToast("请输入动态内容，要有文字内容才能发布哦~")
        } else if (adapter.getPaths().size <= 0) {
            activity.showMessageToast("请至少选择一张图片")
        } else {
            activity.showProgress(true, false)
            // The key name is built from the current time in milliseconds, e.g. 1000 gives
            // "android-1000.jpg"; the presenter answers in showDynamicImageResult or
            // showDynamicError.
            presenter.requestImageKey("android-" + System.currentTimeMillis() + ".jpg")
        }

    }
    /**
     * Runs once the upload broadcast arrives, so imagePaths are the paths the service reported
     * rather than the grid's local files; text, topic and location are read at this moment.
     */
    private fun submitEntity(imagePaths:ArrayList<String>) {

        //提交发布
        val dynamicEntity = DynamicEntity()
        dynamicEntity.content =  publish_input.text.toString().trim()
        dynamicEntity.image_urls = imagePaths
        dynamicEntity.run_data = runData
        dynamicEntity.topic_id = activity.gambitId
        dynamicEntity.topic_name = activity.gambitTitle
        if(dynamicEntity.run_data==null){

            dynamicEntity.mtype =  "0"

        }else{
            dynamicEntity.mtype =  "6"
        }

        dynamicEntity.lat = lat
        dynamicEntity.lon = lon
        dynamicEntity.address = address
        presenter.publishDynamic(dynamicEntity)
    }

    /**
     * Builds one NineImageInfo per grid path, holding each laid-out cell's size and window
     * position, and opens the delete preview at the tapped position.
     */
    override fun onItemClick(view: View, position: Int) {
        CommonUtils.logMessage("onItemClick  position = $position", TAG)
        //保存所有Image的信息
        val imageInfo = ArrayList<NineImageInfo>()
        for (item in adapter.getPaths()!!) {
            imageInfo.add(NineImageInfo(item, item))
        }
        // 遍历所有Image 并设置它们的大小，位置等信息
        for (i in imageInfo.indices) {
            val imageView = imageInfo[i]
            // Item view i of the grid, if laid out, supplies the on-screen size and position for image i.
            val imgView = preview_image_content.layoutManager?.findViewByPosition(i) ?: continue
            imageView.imageViewWidth = imgView.width
            imageView.imageViewHeight = imgView.height
            val locations = IntArray(2)

            imgView.getLocationInWindow(locations)
            imageView.imageViewX = locations[0]
            // Subtracting the status bar height measures Y from below the status bar instead of
            // from the window top.
            imageView.imageViewY = locations[1]-UiUtils.getStatusBarHeight(activity)
        }

        val intent = Intent(activity, DeleteDynamicImageActivity::class.java)
        val bundle = Bundle()
        bundle.putSerializable("IMAGE_INFO", imageInfo)
        bundle.putInt("CURRENT_ITEM",position)
        intent.putExtras(bundle)
        activity.startActivity(intent)
        // Zero animation resources turn off the system's open transition for the preview activity.
        activity.overridePendingTransition(0, 0)
    }

    /**
     * The picker opens only when a tap finds both camera and storage granted; a missing grant
     * makes this call request it and return, so the user has to tap again.
     */
    override fun onAddClick() {
        CommonUtils.logMessage("onAddClick", TAG)
        if ( ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(getActivity(), arrayOf(Manifest.permission.CAMERA,  Manifest.permission.WRITE_EXTERNAL_STORAGE), 1)
            return
        }

        //判断STORAGE 权限
        if ( ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(getActivity(), arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 2)
            return
        }
        // Images only, at most 9 per round, with camera capture through the given FileProvider
        // authority; the chosen paths come back under REQUEST_CODE_CHOOSE.
        Matisse.from(this)
                .choose(setOf(MimeType.IMAGE), false)
                .countable(true)
                .showSingleMediaType(true)
                //支持拍照
                .capture(CaptureStrategy(true, "com.alrevo.run.FileProvider", "test"))
                .maxSelectable(9)
                .setMinCount(1)
                .thumbnailScale(0.85f)
                .imageEngine(ImageEngineImpl())
                .onSelectedListener(PhotoSelectCallback)
                .spanCount(4)
                .originalEnable(false)
                .maxOriginalSize(10)
                .autoHideToolbar(true)
                .onCheckedListener(CheckCallback)
                .forResult(REQUEST_CODE_CHOOSE)
    }

    override fun onItemDelete(position: Int) {
        adapter.removeAt(position)
    }

    /**
     * The three request codes (2 for the picker, 1 for run records, 906 for editing) are checked
     * separately, and each branch needs its own success result code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        CommonUtils.logMessage("onActivityResult 拍照回调", TAG)
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == Activity.RESULT_OK) {
            val images = Matisse.obtainPathResult(data)
            // Picked files are replaced by compressed copies, and those are appended to the grid
            // rather than replacing it.
            val cacheFiles = copyToCache(images)
            selectedImages.clear()
            selectedImages.addAll(cacheFiles)
            adapter.addPaths(cacheFiles)
        }
        //选择跑步记录
        if (requestCode == 1 && 200 == resultCode) {
          // The run card is filled here the same way as in loadRunData, so a change to its layout
          // or text has to be made in both places.
          val serializableExtra = data?.getSerializableExtra("dynamic_run_data")
            if (serializableExtra != null) {
                runData = serializableExtra as DynamicEntity.RunData
                CommonUtils.logMessage("from Records,title = ${runData?.title}", TAG)
                if (runData != null) {
                    layout_publish_run_none.visibility = View.GONE
                    layout_publish_run_data.visibility = View.VISIBLE
                    layout_dynamic_run.visibility = View.VISIBLE
                    val startTimes = runData!!.start_time!!.split(" ")
                    if (startTimes.isNotEmpty()) {
                        layout_publish_run_desc.text = "${startTimes[0]} 完成了${runData!!.miles}公里，获得${runData!!.integral}积分"
                    } else {
                        layout_publish_run_desc.text = "${runData!!.start_time} 完成了${runData!!.miles}公里，获得${runData!!.integral}积分"
                    }

                    item_dynamic_run_miles.text = runData!!.miles.toString()
                    item_dynamic_run_time.text = runData!!.time
                    item_dynamic_run_calorie.text = runData!!.calorie.toString()
                    item_dynamic_run_pace.text =  CommonUtils.formatPaceInt(runData!!.pace)

                }

            }
        }
        if(requestCode == REQUEST_IMAGE_EDIT && resultCode == Activity.RESULT_OK) {
            val pathpath = data!!.getStringExtra(EXTRA_IMAGE_SAVE_PATH)
            // Puts the edited file into the slot recorded when the edit started.
            replacePhoto(pathpath!!, imageIndex)

        }
    }


    /**
     * Rebuilds the list with the slot at index swapped; with [a, b, c], index 1 and path x the
     * grid becomes [a, x, c], and an index outside the list leaves it unchanged.
     */
    private fun replacePhoto(path:String, index:Int) {
        CommonUtils.logMessage(path,TAG)
        val paths = ArrayList<String>()
        for (i in 0 until adapter.getPaths().size) {
            if (i == index) {
                paths.add(path)
            } else {
                paths.add(adapter.getPaths()[i])
            }
        }

        adapter.setPaths(paths)
    }

    /**
     * An empty path from saveBitmapToFile means the write failed, and then nothing is added to the
     * grid.
     */
    private fun compressAndSelect(path:String?) {
        var bitmap = Compressor(context).compressToBitmap(File(path))
        val compressPath = saveBitmapToFile(bitmap)
        CommonUtils.logMessage(compressPath,TAG)
        if (compressPath.isEmpty()) return

        selectedImages.clear()
        selectedImages.add(compressPath)
        adapter.addPaths(selectedImages)
    }

    /**
     * Returns the saved file's path, or an empty string on failure. The stream is closed by use
     * even when compress fails, and only the IOException branch deletes the partly written file.
     */
    private fun saveBitmapToFile( bitmap: Bitmap):String {
        val dir = PhotoFiles.createPhotoFile(getActivity())
        // Any earlier file at the target path is removed first, so the PNG is written into a fresh
        // file.
        if (dir.exists()) {
            dir.delete()
        }
        try {
            FileOutputStream(dir).use { out ->
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 90, out)) throw IOException("compress failed")
                out.flush()
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            return ""
        } catch (e: IOException) {
            e.printStackTrace()
            dir.delete()
            return ""
        }

        return dir.path
    }

    /**
     * Produces one compressed file per input, in input order; the output location is whatever
     * Compressor picks.
     */
    private fun copyToCache(images: List<String>): java.util.ArrayList<String> {
        val list = ArrayList<String>()
        for (image in images) {

            val compressor = Compressor(context).compressToFile(File(image))
            list.add(compressor.absolutePath)
        }
        return list
    }


    /**
     * The upload type value is the same key that runReceiver reads as a boolean, which links this
     * upload to the later broadcast; the service receives the grid's current paths together with
     * the credentials from the response.
     */
    private fun startUploadService(resp: Resp<Moment.UploadImageResult>?) {
        val data =  resp?.data!!
        val intent = Intent(activity, UploadService::class.java)
        intent.putExtra(UploadService.getTaskTypeKey(), UploadService.getTaskTeam())
        intent.putExtra(UploadService.getUploadTypeKey(), BroadcastActions.finishSendingImage)
        intent.putExtra(UploadService.getApiKeyKey(), data.api_key)
        intent.putExtra(UploadService.getBucketKey(), data.bucket)
        intent.putExtra(UploadService.getUploadDirKey(), data.dir)
        intent.putExtra("team_photo_list",adapter.getPaths() as Serializable)
        intent.putExtra("from_team",true)
        activity.startService(intent)
    }

    override fun showDynamic(resp: Resp<Moment>) {
        CommonUtils.logMessage("publishSuccess", TAG)
        // Hides the progress that publishDynamic showed before the result is acted on.
        activity.showProgress(false)
        // When startFrom is -1, the server message is shown and the activity finishes without a
        // result. Otherwise it closes with result true.
        if(activity.startFrom==-1){
            activity.showMessageToast(resp.msg)
            activity.finish()
        }else
        {
            activity.closeWithResult(true)
        }
    }

    override fun showDynamicError(resp: Resp<*>?) {
        // Hides the progress first so a failure at either stage leaves the screen usable, then
        // lets the activity handle the error response.
        activity.showProgress(false)
        activity.handleApiError(resp)
    }

    override fun showDynamicImageResult(resp: Resp<Moment.UploadImageResult>) {
        startUploadService(resp)
    }


    override fun setPresenter(presenter: DynamicContract.Presenter) {
        this.presenter = presenter
    }

    /**
     * Undoes the EventBus registration from onCreateView and the receiver registration from
     * onCreate; removing either call leaves this fragment registered after destruction.
     */
    override fun onDestroy() {
        super.onDestroy()

        EventBus.getDefault().unregister(this)
        activity.unregisterReceiver(runReceiver)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(runPointMessage: RunPointMessage) {
        // Joined as city then place with a comma, e.g. city "A" and place "B" give "A,B"; the same
        // text is shown on the location card.
        address =
                "${runPointMessage.city},${runPointMessage.place}"
        lat = "${runPointMessage.lat}"
        lon = "${runPointMessage.lon}"

        layout_publish_locate_none.visibility = View.GONE
        layout_publish_locate_data.visibility = View.VISIBLE

        layout_publish_locate_desc.text = address
    }



    override fun onDestroyView() {
        super.onDestroyView()

    }

    companion object {
        /**
         * The run-record request uses the literal 1, which must stay different from both codes
         * defined here.
         */
        private val REQUEST_CODE_CHOOSE = 2
        private val REQUEST_IMAGE_EDIT = 906//IMG编辑界面
        /**
         * Key under which the edited image's path is read from the IMGEditActivity result.
         */
        private const val EXTRA_IMAGE_SAVE_PATH = "IMAGE_SAVE_PATH"

    }
}
