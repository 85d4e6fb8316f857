/*
 * Drives the screen side of a live run: each button writes its markers to PreferenceManager and
 * broadcasts an action synchronously, then showButtons redraws from the stored run status. While
 * the screen is resumed, a ContentObserver on TracksProvider reloads the current track's distance
 * and duration through updateStats. finishRun resets the stored run state and caches the track id,
 * and uploadRun then builds a signed SyncData from the track row, its points and its kilometre
 * rows. The cache entry and the stored track id are cleared only after a successful reply, just
 * before the result screen opens.
 */
package com.alrevo.run.running

import android.content.ContentUris
import android.content.Intent
import android.database.ContentObserver
import android.os.Bundle
import android.os.Handler
import android.support.v4.content.LocalBroadcastManager
import android.view.View
import android.widget.Toast
import com.google.gson.Gson
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.model.Resp
import com.alrevo.run.model.RunRecords
import com.alrevo.run.model.SyncData
import com.alrevo.run.model.SyncResult
import com.alrevo.run.model.TrackKiolmeterPoint
import com.alrevo.run.provider.TracksProvider
import com.alrevo.run.util.CommonUtils
import com.alrevo.run.util.PreferenceManager
import com.alrevo.run.util.SyncCache
import kotlinx.android.synthetic.main.activity_running.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.text.DecimalFormat

/**
 * The live-run screen. Start, pause, resume and stop go to TrackingService over its "wmAction"
 * broadcast; the service keeps the track in TracksProvider and the screen shows its distance and
 * time as the provider changes. A stopped run stays in SyncCache until saveRunRecord takes it
 * (RunRecordsActivity offers to send it again), then RunningCompleteActivity shows the result.
 * With "auto_commit" (a run interrupted long ago, see IndexPresenter.finishPage) the stored run
 * is ended and sent at once.
 */
class RunningActivity : BaseActivity() {

    /**
     * Built on the main thread, so onChange runs there and may touch views; it is registered only
     * from onResume to onPause.
     */
    private val trackObserver = object : ContentObserver(Handler()) {
        override fun onChange(selfChange: Boolean) {
            updateStats()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_running)
        // Started on every creation, including the auto_commit path, which sends the stop actions
        // straight away.
        startService(Intent(applicationContext, TrackingService::class.java))
        btn_running_start.setOnClickListener {
            // IndexPresenter.finishPage measures an interrupted run from this start time.
            PreferenceManager.systemTime = System.currentTimeMillis()
            // The start action carries the chip_id of the BLE device kept in PreferenceManager.
            sendAction(Intent("wmAction").putExtra("action", "start")
                    .putExtra("mac_id", PreferenceManager.getBleDevice().chip_id))
        }
        btn_running_pause.setOnClickListener { sendAction(Intent("wmAction").putExtra("action", "pause")) }
        btn_running_resume.setOnClickListener {
            // Written before sendAction, so the showButtons call inside it already shows Pause
            // instead of Resume.
            PreferenceManager.putRunningStatus("running")
            sendAction(Intent("wmAction").putExtra("action", "resume")
                    .putExtra("resume_time", PreferenceManager.runTimer)
                    .putExtra("resume_distance", PreferenceManager.runDistance))
        }
        btn_running_stop.setOnClickListener { finishRun() }
        btn_running_map.setOnClickListener { startActivity(Intent(this, RunningMapActivity::class.java)) }
        // An auto_commit launch ends the stored run at once, and finishRun calls showButtons
        // itself.
        if (intent.getBooleanExtra("auto_commit", false)) finishRun() else showButtons()
    }

    override fun onResume() {
        super.onResume()
        // With notifyForDescendants true, changes to any URI below track_uri, such as one track's
        // row, also trigger onChange.
        contentResolver.registerContentObserver(TracksProvider.track_uri, true, trackObserver)
        // Refreshes once on return, because changes made while paused reached no observer.
        updateStats()
    }

    override fun onPause() {
        super.onPause()
        contentResolver.unregisterContentObserver(trackObserver)
    }

    private fun sendAction(intent: Intent) {
        // sendBroadcastSync runs every matching receiver before it returns, so showButtons reads
        // whatever status they stored.
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcastSync(intent)
        showButtons()
    }

    private fun showButtons() {
        // An empty status shows only Start; "running" shows Pause and Stop, "pause" shows Resume
        // and Stop, and any other non-empty value shows Stop alone.
        val status = PreferenceManager.runStatus
        btn_running_start.visibility = if (status.isEmpty()) View.VISIBLE else View.GONE
        btn_running_pause.visibility = if (status == "running") View.VISIBLE else View.GONE
        btn_running_resume.visibility = if (status == "pause") View.VISIBLE else View.GONE
        btn_running_stop.visibility = if (status.isEmpty()) View.GONE else View.VISIBLE
    }

    private fun updateStats() {
        // -1 marks that there is no current track, and the labels then keep their last text.
        if (PreferenceManager.trackId == -1L) return
        contentResolver.query(ContentUris.withAppendedId(TracksProvider.track_uri, PreferenceManager.trackId),
                arrayOf("distance", "duration"), "_id = ?", arrayOf(PreferenceManager.trackId.toString()), "")?.use {
            if (it.moveToFirst()) {
                // Divides by 1000 and truncates to hundredths: 1234.56 becomes 123.456, then 123,
                // then 1.23, shown as "1.23".
                txt_running_distance.text = DecimalFormat("0.00").format(it.getDouble(0).div(10).toInt().div(100f))
                txt_running_total_time.text = CommonUtils.formatDuration(it.getLong(1))
            }
        }
    }

    /**
     * Stops the service's run (its stored state too, should the service be gone) and sends the
     * track.
     */
    private fun finishRun() {
        val trackId = PreferenceManager.trackId
        sendAction(Intent("wmAction").putExtra("action", "stop"))
        // stop_all follows the plain stop, and each is delivered synchronously in that order.
        sendAction(Intent("wmAction").putExtra("action", "stop_all"))
        // Resetting status, timer (-1) and distance (0) makes the next showButtons show only
        // Start.
        PreferenceManager.putRunningStatus("")
        PreferenceManager.putRunTimer(-1)
        PreferenceManager.putRunDistance(0f)
        showButtons()
        // With no track there is nothing to send, so the screen simply closes.
        if (trackId == -1L) {
            finish()
            return
        }
        // Cached before the request, so a failed or lost upload still leaves the id in SyncCache.
        SyncCache.putKey(trackId)
        uploadRun(trackId)
    }

    private fun uploadRun(trackId: Long) {
        val data = SyncData()
        val args = arrayOf(trackId.toString())
        var macId = ""
        contentResolver.query(ContentUris.withAppendedId(TracksProvider.track_uri, trackId),
                arrayOf("distance", "duration", "start_time", "mac_id"), "_id = ?", args, "")?.use {
            if (it.moveToFirst()) {
                // toInt drops any fraction, and the duration loses whole thousandths to integer
                // division: 65432 becomes 65.
                data.distance = it.getDouble(0).toInt()
                data.duration = it.getLong(1) / 1000
                data.start_time = it.getLong(2)
                macId = it.getString(3) ?: ""
            }
        }
        val points = ArrayList<RunRecords.PointNew>()
        // Points are ordered by their time column, and each row becomes one PointNew in that
        // order.
        contentResolver.query(ContentUris.withAppendedId(TracksProvider.track_point_uri, trackId),
                arrayOf("latitude", "longitude", "time", "speed", "bearing", "accuracy", "altitude", "not_dot", "type", "distance"),
                "track_id = ?", args, "time")?.use {
            while (it.moveToNext()) {
                points.add(RunRecords.PointNew(it.getDouble(0), it.getDouble(1), it.getLong(2), it.getFloat(3), it.getFloat(4),
                        it.getFloat(5), it.getDouble(6), it.getInt(7) != 0, it.getInt(8), it.getInt(9)))
            }
        }
        // Each kilometre's pace is the seconds it took.
        val kilos = ArrayList<TrackKiolmeterPoint>()
        contentResolver.query(ContentUris.withAppendedId(TracksProvider.track_kilometer_uri, trackId),
                arrayOf("distance", "duration"), "track_id = ?", args, "")?.use {
            // Durations in these rows are running totals, so each pace is the difference from the
            // previous row: totals of 300000 and 610000 give 300 and then 310 seconds.
            var lastSeconds = 0L
            while (it.moveToNext()) {
                val seconds = it.getLong(1) / 1000
                kilos.add(TrackKiolmeterPoint(it.getDouble(0).toInt() / 1000, (seconds - lastSeconds).toInt(), (seconds - lastSeconds).toInt()))
                lastSeconds = seconds
            }
        }
        // Taking the max with 1 prevents a division by zero: 5000 over 1500 gives about 3.33, and
        // 5000 over 0 gives 5000.
        val speed = data.distance.toFloat() / Math.max(data.duration, 1L)
        data.pace = CommonUtils.toPaceSeconds(speed)
        data.kcal = CommonUtils.estimateCalories(PreferenceManager.getUser().weight, data.distance / 1000.0)
        // The slowest kilometre has the most seconds, so min_pace takes the maximum and max_pace
        // the minimum; with no kilometre rows, both fall back to the overall pace.
        data.min_pace = kilos.map { it.pace }.maxOrNull() ?: data.pace
        data.max_pace = kilos.map { it.pace }.minOrNull() ?: data.pace
        val router = PreferenceManager.getRouter()
        // A limit counts only when it is positive: the run is flagged when its average speed
        // reaches max_speed or its fastest kilometre is at or below max_pace seconds.
        if ((router.max_speed > 0 && speed >= router.max_speed) || (router.max_pace > 0 && data.max_pace <= router.max_pace)) {
            data.is_overspeed = 1
        }
        data.trkseg = Gson().toJson(points)
        data.pacelist = Gson().toJson(kilos)
        // Signs once every field is filled and before data.sign is read for the request.
        data.sign_token()
        val weather = PreferenceManager.getWeatherCache()
        showProgress(true, false)
        // Distance goes out divided by 1000 as a float, so 5230 is sent as 5.23.
        api.runToolsService.saveRunRecord(data.distance / 1000f, data.duration.toInt(), data.pace, data.kcal, data.start_time,
                data.trkseg, data.is_overspeed, data.min_pace, data.max_pace, data.pacelist, data.sign, "[]", macId,
                weather.skycon ?: "", weather.termp.toString())
                .enqueue(object : Callback<Resp<SyncResult>> {
                    override fun onFailure(call: Call<Resp<SyncResult>>?, t: Throwable?) {
                        showProgress(false)
                        Toast.makeText(this@RunningActivity, R.string.submit_fail, Toast.LENGTH_SHORT).show()
                    }

                    override fun onResponse(call: Call<Resp<SyncResult>>?, response: Response<Resp<SyncResult>>?) {
                        showProgress(false)
                        val result = response?.body()
                        // A missing body, a code other than 1 or empty data counts as a failure,
                        // and the SyncCache entry and the stored trackId then remain for a later
                        // send.
                        if (result == null || result.code != 1 || result.data == null) {
                            Toast.makeText(this@RunningActivity, R.string.submit_fail, Toast.LENGTH_SHORT).show()
                            return
                        }
                        // Only after a confirmed save is the cache entry dropped and trackId reset
                        // to -1, which makes updateStats and finishRun treat the run as gone.
                        SyncCache.removeTrackPath(trackId)
                        PreferenceManager.putTrackId(-1)
                        val saved = result.data!!
                        val intent = Intent(this@RunningActivity, RunningCompleteActivity::class.java)
                                .putExtra("sync_distance", data.distance)
                                .putExtra("sync_duration", data.duration)
                                .putExtra("sync_kcal", data.kcal)
                                .putExtra("sync_pace", data.pace)
                                .putExtra("sync_integral", saved.integral)
                                .putExtra("sync_track_id", trackId)
                                .putExtra("track_uuid", saved.uuid)
                                .putExtra("shoe_money", saved.shoe_money)
                                .putExtra("shoe_money_tip", saved.shoe_money_tip)
                                .putExtra("event_extra", saved.newYearTicket)
                        // A completed competition takes precedence, and medals are attached only
                        // when there is none.
                        if (saved.complete_competion.isNotEmpty()) intent.putExtra("complete_competion", saved.complete_competion)
                        else if (saved.medals.isNotEmpty()) intent.putExtra("medals", Gson().toJson(saved.medals))
                        startActivity(intent)
                        finish()
                    }
                })
    }
}
