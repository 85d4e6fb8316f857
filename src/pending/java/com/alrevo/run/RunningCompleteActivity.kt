/*
 * Shows the summary of a finished run: it fetches the record by track uuid, fills text fields and
 * draws the route on an AMap 2D map with every gesture disabled. onCreate reads intent extras,
 * configures the map, wires the buttons and starts the request; the Retrofit callback hands the
 * record to showDetails, which splits the stored points into polyline segments held in `segments`
 * and passes them with the bounds to drawRoute. The MapView's lifecycle calls are forwarded from
 * the activity's own callbacks. The share button captures the map layout as a bitmap, saves it as
 * a JPEG in the public Pictures folder and opens PreReleaseActivity with that path.
 */
package com.alrevo.run

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.os.Environment
import android.view.View
import com.amap.api.maps2d.AMap
import com.amap.api.maps2d.CameraUpdateFactory
import com.amap.api.maps2d.MapView
import com.amap.api.maps2d.model.BitmapDescriptorFactory
import com.amap.api.maps2d.model.LatLng
import com.amap.api.maps2d.model.LatLngBounds
import com.amap.api.maps2d.model.MarkerOptions
import com.amap.api.maps2d.model.Polyline
import com.amap.api.maps2d.model.PolylineOptions
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.alrevo.run.base.BaseActivity2
import com.alrevo.run.base.dialog.AlertDialogBuilder
import com.alrevo.run.model.DraftImage
import com.alrevo.run.model.Resp
import com.alrevo.run.model.RunRecords
import com.alrevo.run.provider.MomentHelper
import com.alrevo.run.social.photo.PreReleaseActivity
import com.alrevo.run.social.share.ShareImageBuilder
import com.alrevo.run.util.Logger
import com.alrevo.run.util.RunNotifier
import kotlinx.android.synthetic.main.activity_running_complete.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedList
import java.util.Locale

class RunningCompleteActivity : BaseActivity2() {
    lateinit var mapView: MapView
    lateinit var mMap: AMap

    private val tag = "RunningCompleteActivity"

    private val zoomLevel = 18f
    /**
     * Stays empty unless the from extra is given; the value "data" hides the done button and skips
     * the voice prompt in onResume.
     */
    private var fromSource = ""
    private lateinit var trackUuid: String
    private var gpsStatus = ""
    private var weatherInfo = ""
    private var voicePlayer: RunNotifier? = null
    private var lastTimeMillis = -1L
    /**
     * Holds 1000 until the post in onResume replaces both sizes with the measured view size.
     */
    private var mapWidth = 1000
    private var mapHeight = 1000
    /**
     * Set from the is_overspeed extra and checked only after details load, to show the invalid-run
     * dialog.
     */
    private var overspeed = false

    /**
     * Polylines currently on the map, removed in drawRoute before new ones are added.
     */
    private val polylineOverlays = ArrayList<Polyline>()
    /**
     * Route pieces built by showDetails; drawRoute turns each list into one polyline.
     */
    private val segments = ArrayList<LinkedList<LatLng>>()

    private lateinit var helper: MomentHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_running_complete)
        mapView = findViewById(R.id.map_tracking) as MapView
        this.mapView.onCreate(savedInstanceState)
        setupToolbar()

        helper = MomentHelper(this)

        mMap = this.mapView.map

        mMap.uiSettings.setScaleControlsEnabled(false)
        mMap.uiSettings.setZoomControlsEnabled(false)
        mMap.uiSettings.setMyLocationButtonEnabled(false)
        mMap.setMapType(AMap.MAP_TYPE_NORMAL)
        mMap.uiSettings.setAllGesturesEnabled(false)
        mMap.moveCamera(CameraUpdateFactory.zoomTo(zoomLevel))
        setToolbarTitle("跑步")
        if (intent.hasExtra("from"))
            fromSource = intent.getStringExtra("from")
        // The track_uuid extra must be present, since it keys the request in loadTrackDetails.
        trackUuid = intent.getStringExtra("track_uuid")
        if (intent.hasExtra("gps")) {
            gpsStatus = intent.getStringExtra("gps")
        }
        if (intent.hasExtra("weather")) {
            weatherInfo = intent.getStringExtra("weather")
        }
        if (intent.hasExtra("is_overspeed")) {
            overspeed = intent.getBooleanExtra("is_overspeed", false)
        }
        // Passing to_main makes back navigation in RunRecordsActivity return to MainActivity
        // instead of to this screen.
        btn_running_done.setOnClickListener {
            val intent = Intent(this, RunRecordsActivity::class.java)
            intent.putExtra("to_main", true)
            startActivity(intent)
        }

        txt_running_complete_gps_status.text = gpsStatus
        txt_running_complete_weather.text = weatherInfo

        btn_running_share.setOnClickListener {
            saveScreenshot()
        }
        loadTrackDetails()
    }

    override fun onDestroy() {
        super.onDestroy()
        mapView.onDestroy()
    }

    override fun onResume() {
        super.onResume()

        this.mapView.onResume()

        val ll = this.mapView
        // The post runs after layout, so width and height are measured values rather than the zero
        // a view reports before it is laid out.
        ll.post(object : Runnable {
            override fun run() {
                mapWidth = mapView.width
                mapHeight = mapView.height
                Logger.log("onResume mapview width : height > $mapWidth : $mapHeight", tag)
            }
        })

        // A summary opened from data only displays; otherwise every resume creates a new
        // RunNotifier and plays the completion prompt again.
        if (fromSource == "data") {
            btn_running_done.visibility = View.GONE
        } else {
            prepareVoicePrompt()
            voicePlayer = RunNotifier(this)
            voicePlayer?.prepare()
            voicePlayer?.play(RunNotifier.NotifyType.wm_complete)

        }
    }

    private fun loadTrackDetails() {
        showProgress(true, false)
        // The request is asynchronous; a failure, an unsuccessful status or a null data body hides
        // loading and shows the API error, and only non-null data reaches showDetails, which hides
        // loading itself.
        val call = api().runRecordsService.id(trackUuid)
        call.enqueue(object : Callback<Resp<RunRecords.Details>> {
            override fun onFailure(call: Call<Resp<RunRecords.Details>>, t: Throwable) {
                showLoading(false)
                Logger.log(t, tag)
                showMessage(getString(R.string.txt_api_error))
            }

            override fun onResponse(call: Call<Resp<RunRecords.Details>>?, response: Response<Resp<RunRecords.Details>>?) {
                val data = response?.body()?.data
                if (response?.isSuccessful == true && data != null) showDetails(data)
                else {
                    showLoading(false)
                    showMessage(getString(R.string.txt_api_error))
                }
            }
        })
    }

    private fun showDetails(details: RunRecords.Details) {
        txt_running_complete_calorie.text = "${details.kcal}千卡"
        txt_running_complete_distance.text = details.distance
        txt_running_complete_integral.text = details.integral.toString()
        // A zero or negative pace is shown as 0 so there is no division by zero; for example a
        // pace of 250 gives 1000 / 250 = 4.0 before formatting.
        txt_running_complete_pace.text = Logger.formatPace(if (details.pace > 0) (1000 / details.pace.toFloat()) else 0f)
        // Duration is scaled by 1000 before formatting, so 95 becomes 95000.
        txt_running_complete_total_time.text = Logger.formatDuration(details.duration * 1000)

        // trkseg holds a JSON array of points; the route is drawn only when at least two points
        // parse.
        val points = Gson().fromJson<Array<RunRecords.Point>>(details.trkseg, object : TypeToken<Array<RunRecords.Point>>() {}.type)
        if (points.isNotEmpty() && points.size > 1) {
            val builder = LatLngBounds.Builder()
            var tempSeg = LinkedList<LatLng>()
            for (point in points) {
                val latLng = LatLng(point.lat, point.lon)
                builder.include(latLng)
                // 断点处结束当前轨迹段并开始新的一段
                if (point.not_dot) {
                    if (tempSeg.isNotEmpty()) {
                        segments.add(tempSeg)
                        tempSeg = LinkedList<LatLng>()
                    }
                }
                else {
                    tempSeg.add(latLng)
                }
            }
            // Keeps the last open segment, and when every point was a break it adds one empty
            // list, so segments is never empty after this line.
            if (segments.isEmpty() || tempSeg.isNotEmpty()) segments.add(tempSeg)

            // The camera later fits these bounds, which span every parsed point, break points
            // included.
            val bounds = builder.build() ?: throw KotlinNullPointerException()
            drawRoute(bounds, points.first(), points.last())
        }
        showLoading(false)
        // The overspeed dialog appears only after the figures are filled in, and its button just
        // dismisses it.
        if (overspeed) {
            AlertDialogBuilder(this).setMessage("此次跑步中有一段路程超过了人类跑步的极限速度，此次跑步暂定为无效数据，本次跑步将不更新任何数据与记录。如有疑问，请于客服联系。")
                    .setPositiveButton("确定", {})
                    .show()
        }
    }

    /**
     * Stopping the notifier here keeps the completion prompt from playing on after the screen
     * leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        if (voicePlayer != null)
            voicePlayer!!.stop()
        mapView.onPause()
    }

    override fun onStop() {
        super.onStop()

    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        this.mapView.onSaveInstanceState(outState)
    }

    /**
     * Start and end markers use the first and last parsed points, even when those are break
     * points; the 0.5, 1 anchor puts the bottom centre of each icon on its coordinate.
     */
    private fun drawRoute(bounds: LatLngBounds, startPoint: RunRecords.Point, endPoint: RunRecords.Point) {
        val startMarkerOption = MarkerOptions().anchor(0.5f, 1f).icon(BitmapDescriptorFactory.fromResource(R.drawable.mark_run_start_in))
        val endMarkerOption = MarkerOptions().anchor(0.5f, 1f).icon(BitmapDescriptorFactory.fromResource(R.drawable.mark_run_end))
        mMap.addMarker(startMarkerOption.position(LatLng(startPoint.lat, startPoint.lon)))
        mMap.addMarker(endMarkerOption.position(LatLng(endPoint.lat, endPoint.lon)))

        // Old overlays are removed before each segment is drawn as a geodesic polyline in one
        // fixed colour.
        for (overlay in polylineOverlays) overlay.remove()
        for (segment in segments) { polylineOverlays.add(mMap.addPolyline(PolylineOptions().color(Color.parseColor("#fc6500")).addAll(segment).geodesic(true))) }
        // The camera fits all points with 20 pixels of padding, replacing the fixed zoom set in
        // onCreate.
        mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 20))
    }

    private fun saveScreenshot() {
        //将当前View转化为Bitmap
        layout_map.isDrawingCacheEnabled = true
        // With the drawing cache enabled, drawingCache returns a bitmap of the map layout as it is
        // currently drawn, and ShareImageBuilder builds the share image from it.
        val drawingCache = layout_map.drawingCache

        val mark = ShareImageBuilder(applicationContext, drawingCache)
        val map = mark.getBitmapBylange("", "", "", 0, null)

        // The name carries only month, day, hour and minute, so a second share within the same
        // minute writes over the first file.
        val fileName = "wm_screen_short_" + SimpleDateFormat("MM-dd-HH-mm", Locale.CHINA).format(Date()) + ".jpg"
        val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), fileName)

        //将图片存入手机SDCard
        if (!file.parentFile.exists()) {
            file.parentFile.mkdirs()
        }
        // The stream is closed in finally even if compress throws, and isSuccess is the value
        // compress returned.
        val fos = FileOutputStream(file)
        val isSuccess = try {
            map.compress(Bitmap.CompressFormat.JPEG, 100, fos).also { fos.flush() }
        } finally {
            fos.close()
        }
        // On success every stored draft image is deleted, a single new draft holding this file
        // path is saved, and PreReleaseActivity opens with the same path and a moment id of 0.
        if (isSuccess) {
            Logger.log(file.toString(), tag)
            helper.deleteAllImage()
            val imageTask = DraftImage()
            imageTask.originpic = file.path
            helper.saveImageDragt(imageTask)
            val intent = Intent(baseContext, PreReleaseActivity::class.java)
            intent.putExtra(PreReleaseActivity.dataLoc, file.path)
            intent.putExtra(PreReleaseActivity.moment_id, 0)
            startActivity(intent)
        } else {
            showMessage("截图失败")
        }

    }
}
