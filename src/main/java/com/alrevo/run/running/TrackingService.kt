/*
 * Runs a foreground Android service that records a run. It drives an AMap location client, stores
 * accurate GPS fixes as track points through a ContentResolver, and keeps the track row's
 * duration, distance and average speed current once per second. Commands arrive as local
 * broadcasts on the "wmAction" filter, so "start" must first create the location updates, the
 * track row and the timer before "pause", "resume", "stop" or "stop_all" have state to act on. GPS
 * rows can pass through a drift filter before savePoint adds the segment distance; when satellite
 * status is poor and the step option is on, step counts from a sticky event bus add distance
 * instead. The per-second tick also builds spoken distance or time announcements from raw audio
 * clips and plays them in sequence, skipping them while a call is active.
 */
package com.alrevo.run.running

import android.annotation.SuppressLint
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.GpsStatus
import android.location.Location
import android.location.LocationManager
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.IBinder
import android.os.PowerManager
import android.support.v4.app.NotificationCompat
import android.support.v4.content.LocalBroadcastManager
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Log
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.model.LatLng
import com.alrevo.run.R
import com.alrevo.run.base.app.BaseApplication
import com.alrevo.run.model.EventMsg
import com.alrevo.run.model.SoundPoint
import com.alrevo.run.provider.Track
import com.alrevo.run.provider.TracksProvider
import com.alrevo.run.util.NotificationUtil
import com.alrevo.run.util.ObjectCallback
import com.alrevo.run.util.PreferenceManager
import com.alrevo.run.util.StickyEventBus
import com.alrevo.run.util.TickTimer
import com.alrevo.run.util.CommonUtils.logMessage
import java.io.IOException
import java.util.Date
import java.util.LinkedList
import java.util.concurrent.TimeUnit
import kotlin.math.abs

/**
 * Holds all run state in fields shared by the broadcast receiver, the location and satellite
 * listeners, the tick timer and the media player callbacks, so a command often has to set fields
 * before calling a helper (see "resume"). It implements ObjectCallback so the step event bus can
 * deliver EventMsg objects to onResult.
 */
class TrackingService : Service(), ObjectCallback {
    private val logTag = "TrackingService" //log_tag

    /**
     * Registered in onCreate for local broadcasts with the "wmAction" action and unregistered in
     * onDestroy. The command is read from the "action" string extra; a missing extra or an unknown
     * value does nothing, and "reStart" also does nothing.
     */
    private val actionReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            logMessage("on receive in service", logTag)

            when (intent?.getStringExtra("action")) {
                "start_gps" -> startTracking()
                "stop_gps" -> stopLocationService(true)
                "start" -> {
                    // macId is set first because createTrack copies it into the new row;
                    // createTrack inserts only while tracking is false, so a repeated "start"
                    // keeps the current track id.
                    macId = intent?.getStringExtra("mac_id") ?: ""
                    //启动定位并显示通知
                    startTracking()
                    //数据库插入起始信息，及获取trackingId
                    createTrack()
                    //开始计算用时
                    tickTimer.start()
                    //开始记录需要播报的信息。
                    soundHistory.addAll(PreferenceManager.getSoundPointList())
                }
                "stop" -> {
                    // Only rewrites the current row's mac_id and stops the timer; location updates
                    // and the notification keep running.
                    updateTrackRow()
                    //停止计算用时
                    tickTimer.stop()
                }
                "stop_all" -> {
                    //停止计时
                    tickTimer.stop()
                    // Full teardown: the timer is cancelled, shutdownService clears the persisted
                    // run state and stops the service, and the announcement history is replaced by
                    // a single zero point and persisted so the next run's split window starts from
                    // time 0 and distance 0.
                    tickTimer.cancel()
                    shutdownService()
                    soundHistory.clear()
                    soundHistory.add(SoundPoint(0, 0f))
                    PreferenceManager.putSoundPointList(soundHistory)
                    unregisterGpsListener()
                }
                "pause" -> pauseTracking()
                "resume" -> {
                    // elapsed and gpsDistance must be restored before resumeTracking, which zeroes
                    // timerBase and filteredDistance; the totals then read as the restored value
                    // plus whatever accumulates after the resume. Missing extras fall back to 0,
                    // which restarts both totals.
                    elapsed = intent!!.getLongExtra("resume_time", 0)
                    gpsDistance = intent.getFloatExtra("resume_distance", 0f)
                    resumeTracking()
                }
                "reStart" -> {
                }
                "update_mac" -> {
                    // Ignored while no track id is stored; otherwise it performs the same row
                    // update as updateTrackRow, restricted both by the id appended to the URI and
                    // by the _id selection.
                    if (PreferenceManager.getTrackId() == -1L) {
                        return
                    }
                    macId = intent?.getStringExtra("mac_id") ?: ""
                    if (TextUtils.isEmpty(macId)) {
                        macId = ""
                    }
                    val mTrack = Track()
                    mTrack.id = PreferenceManager.getTrackId()
                    mTrack.mac_id = macId
                    val values = TracksProvider.toValues(mTrack)
                    val trackArgs = arrayOf(PreferenceManager.getTrackId().toString())
                    contentResolver.update(
                        ContentUris.appendId(
                            TracksProvider.track_uri.buildUpon(),
                            PreferenceManager.getTrackId()
                        ).build(),
                        values,
                        "_id = ?",
                        trackArgs
                    )
                }
            }
        }
    }
    /**
     * Time reported by TickTimer since the last start or resume; elapsed holds the time carried
     * over from before a resume, so timerBase + elapsed is the run duration used everywhere below.
     */
    private var timerBase = 0L //当前计时

    //每秒触发一次
    private val tickTimer = object : TickTimer(1000) {
        // Runs every 1000 ms while the timer is started. It refreshes timerBase, retries a failing
        // location client, and writes the stats before checking announcements, so the announcement
        // sees the step distance that updateStats has just added.
        override fun onTick(timerBase: Long) {
            logMessage("onTick > $timerBase", logTag)
            this@TrackingService.timerBase = timerBase
            // The location listener clears locationEnabled on an error or a null fix and resets
            // restartCount on each good fix. As a result, the client is stopped and restarted
            // after 10 failing ticks, roughly every 10 seconds while errors persist.
            if (!locationEnabled) {
                restartCount++
                //定位出错时，每10次计时重启一次定位
                if (restartCount == 10) {
                    logMessage("restart location", logTag)
                    restartCount = 0
                    locationClient.stopLocation()
                    locationEnabled = true
                    locationClient.startLocation()
                }
            }
            updateStats()
            announceDistance(
                filteredDistance + gpsDistance + stepDistance,
                timerBase + elapsed
            )

        }

        // The pause, stop and start callbacks only copy the timer's value, so recordLocation and
        // updateStats read the latest value the timer reported.
        override fun onPause(timerBase: Long) {
            logMessage("onPause > $timerBase", logTag)
            this@TrackingService.timerBase = timerBase
        }

        override fun onStop(timerBase: Long) {
            logMessage("onStop > $timerBase", logTag)
            this@TrackingService.timerBase = timerBase
        }

        override fun onStart(timerBase: Long) {
            logMessage("onStart > $timerBase", logTag)
            this@TrackingService.timerBase = timerBase
        }
    }


    //定位信息
    private lateinit var locationClient: AMapLocationClient
    var locationEnabled = true
    private var restartCount = 0
    private var locationInfo: String = ""
    /**
     * Receives fixes every 2000 ms as configured in onCreate. Only a zero error code counts as
     * success; errors and null fixes clear locationEnabled so the tick timer can restart the
     * client. In every outcome except a GPS-type success, lastStep is moved to the current step
     * count, which drops the steps taken since the last stats update from the step distance.
     */
    private val locationListener: AMapLocationListener = object : AMapLocationListener {
        override fun onLocationChanged(aMapLocation: AMapLocation?) {
            logMessage("locationListener", logTag)
            if (null != aMapLocation) {
                if (aMapLocation.errorCode == 0) {
                    //可在其中解析amapLocation获取相应内容。
                    locationInfo = aMapLocation.toStr(1)
                    restartCount = 0
                    // Only GPS-type fixes become track points; other fix types still refresh
                    // locationInfo and are broadcast.
                    if (aMapLocation.locationType == AMapLocation.LOCATION_TYPE_GPS) {
                        //如果是gps，记录下数据
                        recordLocation(aMapLocation)
                    } else {
                        lastStep = eventMsg!!.currentStep
                    }
                    lastUpdate = aMapLocation.time
                    //gps 信号
                    logMessage(
                        "gpstatus:" + aMapLocation.gpsAccuracyStatus + ",gpsloaction:lon+" + aMapLocation.longitude + " lat" + aMapLocation.latitude,
                        logTag
                    )
                    // The update broadcast always carries the tracking flag and the debug string.
                    // The fix itself is attached as "my" only when it came from the GPS provider,
                    // reports an accuracy under 20 m, and this instance has created a track.
                    val intent = Intent("com.alrevo.run.tracking.update")
                        .putExtra("tracking", tracking)
                        .putExtra("debug", locationInfo)
                    val provider = aMapLocation.provider
                    if (provider == LocationManager.GPS_PROVIDER) {
                        if (aMapLocation.hasAccuracy()) {
                            if (aMapLocation.accuracy < 20 && hasTrackId()) {
                                // 精度在20米以内
                                intent.putExtra("my", aMapLocation)
                            }
                        }

                    }
                    broadcastIntent(intent)


                } else {
                    //gps错误提示信息。
                    locationEnabled = false
                    lastStep = eventMsg!!.currentStep
                    logMessage(
                        "gps AmapError > location Error, ErrCode:" + aMapLocation.errorCode + ", errInfo:" + aMapLocation.errorInfo,
                        logTag
                    )
                    // Only this error code produces a user-visible message in the "gps_error_info"
                    // extra; other codes are only logged.
                    if (aMapLocation.errorCode == 14) {
                        //错误代码的解析。
                        val intent = Intent("com.alrevo.run.tracking.update")
                            .putExtra("gps_error_info", "GPS 定位失败，由于设备当前 GPS 状态差,建议持设备到相对开阔的露天场所再次尝试")
                        broadcastIntent(intent)
                    }
                }
            } else {
                locationEnabled = false

                lastStep = eventMsg!!.currentStep
                logMessage("locationListener error", logTag)
            }
        }
    }

    /**
     * Checks the field set by createTrack, not the id stored in PreferenceManager, so after the
     * service is recreated it reports false until a new "start", even if a track id is persisted.
     */
    private fun hasTrackId(): Boolean {
        return trackId != -1L
    }

    //当前用时
    private var elapsed: Long = 0
    /**
     * Mean of the non-zero speeds of the points saved in the last 6 seconds, recomputed in
     * savePoint. It serves as the expected pace when judging a segment and is written as avgspeed
     * while GPS is accurate.
     */
    private var avgSpeed = 0f
    private val speedHistory = LinkedList<Float>()
    /**
     * Scratch accumulators for the avgSpeed mean; savePoint resets both to 0 after each
     * computation.
     */
    private var speedSum = 0f
    private var sampleCount = 0
    private var notificationManager: NotificationManager? = null
    /**
     * Recent (time, speed) pairs from saved points, trimmed to a 6000 ms window; the second
     * SoundPoint field is read back as distance but here it holds the fix speed.
     */
    private val soundPoints = ArrayList<SoundPoint>()
    var paused = false
        private set
    private var lastLocation: Location? = null
    private var lastUpdate: Long = 0
    /**
     * The last row passed to savePoint, used as the start of the next segment. pauseTracking
     * inserts it once more with not_dot set and then clears it, so the first point saved after a
     * resume adds no distance.
     */
    private var lastPoint: ContentValues? = null
    private var macId: String = ""
    private var wakeLock: PowerManager.WakeLock? = null

    private var telephonyManager: TelephonyManager? = null

    private var mediaPlayer: MediaPlayer? = MediaPlayer()

    /**
     * Metres added by savePoint since the last start or resume; resumeTracking zeroes it, and the
     * total distance everywhere is filteredDistance + gpsDistance + stepDistance.
     */
    private var filteredDistance: Float = 0.toFloat()
    /**
     * When true, the next row reaching filterPoint seeds the anchor instead of being tested;
     * stopFilter sets it back to true.
     */
    private var firstFix = true
    /**
     * Set only by createTrack; -1 means this instance has no track.
     */
    private var trackId = -1L

    /**
     * True from createTrack or resume until pause. recordLocation marks rows with not_dot while it
     * is false, and createTrack inserts a new row only while it is false.
     */
    private var tracking = false
    /**
     * Distance carried over from before the last resume, taken from the "resume_distance" extra;
     * nothing else in this class changes it.
     */
    private var gpsDistance: Float = 0.toFloat()

    /**
     * Step count that the next step-mode updateStats call measures from. onResult, the location
     * listener and updateStats all move it to the current count.
     */
    private var lastStep = 0
    /**
     * Steps credited by the last step-mode updateStats call; the step-mode avgspeed is derived
     * from it.
     */
    private var stepDelta = 0
    /**
     * Distance credited from steps while GPS is inaccurate and the step option is on; no method
     * here resets it.
     */
    private var stepDistance: Float = 0.toFloat()
    private var avgSpeedSteps: Float = 0.toFloat()
    /**
     * Latched true by updateGpsStatus when satellites are lost, and cleared only in savePoint when
     * step distance covers a GPS gap; stepAtGpsLoss holds lastStep from the moment of the loss.
     */
    private var gpsLost = false
    private var stepAtGpsLoss = 0
    /**
     * Set by updateGpsStatus from satellite counts; in updateStats it chooses between the GPS
     * average speed and step-based distance and speed.
     */
    private var gpsAccurate = true

    private lateinit var locationManager: LocationManager
    private var eventMsg: EventMsg? = null

    /**
     * Read once when the service is constructed; a value of 1 turns on the step fallback and the
     * event bus registration in onCreate.
     */
    private val noGpsOptimize = PreferenceManager.getRouter().run_nogps_optimize
    //步长：身高 * 0.45
    private val stepLength =
        PreferenceManager.getUser().height * 0.45f / 100

    /**
     * Clip URIs for the announcement being played; both builders clear and refill it, and
     * playNextVoice walks through it with playIndex.
     */
    var voiceQueue = ArrayList<Uri>()
        private set
    private var playIndex = 0
    /**
     * Once-only flags indexed by unit minus one. hundredAnnounced covers whole kilometres 1 to
     * 100, timeAnnounced covers 5-minute slots 1 to 96 (8 hours), and kmAnnounced covers
     * kilometres 1 to 200. No method here clears them, so they last for the life of the service
     * instance.
     */
    private val hundredAnnounced = BooleanArray(100)
    private val timeAnnounced = BooleanArray(96)
    private val kmAnnounced = BooleanArray(200)
    /**
     * (run duration, total distance) points appended by savePoint, trimmed to the last 1000 and
     * persisted. Its first and last entries give the time and distance of the latest split for
     * announcements.
     */
    var soundHistory = ArrayList<SoundPoint>()  //播报
        private set

    /**
     * Clears the persisted timer and running status, releases the wake lock and the media player,
     * and stops the call and satellite listeners.
     */
    override fun onDestroy() {
        super.onDestroy()
        tickTimer.cancel()
        PreferenceManager.putRunTimer(-1)
        PreferenceManager.putRunningStatus("")
        LocalBroadcastManager.getInstance(applicationContext).unregisterReceiver(actionReceiver)
        releaseWakeLock()
        logMessage("onDestroy", logTag)
        if (mediaPlayer != null) {
            if (mediaPlayer!!.isPlaying) {
                mediaPlayer!!.stop()
            }
            mediaPlayer!!.release()
            mediaPlayer = null
        }
        telephonyManager?.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE)
        unregisterGpsListener()
    }

    /**
     * Returns no binder, so the service can only be started, not bound; all control goes through
     * the local broadcasts.
     */
    override fun onBind(intent: Intent): IBinder? {
        logMessage("onBind", logTag)
        return null
    }

    override fun onRebind(intent: Intent?) {
        logMessage("onRebind", logTag)
        super.onRebind(intent)
    }

    override fun onUnbind(intent: Intent?): Boolean {
        logMessage("onUnbind", logTag)
        return super.onUnbind(intent)
    }

    /**
     * Uses the track id stored in PreferenceManager rather than the field, so it still updates the
     * row after the service has been recreated; with no stored id (-1) it does nothing. The Track
     * built here sets only id and mac_id.
     */
    private fun updateTrackRow() {
        if (PreferenceManager.getTrackId() == -1L) {
            return
        }
        val mTrack = Track()
        mTrack.id = PreferenceManager.getTrackId()
        mTrack.mac_id = macId
        val values = TracksProvider.toValues(mTrack)
        val trackArgs = arrayOf(PreferenceManager.getTrackId().toString())
        contentResolver.update(
            ContentUris.appendId(
                TracksProvider.track_uri.buildUpon(),
                PreferenceManager.getTrackId()
            ).build(),
            values,
            "_id = ?",
            trackArgs
        )
    }

    //service onCreate
    override fun onCreate() {
        // The location client must exist before any command or onStartCommand calls startLocation.
        // eventMsg is given a non-null value here because later code dereferences it with !!.
        super.onCreate()
        //注册gps listener
        registerGpsListener()
        logMessage("onCreate pid = ${android.os.Process.myPid()}", logTag)
        logMessage("onCreate user team info = " + PreferenceManager.getUser().team_info, logTag)
        logMessage("onCreate user team info id = " + PreferenceManager.getUser().team_info.id, logTag)


        //优先使用GPS方式
        val aMapLocationClientOption = AMapLocationClientOption()
            .setGpsFirst(true)
            .setInterval(2000)
            .setOnceLocation(false)
            .setLocationMode(AMapLocationClientOption.AMapLocationMode.Device_Sensors)
            .setLocationCacheEnable(false)
        // The options above ask for GPS first, a fix every 2000 ms, continuous updates,
        // device-sensor mode and no cached fixes; this line adds a 30000 ms network timeout.
        aMapLocationClientOption.setHttpTimeOut(30000)
        locationClient = AMapLocationClient(this)
        //给定位客户端对象设置定位参数
        locationClient.setLocationOption(aMapLocationClientOption)

        LocalBroadcastManager.getInstance(applicationContext).registerReceiver(
            actionReceiver,
            IntentFilter("wmAction")
        )
        // The wake lock is held for the whole life of the service and is released only in
        // onDestroy.
        acquireWakeLock()
        if (noGpsOptimize == 1) {
            StickyEventBus.getInstance().register(this)
        }
        // Takes the latest sticky step event if there is one, otherwise a zeroed EventMsg, and
        // uses its step count as the first baseline.
        eventMsg = StickyEventBus.getInstance().event as EventMsg? ?: EventMsg(0, 0, 0, 0, 0)
        lastStep = eventMsg!!.currentStep
        registerPhoneListener()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        logMessage("onLowMemory", logTag)
    }

    //service onStartCommand
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        logMessage("onStartCommand", logTag)
        // With START_STICKY the system may recreate the service. A persisted "running" status
        // restarts location and the notification; otherwise updateNotification(true) puts the
        // service in the foreground.
        if (PreferenceManager.getRunningStatus() == "running") {
            startTracking()
        } else {
            updateNotification(true)
        }
        return START_STICKY
    }

    //记录位置
    private fun recordLocation(loc: Location) {
        if (loc.hasAccuracy()) {
            //gps精确度
            if (loc.accuracy < 20) {
                val values = ContentValues()
                values.put("track_id", PreferenceManager.getTrackId())
                values.put("longitude", loc.longitude)
                values.put("latitude", loc.latitude)
                values.put("accuracy", loc.accuracy)
                values.put("bearing", loc.bearing)
                values.put("time", loc.time)
                values.put("speed", loc.speed)
                values.put("altitude", loc.altitude)
                values.put("duration", timerBase + elapsed)
                // Rows recorded while no run is being tracked, for example after "start_gps" and
                // before "start", carry not_dot.
                if (!tracking) {
                    values.put("not_dot", true)
                }
                //计算距离
                if (1 == PreferenceManager.getRouter().run_point_filter) {
                    //开始过滤
                    filterPoint(values)
                } else {
                    savePoint(values)
                }
            }
        }
    }

    /**
     * 生成千米记录
     * @param trackId 记录id
     * @param distance 总距离
     * @param elapsed 总时长
     */
    private fun saveKilometer(trackId: Long, distance: Float, elapsed: Long) {
        val kmPos = (distance / 1000).toInt()
        if (kmPos == 0 || kmPos > 200) {
            return
        }
        //生成千米记录，留存 distance
        if (kmPos >= 1) {
            if (kmAnnounced[kmPos - 1]) {
                return
            } else {
                kmAnnounced[kmPos - 1] = true
                if (distance % 1000 > 100) {
                    return
                }
            }
        }
        //如果生成过则不要操作
        val query = contentResolver.query(
            ContentUris.appendId(
                TracksProvider.track_kilometer_uri.buildUpon(),
                trackId
            ).build(),
            arrayOf("distance"),
            "track_id = ?",
            arrayOf(trackId.toString()),
            ""
        )
        // Scans the stored rows for this track so that a row written before a service restart is
        // not duplicated.
        if (query.moveToFirst()) {
            do {
                val distanceOthers =
                    query.getDouble(query.getColumnIndex("distance"))
                val kmPosOthers = (distanceOthers / 1000).toInt()
                if (kmPosOthers == kmPos) {
                    query.close()
                    return
                }
            } while (query.moveToNext())
        }
        query.close()
        //插入数据
        val kilometersInsert = ContentValues()
        kilometersInsert.put("track_id", trackId)
        kilometersInsert.put("duration", elapsed)
        kilometersInsert.put("distance", distance)
        contentResolver?.insert(TracksProvider.track_kilometer_uri, kilometersInsert)

        logMessage(
            "track_id = " + trackId + " , duration = " + elapsed + " , distance = " + distance
        )
    }

    //更新数据库状态
    private fun updateStats() {

        if (PreferenceManager.getTrackId() > 0L) {

            if ((timerBase + elapsed) == 0L) {
                return
            }
            if (noGpsOptimize == 1) {
                if (!gpsAccurate) {
                    // Steps since the baseline. The baseline moves to the current count later in
                    // this same call, so each tick credits only new steps: 3 new steps at 0.765
                    // add 2.295 to stepDistance.
                    stepDelta = eventMsg!!.currentStep - lastStep
                    stepDistance = stepDistance + stepDelta * stepLength
                    //千米记录
                    saveKilometer(
                        PreferenceManager.getTrackId(),
                        filteredDistance + gpsDistance + stepDistance,
                        timerBase + elapsed
                    )
                }
            }
            //保存当前用时和距离
            PreferenceManager.putRunTimer(timerBase + elapsed)
            PreferenceManager.putRunDistance(filteredDistance + gpsDistance + stepDistance)

            val values = ContentValues()
            values.put("duration", timerBase + elapsed)
            values.put("distance", filteredDistance + gpsDistance + stepDistance)

            // With accurate GPS the filtered-point average is written. In step mode the value is
            // the distance walked since the previous tick, which with the 1000 ms tick reads as
            // distance per second.
            if (gpsAccurate) {
                values.put("avgspeed", avgSpeed)
            } else {
                if (noGpsOptimize == 1) {
                    avgSpeedSteps = stepDelta * stepLength
                    values.put("avgspeed", avgSpeedSteps)
                    lastStep = eventMsg!!.currentStep
                } else {
                    values.put("avgspeed", avgSpeed)
                }
            }
            logMessage("updateStats  duration=${timerBase + elapsed},distance=${filteredDistance + gpsDistance + stepDistance}", logTag)
            contentResolver.update(
                ContentUris.appendId(
                    TracksProvider.track_uri.buildUpon(),
                    PreferenceManager.getTrackId()
                ).build(),
                values,
                "_id = ?",
                arrayOf(PreferenceManager.getTrackId().toString())
            )
            // Notifies observers registered on the base track URI after the row update.
            contentResolver.notifyChange(
                TracksProvider.track_uri,
                null
            )
        }
    }

    //语音播报
    private fun announceDistance(distance: Float, elapsed: Long) {
        //如果没用开启语音则返回
        if (PreferenceManager.getUserSetting().voice == 0) {
            return
        }
        if (PreferenceManager.getUserSetting().voice_rate_type == 0) {
            //根据距离：
            announceByDistance(
                distance,
                elapsed,
                PreferenceManager.getUserSetting().voice_type
            )
        } else {
            //根据时长
            announceByTime(distance, elapsed, PreferenceManager.getUserSetting().voice_type)
        }
    }

    /**
     * Announces at whole kilometres 1 to 100. voice_rate 0 announces every kilometre; 1, 2 and 3
     * require a multiple of 2, 5 and 10; other values leave the step at 1. Speech happens only
     * within 100 m past the boundary; in every other case the kilometre is still marked so it is
     * not revisited. Example: with voice_rate 2, 5040 m speaks, while 6020 m marks kilometre 6
     * silently.
     */
    private fun announceByDistance(distance: Float, elapsed: Long, sex: Int) {
        val announcePos = (distance / 1000).toInt()
        if (announcePos == 0 || announcePos > 100) {
            return
        } else if (announcePos >= 1) {
            if (hundredAnnounced[announcePos - 1]) {
                return
            }
        }

        var announceDis = 1
        when (PreferenceManager.getUserSetting().voice_rate) {
            1 -> announceDis = 2
            2 -> announceDis = 5
            3 -> announceDis = 10
        }
        if (PreferenceManager.getUserSetting()
                .voice_rate == 0 || announcePos % announceDis == 0
        ) {
            if (((distance - (announcePos * 1000)) < 100)) {
                if (soundHistory.isEmpty()) {
                    val similarPoint = true
                    buildVoiceQueue(
                        voiceQueue,
                        0,
                        distance,
                        elapsed,
                        sex,
                        similarPoint
                    )
                } else {
                    // similarTime is the time between the oldest and newest history points, which
                    // savePoint keeps within 1000 of each other; similarPoint suppresses the split
                    // when they span less than 800. Example: 4010 at 1,200,000 ms and 5000 at
                    // 1,500,000 ms span 990, so a 300,000 ms split is spoken.
                    val similarTime =
                        soundHistory[soundHistory.size - 1].time - soundHistory[0].time
                    val similarPoint =
                        soundHistory[soundHistory.size - 1].distance - soundHistory[0].distance < 800
                    buildVoiceQueue(
                        voiceQueue,
                        similarTime,
                        distance,
                        elapsed,
                        sex,
                        similarPoint
                    )
                }
                // Playback starts at the current playIndex. The flag is set even when
                // playNextVoice returns early because a call is active, so the kilometre is not
                // retried.
                playNextVoice()
                hundredAnnounced[announcePos - 1] = true
            } else {
                hundredAnnounced[announcePos - 1] = true
            }
        } else {
            hundredAnnounced[announcePos - 1] = true
        }
    }

    /**
     * Announces at 5-minute marks, slots 1 to 96, and only every (voice_rate + 1)th slot speaks,
     * so voice_rate 2 speaks every 15 minutes. A slot is marked without speech when the distance
     * is zero or the tick arrives 2 s or more after the mark. Example: 600,000 ms is slot 2, 0 s
     * late, and speaks; 602,500 ms is 2 s late and is only marked.
     */
    private fun announceByTime(distance: Float, elapsed: Long, sex: Int) {
        val announcePos = (TimeUnit.MILLISECONDS.toMinutes(elapsed) / 5).toInt()
        if (announcePos == 0 || announcePos > 96) {
            return
        } else if (announcePos >= 1) {
            if (timeAnnounced[announcePos - 1]) {
                return
            }
        }

        if (announcePos % (PreferenceManager.getUserSetting()
                .voice_rate + 1) != 0
        ) {
            timeAnnounced[announcePos - 1] = true
            return
        }
        if (distance == 0f) {
            timeAnnounced[announcePos - 1] = true
            return
        }
        if (elapsed / 1000 - (announcePos * 5 * 60) >= 2) {
            timeAnnounced[announcePos - 1] = true
            return
        }
        if (soundHistory.isEmpty()) {
            val similarPoint = true
            buildTimedVoiceQueue(
                voiceQueue,
                0,
                distance,
                elapsed,
                sex,
                similarPoint
            )
        } else {
            val similarTime =
                soundHistory[soundHistory.size - 1].time - soundHistory[0].time
            val similarPoint =
                soundHistory[soundHistory.size - 1].distance - soundHistory[0].distance < 800
            buildTimedVoiceQueue(
                voiceQueue,
                similarTime,
                distance,
                elapsed,
                sex,
                similarPoint
            )
        }
        playNextVoice()
        timeAnnounced[announcePos - 1] = true
    }

    /**
     * stopFilter runs first, so rows still buffered by the drift filter are saved and the stats
     * updated while lastPoint is still set; then location stops and the timer pauses. lastPoint,
     * already inserted by savePoint, is inserted again with not_dot set, which leaves a break
     * marker in the point table.
     */
    fun pauseTracking() {
        logMessage("pauseTracking ", logTag)
        stopFilter()
        tracking = false
        paused = true
        unregisterLocation()
        locationClient.stopLocation()
        tickTimer.pause()
        if (lastPoint != null) {
            lastPoint?.put("not_dot", true)
            contentResolver?.insert(TracksProvider.track_point_uri, lastPoint)
            lastPoint = null
        }
        //running status pause
        PreferenceManager.putRunningStatus("pause")
    }

    /**
     * Callers set elapsed and gpsDistance before calling. This method zeroes timerBase and
     * filteredDistance, clears lastLocation, and restarts location and the timer. pauseTracking
     * already reset the drift filter, so the first fix after a resume seeds a new anchor.
     */
    fun resumeTracking() {
        logMessage("resumeTracking ", logTag)
        tracking = true
        paused = false
        lastLocation = null
        filteredDistance = 0f
        timerBase = 0
        startTracking()
        tickTimer.pause()
        tickTimer.start()
    }
    //开始跑步
    private fun startTracking() {
        startLocation()
        updateNotification(true)
    }

    private fun startLocation() {
        locationClient.setLocationListener(locationListener)
        locationClient.startLocation()
    }

    /**
     * Inserts a row only when no run is being tracked. The new id is parsed from the returned URI,
     * kept both in trackId and in PreferenceManager, and the running status is persisted. When a
     * run is already tracked, it returns the current id without writing.
     */
    private fun createTrack(): Long {
        if (!tracking) {
            val mTrack = Track()
            mTrack.start_time = Date()
            mTrack.mac_id = macId

            val uri = contentResolver.insert(
                TracksProvider.track_uri,
                TracksProvider.toValues(mTrack)
            )
            logMessage(uri.toString(), logTag)
            val trackIdNew = ContentUris.parseId(uri)
            trackId = trackIdNew
            PreferenceManager.putTrackId(trackId)
            markRunning()
            return trackIdNew
        }
        return trackId
    }

    private fun markRunning() {
        tracking = true
        PreferenceManager.putRunningStatus("running")
    }

    private fun unregisterLocation() {

        locationClient.unRegisterLocationListener(locationListener)
    }
//停止gps服务
    private fun stopLocationService(stopService: Boolean) {
        if (!hasTrackId() && PreferenceManager.getRunningStatus().length == 0) {
            unregisterLocation()
            locationClient.stopLocation()
            locationClient.onDestroy()
            updateNotification(false)
            if (stopService) {
                stopSelf()
            }
        }
    }

    /**
     * 关闭服务
     */
    private fun shutdownService() {
        stopFilter()
        PreferenceManager.putRunningStatus("")
        PreferenceManager.putRunTimer(-1)
        PreferenceManager.putRunDistance(0f)
        // 关闭gps服务
        unregisterLocation()
        locationClient.stopLocation()
        locationClient.onDestroy()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager!!.deleteNotificationChannel(
                "com.alrevo.runtracking"
            )
        }
        stopForegroundService()
        stopSelf()
    }

    private fun stopForegroundService() {
        logMessage("stopForegroundService", logTag)
        stopForeground(true)
    }

    /**
     * Every call re-creates the channel through NotificationUtil and calls startForeground with id
     * 1, so each update replaces the one ongoing notification and keeps the service in the
     * foreground.
     */
    private fun showNotification(intent: PendingIntent, text: String) {

        if (notificationManager == null) {
            notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        }

        val builder = NotificationCompat.Builder(this, "com.alrevo.runtracking")
        NotificationUtil.createNotificationChannel(
            notificationManager!!,
            builder,
            "com.alrevo.runtracking",
            "跑步示例"
        )
        builder.setContentIntent(intent)
        //表示优先级为默认
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT)
        builder.setAutoCancel(false)
        builder.setContentIntent(intent)
        builder.setContentText(text)
        builder.setContentTitle(getString(R.string.app_wm_name))
            .setOngoing(true)
        builder.setSmallIcon(R.mipmap.ic_launcher)
            .setWhen(System.currentTimeMillis())
        startForeground(1, builder.build())
        logMessage("startForeground", logTag)
    }

    /**
     * update Notification
     */
    private fun updateNotification(show: Boolean) {
        if (hasTrackId()) {
            if (paused) {
                val intent = Intent(
                    application, RunningActivity::class.java
                )
                val pendingIntent =
                    PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
                showNotification(pendingIntent, getString(R.string.tracking_notification_paused))
            } else {
                val intent = Intent(
                    application, RunningActivity::class.java
                )
                val pendingIntent =
                    PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
                showNotification(pendingIntent, getString(R.string.tracking_notification))
            }
        } else if (show) {

            val intent = Intent(
                application, RunningActivity::class.java
            )
            val pendingIntent =
                PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            showNotification(pendingIntent, getString(R.string.gps_starting))

        } else {

            stopForegroundService()
        }
    }

    /**
     * LocalBroadcastManager delivers only within this app's process; every update here uses the
     * "com.alrevo.run.tracking.update" action.
     */
    private fun broadcastIntent(intent: Intent) {
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
    }

    /**
     * Creates and acquires a partial wake lock once, without a timeout, so the CPU keeps running
     * with the screen off until releaseWakeLock runs in onDestroy.
     */
    private fun acquireWakeLock() {
        if (wakeLock == null) {
            val pm = getSystemService(Context.POWER_SERVICE) as PowerManager
            wakeLock =
                pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK or PowerManager.ON_AFTER_RELEASE, javaClass.canonicalName)
            if (wakeLock != null) {
                logMessage("call acquireWakeLock", logTag)
                wakeLock?.acquire()
            }
        }
    }

    /**
     * Releases only a held lock and drops the reference, so a later acquireWakeLock would create a
     * new one.
     */
    private fun releaseWakeLock() {
        if (wakeLock != null && wakeLock!!.isHeld) {
            logMessage("call releaseWakeLock", logTag)
            wakeLock?.release()
            wakeLock = null
        }
    }

    /**
     * Clip ids indexed by a single decimal digit, 0 to 9.
     */
    private val maleDigits =
        listOf(R.raw.wm_male_0, R.raw.wm_male_1, R.raw.wm_male_2, R.raw.wm_male_3, R.raw.wm_male_4,
            R.raw.wm_male_5, R.raw.wm_male_6, R.raw.wm_male_7, R.raw.wm_male_8, R.raw.wm_male_9)

    private val femaleDigits =
        listOf(R.raw.wm_female_0, R.raw.wm_female_1, R.raw.wm_female_2, R.raw.wm_female_3, R.raw.wm_female_4,
            R.raw.wm_female_5, R.raw.wm_female_6, R.raw.wm_female_7, R.raw.wm_female_8, R.raw.wm_female_9)

    /**
     * Index n gives the clip for n * 10 and index 0 gives the zero clip; the builders use indices
     * 1 to 9 only, because they check for a non-zero tens digit first.
     */
    private val maleTens =
        listOf(R.raw.wm_male_0, R.raw.wm_male_10, R.raw.wm_male_20, R.raw.wm_male_30, R.raw.wm_male_40,
            R.raw.wm_male_50, R.raw.wm_male_60, R.raw.wm_male_70, R.raw.wm_male_80, R.raw.wm_male_90)

    private val femaleTens =
        listOf(R.raw.wm_female_0, R.raw.wm_female_10, R.raw.wm_female_20, R.raw.wm_female_30, R.raw.wm_female_40,
            R.raw.wm_female_50, R.raw.wm_female_60, R.raw.wm_female_70, R.raw.wm_female_80, R.raw.wm_female_90)

    /**
     * Builds "has", the kilometres as hundreds, tens and units, "kilometer" and "consuming", then
     * the run time as hours, minutes and seconds, and finally, unless similarPoint, the "last"
     * split in the same form. Parts that are zero are left out. Example: 12040 m and 3,725,000 ms
     * give has, 10, 2, kilometer, consuming, 1, hour, 2, minute, 5, second.
     */
    private fun buildVoiceQueue(
        voiceQueue: ArrayList<Uri>, similarTime: Long, distance: Float, elapsed: Long, sex: Int, similarPoint: Boolean
    ) {
        voiceQueue.clear()
        // The distance is truncated to whole units and then whole thousands: 12040.7 gives 12.
        val totalKM = distance.toInt() / 1000
        val hd = totalKM / 100
        val kpos = totalKM % 100
        val td = kpos / 10
        val od = kpos % 10

        voiceQueue.add(
            Uri.parse(
                "android.resource://" + packageName + "/" + (if (sex != 0) R.raw.wm_male_has else R.raw.wm_female_has)
            )
        )

        // announceByDistance passes at most kilometre 100, so the hundreds digit here is 0 or 1.
        if (hd < 10 && hd != 0) {

            voiceQueue.add(
                Uri.parse(
                    "android.resource://" + packageName + "/" + (if (sex != 0) maleDigits[hd] else femaleDigits[hd])
                )
            )
            voiceQueue.add(
                Uri.parse(
                    "android.resource://" + packageName + "/" + (if (sex != 0) R.raw.wm_male_hundred else R.raw.wm_female_hundred)
                )
            )
        }

        if (td < 10 && td != 0) {

            voiceQueue.add(
                Uri.parse(
                    "android.resource://" + packageName + "/" + (if (sex != 0) maleTens[td] else femaleTens[td])
                )
            )
        }

        if (od < 10 && od != 0) {

            voiceQueue.add(
                Uri.parse(
                    "android.resource://" + packageName + "/" + (if (sex != 0) maleDigits[od] else femaleDigits[od])
                )
            )
        }

        voiceQueue.add(
            Uri.parse(
                "android.resource://" + packageName + "/" + (if (sex != 0) R.raw.wm_male_kilometer else R.raw.wm_female_kilometer)
            )
        )

        voiceQueue.add(
            Uri.parse(
                "android.resource://" + packageName + "/" + (if (sex != 0) R.raw.wm_male_consuming else R.raw.wm_female_consuming)
            )
        )

        // Splits elapsed into whole hours, remaining minutes and remaining seconds (3,725,000 ms
        // is 1 h, 2 min, 5 s), then splits each into tens and units, so 25 minutes is spoken as
        // 20, 5.
        val total_hours = TimeUnit.MILLISECONDS.toHours(elapsed)
        val total_minutes =
            TimeUnit.MILLISECONDS.toMinutes(elapsed - TimeUnit.HOURS.toMillis(total_hours))
        val total_seconds = TimeUnit.MILLISECONDS.toSeconds(
            elapsed - TimeUnit.HOURS.toMillis(total_hours) - TimeUnit.MINUTES.toMillis(
                total_minutes
            )
        )

        val th = total_hours / 10
        val to = total_hours % 10
        val tm = total_minutes / 10
        val om = total_minutes % 10
        val ts = total_seconds / 10
        val os = total_seconds % 10

        if (th != 0L || to != 0L) {
            if (th < 10 && th != 0L) {

                voiceQueue.add(
                    Uri.parse(
                        "android.resource://" + packageName + "/" + (if (sex != 0) maleTens[th.toInt()] else femaleTens[th.toInt()])
                    )
                )
            }

            if (to < 10 && to != 0L) {

                voiceQueue.add(
                    Uri.parse(
                        "android.resource://" + packageName + "/" + (if (sex != 0) maleDigits[to.toInt()] else femaleDigits[to.toInt()])
                    )
                )
            }

            voiceQueue.add(
                Uri.parse(
                    "android.resource://" + packageName + "/" + (if (sex != 0) R.raw.wm_male_hour else R.raw.wm_female_hour)
                )
            )
        }
        // A part is spoken only when non-zero, and each zero digit inside it is skipped, so 20
        // minutes gives only the 20 clip and the minute clip.
        if (tm != 0L || om != 0L) {
            if (tm < 10 && tm != 0L) {

                voiceQueue.add(
                    Uri.parse(
                        "android.resource://" + packageName + "/" + (if (sex != 0) maleTens[tm.toInt()] else femaleTens[tm.toInt()])
                    )
                )
            }

            if (om < 10 && om != 0L) {

                voiceQueue.add(
                    Uri.parse(
                        "android.resource://" + packageName + "/" + (if (sex != 0) maleDigits[om.toInt()] else femaleDigits[om.toInt()])
                    )
                )
            }

            voiceQueue.add(
                Uri.parse(
                    "android.resource://" + packageName + "/" + (if (sex != 0) R.raw.wm_male_minute else R.raw.wm_female_minute)
                )
            )
        }
        if (ts != 0L || os != 0L) {
            if (ts < 10 && ts != 0L) {

                voiceQueue.add(
                    Uri.parse(
                        "android.resource://" + packageName + "/" + (if (sex != 0) maleTens[ts.toInt()] else femaleTens[ts.toInt()])
                    )
                )
            }

            if (os < 10 && os != 0L) {

                voiceQueue.add(
                    Uri.parse(
                        "android.resource://" + packageName + "/" + (if (sex != 0) maleDigits[os.toInt()] else femaleDigits[os.toInt()])
                    )
                )
            }

            voiceQueue.add(
                Uri.parse(
                    "android.resource://" + packageName + "/" + (if (sex != 0) R.raw.wm_male_second else R.raw.wm_female_second)
                )
            )
        }

        //距离相近时不播报上一段用时
        if (similarPoint) {
            return
        }

        // The split uses the same hour, minute and second scheme on similarTime, prefixed by the
        // "last" clip.
        voiceQueue.add(
            Uri.parse(
                "android.resource://" + packageName + "/" + (if (sex != 0) R.raw.wm_male_last else R.raw.wm_female_last)
            )
        )
        val last_total_hours = TimeUnit.MILLISECONDS.toHours(similarTime)
        val last_total_minutes =
            TimeUnit.MILLISECONDS.toMinutes(similarTime - TimeUnit.HOURS.toMillis(last_total_hours))
        val last_total_seconds = TimeUnit.MILLISECONDS.toSeconds(
            similarTime - TimeUnit.HOURS.toMillis(last_total_hours) - TimeUnit.MINUTES.toMillis(
                last_total_minutes
            )
        )

        val last_th = last_total_hours / 10
        val last_to = last_total_hours % 10
        val last_tm = last_total_minutes / 10
        val last_om = last_total_minutes % 10
        val last_ts = last_total_seconds / 10
        val last_os = last_total_seconds % 10

        if (last_th != 0L || last_to != 0L) {
            if (last_th < 10 && last_th != 0L) {

                voiceQueue.add(
                    Uri.parse(
                        "android.resource://" + packageName + "/" + (if (sex != 0) maleTens[last_th.toInt()] else femaleTens[last_th.toInt()])
                    )
                )
            }

            if (last_to < 10 && last_to != 0L) {

                voiceQueue.add(
                    Uri.parse(
                        "android.resource://" + packageName + "/" + (if (sex != 0) maleDigits[last_to.toInt()] else femaleDigits[last_to.toInt()])
                    )
                )
            }

            voiceQueue.add(
                Uri.parse(
                    "android.resource://" + packageName + "/" + (if (sex != 0) R.raw.wm_male_hour else R.raw.wm_female_hour)
                )
            )
        }
        if (last_tm != 0L || last_om != 0L) {
            if (last_tm < 10 && last_tm != 0L) {

                voiceQueue.add(
                    Uri.parse(
                        "android.resource://" + packageName + "/" + (if (sex != 0) maleTens[last_tm.toInt()] else femaleTens[last_tm.toInt()])
                    )
                )
            }

            if (last_om < 10 && last_om != 0L) {

                voiceQueue.add(
                    Uri.parse(
                        "android.resource://" + packageName + "/" + (if (sex != 0) maleDigits[last_om.toInt()] else femaleDigits[last_om.toInt()])
                    )
                )
            }

            voiceQueue.add(
                Uri.parse(
                    "android.resource://" + packageName + "/" + (if (sex != 0) R.raw.wm_male_minute else R.raw.wm_female_minute)
                )
            )
        }
        if (last_ts != 0L || last_os != 0L) {
            if (last_ts < 10 && last_ts != 0L) {

                voiceQueue.add(
                    Uri.parse(
                        "android.resource://" + packageName + "/" + (if (sex != 0) maleTens[last_ts.toInt()] else femaleTens[last_ts.toInt()])
                    )
                )
            }

            if (last_os < 10 && last_os != 0L) {

                voiceQueue.add(
                    Uri.parse(
                        "android.resource://" + packageName + "/" + (if (sex != 0) maleDigits[last_os.toInt()] else femaleDigits[last_os.toInt()])
                    )
                )
            }

            voiceQueue.add(
                Uri.parse(
                    "android.resource://" + packageName + "/" + (if (sex != 0) R.raw.wm_male_second else R.raw.wm_female_second)
                )
            )
        }
    }

    /**
     * Same layout as buildVoiceQueue with three differences. A distance under 1 km is spoken as 0,
     * and the first decimal of the kilometres is added after a "point" clip. The run time is
     * spoken only to the minute, and the split is also left out when less than 1 km has been
     * covered.
     */
    private fun buildTimedVoiceQueue(
        voiceQueue: ArrayList<Uri>, similarTime: Long, distance: Float, elapsed: Long, sex: Int, similarPoint: Boolean
    ) {
        voiceQueue.clear()
        val totalKM = distance.toInt() / 1000
        val hd = totalKM / 100
        val kpos = totalKM % 100
        val td = kpos / 10
        val od = kpos % 10
        // odar is the hundreds digit of the distance: 2350 gives 23.5 % 10 = 3.5, spoken as 2
        // point 3, while 700 gives 0 point 7 and an exact 3000 adds no point.
        val odar = distance / 100 % 10

        voiceQueue.add(
            Uri.parse(
                "android.resource://" + packageName + "/" + (if (sex != 0) R.raw.wm_male_has else R.raw.wm_female_has)
            )
        )

        if (hd < 10 && hd != 0) {

            voiceQueue.add(
                Uri.parse(
                    "android.resource://" + packageName + "/" + (if (sex != 0) maleDigits[hd] else femaleDigits[hd])
                )
            )
            voiceQueue.add(
                Uri.parse(
                    "android.resource://" + packageName + "/" + (if (sex != 0) R.raw.wm_male_hundred else R.raw.wm_female_hundred)
                )
            )
        }

        if (td < 10 && td != 0) {

            voiceQueue.add(
                Uri.parse(
                    "android.resource://" + packageName + "/" + (if (sex != 0) maleTens[td] else femaleTens[td])
                )
            )
        }

        if (od < 10 && od != 0) {

            voiceQueue.add(
                Uri.parse(
                    "android.resource://" + packageName + "/" + (if (sex != 0) maleDigits[od] else femaleDigits[od])
                )
            )
        }

        // Under 1 km no digit would precede "point" or "kilometer", so an explicit zero is spoken.
        if (hd == 0 && td == 0 && od == 0) {

            voiceQueue.add(
                Uri.parse(
                    "android.resource://" + packageName + "/" + (if (sex != 0) maleDigits[0] else femaleDigits[0])
                )
            )
        }

        if (odar < 10) {
            val idar = odar.toInt()
            if (idar != 0) {

                voiceQueue.add(
                    Uri.parse(
                        "android.resource://" + packageName + "/" + (if (sex != 0) R.raw.wm_male_point else R.raw.wm_female_point)
                    )
                )
                voiceQueue.add(
                    Uri.parse(
                        "android.resource://" + packageName + "/" + (if (sex != 0) maleDigits[idar] else femaleDigits[idar])
                    )
                )
            }
        }

        voiceQueue.add(
            Uri.parse(
                "android.resource://" + packageName + "/" + (if (sex != 0) R.raw.wm_male_kilometer else R.raw.wm_female_kilometer)
            )
        )

        voiceQueue.add(
            Uri.parse(
                "android.resource://" + packageName + "/" + (if (sex != 0) R.raw.wm_male_consuming else R.raw.wm_female_consuming)
            )
        )

        val total_hours = TimeUnit.MILLISECONDS.toHours(elapsed)
        val total_minutes =
            TimeUnit.MILLISECONDS.toMinutes(elapsed - TimeUnit.HOURS.toMillis(total_hours))
        TimeUnit.MILLISECONDS.toSeconds(
            elapsed - TimeUnit.HOURS.toMillis(total_hours) - TimeUnit.MINUTES.toMillis(
                total_minutes
            )
        )

        val th = total_hours / 10
        val to = total_hours % 10
        val tm = total_minutes / 10
        val om = total_minutes % 10
        if (th != 0L || to != 0L) {
            if (th < 10 && th != 0L) {

                voiceQueue.add(
                    Uri.parse(
                        "android.resource://" + packageName + "/" + (if (sex != 0) maleTens[th.toInt()] else femaleTens[th.toInt()])
                    )
                )
            }

            if (to < 10 && to != 0L) {

                voiceQueue.add(
                    Uri.parse(
                        "android.resource://" + packageName + "/" + (if (sex != 0) maleDigits[to.toInt()] else femaleDigits[to.toInt()])
                    )
                )
            }

            voiceQueue.add(
                Uri.parse(
                    "android.resource://" + packageName + "/" + (if (sex != 0) R.raw.wm_male_hour else R.raw.wm_female_hour)
                )
            )
        }
        if (tm != 0L || om != 0L) {
            if (tm < 10 && tm != 0L) {

                voiceQueue.add(
                    Uri.parse(
                        "android.resource://" + packageName + "/" + (if (sex != 0) maleTens[tm.toInt()] else femaleTens[tm.toInt()])
                    )
                )
            }

            if (om < 10 && om != 0L) {

                voiceQueue.add(
                    Uri.parse(
                        "android.resource://" + packageName + "/" + (if (sex != 0) maleDigits[om.toInt()] else femaleDigits[om.toInt()])
                    )
                )
            }

            voiceQueue.add(
                Uri.parse(
                    "android.resource://" + packageName + "/" + (if (sex != 0) R.raw.wm_male_minute else R.raw.wm_female_minute)
                )
            )
        }
        // Under 1 km the sentence ends after the time, with no split.
        if (totalKM == 0) {
            return
        }
        if (similarPoint) {
            return
        }

        voiceQueue.add(
            Uri.parse(
                "android.resource://" + packageName + "/" + (if (sex != 0) R.raw.wm_male_last else R.raw.wm_female_last)
            )
        )
        val last_total_hours = TimeUnit.MILLISECONDS.toHours(similarTime)
        val last_total_minutes =
            TimeUnit.MILLISECONDS.toMinutes(similarTime - TimeUnit.HOURS.toMillis(last_total_hours))
        val last_total_seconds = TimeUnit.MILLISECONDS.toSeconds(
            similarTime - TimeUnit.HOURS.toMillis(last_total_hours) - TimeUnit.MINUTES.toMillis(
                last_total_minutes
            )
        )

        val last_th = last_total_hours / 10
        val last_to = last_total_hours % 10
        val last_tm = last_total_minutes / 10
        val last_om = last_total_minutes % 10
        val last_ts = last_total_seconds / 10
        val last_os = last_total_seconds % 10

        if (last_th != 0L || last_to != 0L) {
            if (last_th < 10 && last_th != 0L) {

                voiceQueue.add(
                    Uri.parse(
                        "android.resource://" + packageName + "/" + (if (sex != 0) maleTens[last_th.toInt()] else femaleTens[last_th.toInt()])
                    )
                )
            }

            if (last_to < 10 && last_to != 0L) {

                voiceQueue.add(
                    Uri.parse(
                        "android.resource://" + packageName + "/" + (if (sex != 0) maleDigits[last_to.toInt()] else femaleDigits[last_to.toInt()])
                    )
                )
            }

            voiceQueue.add(
                Uri.parse(
                    "android.resource://" + packageName + "/" + (if (sex != 0) R.raw.wm_male_hour else R.raw.wm_female_hour)
                )
            )
        }
        if (last_tm != 0L || last_om != 0L) {
            if (last_tm < 10 && last_tm != 0L) {

                voiceQueue.add(
                    Uri.parse(
                        "android.resource://" + packageName + "/" + (if (sex != 0) maleTens[last_tm.toInt()] else femaleTens[last_tm.toInt()])
                    )
                )
            }

            if (last_om < 10 && last_om != 0L) {

                voiceQueue.add(
                    Uri.parse(
                        "android.resource://" + packageName + "/" + (if (sex != 0) maleDigits[last_om.toInt()] else femaleDigits[last_om.toInt()])
                    )
                )
            }

            voiceQueue.add(
                Uri.parse(
                    "android.resource://" + packageName + "/" + (if (sex != 0) R.raw.wm_male_minute else R.raw.wm_female_minute)
                )
            )
        }
        if (last_ts != 0L || last_os != 0L) {
            if (last_ts < 10 && last_ts != 0L) {

                voiceQueue.add(
                    Uri.parse(
                        "android.resource://" + packageName + "/" + (if (sex != 0) maleTens[last_ts.toInt()] else femaleTens[last_ts.toInt()])
                    )
                )
            }

            if (last_os < 10 && last_os != 0L) {

                voiceQueue.add(
                    Uri.parse(
                        "android.resource://" + packageName + "/" + (if (sex != 0) maleDigits[last_os.toInt()] else femaleDigits[last_os.toInt()])
                    )
                )
            }

            voiceQueue.add(
                Uri.parse(
                    "android.resource://" + packageName + "/" + (if (sex != 0) R.raw.wm_male_second else R.raw.wm_female_second)
                )
            )
        }
    }

    /**
     * Returns without playing while a call rings or is active. Otherwise it prepares the clip at
     * playIndex; the completion listener then advances playIndex and prepares the next clip,
     * resetting playIndex to 0 after the last one, so a whole queue plays one clip at a time
     * through a single MediaPlayer.
     */
    private fun playNextVoice() {

        if (this.isPhoneBusy()) {
            return
        }
        mediaPlayer!!.reset()
        mediaPlayer!!.setDataSource(this, voiceQueue[playIndex])
        mediaPlayer!!.setAudioStreamType(AudioManager.STREAM_MUSIC)
        mediaPlayer!!.prepareAsync()
        // The call state is checked again when preparation finishes, since a call may have started
        // meanwhile; in that case the sequence is abandoned with playIndex back at 0.
        mediaPlayer!!.setOnPreparedListener(MediaPlayer.OnPreparedListener { player ->
            if (this@TrackingService.isPhoneBusy()) {
                playIndex = 0
                return@OnPreparedListener
            }
            player.start()
            player?.setVolume(1.0f, 1.0f)
        })
        mediaPlayer!!.setOnCompletionListener(MediaPlayer.OnCompletionListener { player ->
            playIndex++
            if (playIndex < voiceQueue.size) {
                // A clip that fails to load is logged, and prepareAsync is still called; the error
                // listener below absorbs the failure.
                try {
                    mediaPlayer!!.reset()
                    mediaPlayer!!.setDataSource(
                        this@TrackingService,
                        voiceQueue[playIndex]
                    )
                } catch (e: IOException) {
                    e.printStackTrace()
                }

                mediaPlayer!!.setAudioStreamType(AudioManager.STREAM_MUSIC)
                mediaPlayer!!.prepareAsync()
            } else {
                playIndex = 0
            }
        })
        // Returning true marks each error as handled, so the completion listener does not run for
        // a failed clip and the sequence stops there.
        mediaPlayer!!.setOnErrorListener { _, _, _ -> true }
    }
    /**
     * 电话广播监听
     */
    private val phoneStateListener = object : PhoneStateListener() {
        override fun onCallStateChanged(state: Int, incomingNumber: String?) {

            when (state) {
                TelephonyManager.CALL_STATE_IDLE -> println("挂断")
                TelephonyManager.CALL_STATE_RINGING -> {
                    println("响铃:来电号码")
                    if (mediaPlayer != null) {
                        playIndex = 0
                        mediaPlayer!!.stop()
                    }
                    BaseApplication.soundPlayer?.stop()
                }
                TelephonyManager.CALL_STATE_OFFHOOK -> println("接听")
            }
        }
    }


    /**
     * Subscribes to call-state changes; onDestroy unsubscribes with LISTEN_NONE.
     */
    fun registerPhoneListener() {
        telephonyManager = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        if (telephonyManager != null) {
            telephonyManager?.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE)
        }
    }

    /**
     * True while the phone rings or a call is off-hook; it registers the call listener first if
     * onCreate has not.
     */
    fun isPhoneBusy(): Boolean {
        if (telephonyManager == null) {
            registerPhoneListener()
        }
        return if (telephonyManager != null && (TelephonyManager.CALL_STATE_OFFHOOK == telephonyManager!!.callState || TelephonyManager.CALL_STATE_RINGING == telephonyManager!!.callState)) {
            true
        } else {
            false
        }
    }

    /**
     * Both points hold latitude, longitude, time and speed keys, copied or smoothed from rows;
     * they are working state and are never saved as rows.
     */
    private var firstFilterPoint: ContentValues? = null //跑动点的定值

    private var secondFilterPoint: ContentValues? = null //跑动点


    private val filterTag = "filter" //过滤管理

    private var filterLog = ""

    /**
     * Number of rows accepted by the current anchor, including rows already flushed; it decides
     * whether the anchor's unflushed rows survive a switch to a candidate cluster.
     */
    private var anchorRowCount = 0
    private val anchorRows = ArrayList<ContentValues>() //漂移点以外的点的集合
    private val candidateRows = ArrayList<ContentValues>() //漂移点集合

    /**
     * Read once from the router settings. maxSpeed caps how far a row may move, per whole second,
     * from the point it is compared with; rows slower than minSpeed are dropped.
     */
    private val maxSpeed = PreferenceManager.getRouter().max_speed.toDouble()
    private val minSpeed = PreferenceManager.getRouter().min_speed.toFloat()

    /**
     * This is the drift filter for GPS rows. firstFilterPoint is the smoothed anchor of the run of
     * rows being accepted. secondFilterPoint, when set, is the smoothed head of a candidate
     * cluster of rows that jumped away from the anchor. Rows reach savePoint only through
     * flushFilterList, so a row may be held back in anchorRows or candidateRows for several fixes, or
     * dropped entirely. The result says whether this call flushed anything.
     */
    private fun filterPoint(location: ContentValues): Boolean {
        filterLog = location.getAsLong("time").toString() + "开始过滤\r\n"
        logMessage(filterLog, filterTag)

        // The first row after a reset seeds the anchor and is buffered rather than saved, and the
        // minSpeed test is not applied to it; true is returned although nothing was flushed.
        if (firstFix) {
            firstFix = false
            if (firstFilterPoint == null) {
                firstFilterPoint = ContentValues()
            }
            firstFilterPoint?.put("latitude", location.getAsDouble("latitude"))
            firstFilterPoint?.put("longitude", location.getAsDouble("longitude"))
            firstFilterPoint?.put("time", location.getAsLong("time"))
            firstFilterPoint?.put("speed", location.getAsFloat("speed"))
            filterLog += "第一次定位\r\n"
            logMessage("第一次定位", filterTag)
            anchorRows.add(location)
            anchorRowCount++
            logMessage(anchorRows[0].getAsLong("time").toString(), "0000000000")
            return true
        } else {
            filterLog += "非第一次定位\r\n"
            logMessage("非第一次定位", filterTag)
            // Slow rows are dropped entirely: they are not buffered, not counted and not used to
            // move either point.
            if (location.getAsFloat("speed") < minSpeed) return false
            if (secondFilterPoint == null) {
                filterLog = "mWeight2 == null\r\n"
                logMessage("mWeight2 == null", filterTag)

                // timeDiff is in milliseconds, and the Long division truncates it to whole
                // seconds. With maxSpeed 10, 2500 ms allows 2 * 10 = 20; rows under 1 s apart
                // allow 0, so any movement counts as a jump.
                val timeDiff = location.getAsLong("time") - firstFilterPoint?.getAsLong("time")!!
                val MaxDistance = timeDiff / 1000 * maxSpeed
                val distance = AMapUtils.calculateLineDistance(
                    LatLng(
                        firstFilterPoint?.getAsDouble("latitude")!!,
                        firstFilterPoint?.getAsDouble("longitude")!!
                    ),
                    LatLng(location.getAsDouble("latitude"), location.getAsDouble("longitude"))
                )

                filterLog = filterLog + "distance = " + distance + ",MaxDistance = " + MaxDistance + "\r\n"
                logMessage("distance = $distance,MaxDistance = $MaxDistance\r\n", filterTag)
                // A jump starts a candidate cluster headed by this row; the anchor and its
                // buffered rows stay as they are.
                if (distance > MaxDistance) {
                    filterLog = "distance > MaxDistance\r\n"
                    logMessage("distance > MaxDistance", filterTag)
                    if (secondFilterPoint == null) {
                        secondFilterPoint = ContentValues()
                    }
                    secondFilterPoint?.put("latitude", location.getAsDouble("latitude"))
                    secondFilterPoint?.put("longitude", location.getAsDouble("longitude"))
                    secondFilterPoint?.put("time", location.getAsLong("time"))
                    secondFilterPoint?.put("speed", location.getAsFloat("speed"))
                    candidateRows.add(location)
                    return false
                } else {
                    filterLog = "distance <= MaxDistance\r\n"
                    logMessage("distance <= MaxDistance", filterTag)
                    anchorRows.add(location)
                    anchorRowCount++
                    logMessage(anchorRows[0].getAsLong("time").toString(), "before mW1TempList.size = " + anchorRows.size)
                    // Smooths the anchor toward the new row with weight 0.8: an anchor latitude of
                    // 30.0000 and a row at 30.0010 give 30.0000 * 0.2 + 30.0010 * 0.8 = 30.0008.
                    firstFilterPoint?.put(
                        "latitude",
                        firstFilterPoint?.getAsDouble("latitude")!! * 0.2 + location.getAsDouble("latitude") * (1 - 0.2)
                    )
                    firstFilterPoint?.put(
                        "longitude",
                        firstFilterPoint!!.getAsDouble("longitude")!! * 0.2 + location.getAsDouble("longitude") * (1 - 0.2)
                    )
                    firstFilterPoint?.put("time", location.getAsLong("time"))
                    firstFilterPoint?.put("speed", location.getAsFloat("speed"))
                    logMessage(anchorRows[0].getAsLong("time").toString(), "after mW1TempList.size = " + anchorRows.size)
                    // The buffer is flushed on its fourth row, which is the seed plus three
                    // accepted rows. anchorRowCount is not reset here, so it keeps counting every row
                    // accepted by this anchor, not only the ones still buffered.
                    if (anchorRows.size > 3) {
                        filterLog = "mW1TempList.size > 3\r\n"
                        logMessage("mW1TempList.size > 3", filterTag)
                        filteredList.addAll(anchorRows)
                        anchorRows.clear()
                        flushFilterList()
                        return true
                    } else {
                        filterLog = "mW1TempList.size <= 3\r\n"
                        logMessage("mW1TempList.size <= 3", filterTag)
                        return false
                    }
                }
            } else {
                filterLog = "mWeight2 != null\r\n"
                logMessage("mWeight2 != null", filterTag)

                // While a candidate exists, every row is measured against the candidate head only,
                // never against the anchor.
                val timeDiff = location.getAsLong("time") - secondFilterPoint?.getAsLong("time")!!
                val MaxDistance = timeDiff / 1000 * maxSpeed
                val distance = AMapUtils.calculateLineDistance(
                    LatLng(
                        secondFilterPoint?.getAsDouble("latitude")!!,
                        secondFilterPoint?.getAsDouble("longitude")!!
                    ),
                    LatLng(location.getAsDouble("latitude"), location.getAsDouble("longitude"))
                )

                filterLog = filterLog + "distance = " + distance + ",MaxDistance = " + MaxDistance + "\r\n"
                logMessage("distance = $distance,MaxDistance = $MaxDistance\r\n", filterTag)
                // A second jump discards the candidate rows collected so far and restarts the
                // cluster at this row; the anchor's buffered rows are kept.
                if (distance > MaxDistance) {
                    filterLog = "distance > MaxDistance\r\n"
                    logMessage("distance > MaxDistance", filterTag)
                    candidateRows.clear()
                    secondFilterPoint?.put("latitude", location.getAsDouble("latitude"))
                    secondFilterPoint?.put("longitude", location.getAsDouble("longitude"))
                    secondFilterPoint?.put("time", location.getAsLong("time"))
                    secondFilterPoint?.put("speed", location.getAsFloat("speed"))
                    candidateRows.add(location)
                    return false
                } else {
                    filterLog = "distance <= MaxDistance\r\n"
                    logMessage("distance <= MaxDistance", filterTag)
                    // The row is kept before the head is smoothed toward it with the same 0.2 /
                    // 0.8 weights used for the anchor.
                    candidateRows.add(location)
                    secondFilterPoint?.put(
                        "latitude",
                        secondFilterPoint?.getAsDouble("latitude")!! * 0.2 + location.getAsDouble("latitude") * (1 - 0.2)
                    )
                    secondFilterPoint?.put(
                        "longitude",
                        secondFilterPoint!!.getAsDouble("longitude")!! * 0.2 + location.getAsDouble("longitude") * (1 - 0.2)
                    )
                    secondFilterPoint?.put("time", location.getAsLong("time"))
                    secondFilterPoint?.put("speed", location.getAsFloat("speed"))
                    // Five rows confirm the candidate cluster. The anchor's unflushed rows are
                    // saved first only if the anchor accepted more than 4 rows in total; otherwise
                    // they are dropped. The candidate rows follow, the anchor moves to the
                    // candidate head and the candidate is cleared.
                    if (candidateRows.size > 4) {
                        filterLog = "mW2TempList.size > 4\r\n"
                        logMessage("mW2TempList.size > 4", filterTag)
                        if (anchorRowCount > 4) {
                            filterLog = "mW1Count > 4\r\n"
                            logMessage("mW1Count > 4", filterTag)
                            filteredList.addAll(anchorRows)
                            anchorRows.clear()
                        } else {
                            filterLog = "mW1Count <= 4\r\n"
                            logMessage("mW1Count <= 4", filterTag)
                            anchorRows.clear()
                        }
                        filteredList.addAll(candidateRows)
                        flushFilterList()
                        anchorRowCount = 0
                        candidateRows.clear()
                        firstFilterPoint?.put("latitude", secondFilterPoint?.getAsDouble("latitude"))
                        firstFilterPoint?.put("longitude", secondFilterPoint?.getAsDouble("longitude"))
                        firstFilterPoint?.put("time", secondFilterPoint?.getAsLong("time"))
                        firstFilterPoint?.put("speed", secondFilterPoint?.getAsFloat("speed"))
                        secondFilterPoint = null
                        return true
                    } else {
                        filterLog = "mW2TempList.size <= 4\r\n"
                        logMessage("mW2TempList.size <= 4", filterTag)
                        return false
                    }
                }
            }
        }
    }

    /**
     * Rows released by the filter and waiting to be saved, in the order they were accepted.
     */
    private val filteredList = ArrayList<ContentValues>()

    private val flushList = ArrayList<ContentValues>()

    /**
     * Copies and clears filteredList before saving, so the staging list is already empty while
     * savePoint runs; the rows are then saved in order.
     */
    private fun flushFilterList() {
        flushList.addAll(filteredList)
        filteredList.clear()
        for (content in flushList) {
            savePoint(content)
        }
        flushList.clear()
    }
    //保存点
    private fun savePoint(loc: ContentValues) {

        // Every stored row passes through here. It refreshes avgSpeed, adds the segment from
        // lastPoint to filteredDistance, inserts the row with the running total, may write a
        // kilometre row and appends to the announcement history.
        val curr_time = loc.getAsLong("time")
        val curr_speed = loc.getAsFloat("speed")

        // SoundPoint is reused as (fix time, speed) here; contains relies on SoundPoint's
        // equality, and a row equal to one already listed skips the average update.
        val curr_point = SoundPoint(curr_time, curr_speed)
        if (!soundPoints.contains(curr_point)) {
            soundPoints.add(curr_point)
            if (!soundPoints.isEmpty()) {
                var ind = 0
                //删除过期的点，只取6秒内的数据
                while (ind < soundPoints.size - 1) {
                    if (soundPoints[soundPoints.size - 1].time - soundPoints[ind].time > 6000) {
                        soundPoints.removeAt(ind)
                        ind--
                    }
                    ++ind
                }
                //当速度不为0时
                if (loc.getAsFloat("speed") != 0f) {
                    if (soundPoints.isNotEmpty()) {
                        for (p in soundPoints) {
                            //如果速度不为0
                            if (p.distance != 0f) {
                                speedSum += p.distance
                                sampleCount++
                            }
                        }
                        //平均速度
                        avgSpeed = speedSum / sampleCount
                        speedSum = 0f
                        sampleCount = 0
                    }
                } else {
                    avgSpeed = 0f
                }
            }
        }

        // This is the first point after a start, a pause or a service recreation, and it adds no
        // distance. The track's most recent stored point by time, if there is one, is rewritten
        // with type 1, matched by its time.
        if (lastPoint == null) {//第一个点初始化
            logMessage("第一个点", "savePoint")
            lastPoint = loc
            val mCols =
                arrayOf(
                    "_id", "track_id", "latitude", "longitude", "time",
                    "speed", "bearing", "accuracy", "altitude", "not_dot",
                    "type", "distance", "duration"
                )
            val ids = arrayOf(PreferenceManager.getTrackId().toString())
            val mCur = contentResolver.query(
                ContentUris.appendId(
                    TracksProvider.track_point_uri.buildUpon(),
                    PreferenceManager.getTrackId()
                ).build(),
                mCols, "track_id = ?", ids, "time"
            )

            if (null != mCur) {
                if (mCur.moveToLast()) {
                    logMessage("异常点", "savePoint")
                    val locNew = ContentValues()
                    locNew.put("track_id", PreferenceManager.getTrackId())
                    locNew.put("longitude", mCur.getDouble(mCur.getColumnIndex("longitude")))
                    locNew.put("latitude", mCur.getDouble(mCur.getColumnIndex("latitude")))
                    locNew.put("accuracy", mCur.getFloat(mCur.getColumnIndex("accuracy")))
                    locNew.put("bearing", mCur.getFloat(mCur.getColumnIndex("bearing")))
                    locNew.put("time", mCur.getLong(mCur.getColumnIndex("time")))
                    locNew.put("speed", mCur.getFloat(mCur.getColumnIndex("speed")))
                    locNew.put("altitude", mCur.getDouble(mCur.getColumnIndex("altitude")))
                    locNew.put("distance", mCur.getInt(mCur.getColumnIndex("distance")))
                    locNew.put("duration", mCur.getLong(mCur.getColumnIndex("duration")))
                    locNew.put("type", 1)
                    val arg = arrayOf(mCur.getLong(mCur.getColumnIndex("time")).toString())
                    contentResolver.update(
                        ContentUris.appendId(
                            TracksProvider.track_point_uri.buildUpon(),
                            PreferenceManager.getTrackId()
                        ).build(),
                        locNew,
                        "time = ?",
                        arg
                    )
                }
                mCur.close()
            }
        } else {//非第一个点
            val curLatLng = LatLng(
                lastPoint!!.getAsDouble("latitude"),
                lastPoint!!.getAsDouble("longitude")
            )
            val desLatLng = LatLng(
                loc.getAsDouble("latitude"),
                loc.getAsDouble("longitude")
            )
            // Segment seconds come from the run durations of the two rows, truncated by Long
            // division. The expected distance uses avgSpeed when it is positive, otherwise this
            // row's speed.
            val duration =
                (loc.getAsLong("duration") - lastPoint!!.getAsLong("duration")) / 1000
            val expectDistance =
                if (avgSpeed > 0)
                    duration * avgSpeed
                else
                    duration * loc.getAsFloat("speed")
            val distance = AMapUtils.calculateLineDistance(curLatLng, desLatLng)
            val timeDiff = loc.getAsLong("time") - lastPoint!!.getAsLong("time")
            run {
                //GPS信号丢失后，步数足够时本段距离不计入
                if (noGpsOptimize == 1 && gpsLost && timeDiff > 10000 && distance > 50) {
                    if ((eventMsg!!.currentStep - stepAtGpsLoss) * stepLength > 30 * (timeDiff / 10000 + 1)) {
                        gpsLost = false
                        return@run
                    }
                }
                // A measured distance that differs from the expected one by more than 15 per
                // second of segment is replaced by the expected one: 2 s at avgSpeed 3 expects 6,
                // and a measured 40 differs by 34 > 30, so 6 is added. A speed at least 35 above
                // avgSpeed also uses the expected value. A 0 s segment adds 0.
                if (abs(expectDistance - distance) > 15 * duration) {
                    filteredDistance += expectDistance
                } else {
                    if (avgSpeed > 0 && loc.getAsFloat("speed") - avgSpeed >= 35) {
                        filteredDistance += expectDistance.toFloat()
                    } else {
                        filteredDistance += distance.toFloat()
                    }
                }
            }
            lastPoint = loc
            logMessage("非第一个点", "savePoint")
        }
        // lastPoint is now this row in both branches; the running total is stored as a whole
        // number in its distance column before the insert.
        lastPoint?.put("distance", (filteredDistance + gpsDistance + stepDistance).toInt())
        contentResolver?.insert(TracksProvider.track_point_uri, lastPoint)
        //千米记录
        saveKilometer(PreferenceManager.getTrackId(), filteredDistance + gpsDistance + stepDistance, lastPoint!!.getAsLong("duration"))

        //播音
        if (soundHistory.isEmpty()) {
            soundHistory.addAll(PreferenceManager.getSoundPointList())
        }
        soundHistory.add(
            SoundPoint(
                timerBase + elapsed,
                filteredDistance + gpsDistance + stepDistance
            )
        )
        var ind = 0
        //只保留最近1km内的播报点
        while (ind < soundHistory.size - 1) {
            if (soundHistory[soundHistory.size - 1].distance - soundHistory[ind].distance > 1000) {
                soundHistory.removeAt(ind)
                ind--
            }
            ++ind
        }
        PreferenceManager.putSoundPointList(soundHistory)
    }

    /**
     * Flushes and resets the drift filter on pause and shutdown. With no candidate, all anchor
     * rows are saved. With a candidate, rows are saved only if the candidate holds more than 1
     * row, and the anchor rows join only when the anchor accepted more than 4; otherwise all
     * buffered rows are dropped. updateStats follows a flush, and firstFix makes the next row seed
     * a new anchor.
     */
    private fun stopFilter() {
        if (secondFilterPoint == null) {
            if (anchorRows.size > 0) {
                filteredList.addAll(anchorRows)
                anchorRows.clear()
                flushFilterList()
                logMessage("stopFilter更新界面", "stopFilter")
                updateStats()
            }
        } else {
            if (candidateRows.size > 1) {
                filterLog = "mW2TempList.size > 4\r\n"
                logMessage("mW2TempList.size > 4", filterTag)
                if (anchorRowCount > 4) {
                    filterLog = "mW1Count > 4\r\n"
                    logMessage("mW1Count > 4", filterTag)
                    filteredList.addAll(anchorRows)
                } else {
                    filterLog = "mW1Count <= 4\r\n"
                    logMessage("mW1Count <= 4", filterTag)
                }
                filteredList.addAll(candidateRows)
                if (filteredList.size > 0) {
                    flushFilterList()
                    logMessage("stopFilter更新界面", "stopFilter")
                    updateStats()

                }
            }
        }
        anchorRows.clear()
        candidateRows.clear()
        secondFilterPoint = null
        firstFilterPoint = null
        anchorRowCount = 0
        firstFix = true
    }

    /**
     * Receives step events only when onCreate registered this object with the event bus. While GPS
     * is accurate, the baseline follows every event, so steps walked under good GPS never reach
     * stepDistance; once GPS turns inaccurate, the baseline stays put and updateStats counts from
     * it.
     */
    override fun onResult(o: Any?) {
        if (o !is EventMsg) {
            return
        }
        eventMsg = o
        if (gpsAccurate) {
            lastStep = eventMsg!!.currentStep
        }
    }

    /**
     * Only satellite-status events trigger a recount; other GPS events are ignored.
     */
    private val gpsStatusListener = object : GpsStatus.Listener {
        override fun onGpsStatusChanged(event: Int) {
            when (event) {
                GpsStatus.GPS_EVENT_SATELLITE_STATUS -> {
                    //获取当前状态
                    updateGpsStatus()
                }
            }
        }
    }


    /**
     * Called from onCreate; it initializes the lateinit locationManager that unregisterGpsListener
     * and updateGpsStatus need.
     */
    @SuppressLint("MissingPermission")
    fun registerGpsListener() {
        locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        locationManager.addGpsStatusListener(gpsStatusListener)
    }

    /**
     * Called both from "stop_all" and from onDestroy.
     */
    fun unregisterGpsListener() {
        locationManager.removeGpsStatusListener(gpsStatusListener)
    }

    /**
     * Counts satellites used in the fix and satellites with a signal-to-noise ratio above 0,
     * looking at up to maxSatellites + 1 of them. More than 4 used with at least 4 having signal
     * broadcasts 1; 1 to 4 used with any signal broadcasts 0. Both cases keep gpsAccurate true;
     * anything else broadcasts -1 and marks GPS as lost. Example: 3 used, 2 with signal gives 0.
     */
    @SuppressLint("MissingPermission")
    private fun updateGpsStatus() {
        val status = locationManager.getGpsStatus(null) //取当前状态
        val maxSatellites = status.maxSatellites
        val iters = status.satellites.iterator()
        var count = 0
        var usednum = 0
        var snrcount = 0
        while (iters.hasNext() && count <= maxSatellites) {
            count++
            val gss = iters.next()
            if (gss.usedInFix()) {
                Log.e("gps_status", """${count}卫星被使用,信噪比:${gss.getSnr()}""")
                usednum++
            } else {
                Log.e("gps_status", """${count}卫星没被使用,信噪比:${gss.getSnr()}""")
            }
            if (gss.getSnr() > 0) {
                snrcount++
            }
        }

        if (usednum > 4 && snrcount >= 4) {
            gpsAccurate = true
            val intent = Intent("com.alrevo.run.tracking.update").putExtra("gps_status", 1)
            broadcastIntent(intent)
        } else if (usednum <= 4 && usednum > 0 && snrcount > 0) {
            gpsAccurate = true
            val intent = Intent("com.alrevo.run.tracking.update").putExtra("gps_status", 0)
            broadcastIntent(intent)
        } else {
            gpsAccurate = false
            // Only the first loss in a row records the baseline, so during a long outage steps are
            // measured from the moment it began.
            if (!gpsLost) {

                stepAtGpsLoss = lastStep
            }
            gpsLost = true
            val intent = Intent("com.alrevo.run.tracking.update").putExtra("gps_status", -1)
            broadcastIntent(intent)
        }
    }
}
