/*
 * Shows the current run on an AMap map in a full-screen activity that opens and closes with a
 * circular reveal centred on the "x"/"y" intent extras. In onStart the stored run status picks the
 * mode. When it is "running", TrackingService is started and, after a two-second check that the
 * stored timer has not moved, a resume broadcast is sent and stats and track points are loaded.
 * Otherwise the activity runs its own AMapLocationClient to place the self marker. While resumed,
 * a local broadcast receiver follows live locations and a content observer on the tracks provider
 * refreshes stats and extends or reloads the track. The track is held as point segments in
 * trackSegments and drawn as one polyline per segment.
 */
package com.alrevo.run.running

import android.animation.Animator
import android.annotation.TargetApi
import android.content.BroadcastReceiver
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.ContentObserver
import android.graphics.Bitmap
import android.graphics.Color
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.support.v4.content.LocalBroadcastManager
import android.util.TypedValue
import android.view.View
import android.view.ViewAnimationUtils
import android.view.animation.AccelerateDecelerateInterpolator
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.AMap
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.Circle
import com.amap.api.maps.model.CircleOptions
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.Polyline
import com.amap.api.maps.model.PolylineOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.base.BaseActivity2
import com.alrevo.run.base.app.BaseApplication
import com.alrevo.run.provider.TracksProvider
import com.alrevo.run.util.CircleCropTransformation
import com.alrevo.run.util.CommonUtils
import com.alrevo.run.util.PreferenceManager
import com.alrevo.run.util.SoundPlayer
import com.alrevo.run.util.StatusBarUtil
import kotlinx.android.synthetic.main.activity_running_map.*
import java.text.DecimalFormat
import java.util.LinkedList

/**
 * Lifecycle order matters: onCreate builds the map and marker options, onStart chooses the mode,
 * and onResume/onPause register and unregister the receiver and observer as a pair.
 */
class RunningMapActivity : BaseActivity2() {

    lateinit var mapView: MapView
    lateinit var map: AMap
    /**
     * Filled from the track row in updateStats and shown in the stats text views.
     */
    private var duration = 0L
    private var distance = 0.0
    private var startLatLng: LatLng? = null
    private var startMarker: Marker? = null
    private var endLatLng: LatLng? = null
    private var endMarker: Marker? = null
    private lateinit var startMarkOption: MarkerOptions
    private lateinit var endMarkOption: MarkerOptions
    /**
     * Number of track point rows seen at the last query; drawTrack acts only when the row count
     * grows past it.
     */
    private var pointCount = 0
    private lateinit var circleOptions: CircleOptions
    private var circle: Circle? = null
    private var teamMarker: Marker? = null
    /**
     * Records whether currentLatLng was within circleRadius of the team centre when initMarkers
     * ran.
     */
    private var insideTeamArea = false
    private var locationClient: AMapLocationClient? = null

    /**
     * One polyline per drawn segment; every draw removes all of them and adds new ones.
     */
    private var polylines: ArrayList<Polyline> = ArrayList()
    /**
     * Track points split into segments at rows flagged "not_dot"; the flagged rows themselves are
     * never stored.
     */
    private var trackSegments: ArrayList<LinkedList<LatLng?>> = ArrayList()

    private val insideColor = "#507ed221"
    private val outsideColor = "#ccf7e71b"

    /**
     * Starts from the stored coordinates, so the inside/outside test in initMarkers uses them,
     * because initMarkers runs in onCreate and the receiver that updates this field is registered
     * only in onResume.
     */
    private var currentLatLng = LatLng(PreferenceManager.lat, PreferenceManager.lon)

    /**
     * Acts only on intents with a "my" extra, which must be a Location; the cast fails for any
     * other type.
     */
    private val trackingReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if(intent!!.hasExtra("my")){
                currentLatLng = (intent.getParcelableExtra<Parcelable>("my")!! as Location).run {
                    LatLng(latitude,longitude)
                }
                // A missing "tracking" extra counts as false, which also moves the end marker.
                moveToCurrent(intent.getBooleanExtra("tracking",false))
            }
        }
    }

    /**
     * Always animates the camera to currentLatLng at zoom 17; only when reveal is false is the end
     * marker replaced. endMarkOption is one shared builder whose position is overwritten on each
     * call, and it is set in onCreate before onResume registers the receiver.
     */
    private fun moveToCurrent(reveal: Boolean) {
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng,17f))
        if(!reveal) {
            endMarker?.remove()
            endMarker = map.addMarker(endMarkOption.position(currentLatLng))
        }

    }

    private val timeList = LinkedList<Long>()
    /**
     * Each guide sound flips this flag, so the next guide needs isAppInBackground to return the
     * opposite value.
     */
    private var guideFlag = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(0, 0)
        setContentView(R.layout.activity_running_map)

        // Posted so the layout has a size when createRevealAnimator reads its width and height;
        // the opening reveal grows from radius 0 at the "x"/"y" point, which defaults to 0,0.
        layout_running_map.post {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val x = intent.getFloatExtra("x", 0f)
                val y = intent.getFloatExtra("y", 0f)
                createRevealAnimator(false, x.toInt(), y.toInt()).start()
            }

        }
        mapView = findViewById(R.id.map_tracking) as MapView



        StatusBarUtil.setTranslucentWithPadding(null, this, toolbar)
        CommonUtils.logMessage("onCreate $savedInstanceState", TAG)

        // The MapView receives the activity lifecycle here and in onResume, onPause, onDestroy and
        // onSaveInstanceState; initMap reads mapView.map only after this call.
        mapView.onCreate(savedInstanceState)
        StatusBarUtil.setLightStatusBarMode(this)
        // initMap comes first because initMarkers adds the circle and markers to map.
        initMap()
        initMarkers()
        img_running_map_close.setOnClickListener { onBackPressed() }


    }

    /**
     * On Lollipop and later the closing reveal calls finish from its end listener; older versions
     * finish at once.
     */
    override fun onBackPressed() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val x = intent.getFloatExtra("x", 0f)
            val y = intent.getFloatExtra("y", 0f)
            createRevealAnimator(true, x.toInt(), y.toInt()).start()
        } else {
            finish()
        }

    }

    override fun finish() {
        super.finish()
        // Suppresses the window transition so only the circular reveal is seen.
        overridePendingTransition(0, 0)
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun createRevealAnimator(reveal: Boolean, centerX: Int, centerY: Int): Animator {

        // The view's diagonal reaches every corner from any centre inside it, e.g. 1080×1920 gives
        // hypot ≈ 2202.9. reveal=true shrinks from the diagonal to 0 (closing); false grows from 0
        // (opening).
        val startRadius = if (reveal) Math.hypot(layout_running_map.height.toDouble(), layout_running_map.width.toDouble()).toFloat() else 0f
        val endRadius = if (reveal) 0f else Math.hypot(layout_running_map.height.toDouble(), layout_running_map.width.toDouble()).toFloat()
        val anim = ViewAnimationUtils.createCircularReveal(layout_running_map, centerX, centerY, startRadius, endRadius)

        anim.duration = 400
        anim.interpolator = AccelerateDecelerateInterpolator()
        // Only the closing animation gets a listener; the layout is hidden before finish so it is
        // not drawn in full again once the circle reaches zero.
        if (reveal) {
            anim.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {}

                override fun onAnimationEnd(animation: Animator?) {
                    layout_running_map.visibility = View.INVISIBLE
                    finish()
                }

                override fun onAnimationCancel(animation: Animator?) {}

                override fun onAnimationStart(animation: Animator?) {}
            })
        }

        return anim
    }

    /**
     * Hides the built-in scale, zoom and location controls and applies the shared zoom level.
     */
    private fun initMap() {
        map = mapView.map
        map.uiSettings.isScaleControlsEnabled = false
        map.uiSettings.isZoomControlsEnabled = false
        map.uiSettings.isMyLocationButtonEnabled = false
        map.mapType = AMap.MAP_TYPE_NORMAL
        map.moveCamera(CameraUpdateFactory.zoomTo(BaseActivity.zoomLevel))

    }

    /**
     * Draws the team circle and marker only when the user's team id is not blank, then builds the
     * start and end marker options. The start icon depends on whether currentLatLng lies within
     * circleRadius of the team, so the same test also selects the circle colours.
     */
    private fun initMarkers() {
        val team = PreferenceManager.user.team_info
        var res = R.drawable.mark_run_start_out

        if (team.id != null && team.id!!.isNotBlank()) {
            val lat = team.lat.toDouble()
            val lon = team.lon.toDouble()
            val cLatLng = LatLng(lat, lon)
            circleOptions = CircleOptions()
                    .radius(BaseActivity.circleRadius)
                    .strokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, resources.displayMetrics))
            // Uses <=, so a position exactly on the radius counts as inside.
            if (AMapUtils.calculateLineDistance(cLatLng, currentLatLng) <= BaseActivity.circleRadius) {
                insideTeamArea = true
                res = R.drawable.mark_run_start_in
                circleOptions.center(cLatLng)
                        .fillColor(Color.parseColor(insideColor))
                        .strokeColor(Color.parseColor(insideColor))
            } else {
                insideTeamArea = false
                circleOptions.center(cLatLng)
                        .fillColor(Color.parseColor(outsideColor))
                        .strokeColor(Color.parseColor(outsideColor))
            }
            circle = map.addCircle(circleOptions)
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(cLatLng, 17f))
            // A gray placeholder icon is shown until the avatar loads; the marker is then removed
            // and re-added with the new bitmap.
            teamMarker = map.addMarker(MarkerOptions()
                    .position(cLatLng)
                    .anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.default_logo_gray)))

            // The avatar is scaled to 50×50 and cropped to a circle before it is used as an icon.
            Glide.with(this).load(team.avatar).asBitmap().override(50, 50).transform(CircleCropTransformation(this)).into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, glideAnimation: GlideAnimation<in Bitmap>?) {
                    teamMarker?.remove()
                    teamMarker = map.addMarker(MarkerOptions()
                            .position(cLatLng)
                            .anchor(0.5f, 0.5f)
                            .icon(BitmapDescriptorFactory.fromBitmap(resource)))
                }

            })

        }

        // The start marker is anchored at bottom centre so its tip sits on the point; the end
        // marker is centred on it.
        startMarkOption = MarkerOptions().anchor(0.5f, 1f)
        endMarkOption = MarkerOptions().anchor(0.5f, 0.5f)


        // Icons are set on the shared options only when Glide delivers the bitmap, so a marker
        // added from these options before that is built without this icon.
        Glide.with(this).load(res).asBitmap().override(50, 50).into(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, glideAnimation: GlideAnimation<in Bitmap>?) {
                startMarkOption.icon(BitmapDescriptorFactory.fromBitmap(resource))
            }

        })

        Glide.with(this).load(R.drawable.mark_run_self).asBitmap().override(50, 50).into(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, glideAnimation: GlideAnimation<in Bitmap>?) {
                endMarkOption.icon(BitmapDescriptorFactory.fromBitmap(resource))
            }

        })

    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        CommonUtils.logMessage("onNewIntent", TAG)

    }

    /**
     * Runs on each return to the foreground, not just once.
     */
    override fun onStart() {
        super.onStart()
        CommonUtils.logMessage("runStatus---onStart", TAG)
        if (PreferenceManager.runStatus == "running") {
            startService(Intent(applicationContext, TrackingService::class.java))
            val check_service_timer = PreferenceManager.runTimer
            CommonUtils.logMessage("check_service_timer-------- : $check_service_timer", TAG)
            // A stored timer of -1 skips the resume check, leaving the screen to refresh only
            // through the observer and receiver.
            if (PreferenceManager.runTimer != -1L) {
                showProgress(true, false)

                // The timer captured before the wait is compared with the stored value after 2000
                // ms. Only if it is unchanged and the status is still "running" does the activity
                // send a resume broadcast and reload; if the timer moved during the wait, neither
                // happens here.
                CommonUtils.runOnMainDelayed(2000L) {
                    CommonUtils.logMessage("check_service_timer-------- : $check_service_timer ----${PreferenceManager.runTimer}", TAG)
                    showProgress(false)
                    if(check_service_timer == PreferenceManager.runTimer
                            && PreferenceManager.runStatus == "running") {
                        sendResumeBroadcast()
                        resetForStatus()
                    }
                }

            }
        } else {

            // errorCode 0 marks a successful fix; each fix moves the end marker and camera to it
            // at zoom 16.
            val listener = AMapLocationListener {
                if (it != null) {
                    if (it.errorCode == 0) {
                        endMarker?.remove()
                        endMarker = map.addMarker(endMarkOption.position(LatLng(it.latitude, it.longitude)))
                        map.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(it.latitude, it.longitude), 16f))
                    }
                }
            }

            // Any earlier client is stopped and destroyed first so repeated onStart calls leave a
            // single client delivering fixes; onStop does not stop it, only onDestroy or the next
            // onStart does.
            locationClient?.stopLocation()
            locationClient?.onDestroy()
            locationClient = AMapLocationClient(this)
            val locationOption = AMapLocationClientOption()
            locationClient?.setLocationListener(listener)

            // Device sensors only, a fix every 1000 ms until stopped, mock locations rejected, and
            // a 10000 ms HTTP timeout.
            locationOption.locationMode = AMapLocationClientOption.AMapLocationMode.Device_Sensors
            locationOption.isNeedAddress = true
            locationOption.isOnceLocation = false
            locationOption.isOnceLocationLatest = false
            locationOption.isMockEnable = false
            locationOption.isLocationCacheEnable = true
            locationOption.httpTimeOut = 10000
            locationOption.interval = 1000
            locationOption.isSensorEnable = true
            locationClient?.setLocationOption(locationOption)
            locationClient?.startLocation()


        }

    }

    /**
     * Sends the "resume" action on "wmAction" with the stored timer and distance as extras.
     */
    private fun sendResumeBroadcast() {
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(Intent("wmAction")
                .putExtra("action","resume")
                .putExtra("resume_time",PreferenceManager.runTimer)
                .putExtra("resume_distance",PreferenceManager.runDistance))
    }

    /**
     * For "running", the team circle and marker are removed before the stats and points reload;
     * "pause" only reloads; any other status does nothing.
     */
    private fun resetForStatus() {
        when (PreferenceManager.runStatus) {
            "running" -> {
                circle?.remove()
                teamMarker?.remove()
                updateStats()
                loadTrackPoints()

            }
            "pause" -> {
                updateStats()
                loadTrackPoints()
            }
            else -> {
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mapView.onDestroy()
        // Releases the location client created in onStart, if any.
        locationClient?.stopLocation()
        locationClient?.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        CommonUtils.logMessage("onResume", TAG)
        mapView.onResume()
        LocalBroadcastManager.getInstance(applicationContext)
                .registerReceiver(trackingReceiver, IntentFilter("com.alrevo.run.tracking.update"))
        // notifyForDescendants is true, so changes under descendant URIs of track_uri also trigger
        // trackObserver.
        contentResolver.registerContentObserver(TracksProvider.track_uri,true,trackObserver)

        if (PreferenceManager.runStatus == "running" &&
                guideFlag.toString() == isAppInBackground(this).toString()) {
            BaseApplication.soundPlayer?.play(SoundPlayer.WalkSound.wm_start_guide)
            guideFlag = !guideFlag
        }
    }

    override fun onStop() {
        super.onStop()

    }

    override fun onPause() {
        super.onPause()
        CommonUtils.logMessage("onPause", TAG)
        mapView.onPause()
        LocalBroadcastManager.getInstance(applicationContext).unregisterReceiver(trackingReceiver)
        // Unregistered here to match the registrations in onResume, so no updates reach the paused
        // screen.
        contentResolver.unregisterContentObserver(trackObserver)
        if (PreferenceManager.runStatus == "running" &&
                guideFlag.toString() == isAppInBackground(applicationContext).toString()) {
            BaseApplication.soundPlayer?.play(SoundPlayer.WalkSound.wm_leave_guide)
            guideFlag = !guideFlag
            // Set only when the leave guide plays.
            BaseApplication.interstitialEnabled = false
        }


    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView.onSaveInstanceState(outState)
    }

    /**
     * Extends the track by at most one point per call. Every point of the current track is queried
     * in time order, but when the count has grown only the last row is read, so if several rows
     * arrived since the previous call only the newest is added. The end marker and camera then
     * follow that point, and all segments are redrawn.
     */
    private fun drawTrack() {
        if (PreferenceManager.trackId == -1L) {
            return
        }


        val cursor = contentResolver.query(ContentUris.appendId(TracksProvider.track_point_uri.buildUpon(), PreferenceManager.trackId).build(),
                arrayOf("_id", "track_id",
                        "latitude",
                        "longitude",
                        "time",
                        "not_dot"),
                "track_id = ?",
                arrayOf(PreferenceManager.trackId.toString()),
                "time"
        )
        if (cursor.count > pointCount && cursor.moveToLast()) {
            // Recorded before reading so the same rows are not handled again on the next change.
            pointCount = cursor.count
            val notDot = cursor.getInt(cursor.getColumnIndex("not_dot")) != 0
            LatLng(cursor.getDouble(cursor.getColumnIndex("latitude")),
                    cursor.getDouble(cursor.getColumnIndex("longitude"))).run {
                endLatLng = this
                // The newest point is appended only when the first segment already holds more than
                // one point; a "not_dot" point starts a new segment instead.
                if(!trackSegments.isEmpty() && trackSegments[0].size > 1) {
                    // The flagged point opens an empty segment and is not stored, matching
                    // loadTrackPoints.
                    if (notDot) trackSegments.add(LinkedList<LatLng?>())
                    else trackSegments.last().addLast(this)
                }
            }
        }
        cursor.close()
        endMarker?.position = endLatLng


        // Every polyline is rebuilt from all segments on each call, so the work grows with the
        // whole track, not just the new point.
        polylines.forEach { it.remove() }
        polylines.removeAll { true }

        // Longer segments are thinned out before drawing
        trackSegments.forEach { segment ->
            when(segment.size){
                in 10..99 -> {
                    CommonUtils.logMessage("line size in 10..99 > ${segment.size} ", TAG)
                    segment.filterIndexed { i, _ -> i % 2 == 0 }
                            .let {
                                polylines.add(map.addPolyline(PolylineOptions()
                                        .color(Color.parseColor("#fc6500"))
                                        .addAll(it).geodesic(true)))
                            }
                }
                in 100..299 -> {
                    CommonUtils.logMessage("line size in 100..499 > ${segment.size} ", TAG)
                    segment.filterIndexed { i, _ -> i % 3 == 0 }
                            .let {
                                polylines.add(map.addPolyline(PolylineOptions()
                                        .color(Color.parseColor("#fc6500"))
                                        .addAll(it).geodesic(true)))
                            }
                }
                else -> if(segment.size >= 300) {
                    CommonUtils.logMessage("line size >300 > ${segment.size} ", TAG)
                    segment.filterIndexed { i, _ -> i % 5 == 0 }
                            .let {
                                polylines.add(map.addPolyline(PolylineOptions()
                                        .color(Color.parseColor("#fc6500"))
                                        .addAll(it).geodesic(true)))
                            }
                }else {
                    polylines.add(map.addPolyline(PolylineOptions()
                            .color(Color.parseColor("#fc6500"))
                            .addAll(segment).geodesic(true)))
                }

            }

        }
        // The camera follows the newest point at zoom 17 whenever one is known.
        endLatLng?.let {
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(it,17f))
        }


    }

    /**
     * Re-adds the start and end markers and draws each segment without thinning; loadTrackPoints
     * calls it after a full rebuild.
     */
    private fun redrawTrack(){
        if (PreferenceManager.trackId == -1L) {
            return
        }
        startMarker?.remove()
        startMarker = map.addMarker(startMarkOption.position(startLatLng))
        endMarker?.remove()
        endMarker = map.addMarker(endMarkOption.position(endLatLng))
        polylines.forEach { it.remove() }
        polylines.clear()

        trackSegments.forEach {
            polylines.add(map.addPolyline(PolylineOptions()
                    .color(Color.parseColor("#fc6500"))
                    .addAll(it).geodesic(true)))

        }
        endLatLng?.let {
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(it,17f))
        }

    }



    /**
     * Reads distance and duration from the current track's row and writes them to the stats views;
     * nothing happens while trackId is -1.
     */
    private fun updateStats() {
        if (PreferenceManager.trackId == -1L) {
            return
        }
        val uri = ContentUris.appendId(TracksProvider.track_uri.buildUpon(), PreferenceManager.trackId).build()
        val projection = arrayOf("_id", "distance", "duration")
        val selection = "_id = ?"
        val selectionArgs = arrayOf(PreferenceManager.trackId.toString())
        val cursor = contentResolver.query(uri, projection, selection, selectionArgs, "")
        cursor?.run {
            moveToFirst()
            duration = getLong(getColumnIndex("duration"))
            distance = getDouble(getColumnIndex("distance"))

        }

        // Distance is cut to two decimals of distance/1000, not rounded: 12345.6 → div 10 =
        // 1234.56 → toInt 1234 → /100 = 12.34 → "12.34".
        txt_running_distance.text = DecimalFormat("0.00").format(distance.div(10).toInt().div(100f))
        txt_running_total_time.text = CommonUtils.formatDuration(duration)


        cursor?.close()

    }

    /**
     * Rebuilds all state from the provider: pointCount, the start point (first row by time), the
     * end point (last row) and every segment, then redraws from scratch.
     */
    private fun loadTrackPoints(){
        if (PreferenceManager.trackId == -1L) {
            return
        }


        val cursor = contentResolver.query(ContentUris.appendId(TracksProvider.track_point_uri.buildUpon(), PreferenceManager.trackId).build(),
                arrayOf("_id", "track_id",
                        "latitude",
                        "longitude",
                        "time",
                        "not_dot"),
                "track_id = ?",
                arrayOf(PreferenceManager.trackId.toString()),
                "time"
        )
        // Set to the full count so drawTrack picks up only rows added later.
        pointCount = cursor.count
        if(cursor.moveToFirst()){
            LatLng(cursor.getDouble(cursor.getColumnIndex("latitude")),
                    cursor.getDouble(cursor.getColumnIndex("longitude"))).run {
                startLatLng = this
            }
        }

        if (cursor.moveToLast()) {
            LatLng(cursor.getDouble(cursor.getColumnIndex("latitude")),
                    cursor.getDouble(cursor.getColumnIndex("longitude"))).run {
                endLatLng = this

            }
        }
        trackSegments.clear()
        // One empty segment always exists, so a flagged first row leaves it empty. Rows A, B, N,
        // C, D with N flagged give [[A, B], [C, D]].
        var trackSegment = LinkedList<LatLng?>()
        trackSegments.add(trackSegment)
        if(cursor.moveToFirst()){

            do {
                val not_dot = cursor.getInt(cursor.getColumnIndex("not_dot")) != 0
                LatLng(cursor.getDouble(cursor.getColumnIndex("latitude")),
                        cursor.getDouble(cursor.getColumnIndex("longitude"))).let {
                    // A "not_dot" point starts a new segment
                    if (not_dot) {
                        trackSegment = LinkedList<LatLng?>()
                        trackSegments.add(trackSegment)
                    } else
                        trackSegment.add(it)
                }

            }while (cursor.moveToNext())
        }


        cursor.close()

        redrawTrack()
    }

    /**
     * Handler() binds to the thread that creates it; this field is built with the activity on the
     * main thread, so onChange runs where the map and views may be touched.
     */
    private val trackObserver  = object : ContentObserver(Handler()){
        override fun onChange(selfChange: Boolean) {

            updateStats()
            // Once the first segment has more than one point, changes are applied one point at a
            // time; otherwise all points are reloaded, the same condition drawTrack checks before
            // appending.
            if(!trackSegments.isEmpty() && trackSegments[0].size> 1){
                drawTrack()
            }else
                loadTrackPoints()
            super.onChange(selfChange)
        }
    }

    companion object {
        /**
         * Tag passed to every log call in this activity.
         */
        private val TAG = "RunningMapActivity"
    }
}
