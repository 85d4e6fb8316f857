/*
 * Shows a list of warm-up action items and opens their videos, downloading them first when needed.
 * onCreateView builds the list and loads data: a bean saved in PreferenceManager fills the list at
 * once, then a Retrofit call replaces it with the server's list. Before the server list is shown,
 * compareData checks it against the saved one by count and per-item ver and sets dataChanged, or
 * saves it outright when no usable saved copy exists. startPreview and item clicks share one
 * decision: download through the activity when files are missing, clear and download again when
 * dataChanged is set, otherwise open VideoPlayActivity.
 */
package com.alrevo.run.running

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.alrevo.run.R
import com.alrevo.run.model.RespRunTeaching
import com.alrevo.run.model.RespRunTeaching.DataBean
import com.alrevo.run.model.RespRunTeaching.DataBean.ListBean
import com.alrevo.run.util.AppConstants
import com.alrevo.run.util.PreferenceManager
import com.alrevo.run.util.StateUtils
import com.alrevo.run.widget.StateLayout
import java.io.File
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ActionPreviewFragment2 : Fragment() {

    private var rootView: View? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: PreviewAdapter? = null
    /**
     * Set from the saved bean, then overwritten by each successful server response, and passed
     * with mediaDir to checkNetworkAndDownload.
     */
    var warmBefore: String? = null

    private var localData: DataBean? = null
    private var remoteData: DataBean? = null
    /**
     * Only true when the saved bean and its list both passed checkState as SUCCESS; otherwise
     * compareData has nothing to compare against.
     */
    private var hasLocalData = false
    /**
     * Set by compareData and cleared only by commitLocalData; while it is true, a preview request
     * wipes the cache and downloads again instead of playing.
     */
    private var dataChanged = false
    private var activity: ActionPreviewActivity? = null

    /**
     * Subdirectory under AppConstants.CACHE_DIR that holds the videos; it is also sent to
     * VideoPlayActivity as media_type.
     */
    val mediaDir = "/warm_before/"
    /**
     * Backing list for the adapter, replaced as a whole by setItems and read by the cache check,
     * the summary and playback.
     */
    val items = ArrayList<ListBean>()

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = View.inflate(context, R.layout.fragment_action_preview, null)
        // The cast means only ActionPreviewActivity can host this fragment; that activity supplies
        // the API service and the download call.
        activity = getActivity() as ActionPreviewActivity

        initRecyclerView()
        setupListeners()
        // Runs after the adapter exists, because the saved data is shown right away through
        // setItems.
        loadData()

        return rootView
    }

    private fun initRecyclerView() {
        recyclerView = rootView!!.findViewById(R.id.action_preview_rv) as RecyclerView
        recyclerView!!.layoutManager = LinearLayoutManager(context)
        adapter = PreviewAdapter()
        recyclerView!!.adapter = adapter
    }

    private fun setupListeners() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Nothing is downloaded if neither local nor remote data has set warmBefore yet.
     */
    fun startPreview() {
        if (!hasCachedFiles()) {
            warmBefore?.let { activity?.checkNetworkAndDownload(it, mediaDir) }
        } else if (dataChanged) {
            deleteCachedFiles()
            warmBefore?.let { activity?.checkNetworkAndDownload(it, mediaDir) }
        } else {
            playVideo()
        }
    }

    private fun loadData() {
        loadLocalData()
        // Local data loads first so the saved list shows at once and hasLocalData is settled
        // before the server response reaches compareData.
        fetchRemoteData()
    }

    private fun loadLocalData() {
        val bean = PreferenceManager.getUserBefore()
        if (bean != null) {
            localData = bean
            if (StateUtils.checkState(localData) == StateLayout.LoadState.SUCCESS) {
                if (StateUtils.checkState(localData?.list) == StateLayout.LoadState.SUCCESS) {
                    hasLocalData = true
                    warmBefore = localData!!.warm_before

                    setItems(localData!!.list)
                }
            }
        }
    }

    private fun fetchRemoteData() {
        val service = activity?.api?.runToolsService
        // If the activity or its service is null, no request is made and only the saved data is
        // shown.
        val call = service?.getRunTeaching(0)
        call?.enqueue(object : Callback<RespRunTeaching> {
            // Failures are ignored, which leaves whatever the saved data put on screen.
            override fun onFailure(call: Call<RespRunTeaching>?, t: Throwable?) {
            }

            override fun onResponse(call: Call<RespRunTeaching>?, response: Response<RespRunTeaching>?) {
                if (response!!.isSuccessful) {
                    val body = response.body()
                    if (body != null) {
                        remoteData = body.data
                        if (remoteData != null) {
                            // Must run before setItems and before localData is replaced, because
                            // it compares the saved list with remoteData and may save remoteData
                            // itself.
                            compareData()
                            warmBefore = body.data.warm_before
                            setItems(body.data.list)
                        }
                    }
                }
            }
        })
    }

    // Marks the cached videos as outdated when the remote list differs from the saved one.
    private fun compareData() {
        if (hasLocalData && localData != null) {
            val localCount = localData?.list?.size
            val cloudCount = remoteData?.list?.size
            // Example: 5 saved items against 6 remote ones marks a change without looking at ver.
            if (localCount != cloudCount) {
                dataChanged = true
            } else {
                // With equal counts, each position is compared by ver; the loop continues after a
                // mismatch, but here dataChanged only ever goes from false to true.
                var i = 0
                val length = localData!!.list!!.size
                while (i < length) {
                    val localVer = localData!!.list[i].ver
                    val cloudVer = remoteData!!.list[i].ver
                    if (localVer != cloudVer) {
                        dataChanged = true
                    }
                    ++i
                }
            }
        } else {
            // With no usable saved copy, the remote data becomes the saved baseline, so there is
            // nothing outdated to clear.
            commitLocalData()
        }
    }

    /**
     * Makes the latest server data the saved baseline and clears dataChanged; with no remoteData
     * it still clears the flag but saves nothing.
     */
    fun commitLocalData() {
        if (remoteData != null) {
            PreferenceManager.saveUserBefore(remoteData!!)
            localData = remoteData
        }
        dataChanged = false
    }

    private fun setItems(list: List<ListBean>) {
        items.clear()
        items.addAll(list)

        // The bottom button belongs to the activity's layout, so it is looked up there and given
        // the new count and duration.
        recyclerView?.adapter?.notifyDataSetChanged()
        getActivity()?.findViewById<View>(R.id.txt_bottom_btn)?.let {
            (it as TextView).text = getSummary()
        }
    }


    // True only when every item's video file is present in the cache directory.
    private fun hasCachedFiles(): Boolean {
        var hasCount = false

        val targetPath = AppConstants.CACHE_DIR + mediaDir
        val targetDir = File(AppConstants.CACHE_DIR, mediaDir)
        if (targetDir.exists() && targetDir.isDirectory) {
            val dirFiles = targetDir.listFiles()
            // Fewer files than items already means a video is missing, so the check for each item
            // is skipped.
            if (items != null && targetDir.length() > 0
                    && dirFiles.size >= items.size) {
                // Each item's url is used as its file name; File equality compares paths, so a
                // file counts only when its path matches exactly.
                val targetFiles = items.map { File(targetPath, it.url) }

                // Stops at the first missing file; with no items the loop never runs and the
                // result stays false.
                for (target in targetFiles) {
                    hasCount = dirFiles.contains(target)
                    if (!hasCount) {
                        break
                    }
                }
            }
        }
        return hasCount
    }

    /**
     * Adds up item.time as seconds and prints minutes and seconds: times of 30, 45 and 90 give
     * 165, shown as 02:45. Minutes wrap at 60, so 3700 seconds shows as 01:40. An empty list gives
     * the fixed start text.
     */
    fun getSummary(): String {
        return if (items != null && items.isNotEmpty()) {
            var duration = 0
            for (item in items) {
                duration += item.time
            }
            val format = String.format("%02d:%02d", duration / 60 % 60, duration % 60)
            "共${items.size}个动作，时长$format"
        } else {
            "开始热身"
        }
    }

    /**
     * index picks the item the player starts from; the whole list travels as a Serializable
     * ArrayList extra, so each ListBean must be serializable for the intent to be delivered.
     */
    fun playVideo(index: Int = 0) {
        val intent = Intent(activity, VideoPlayActivity::class.java)
        intent.putExtra("media_type", mediaDir)
        intent.putExtra("video_index", index)
        intent.putExtra("video_items", items)
        intent.putExtra("video_can_back", true)
        startActivity(intent)
    }

    /**
     * Deletes every file directly inside the cache directory, not only the listed videos.
     */
    private fun deleteCachedFiles() {
        val targetDir = File(AppConstants.CACHE_DIR, mediaDir)
        if (targetDir.exists() && targetDir.isDirectory) {
            val dirFiles = targetDir.listFiles()
            for (f in dirFiles) {
                f.delete()
            }
        }
    }

    /**
     * Reads the fragment's items directly, so after notifyDataSetChanged it shows whatever
     * setItems last stored.
     */
    inner class PreviewAdapter : RecyclerView.Adapter<ActionPreviewFragment2.PreviewAdapter.PreviewViewHolder>() {

        override fun onBindViewHolder(holder: PreviewViewHolder?, position: Int) {
            val item = items[position]
            holder!!.groupView.text = "第" + item.index + "组"
            holder.descView.text = item.des
            holder.durationView.text = "时长：" + item.time + "s"

            // Thumbnails load through Glide, with the same drawable used as placeholder and error
            // image.
            Glide.with(activity)
                    .load(item.thumb)
                    .placeholder(R.drawable.c_bg)
                    .error(R.drawable.c_bg)
                    .into(holder.thumbView)

            // Same decision as startPreview, except that playback starts at the tapped position.
            holder.rootLayout.setOnClickListener {
                if (!hasCachedFiles()) {
                    warmBefore?.let { activity?.checkNetworkAndDownload(it, mediaDir) }
                } else if (dataChanged) {
                    deleteCachedFiles()
                    warmBefore?.let { activity?.checkNetworkAndDownload(it, mediaDir) }
                } else {
                    playVideo(position)
                }
            }
        }

        override fun onCreateViewHolder(group: ViewGroup?, viewType: Int): PreviewViewHolder {
            val view = View.inflate(this@ActionPreviewFragment2.context, R.layout.item_action_preview,
                    null)
            return PreviewViewHolder(view)
        }

        override fun getItemCount(): Int {
            return items.size
        }

        /**
         * Looks up its views once per holder, so binding only sets text, image and listener.
         */
        inner class PreviewViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            val thumbView = itemView.findViewById(R.id.item_media_preview) as ImageView
            val groupView = itemView.findViewById(R.id.item_media_group) as TextView
            val descView = itemView.findViewById(R.id.item_media_desc) as TextView
            val durationView = itemView.findViewById(R.id.item_media_duration) as TextView
            val rootLayout = itemView.findViewById(R.id.item_root) as LinearLayout
        }
    }

}
