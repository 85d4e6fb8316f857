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
import com.alrevo.run.util.PathConfig
import com.alrevo.run.util.PreferenceManager
import com.alrevo.run.util.StateUtils
import com.alrevo.run.widget.StateLayout

import java.io.File
import java.io.Serializable

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Lists the warm-up actions and starts their video playback. The list is shown from stored data
 * first and then replaced by the server's copy. The two copies' video versions are compared to
 * decide whether cached videos must be deleted and downloaded again before playing.
 */
class ActionPreviewFragment : Fragment() {

    private var rootView: View? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: ActionAdapter? = null
    /**
     * The last data body received from getRunTeaching(1). It is null until a successful response
     * arrives.
     */
    private var remoteData: RespRunTeaching.DataBean? = null
    /**
     * The stored copy from PreferenceManager. commitRemoteData replaces it with remoteData.
     */
    private var localData: RespRunTeaching.DataBean? = null
    /**
     * Set only when the stored bean and its list both pass the StateUtils check. It decides
     * whether updateRefreshFlag compares versions or commits the remote data at once.
     */
    private var localLoaded = false
    /**
     * Set by updateRefreshFlag and cleared only by commitRemoteData. While it is true, starting
     * playback wipes the cache directory and downloads again.
     */
    private var needsRefresh = false
    private var activity: ActionPreviewActivity? = null

    /**
     * A subfolder of PathConfig.CACHE_DIR that holds the videos. The same value is sent to the
     * player as media_type and to checkNetworkAndDownload.
     */
    val mediaDir: String = "/warm_end/"
    /**
     * The adapter reads this list directly. setItems refills it in place, so the list object
     * itself never changes.
     */
    val items = ArrayList<RespRunTeaching.DataBean.ListBean>()
    /**
     * Taken from the stored data first and overwritten by the remote data. While it is null, both
     * startPlayback and row taps do nothing.
     */
    var warmEnd: String? = null


    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = View.inflate(context, R.layout.fragment_action_preview, null)
        // The cast throws if the fragment is hosted by any other activity.
        activity = getActivity() as ActionPreviewActivity

        initRecyclerView()
        setupViews()
        // Local data loads first so rows appear at once. This also settles localLoaded before the
        // asynchronous remote response is compared against it.
        loadData()
        return rootView
    }

    /**
     * Missing videos trigger a download. Stale videos are deleted first and then downloaded again.
     * Only a complete, current cache plays. Nothing happens if neither local nor remote data has
     * set warmEnd yet.
     */
    fun startPlayback() {
        val end = warmEnd ?: return
        if (!hasCachedVideos()) {
            activity?.checkNetworkAndDownload(end, mediaDir)
        } else {
            if (needsRefresh) {
                clearCachedFiles()
                activity?.checkNetworkAndDownload(end, mediaDir)
            } else {
                playVideo()
            }
        }
    }

    private fun initRecyclerView() {
        recyclerView = rootView!!.findViewById<View>(R.id.action_preview_rv) as RecyclerView
        recyclerView!!.layoutManager = LinearLayoutManager(context)
        adapter = ActionAdapter()
        recyclerView!!.adapter = adapter
    }

    private fun setupViews() {

    }

    private fun loadData() {
        loadLocalData()
        fetchRemoteData()
    }


    private fun fetchRemoteData() {
        activity?.api
                ?.runToolsService
                ?.getRunTeaching(1)
                ?.enqueue(object : Callback<RespRunTeaching> {
                    override fun onResponse(call: Call<RespRunTeaching>?, response: Response<RespRunTeaching>?) {
                        // A non-successful response, a null body, or a call failure leaves the
                        // current list, warmEnd and flags as they were.
                        if (response!!.isSuccessful) {
                            response.body()?.let {
                                remoteData = it.data
                                remoteData?.let {
                                    // The version comparison reads localData, which setItems does
                                    // not change. So it still sees the stored list even though the
                                    // rows were already drawn from it.
                                    updateRefreshFlag()
                                    warmEnd = it.warm_end
                                    setItems(it.list)
                                }
                            }
                        }
                    }

                    override fun onFailure(call: Call<RespRunTeaching>?, t: Throwable?) {
                    }
                })

    }

    private fun loadLocalData() {
        PreferenceManager.getUserEnd()?.let {
            localData = it
            // If either check fails, localLoaded stays false. The first remote response is then
            // stored directly, with no comparison.
            if (StateUtils.checkState(localData) == StateLayout.LoadState.SUCCESS && StateUtils.checkState(localData?.list) == StateLayout.LoadState.SUCCESS) {
                localLoaded = true
                warmEnd = localData!!.warm_end
                setItems(localData!!.list)
            }
        }
    }


    /**
     * indexToStart defaults to 0, so startPlayback plays from the first item. A row tap passes its
     * own position. The whole items list travels in the intent as a Serializable ArrayList.
     */
    fun playVideo(indexToStart: Int = 0) {
        val intent = Intent(activity, VideoPlayActivity::class.java)
        intent.putExtra("media_type", mediaDir)
        intent.putExtra("video_index", indexToStart)
        intent.putExtra("video_items", items as Serializable)
        intent.putExtra("video_can_back", true)
        startActivity(intent)
    }

    /**
     * Deletes only the direct entries of the cache subfolder. It returns without doing anything if
     * the path is missing or is a plain file.
     */
    private fun clearCachedFiles() {
        val file = File(PathConfig.CACHE_DIR, mediaDir)
        if (file.exists()) {
            if (!file.isDirectory) return
            val array = file.listFiles()
            for (i in array.indices) {
                array[i].delete()
            }
        }
    }

    // True only when every item's video file is present in the cache directory.
    private fun hasCachedVideos(): Boolean {
        val file = File(PathConfig.CACHE_DIR, mediaDir)
        if (file.exists()) {
            if (!file.isDirectory) return false
            val array = file.listFiles()
            // With fewer folder entries than items, this returns false without checking any names.
            // For example, 3 items and 2 files give false. An empty items list never enters the
            // loop, so cached stays false and the method returns false.
            if (file.length() > 0L && array.size >= items.size) {
                var cached = false
                var i = 0
                val j = items.size
                while (i < j) {
                    val current = File(PathConfig.CACHE_DIR + mediaDir, items[i].url)
                    cached = array.contains(current)
                    // Stops at the first item whose file is not among the listed entries.
                    if (!cached) break
                    i++
                }
                return cached
            }
        }
        return false
    }

    /**
     * Sums item.time in seconds and formats the total as minutes and seconds. For example, items
     * of 30, 45 and 90 give 165, which formats as "02:45" after the action count. With no items,
     * it returns a fixed label.
     */
    fun getSummary(): String {
        return if (items.isNotEmpty()) {
            var time = 0
            for (item in items) {
                time += item.time
            }
            "共" + items.size + "个动作，时长" + "%02d:%02d".format(time / 60, time % 60)
        } else {
            "开始热身"
        }
    }

    // Marks the cached videos as stale when the remote list differs from the stored one.
    private fun updateRefreshFlag() {
        if (localLoaded && localData != null) {
            // A size difference, such as 4 stored items against 5 remote ones, marks the cache
            // stale without comparing versions.
            if (localData?.list?.size != remoteData?.list?.size) {
                needsRefresh = true
            } else {
                var i = 0
                val j = localData!!.list!!.size
                while (i < j) {
                    // Compares ver item by item, by position. It keeps looping after a mismatch,
                    // but one mismatch is enough to set the flag.
                    if (localData!!.list[i].ver != remoteData!!.list[i].ver) {
                        needsRefresh = true
                    }
                    i++
                }
            }
        } else {
            commitRemoteData()
        }
    }

    /**
     * Stores the remote data as the new local copy. needsRefresh is cleared even when remoteData
     * is null, in which case nothing is stored.
     */
    fun commitRemoteData() {
        if (remoteData != null) {
            PreferenceManager.setUserEnd(remoteData!!)
            localData = remoteData
        }
        needsRefresh = false
    }

    /**
     * Refilling the existing list keeps the adapter and the playVideo extra pointing at the same
     * object. notifyDataSetChanged redraws every row.
     */
    private fun setItems(list: List<RespRunTeaching.DataBean.ListBean>) {
        items.clear()
        items.addAll(list)
        recyclerView?.adapter?.notifyDataSetChanged()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    inner class ActionAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


        override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
            bindItem(holder as ActionViewHolder?, position)
        }

        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
            return inflateItemView(parent, viewType)
        }

        fun inflateItemView(parent: ViewGroup?, viewType: Int): ActionViewHolder {
            val itemView = View.inflate(context, R.layout.item_action_preview, null)
            return ActionViewHolder(itemView)
        }

        fun bindItem(holder: ActionViewHolder?, position: Int) {
            val item = items[position]
            holder!!.groupView.text = "第" + item.index + "组"
            holder.descView.text = item.des
            holder.durationView.text = "时长：" + item.time + "s"
            Glide.with(activity)
                    .load(item.thumb)
                    .placeholder(R.drawable.c_bg)
                    .error(R.drawable.c_bg)
                    .into(holder.thumbView)

            // Makes the same choice as startPlayback: download if not cached, clear and download
            // if stale, otherwise play. The difference is that playback starts at the tapped row.
            holder.rootLayout.setOnClickListener {
                val end = warmEnd ?: return@setOnClickListener
                if (!hasCachedVideos()) {
                    activity?.checkNetworkAndDownload(end, mediaDir)
                } else {
                    if (needsRefresh) {
                        clearCachedFiles()
                        activity?.checkNetworkAndDownload(end, mediaDir)
                    } else
                        playVideo(position)

                }
            }
        }

        override fun getItemCount() = items.size

        /**
         * Looks up the row's views once when the holder is created, so binding does not search the
         * layout again.
         */
        inner class ActionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val thumbView: ImageView = itemView.findViewById<View>(R.id.item_media_preview) as ImageView
            val groupView: TextView = itemView.findViewById<View>(R.id.item_media_group) as TextView
            val descView: TextView = itemView.findViewById<View>(R.id.item_media_desc) as TextView
            val durationView: TextView = itemView.findViewById<View>(R.id.item_media_duration) as TextView
            val rootLayout: LinearLayout = itemView.findViewById<View>(R.id.item_root) as LinearLayout
        }
    }
}
