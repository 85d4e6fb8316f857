/*
 * Records a run in the background: it takes commands as local broadcasts on the "wmAction" filter,
 * runs the AMap location client, and writes track rows and track points through the content
 * resolver. Each fix goes from aMapListener to recordLocation, then to buildValues and
 * accumulateDistance, which adds distance while tracking and can trigger a kilometre announcement;
 * the listener then broadcasts status on "com.alrevo.run.tracking.update". The ticker supplies the
 * elapsed duration, and updateTrackRecord writes it with distance and average speed to the track
 * whose id UserSession holds. The flags isTracking, trackId, lastLocation and distance are shared
 * by all these paths, so a "start" command must arrive before points are stored as tracked.
 */
package com.alrevo.run

import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.Location
import android.location.LocationManager
import android.os.IBinder
import android.os.PowerManager
import android.support.v4.app.NotificationCompat
import android.support.v4.app.TaskStackBuilder
import android.support.v4.content.LocalBroadcastManager
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps2d.AMapUtils
import com.amap.api.maps2d.model.LatLng
import com.alrevo.run.util.Logger
import com.alrevo.run.util.RunNotifier
import com.alrevo.run.util.TickTimer as TrackTimer
import com.alrevo.run.util.UserSession
import com.alrevo.run.provider.Track
import com.alrevo.run.provider.TracksProvider
import java.util.Date
import java.util.LinkedList

class TrackingService : Service() {


    /**
     * True between createTrack or resumeTracking and pauseTracking or finishTrackRecord; it gates
     * both point insertion and distance accumulation.
     */
    private var isTracking = false
    private lateinit var mapClient: AMapLocationClient
    /**
     * Last value handed to any ticker callback; updateTrackRecord writes it to the track row and
     * to UserSession.
     */
    private var duration: Long = 0
    private var lastFixTime: Long = 0
    private var longitude = 0.0
    private var latitude = 0.0
    /**
     * Mean of up to five most recent fix speeds kept in recentSpeeds.
     */
    private var avgSpeed = 0f  //计算配速用
    private var lastLevel = 0
    private var soundPlayer: RunNotifier? = null
    /**
     * Reset to null on pause, resume and finish, so the next fix only re-seeds it and the gap is
     * not counted as distance.
     */
    private var lastLocation: Location? = null// 最后一次定位点
    /**
     * Values of the most recently built point; pauseTracking inserts them again as a break marker.
     */
    private var lastValues: ContentValues? = null
    /**
     * Metres, summed from AMapUtils line distances between consecutive fixes while tracking.
     */
    private var distance = 0f
    private var foreground = false
    private var wakeLock: PowerManager.WakeLock? = null
    private val tag = "TrackingService"
    private var debugInfo = ""

    /**
     * Picks the branch from the "action" extra; a missing or unknown action is ignored. It is
     * registered in onCreate and unregistered in onDestroy.
     */
    private val actionReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Logger.log("on receive in service", tag)
            when (intent?.getStringExtra("action")) {
                "stop" -> {
                    // If UserSession holds a track id, this closes the track and may stop the
                    // service through stopGps(true) before the ticker is stopped.
                    finishTrackRecord()
                    ticker.stop()
                }
                "stop_gps" -> stopGps(true)
                "start_gps" -> startGpsUpdates()
                "start" -> {
                    // GPS starts first, then createTrack makes a row only when not already
                    // tracking, and the ticker starts last so its first tick has a track id to
                    // update.
                    startGpsUpdates()
                    createTrack()
                    ticker.start()
                }
                "stop_all" -> stopTracking()
                "pause" -> pauseTracking()
                "resume" -> resumeTracking()

            }

        }
    }

    /**
     * Every callback stores the value it receives in duration, but only onTick also persists it
     * through updateTrackRecord.
     */
    private var ticker = object : TrackTimer(1000) {
        override fun onTick(millisUntilFinished: Long) {
            Logger.log("onTick > $millisUntilFinished", tag)
            duration = millisUntilFinished
            updateTrackRecord()
        }


        override fun onPause(millisUntilFinished: Long) {
            Logger.log("onPause > $millisUntilFinished", tag)
            duration = millisUntilFinished
        }

        override fun onResume(millisUntilFinished: Long) {
            Logger.log("onResume > $millisUntilFinished", tag)
            duration = millisUntilFinished
        }

        override fun onStop(millisUntilFinished: Long) {
            Logger.log("onStop > $millisUntilFinished", tag)
            duration = millisUntilFinished
        }

        override fun onStart(millisUntilFinished: Long) {
            Logger.log("onStart > $millisUntilFinished", tag)
            duration = millisUntilFinished
        }
    }

    /**
     * Undoes onCreate: the ticker, the sound player, the receiver and the wake lock are all
     * released here.
     */
    override fun onDestroy() {
        super.onDestroy()
        ticker.cancel()
        soundPlayer?.release()
        LocalBroadcastManager.getInstance(applicationContext).unregisterReceiver(actionReceiver)
        releaseWakeLock()
        Logger.log("onDestroy", tag)
    }

    override fun onRebind(intent: Intent?) {
        Logger.log("onRebind", tag)
        super.onRebind(intent)

    }

    override fun onLowMemory() {
        super.onLowMemory()
        Logger.log("onLowMemory", tag)
    }


    /**
     * Maps the AMap GPS accuracy status to a label: 0 gives poor, 1 gives good, and any other
     * value gives no signal.
     */
    private fun getSignalText(tude: Int): String {

        return when (tude) {

            0 -> "信号:差"

            1 -> "信号:良好"

            else -> {
                "信号:无"
            }
        }
    }

    /**
     * Clears lastLocation so the first fix after resuming only seeds the distance origin.
     */
    fun resumeTracking() {
        Logger.log("resumeTracking ", tag)
        isTracking = true
        lastLocation = null
        ticker.resume()
    }

    fun pauseTracking() {
        Logger.log("pauseTracking ", tag)
        isTracking = false
        // Re-inserts the last point with "not_dot" set, marking where the break happened; when no
        // point has been built yet, nothing is inserted and lastLocation is left as it is.
        lastValues?.let {
            it.put("not_dot", true)
            contentResolver?.insert(TracksProvider.track_point_uri, it)
            lastLocation = null
        }
        ticker.pause()

    }

    /**
     * Inserts a Track row holding only the start time, takes the new id from the returned URI and
     * stores it in UserSession. While already tracking it returns the existing id and creates no
     * row.
     */
    private fun createTrack(): Long {
        if (!isTracking) {
            var newTrack = Track()
            newTrack.start_time = Date()
            val insertUri = contentResolver.insert(TracksProvider.track_uri, TracksProvider.toValues(newTrack))
            Logger.log(insertUri.toString(), tag)
            trackId = ContentUris.parseId(insertUri)
            UserSession.Keys.setTrackId(trackId)
            enableTracking()
            return trackId
        } else {
            return trackId
        }
    }


    private fun enableTracking() {
        isTracking = true
    }


    private fun unregisterListener() {
        mapClient.unRegisterLocationListener(aMapListener)
    }


    private fun stopGps(reset: Boolean) {

        // GPS is shut down only when there is no active track id and no saved track info, so
        // commands during a run leave location updates running.
        if (!hasTrackId() && UserSession.Keys.getTrackInfo().isBlank()) {
            unregisterListener()
            mapClient.stopLocation()
            mapClient.onDestroy()
            updateNotification(false) //更新通知
            if (reset) {
                stopSelf()
            }
        }
    }

    private fun stopTracking() {
        // Unlike stopGps, this shuts down unconditionally and marks the saved duration as -1.
        UserSession.Keys.setSavedDuration(-1)
        unregisterListener()
        mapClient.stopLocation()
        mapClient.onDestroy()
        updateNotification(false)
        stopSelf()
    }

    override fun onBind(intent: Intent): IBinder? {
        Logger.log("onBind", tag)
        return null
    }

    override fun onUnbind(intent: Intent?): Boolean {
        Logger.log("onUnbind", tag)
        return super.onUnbind(intent)
    }

    private fun finishTrackRecord() {
        // Does nothing when UserSession holds -1; otherwise it writes the end time and resets the
        // run counters.
        if (UserSession.Keys.getTrackId() != -1L) {
            val track: Track = Track()
            track.id = UserSession.Keys.getTrackId()
            track.end_time = Date()
            val whereClause = "_id = ?"
            val args = arrayOf(UserSession.Keys.getTrackId().toString())
            val updateCount = contentResolver.update(ContentUris.appendId(TracksProvider.track_uri.buildUpon(), UserSession.Keys.getTrackId()).build(), TracksProvider.toValues(track), whereClause, args)
            Logger.log("stop update count :" + updateCount, tag)
            distance = 0.0F
            avgSpeed = 0.0F
            lastLocation = null
            isTracking = false
            // Cleared before stopGps so that its hasTrackId check can pass.
            trackId = -1L
            stopGps(true)
        }
    }


    //定位监听回调

    private val aMapListener: AMapLocationListener = AMapLocationListener { loc ->
        if (loc != null) {
            // Error code 0 means a successful fix; any other code goes to the else branch.
            if (loc.errorCode == 0) {
                debugInfo = loc.toStr(3)
                Logger.log("amap > ${debugInfo}", tag)
                recordLocation(loc)
                longitude = loc.longitude
                latitude = loc.latitude
                // recentSpeeds is newest first, so removeLast drops the oldest. With 6,5,4,3,2
                // stored and a new 7, it becomes 7,6,5,4,3 and avgSpeed becomes 5.0.
                if (recentSpeeds.size >= 5) {
                    recentSpeeds.removeLast()
                }
                recentSpeeds.addFirst(loc.speed)
                avgSpeed = recentSpeeds.sum() / recentSpeeds.size
                lastFixTime = loc.time

                val gpsStatus = getSignalText(loc.gpsAccuracyStatus)
                val intent = Intent("com.alrevo.run.tracking.update")
                        .putExtra("tracking", isTracking)
                        .putExtra("debug", debugInfo)
                        .putExtra("gps_status", gpsStatus)
                // The location object is attached only for GPS-provider fixes.
                if (loc.provider.contentEquals(LocationManager.GPS_PROVIDER)) {
                    intent.putExtra("my", loc)
                }
                broadcastUpdate(intent)
            } else {
                Logger.log("AmapError > location Error, ErrCode:${loc.errorCode}, errInfo:${loc.errorInfo}", tag)
                // Only error 14 gets a user-facing message about poor GPS conditions; other errors
                // are only logged.
                if (loc.errorCode == 14)
                    broadcastUpdate(Intent("com.alrevo.run.tracking.update").putExtra("gps_error_info", "GPS 定位失败，由于设备当前 GPS 状态差,建议持设备到相对开阔的露天场所再次尝试"))
            }

        }
    }


    /**
     * Allows one low-accuracy point to be stored; nothing shown here sets it back to true.
     */
    private var firstFix = true
    /**
     * -1 means no track is being recorded.
     */
    private var trackId = -1L
    /**
     * Entry km-1 records whether kilometre km (1 to 40) has already been announced.
     */
    private val playedKm = BooleanArray(40)
    private val recentSpeeds = LinkedList<Float>()

    /**
     * Requests a fix every 2000 ms in high-accuracy mode with a 10-second HTTP timeout, then
     * registers the command receiver and holds a wake lock for the service's lifetime.
     */
    override fun onCreate() {
        super.onCreate()
        Logger.log("onCreate pid = " + android.os.Process.myPid(), tag)
        val ops = AMapLocationClientOption()
                .setNeedAddress(true)
                .setInterval(2000)
                .setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
        ops.setHttpTimeOut(10 * 1000L)

        mapClient = AMapLocationClient(this).apply {
            setLocationOption(ops)
        }

        soundPlayer = RunNotifier(this)
        soundPlayer?.setMode(1)
        LocalBroadcastManager.getInstance(applicationContext).registerReceiver(actionReceiver, IntentFilter("wmAction"))
        acquireWakeLock()


    }


    /**
     * Every start request re-registers the listener and restarts location; START_STICKY asks the
     * system to recreate the service after it is killed.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        startGpsUpdates()

        return Service.START_STICKY
    }

    /**
     * 纪录定位点
     */
    private fun recordLocation(loc: Location) {

        // Location accuracy is in metres, so only fixes within 20 m are used. Values are built
        // even when not tracking so lastValues stays current, but a row is inserted only while
        // tracking.
        if (loc.hasAccuracy() && loc.accuracy < 20) {

            lastValues = buildValues(loc)
            if (isTracking) {
                contentResolver.insert(TracksProvider.track_point_uri, lastValues)
                updateTrackRecord()
            }

        } else {
            // 首次定位点精度不足时也记录一次
            if (firstFix && trackId > 0) {
                // This inaccurate point is inserted whether or not tracking is active, once only.
                firstFix = false
                lastValues = buildValues(loc)
                Logger.log("lastValues > $lastValues", tag)
                contentResolver.insert(TracksProvider.track_point_uri, lastValues)
            }
        }
    }

    private fun updateTrackRecord() {
        // Skips writing when UserSession holds no positive track id; notifyChange on the whole
        // track URI lets observers refresh.
        if (UserSession.Keys.getTrackId() > 0) {
            UserSession.Keys.setSavedDuration(duration)
            val trackInfo = ContentValues()
            trackInfo.put("duration", duration)
            trackInfo.put("distance", distance)
            trackInfo.put("avgspeed", avgSpeed)
            contentResolver.update(ContentUris.appendId(TracksProvider.track_uri.buildUpon(), UserSession.Keys.getTrackId()).build(), trackInfo, "_id = ?", arrayOf(UserSession.Keys.getTrackId().toString()))
            contentResolver.notifyChange(TracksProvider.track_uri, null)
        }
    }

    private fun buildValues(loc: Location): ContentValues {
        // Distance is updated before the row is built. The track_id comes from UserSession, not
        // from the trackId field.
        accumulateDistance(loc)
        val values = ContentValues()

        values.put("track_id", UserSession.Keys.getTrackId())
        values.put("longitude", loc.longitude)
        values.put("latitude", loc.latitude)
        values.put("accuracy", loc.accuracy)
        values.put("bearing", loc.bearing)
        values.put("time", loc.time)
        values.put("speed", loc.speed)
        values.put("altitude", loc.altitude)
        lastValues = values

        return values

    }

    /**
     * 计算公里数
     *
     * @param newLocation
     */
    private fun accumulateDistance(newLocation: Location) {
        // The first fix after a reset only becomes the origin and adds no distance.
        if (lastLocation == null) {
            lastLocation = newLocation
        } else {
            val latLngA = LatLng(lastLocation!!.latitude, lastLocation!!.longitude)
            val latlngB = LatLng(newLocation.latitude, newLocation.longitude)
            if (isTracking) {
                // For example, two fixes 12.5 m apart raise distance from 987.6 to 1000.1, which
                // triggers the 1 km announcement.
                distance += AMapUtils.calculateLineDistance(latLngA, latlngB)
                playDistanceSound(distance)
            }
            lastLocation = newLocation
        }
    }


    /**
     * 播报距离
     */
    private fun playDistanceSound(distance: Float) {
        // Truncates metres to whole kilometres: 1999.9 gives 1 and 40500 gives 40. Values of 0 or
        // above 40, or a kilometre already played, return early; if distance jumps from 0.9 km to
        // 2.1 km, the 1 km clip is never played.
        val km = (distance / 1000).toInt()

        if (km > 40 || km == 0 || (km >= 1 && playedKm[km - 1])) return
        Logger.log("playSound > $km km ", tag)

        val soundResId: Int = when (km) {
            1 -> R.raw.wm_1km
            2 -> R.raw.wm_2km
            3 -> R.raw.wm_3km
            4 -> R.raw.wm_4km
            5 -> R.raw.wm_5km
            6 -> R.raw.wm_6km
            7 -> R.raw.wm_7km
            8 -> R.raw.wm_8km
            9 -> R.raw.wm_9km
            10 -> R.raw.wm_10km
            11 -> R.raw.wm_11km
            12 -> R.raw.wm_12km
            13 -> R.raw.wm_13km
            14 -> R.raw.wm_14km
            15 -> R.raw.wm_15km
            16 -> R.raw.wm_16km
            17 -> R.raw.wm_17km
            18 -> R.raw.wm_18km
            19 -> R.raw.wm_19km
            20 -> R.raw.wm_20km
            in 21..39 -> R.raw.wm_over20km
            40 -> R.raw.wm_40km
            else -> 0
        }

        soundPlayer?.play(soundResId)
        // Marked after playing, so each kilometre plays at most once per service instance.
        playedKm[km - 1] = true
    }


    /**
     * 开启GPS
     */

    private fun startGpsUpdates() {
        registerListener()
        updateNotification(true)

    }


    private fun registerListener() {
        mapClient.setLocationListener(aMapListener)
        mapClient.startLocation()

        // Reports no signal right away, until the first successful fix sends a real status.
        val intent = Intent("com.alrevo.run.tracking.update")
                .putExtra("gps_status", "信号:无")
        broadcastUpdate(intent)
    }


    private fun hasTrackId(): Boolean {
        return trackId != -1L
    }

    fun isForeground(): Boolean {
        return foreground
    }


    private fun stopForegroundNotification() {
        // Passing true also removes the notification.
        stopForeground(true)
    }


    private fun startForegroundNotification(pendingIntent: PendingIntent, text: String) {
        val notification = NotificationCompat.Builder(this).apply {
            setContentIntent(pendingIntent)
            setContentText(text)
            setContentTitle(getString(R.string.app_wm_name))
            setOngoing(true)
            setSmallIcon(R.mipmap.ic_launcher)
            setWhen(System.currentTimeMillis())
        }.build()

        // The fixed id 1 means each call replaces the same notification.
        startForeground(1, notification)
    }


    private fun updateNotification(gpsOrTracking: Boolean) {
        // With a track id, the tracking notification is shown unless isForeground reports true.
        // Without one, true shows the GPS-starting notification and false removes it.
        if (hasTrackId()) {
            if (isForeground()) {
                stopForegroundNotification()
            } else {
                val i = Intent(this, RunningActivity::class.java)
                val pendingIntent = TaskStackBuilder.create(this).addParentStack(MainActivity::class.java).addNextIntent(i).getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)
                val text = getString(R.string.tracking_notification)
                startForegroundNotification(pendingIntent, text)
            }
        } else if (gpsOrTracking) {
            val i = Intent(this, RunningActivity::class.java)
            val pendingIntent = TaskStackBuilder.create(this).addParentStack(MainActivity::class.java).addNextIntent(i).getPendingIntent(0, 0)
            val text = getString(R.string.gps_starting)
            startForegroundNotification(pendingIntent, text)
        } else {
            stopForegroundNotification()
        }
    }


    private fun broadcastUpdate(intent: Intent) {
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
    }

    private fun acquireWakeLock() {
        if (wakeLock == null) {
            val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
            // A partial wake lock keeps the CPU running with the screen off. It has no timeout and
            // stays held until onDestroy releases it.
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK or PowerManager.ON_AFTER_RELEASE, javaClass.canonicalName)
            if (wakeLock != null) {
                Logger.log("call acquireWakeLock", tag)
                wakeLock?.acquire()
            }
        }
    }

    /**
     * It is released only if still held; the field is then nulled so acquireWakeLock could create
     * a new one.
     */
    private fun releaseWakeLock() {
        if (wakeLock != null && wakeLock!!.isHeld) {
            Logger.log("call releaseWakeLock", tag)
            wakeLock!!.release()
            wakeLock = null
        }
    }


}
