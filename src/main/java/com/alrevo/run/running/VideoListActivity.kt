/*
 * Shows the list of actions for a pre-run warm-up or a post-run stretch, picked by the
 * "media_type" extra, and lets the user download the videos as one archive before handing off to
 * VideoPlayActivity. On create it reads the extras and sets up the views and listeners, then shows
 * any cached list from PreferenceManager and requests the remote list; when that arrives,
 * checkUpdate compares it with the cache. Taps on the bottom button or on a row check the cached
 * files and needsUpdate, then either play or clear the cache and download after a network check.
 * Download progress flows from onProgress through the handler to the bottom bar. Leaving goes
 * through dialogs that either just finish or open RunRecordInfoActivity with the run's extras.
 */
package com.alrevo.run.running

import android.graphics.Color
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.support.design.widget.AppBarLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.content.Intent
import com.bumptech.glide.Glide
import com.alrevo.run.R
import com.alrevo.run.api.DownloadService
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.model.RespRunTeaching
import com.alrevo.run.util.AppConstants
import com.alrevo.run.util.FileUtils
import com.alrevo.run.util.NetworkUtils
import com.alrevo.run.util.PreferenceManager
import com.alrevo.run.util.RoundedCornersTransformation
import com.alrevo.run.util.StateUtils
import com.alrevo.run.util.StatusBarUtil
import com.alrevo.run.widget.MessageDialog
import com.alrevo.run.widget.StateLayout
import java.io.File
import java.io.IOException
import java.io.Serializable
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements ProgressListener because downloadMedia passes this activity to createService, so
 * download progress arrives in onProgress.
 */
class VideoListActivity : BaseActivity(), ProgressListener {

    /**
     * Stays null when the extra is absent; initForMediaType then takes its default branch and
     * loadData loads nothing.
     */
    private var mediaType: String? = null//"/warm_before/"跑前热身  "/warm_end/"跑后拉伸
    /**
     * Latest list from the server, set in fetchRunTeaching, compared in checkUpdate and persisted
     * by saveLocalData.
     */
    private var remoteData: RespRunTeaching.DataBean? = null
    /**
     * Cached copy read by loadLocalData; it is assigned even when its state check fails, but then
     * localLoaded stays false.
     */
    private var localData: RespRunTeaching.DataBean? = null
    /**
     * True only when the cached bean and its list both pass StateUtils.checkState as SUCCESS;
     * checkUpdate uses it to choose between comparing and overwriting the cache.
     */
    private var localLoaded = false
    /**
     * Set by checkUpdate when the action count or any ver differs, and cleared only by
     * saveLocalData; while true, a tap deletes the cached files and downloads again.
     */
    private var needsUpdate = false
    /**
     * Archive url, first taken from the cache and then overwritten by a successful remote
     * response; downloadMedia returns early while it is null.
     */
    private var mediaUrl: String? = null
    private var overspeed = false//是否超速
    /**
     * 0 or 1 as chosen by initForMediaType; saveLocalData uses it to pick which preference slot
     * receives the remote data.
     */
    private var warmType = 0
    /**
     * The builder and dialog hold the most recently shown dialog so click listeners can dismiss
     * it; each show method replaces both.
     */
    private var builder: MessageDialog.Builder? = null
    private var dialog: MessageDialog? = null

    /**
     * Built with the no-argument constructor while the activity is created, so it binds to that
     * thread's looper and runs view updates there, whichever thread calls onProgress.
     */
    private val handler = object : Handler() {

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // A what value of 0 means done: the start button returns, the progress row hides, and
            // pending messages are dropped so a late progress message cannot bring the bar back.
            when (msg.what) {
                0 -> {
                    findViewById<TextView>(R.id.bottom_btn_tv).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.bottom_download_view).visibility = View.GONE
                    removeCallbacksAndMessages(null)
                }
                // A what value of 1 carries bytes so far in arg1 and the total in arg2, used both
                // for the text and as progress and max; for example 512 of 2048 fills a quarter of
                // the bar.
                1 -> {
                    findViewById<TextView>(R.id.bottom_btn_tv).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.bottom_download_view).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.bottom_download_txt).text = "正在下载中  " + FileUtils.formatFileSize(msg.arg1) + "/" + FileUtils.formatFileSize(msg.arg2)
                    findViewById<ProgressBar>(R.id.bottom_download_pb).progress = msg.arg1
                    findViewById<ProgressBar>(R.id.bottom_download_pb).max = msg.arg2
                }
            }
        }
    }

    /**
     * Turns each progress callback into a handler message, carrying both Long values as Ints in
     * arg1 and arg2.
     */
    override fun onProgress(current: Long, total: Long, done: Boolean) {
        if (done) {
            handler.sendEmptyMessage(0)
        } else {
            val msg = Message.obtain()
            msg.what = 1
            msg.arg1 = current.toInt()
            msg.arg2 = total.toInt()
            handler.sendMessage(msg)
        }
    }

    /**
     * Backs the adapter and is sent to VideoPlayActivity; showItems refills this same list so the
     * adapter keeps its reference.
     */
    private var items: ArrayList<RespRunTeaching.DataBean.ListBean> = ArrayList()

    //弹框
    private var dialogContent = "跑前热身有助于预防肌肉拉伤、唤醒机体，对即将到来的运动做好全面准备。您确定要放弃跑前热身运动吗？"
    /**
     * These texts start with the warm-up wording and are replaced for "/warm_end/" in
     * initForMediaType.
     */
    private var dialogCenterBtn = "不热身了"
    private var dialogRightTitle = "继续热身"
    //record info
    private var trackUuid = ""
    /**
     * Default used when the intent has no "step_type"; forwarded with trackUuid to
     * RunRecordInfoActivity.
     */
    private var stepType = 2

    /**
     * The extras are read first because initForMediaType branches on mediaType, and
     * initForMediaType must run before loadData because it installs the adapter that showItems
     * notifies.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_list)
        StatusBarUtil.setLightStatusBarMode(this)


        mediaType = intent.getStringExtra("media_type")
        // Guarded so trackUuid keeps its empty default when the caller sends no uuid.
        if (intent.hasExtra("track_uuid")) {
            trackUuid = intent.getStringExtra("track_uuid")
        }
        overspeed = intent.getBooleanExtra("is_overspeed", false)
        if (intent.hasExtra("step_type")) {
            stepType = intent.getIntExtra("step_type", 2)
        }

        initForMediaType()
        initListeners()
        loadData()
    }

    /**
     * Sets header, titles, dialog texts and warmType for the media type, then installs the list's
     * layout manager and adapter.
     */
    private fun initForMediaType() {
        when (mediaType) {
            "/warm_end/" -> {
                findViewById<RelativeLayout>(R.id.header_bg).setBackgroundResource(R.drawable.warmup_bg)
                findViewById<TextView>(R.id.header_image_title).text = "跑后拉伸"
                findViewById<TextView>(R.id.toolbar_title).text = "跑后拉伸"
                findViewById<TextView>(R.id.bottom_btn_tv).text = "开始拉伸"
                dialogContent = "跑后拉伸有助于缓解肌肉疲劳，减少运动损伤喔！您确定要放弃跑后拉伸运动吗？"
                dialogCenterBtn = "不拉伸了"
                dialogRightTitle = "继续拉伸"
                warmType = 1
            }
            "/warm_before/" -> {
                findViewById<RelativeLayout>(R.id.header_bg).setBackgroundResource(R.drawable.warmup_bg)
                findViewById<TextView>(R.id.header_image_title).text = "美妙的跑步经历\n从热身开始"
                findViewById<TextView>(R.id.toolbar_title).text = "跑前热身"
                findViewById<TextView>(R.id.bottom_btn_tv).text = "开始热身"
                dialogContent = "跑前热身有助于预防肌肉拉伤、唤醒机体，对即将到来的运动做好全面准备。您确定要放弃跑前热身运动吗？"
                dialogCenterBtn = "不热身了"
                dialogRightTitle = "继续热身"
                warmType = 0
            }
            else -> {
                // For an unknown or missing type, the bottom button text and the dialog texts keep
                // their defaults.
                findViewById<RelativeLayout>(R.id.header_bg).setBackgroundResource(R.drawable.warm_up_bg)
                findViewById<TextView>(R.id.header_image_title).text = "跑前热身"
                findViewById<TextView>(R.id.toolbar_title).text = "跑前热身"
                warmType = 0
            }
        }
        findViewById<RecyclerView>(R.id.rv).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv).adapter = ActionPreviewAdapter()
    }

    private fun initListeners() {
        // With no complete download it downloads; with files present it re-downloads after
        // clearing the cache when needsUpdate is set, and otherwise plays from the first action.
        findViewById<TextView>(R.id.bottom_btn_tv).setOnClickListener {
            if (!hasDownloadedFiles()) {//not exist local download
                checkNetworkAndDownload()
            } else {
                // check whether has new update
                if (needsUpdate) {
                    deleteCache()
                    checkNetworkAndDownload()
                } else {
                    playVideo(0)//else play
                }
            }
        }
        // The close icon and the back key both go through showExitDialog.
        findViewById<ImageView>(R.id.toolbar_close).setOnClickListener { showExitDialog() }
        findViewById<AppBarLayout>(R.id.appbar_layout).addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {

            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                // The offset is made positive and compared with the full range: up to half the
                // range keeps the expanded look, the full range shows the white collapsed bar, and
                // anything between fades the title and bar in.
                val offset = Math.abs(verticalOffset)
                val scrollRange = appBarLayout.totalScrollRange
                // normal state
                if (offset <= scrollRange / 2) {
                    findViewById<TextView>(R.id.toolbar_title).visibility = View.GONE
                    findViewById<TextView>(R.id.header_image_title).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.header_normal).setBackgroundColor(Color.TRANSPARENT)
                    findViewById<ImageView>(R.id.toolbar_close).setImageResource(R.drawable.navbar_return_white)
                } else if (offset == scrollRange) {//complete show
                    findViewById<TextView>(R.id.toolbar_title).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.header_image_title).visibility = View.GONE
                    findViewById<TextView>(R.id.toolbar_title).setTextColor(Color.argb(255, 0x16, 0x16, 0x16))
                    findViewById<RelativeLayout>(R.id.header_normal).setBackgroundColor(Color.WHITE)
                    findViewById<ImageView>(R.id.toolbar_close).setImageResource(R.drawable.navbar_return)
                } else {//state transition
                    findViewById<TextView>(R.id.toolbar_title).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.header_image_title).visibility = View.GONE
                    // Alpha grows with the collapse; with a range of 400 and an offset of 300 both
                    // alphas are 255 * 300 / 400 = 191.
                    findViewById<TextView>(R.id.toolbar_title).setTextColor(Color.argb(255 * offset / scrollRange, 0x16, 0x16, 0x16))
                    findViewById<RelativeLayout>(R.id.header_normal).setBackgroundColor(Color.argb(255 * offset / scrollRange, 255, 255, 255))
                }

            }
        })
    }

    /**
     * Only the two known media types get a dialog, so for any other type the back key and close
     * icon do nothing.
     */
    private fun showExitDialog() {
        if ("/warm_before/" == mediaType) {
            // The centre button dismisses and leaves the screen; the right button only dismisses
            // so the user stays.
            showTwoButtonDialog(dialogContent, dialogCenterBtn, dialogRightTitle, View.OnClickListener {
                when (mediaType) {

                    "/warm_before/" -> {
                        dialog?.dismiss()
                        finish()
                    }
                    "/warm_end/" -> {
                        dialog?.dismiss()
                        finish()
                        val intent = Intent(this@VideoListActivity, RunRecordInfoActivity::class.java)
                                .putExtra("track_uuid", trackUuid).putExtra("is_overspeed", overspeed)
                                .putExtra("step_type", stepType).putExtra("to_main", true)
                        if (getIntent().hasExtra("red_extra") && getIntent().hasExtra("red_code")) {
                            intent.putExtra("red_extra", getIntent().getStringExtra("red_extra"))
                            intent.putExtra("red_code", getIntent().getStringExtra("red_code"))
                        }
                        startActivity(intent)

                    }
                }

            }, View.OnClickListener {
                dialog?.dismiss()
            })

        } else if ("/warm_end/" == mediaType) {
            showFinishDialog()
        }
    }

    /**
     * network type 3: download directly
     * mobile network: ask the user whether to continue downloading
     * no connection: show a prompt
     */
    private fun checkNetworkAndDownload() {
        // The network type is queried again for each comparison; 3 downloads at once, 0, 1, -1 and
        // 2 show the no-connection prompt, and any other value asks before downloading.
        if (NetworkUtils.getNetworkType(this) == 3) {
            downloadMedia()
        } else if (NetworkUtils.getNetworkType(this) == 0
                || NetworkUtils.getNetworkType(this) == 1
                || NetworkUtils.getNetworkType(this) == -1
                || NetworkUtils.getNetworkType(this) == 2) {
            showSingleButtonDialog("网络无法访问，请检查网络连接！", "确定", View.OnClickListener { dialog?.dismiss() })
        } else {
            // The first listener cancels by closing the dialog; the second closes it and starts
            // the download.
            showTwoButtonDialog("您当前处于非WIFI环境下，继续下载将会产生手机流量，确定继续？", "取消下载", "继续下载", View.OnClickListener { dialog?.dismiss() }, View.OnClickListener {
                dialog?.dismiss()
                downloadMedia()
            })
        }
    }


    /**
     * The cache is loaded before the request so a stored list can show at once; the remote
     * response later replaces it.
     */
    private fun loadData() {
        when (mediaType) {
            "/warm_before/" -> {
                loadLocalData(0)
                fetchRunTeaching(0)
            }
            "/warm_end/" -> {
                loadLocalData(1)
                fetchRunTeaching(1)
            }
        }
    }

    /**
     * get local data
     * @queryType 0 warm_before 1 warm_end
     */
    private fun loadLocalData(queryType: Int) {
        // Both known branches set localData, and when both checks pass also mediaUrl and the list;
        // the default branch reads the warm-up slot but leaves mediaUrl unset.
        when (queryType) {
        //warm_before
            0 -> {
                val bean = PreferenceManager.getUserBefore()
                if (bean != null) {
                    localData = bean
                    // The bean and its list must each pass checkState before the cache counts as
                    // loaded.
                    if (StateUtils.checkState(localData) == StateLayout.LoadState.SUCCESS) {
                        if (StateUtils.checkState(localData?.list) == StateLayout.LoadState.SUCCESS) {
                            localLoaded = true
                            mediaUrl = localData!!.warm_before
                            showItems(localData!!.list)
                        }
                    }
                }
            }
        //warm_end
            1 -> {
                val bean = PreferenceManager.getUserEnd()
                if (bean != null) {
                    localData = bean
                    if (StateUtils.checkState(localData) == StateLayout.LoadState.SUCCESS) {
                        if (StateUtils.checkState(localData?.list) == StateLayout.LoadState.SUCCESS) {
                            localLoaded = true
                            mediaUrl = localData!!.warm_end
                            showItems(localData!!.list)
                        }
                    }
                }
            }
        //default
            else -> {
                val bean = PreferenceManager.getUserBefore()
                if (bean != null) {
                    localData = bean
                    if (StateUtils.checkState(localData) == StateLayout.LoadState.SUCCESS) {
                        if (StateUtils.checkState(localData?.list) == StateLayout.LoadState.SUCCESS) {
                            localLoaded = true
                            showItems(localData!!.list)
                        }
                    }
                }
            }
        }


    }

    /**
     * get remote data
     * @mediaType 0 warm_before 1 warm_end
     */
    private fun fetchRunTeaching(mediaType: Int) {
        // Requests the list for the given type; onFailure does nothing, so a failed request leaves
        // the cached list and url on screen.
        api.service().getRunTeaching(mediaType).enqueue(object : Callback<RespRunTeaching> {
            override fun onResponse(call: Call<RespRunTeaching>?, response: Response<RespRunTeaching>?) {
                if (response!!.isSuccessful) {
                    val resp = response.body()
                    if (resp != null) {
                        remoteData = resp.data
                        if (remoteData != null) {
                            // checkUpdate runs before the url and list are replaced, while
                            // localData still holds the cached copy to compare.
                            checkUpdate()
                            when (mediaType) {
                                0 -> mediaUrl = resp.data.warm_before
                                1 -> mediaUrl = resp.data.warm_end
                            }
                            showItems(resp.data.list)
                        }
                    }
                }
            }

            override fun onFailure(call: Call<RespRunTeaching>?, t: Throwable?) {

            }
        })
    }

    /**
     * contrast local data and remote data
     */
    private fun checkUpdate() {
        // With a loaded cache, different sizes or any differing ver set needsUpdate; for example
        // cached vers [1, 1, 2] against remote [1, 2, 2] sets it at the second item; with no
        // usable cache the remote data is stored instead.
        if (localLoaded && localData != null) {
            val localSize = localData?.list?.size
            val remoteSize = remoteData?.list?.size
            if (localSize != remoteSize) {
                //has update
                needsUpdate = true
            } else {
                // The per-item loop runs only when both lists have the same size, so indexing the
                // remote list stays in range.
                for (i in 0 until localData!!.list.size) {
                    if (localData!!.list[i].ver != remoteData!!.list[i].ver)
                        needsUpdate = true//has update
                }
            }

        } else {
            //save data
            saveLocalData()

        }
    }

    /**
     * save the remote data locally for the current warm type
     */
    private fun saveLocalData() {
        // Also called when a download starts, so the stored list matches the archive being
        // fetched; it clears needsUpdate in every case.
        when (warmType) {
            0 -> remoteData?.let { PreferenceManager.setUserBefore(it) }
            1 -> remoteData?.let { PreferenceManager.setUserEnd(it) }
        }
        needsUpdate = false
    }


    /**
     * show action list
     */
    private fun showItems(longList: List<RespRunTeaching.DataBean.ListBean>) {
        // Refreshes the shared list, notifies the adapter, then sums each item's time into the
        // header summary.
        items.clear()
        items.addAll(longList)
        findViewById<RecyclerView>(R.id.rv).adapter.notifyDataSetChanged()
        var totalTime = 0
        for (j in 0 until items.size) {
            totalTime += items[j].time
        }
        // Example: a total of 125 seconds formats as "02:05".
        val formatTime = "%02d:%02d".format(totalTime / 60, totalTime % 60)
        // The summary shows the action count and the total time formatted as minutes and seconds.
        findViewById<TextView>(R.id.header_image_desc).text = "共" + items.size + "个动作，时长" + formatTime
    }

    /**
     * has downloaded that is dir exist and not be empty
     */
    private fun hasDownloadedFiles(): Boolean {
        // Counts as downloaded only if the cache directory exists, holds at least as many entries
        // as there are items, and every item's url names a file directly inside it; an empty list
        // returns false because the loop never runs.
        var hasLocal = false
        val wd = File(AppConstants.CACHE_DIR, mediaType)
        if (wd.exists() && wd.isDirectory) {
            val fs = wd.listFiles()
            // For example, items a.mp4 and b.mp4 with only a.mp4 on disk fail here, since one
            // entry is fewer than two items.
            if (items != null && wd.length() > 0 && fs.size >= items.size) {
                for (i in 0 until items.size) {
                    // Acts as a running AND: the first item sets the result, and each later item
                    // keeps it true only if it was already true and its file is present; the files
                    // are compared with File equality.
                    hasLocal = (i == 0 || hasLocal) && fs.contains(File(AppConstants.CACHE_DIR + mediaType, items[i].url))
                }
            } else {
                hasLocal = false
            }
        } else {
            hasLocal = false
        }

        return hasLocal
    }


    /**
     * delete media cache
     */
    private fun deleteCache() {
        // Deletes only the entries directly inside the cache directory for this type; the
        // directory itself stays.
        val wd = File(AppConstants.CACHE_DIR, mediaType)
        if (wd.exists() && wd.isDirectory) {
            val fs = wd.listFiles()
            for (f in fs) {
                f.delete()
            }
        }
    }

    /**
     * download media
     */
    private fun downloadMedia() {
        // Needs a url from either the cache or the server; without one a tap does nothing visible.
        if (mediaUrl == null)
            return
        else {
            saveLocalData()
            showProgress(true, false)
            val tokenWithProgress = PreferenceManager.getUserToken()
            // The stored user token is passed along, and the activity is passed as the progress
            // listener behind onProgress.
            val download = api.createService(DownloadService::class.java, tokenWithProgress, this)
            val call: Call<ResponseBody> = download.downloadMedia(mediaUrl!!)
            // The last path segment of the url becomes the name of the archive file written to
            // external storage.
            val split = mediaUrl!!.split("/")
            call.enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>?, response: Response<ResponseBody>?) {
                    if (response!!.isSuccessful) {
                        // Reading the whole body and unzipping block, so they run on a separate
                        // thread, and every view change returns through runOnUiThread.
                        Thread {
                            try {
                                val bis = response.body()?.byteStream()
                                // The archive goes to the external storage root and is unpacked
                                // into CACHE_DIR plus mediaType, the same directory that
                                // hasDownloadedFiles checks.
                                val media = File(Environment.getExternalStorageDirectory(), split.last())
                                // The whole body is read into memory and written in one step; use
                                // closes the stream afterwards.
                                bis!!.use { media.writeBytes(it.readBytes()) }
                                FileUtils.unzip(media.absolutePath, AppConstants.CACHE_DIR + mediaType)
                                runOnUiThread {
                                    showProgress(false, true)
                                    playVideo(0)
                                }
                            } catch (e: IOException) {
                                // Only IOException is caught here; the failure hides the progress
                                // and shows the same retry prompt as a failed request.
                                e.printStackTrace()
                                runOnUiThread {
                                    showProgress(false, true)
                                    showSingleButtonDialog("下载失败,请稍后继续尝试", "确定", View.OnClickListener { dialog?.dismiss() })
                                }
                            }
                        }.start()
                    } else {
                        // A response without a success code gets the same failure handling as
                        // onFailure.
                        showProgress(false, true)
                        showSingleButtonDialog("下载失败,请稍后继续尝试", "确定", View.OnClickListener { dialog?.dismiss() })
                    }
                }

                override fun onFailure(call: Call<ResponseBody>?, t: Throwable?) {
                    showProgress(false, true)
                    showSingleButtonDialog("下载失败,请稍后继续尝试", "确定", View.OnClickListener { dialog?.dismiss() })
                }
            })
        }

    }

    /**
     * skip to play video
     */
    private fun playVideo(videoIndex: Int) {
        // Opens the player at the given action with the full list and run extras, then finishes so
        // this screen is not left behind it.
        val i = Intent(this, VideoPlayActivity::class.java)
        i.putExtra("media_type", mediaType)
        i.putExtra("video_index", videoIndex)
        i.putExtra("video_items", items as Serializable)
        i.putExtra("track_uuid", trackUuid)
        i.putExtra("is_overspeed", overspeed)
        // Both red extras are forwarded only when the intent has both of them.
        if (intent.hasExtra("red_extra") && intent.hasExtra("red_code")) {
            i.putExtra("red_extra", intent.getStringExtra("red_extra"))
            i.putExtra("red_code", intent.getStringExtra("red_code"))
        }

        startActivity(i)
        finish()
    }


    /**
     * Back is routed to the exit dialogs instead of closing the screen directly.
     */
    override fun onBackPressed() {
        showExitDialog()
    }

    /**
     * Reads rows from the activity's items list, so each showItems call plus its notify refreshes
     * the rows.
     */
    inner class ActionPreviewAdapter : RecyclerView.Adapter<ActionPreviewAdapter.ActionPreviewHolder>() {
        override fun onBindViewHolder(holder: ActionPreviewHolder, pos: Int) {
            val item = items[pos]
            // Each row shows the item's index as its group number, its description, its time in
            // seconds and a thumbnail with rounded corners.
            holder.groupText.text = "第" + item.index + "组"
            holder.descText.text = item.des
            holder.durationText.text = "时长：" + item.time + "s"
            Glide.with(this@VideoListActivity).load(item.thumb)
                    .placeholder(R.drawable.c_bg).error(R.drawable.c_bg).transform(RoundedCornersTransformation(this@VideoListActivity, 3)).into(holder.thumbView)
            // Uses the same download-or-play decision as the bottom button, but starts playback at
            // the tapped row.
            holder.rootLayout.setOnClickListener {
                if (!hasDownloadedFiles()) {//not exist local download
                    checkNetworkAndDownload()
                } else {
                    // check whether has new update
                    if (needsUpdate) {
                        deleteCache()
                        checkNetworkAndDownload()
                    } else {
                        playVideo(pos)//else play
                    }
                }
            }
        }


        override fun onCreateViewHolder(group: ViewGroup, viewType: Int): ActionPreviewHolder {
            // Inflated without a parent view; RecyclerView attaches the row later.
            val itemView = View.inflate(this@VideoListActivity, R.layout.item_action_preview, null)
            return ActionPreviewHolder(itemView)
        }

        override fun getItemCount(): Int {
            return items.size
        }

        /**
         * Looks up the row's views once when the holder is created, so binding only sets values.
         */
        inner class ActionPreviewHolder(item: View) : RecyclerView.ViewHolder(item) {
            val thumbView = item.findViewById<View>(R.id.item_media_preview) as ImageView
            val groupText = item.findViewById<View>(R.id.item_media_group) as TextView
            val descText = item.findViewById<View>(R.id.item_media_desc) as TextView
            val durationText = item.findViewById<View>(R.id.item_media_duration) as TextView
            val rootLayout = item.findViewById<View>(R.id.item_root) as LinearLayout
        }
    }

    /**
     * The centre title and listener go to setPositiveButton, the right ones to setNegativeButton,
     * and the new dialog replaces the stored one before showing.
     */
    private fun showTwoButtonDialog(content: String, centerBtnTitle: String, rightBtnTitle: String, centerListener: View.OnClickListener, rightListener: View.OnClickListener) {
        builder = MessageDialog.Builder(this)
        dialog = builder!!.setMessage(content).setPositiveButton(centerBtnTitle, centerListener)
                .setNegativeButton(rightBtnTitle, rightListener).buildTwoButtonDialog()
        dialog!!.show()
    }


    /**
     * Builds and shows a one-button dialog, replacing the stored builder and dialog.
     */
    private fun showSingleButtonDialog(content: String, rightBtnTitle: String, rightListener: View.OnClickListener) {
        builder = MessageDialog.Builder(this)
        dialog = builder!!.setMessage(content).setSingleButton(rightBtnTitle, rightListener).buildSingleButtonDialog()
        dialog!!.show()
    }

    /**
     * Three choices for leaving the stretch: close permanently, close this once, or keep
     * stretching; the first two both finish and open RunRecordInfoActivity with the run's extras.
     */
    private fun showFinishDialog() {
        builder = MessageDialog.Builder(this)
        dialog = builder!!.setMessage("跑后拉伸有利于缓解肌肉疲劳、增加肌肉延展性").setPositiveButton("永久关闭", View.OnClickListener {
            // Stores warm_end as 0 in the user settings before leaving, which is all that
            // separates this button from the close-once button.
            val setting = PreferenceManager.getUserSetting()
            setting.warm_end = 0
            PreferenceManager.setUserSetting(setting)
            dialog?.dismiss()
            finish()
            val intent = Intent(this@VideoListActivity, RunRecordInfoActivity::class.java)
                    .putExtra("track_uuid", trackUuid).putExtra("is_overspeed", overspeed)
                    .putExtra("step_type", stepType).putExtra("to_main", true)
            if (getIntent().hasExtra("red_extra") && getIntent().hasExtra("red_code")) {
                intent.putExtra("red_extra", getIntent().getStringExtra("red_extra"))
                intent.putExtra("red_code", getIntent().getStringExtra("red_code"))
            }
            startActivity(intent)

        })
                .setNegativeButton("仅本次关闭", View.OnClickListener {
                    dialog?.dismiss()
                    finish()
                    val intent = Intent(this@VideoListActivity, RunRecordInfoActivity::class.java)
                            .putExtra("track_uuid", trackUuid).putExtra("is_overspeed", overspeed)
                            .putExtra("step_type", stepType).putExtra("to_main", true)
                    if (getIntent().hasExtra("red_extra") && getIntent().hasExtra("red_code")) {
                        intent.putExtra("red_extra", getIntent().getStringExtra("red_extra"))
                        intent.putExtra("red_code", getIntent().getStringExtra("red_code"))
                    }
                    startActivity(intent)
                }).setSingleButton("继续拉升", View.OnClickListener { dialog!!.dismiss() }).buildThreeButtonDialog()
        dialog!!.show()
    }

}
