/*
 * Shows one run's recorded track on an AMap view and compares it before and after a jump filter.
 * loadRunDetail fetches the points asynchronously into mPoints. Both filter buttons pass every
 * point through drawTrackDot, then call drawLastMDots, which moves leftovers into mFilterDots and
 * resets the filter state so the filter can run again from scratch. drawTrackDot keeps an accepted
 * group (W1) and a candidate group (W2); W2 opens when a point is farther from the W1 anchor than
 * MAX_SPEED allows for the elapsed time. The before and after buttons draw mPoints or mFilterDots.
 */
package com.alrevo.run.running

import android.graphics.Color
import android.os.Bundle
import android.widget.Button
import com.amap.api.maps.AMap
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.Polyline
import com.amap.api.maps.model.PolylineOptions
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.model.RunDataDetail
import com.alrevo.run.model.RunRecords
import com.alrevo.run.util.CommonUtils
import com.alrevo.run.util.PreferenceManager
import java.util.LinkedList
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FilterControlActivity : BaseActivity() {
    /**
     * Anchor of the accepted group. It is copied from the first point and then moved toward each
     * point that passes the distance check. drawLastMDots sets it to null, and drawTrackDot
     * creates it again on the next first point.
     */
    private var mW1Point: RunRecords.PointNew? = null
    /**
     * Anchor of the candidate group that a jump starts. It is null whenever no candidate group is
     * open, and drawTrackDot uses that null to choose which anchor to check against.
     */
    private var mW2Point: RunRecords.PointNew? = null
    /**
     * Counts points accepted into W1 since the last promotion or reset. Flushing mW1TempList at
     * four points does not reset it, so it can exceed 4 while the list is short.
     */
    private var mW1Count: Int = 0

    // 缩放级别
    private val ZOOM = 18f

    // polyLine轨迹点集合
    private var mPoints: ArrayList<RunRecords.PointNew> = ArrayList()

    // 第一个定位点
    private var mFirstPoint: Boolean = true

    private val TAG_FILTER = "filter"
    private var mLog = ""

    // 第一次权重的临时
    private var mW1TempList: ArrayList<RunRecords.PointNew> = ArrayList()

    // 第二权重的临时数组
    private var mW2TempList: ArrayList<RunRecords.PointNew> = ArrayList()

    // 过滤完成得到的dots数组
    private var mFilterDots: ArrayList<RunRecords.PointNew> = ArrayList()

    /**
     * Read once, when the activity is constructed, and used as the speed that limits the distance
     * between points.
     */
    private val MAX_SPEED = PreferenceManager.getApiConfig().max_speed

    /**
     * Holds the Polyline handles that drawTrackOverview adds to the map.
     */
    private var polylines: ArrayList<Polyline> = ArrayList()
    /**
     * One LatLng list per drawn segment, built by drawPolylines.
     */
    private var polylineOptions: ArrayList<LinkedList<LatLng>> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_filter_control)
        setupToolbar()
        mapView = findViewById(R.id.map_filter) as MapView
        // MapView needs its onCreate and the later lifecycle calls forwarded to it. The map field
        // is read only after this call.
        mapView.onCreate(savedInstanceState)
        mMap = mapView.map
        mMap.uiSettings.isScaleControlsEnabled = true
        mMap.uiSettings.isZoomControlsEnabled = false
        mMap.uiSettings.isMyLocationButtonEnabled = false//设置默认定位按钮是否显示，非必需设置。

        mMap.mapType = AMap.MAP_TYPE_NORMAL // 地图模式可选类型：MAP_TYPE_NORMAL

        mMap.uiSettings.setAllGesturesEnabled(true)
        mMap.moveCamera(CameraUpdateFactory.zoomTo(ZOOM))

        // The filter buttons work on mPoints, which stays empty until the request below succeeds.
        val id = intent.getStringExtra("uuid")

        loadRunDetail(id)

        findViewById<Button>(R.id.filter_by_speed).setOnClickListener {
            filterBySpeed()
        }

        findViewById<Button>(R.id.filter_by_weight).setOnClickListener {
            filterByWeight()
        }

        findViewById<Button>(R.id.map_before_filter).setOnClickListener {
            loadBeforeFilter()
        }
        findViewById<Button>(R.id.map_after_filter).setOnClickListener {
            loadAfterFilter()
        }
    }

    /**
     * Speed mode passes pause = true, so drawTrackDot drops every point after the first one whose
     * s is not above 0.
     */
    private fun filterBySpeed() {
        showProgress(true, false)
        // Clearing first makes a repeated press rebuild the result and not append to the last one.
        // drawLastMDots resets the rest of the state.
        mFilterDots.clear()
        for (pointNew in mPoints) {
            drawTrackDot(pointNew, true)
        }
        drawLastMDots()
        showProgress(false)
    }

    /**
     * Same pass as filterBySpeed, but no point is dropped for its s value. Only the distance check
     * decides.
     */
    private fun filterByWeight() {
        showProgress(true, false)
        mFilterDots.clear()
        for (pointNew in mPoints) {
            drawTrackDot(pointNew, false)
        }
        drawLastMDots()
        showProgress(false)
    }

    private fun loadBeforeFilter() {
        drawPolylines(mPoints)
    }

    private fun loadAfterFilter() {
        drawPolylines(mFilterDots)
    }

    private fun loadRunDetail(runId: String) {
        showProgress(true, false)
        // The response arrives on a callback after onCreate returns. Any failure, a non-1 code or
        // a missing body shows a message and closes the activity.
        api().runService().getRunDetail(runId).enqueue(object : Callback<RunDataDetail> {
            override fun onResponse(
                call: Call<RunDataDetail>,
                response: Response<RunDataDetail>?
            ) {
                if (response != null && response.isSuccessful && response.body() != null) {
                    if (response.body()!!.code == 1) {
                        println(response.body()!!.data.trkseg.trim())
                        // trkseg holds a JSON array string. The TypeToken lets Gson build a typed
                        // ArrayList<RunRecords.PointNew> from it.
                        val points = Gson().fromJson<ArrayList<RunRecords.PointNew>>(
                            response.body()!!.data.trkseg,
                            object : TypeToken<ArrayList<RunRecords.PointNew>>() {
                            }.type
                        )
                        mPoints.clear()
                        mPoints.addAll(points)

                    } else {
                        showMessage("数据加载失败")
                        finish()
                    }
                } else {
                    showMessage("数据加载失败")
                    finish()
                }
                showProgress(false)
            }

            override fun onFailure(call: Call<RunDataDetail>, t: Throwable) {
                showProgress(false)
                showMessage("数据加载失败")
                finish()
            }
        })
    }

    /**
     * 过滤轨迹点
     *
     * @param pointNew 定位点
     * @param pause    为true时丢弃速度不大于0的点
     */
    private fun drawTrackDot(pointNew: RunRecords.PointNew, pause: Boolean): Boolean {
        // The log text is reset for each point.
        mLog = pointNew.t.toString() + "开始过滤\r\n"
        CommonUtils.logMessage(mLog, TAG_FILTER)
        // 如果是第一次定位
        if (mFirstPoint) {
            // The first point only seeds the W1 anchor and list, so there is nothing to compare it
            // against.
            mFirstPoint = false
            //将临时的权重更新
            if (mW1Point == null) {
                mW1Point = RunRecords.PointNew(0.toDouble(), 0.toDouble(), 0, 0.toFloat(), 0.toFloat(), 0.toFloat(), 0.toDouble(), false, 0, 0)
            }
            mW1Point!!.a = pointNew.a
            mW1Point!!.o = pointNew.o
            mW1Point!!.t = pointNew.t
            mW1Point!!.s = pointNew.s

            // save log
            mLog += "第一次定位\r\n"
            CommonUtils.logMessage("第一次定位", TAG_FILTER)
            // 将此点放入集合中等待
            mW1TempList.add(pointNew)

            mW1Count++
            return true
        }
        mLog += "非第一次定位\r\n"
        CommonUtils.logMessage("非第一次定位", TAG_FILTER)
        // 按速度过滤时，丢弃速度不大于0的点
        if (pause && pointNew.s <= 0) {
            return false
        }

        // 本次定位与w1点的距离
        if (mW2Point == null) {
            mLog = "mWeight2 == null\r\n"
            CommonUtils.logMessage("mWeight2 == null", TAG_FILTER)
            var result = true
            // 本次定位与w1点的时间差
            val deltTime = pointNew.t - mW1Point!!.t
            // 最大距离
            val maxDistance = deltTime / 1000 * MAX_SPEED
            // distance
            val distance =
                    AMapUtils.calculateLineDistance(LatLng(mW1Point!!.a, mW1Point!!.o), LatLng(pointNew.a, pointNew.o))
            mLog += "distance = " + distance + ",MaxDistance = " + maxDistance + "\r\n"
            CommonUtils.logMessage("distance = " + distance + ",MaxDistance = " + maxDistance + "\r\n", TAG_FILTER)
            // A jump past the limit does not go into W1. It opens the W2 candidate group with this
            // point as its anchor, and the W1 anchor stays where it was.
            if (distance > maxDistance) {
                mLog = "distance > MaxDistance\r\n"
                CommonUtils.logMessage("distance > MaxDistance", TAG_FILTER)
                // 将w2点指定为当前点
                if (mW2Point == null) {
                    mW2Point = RunRecords.PointNew(0.toDouble(), 0.toDouble(), 0, 0.toFloat(), 0.toFloat(), 0.toFloat(), 0.toDouble(), false, 0, 0)
                }
                mW2Point!!.a = pointNew.a
                mW2Point!!.o = pointNew.o
                mW2Point!!.t = pointNew.t
                mW2Point!!.s = pointNew.s
                mW2TempList.add(pointNew)
                return false
            } else {
                mLog = "distance <= MaxDistance\r\n"
                CommonUtils.logMessage("distance <= MaxDistance", TAG_FILTER)
                mW1TempList.add(pointNew)
                mW1Count++
                CommonUtils.logMessage(mW1TempList[0].t.toString(), "before mW1TempList.size = " + mW1TempList.size)
                // The anchor moves 80% of the way toward the new point. For example, an old a of
                // 10 and a new a of 20 give 0.2*10 + 0.8*20 = 18.
                mW1Point!!.a = 0.2 * mW1Point!!.a + 0.8 * pointNew.a
                mW1Point!!.o = 0.2 * mW1Point!!.o + 0.8 * pointNew.o
                mW1Point!!.t = pointNew.t
                mW1Point!!.s = pointNew.s
                CommonUtils.logMessage(mW1TempList[0].t.toString(), "after mW1TempList.size = " + mW1TempList.size)
                // The list is copied into mFilterDots once it holds four points, and mW1Count
                // keeps counting.
                if (mW1TempList.size > 3) {
                    mLog = "mW1TempList.size > 3\r\n"
                    CommonUtils.logMessage("mW1TempList.size > 3", TAG_FILTER)
                    mFilterDots.addAll(mW1TempList)
                    mW1TempList.clear()
                } else {
                    mLog = "mW1TempList.size <= 3\r\n"
                    CommonUtils.logMessage("mW1TempList.size <= 3", TAG_FILTER)
                    result = false
                }
                return result
            }
        } else {
            mLog = "mWeight2 != null\r\n"
            CommonUtils.logMessage("mWeight2 != null", TAG_FILTER)
            // 本次定位与w2点的时间差
            val deltTime = pointNew.t - mW2Point!!.t
            // 最大距离
            val maxDistance = deltTime / 1000 * MAX_SPEED
            // distance
            val distance =
                    AMapUtils.calculateLineDistance(LatLng(mW2Point!!.a, mW2Point!!.o), LatLng(pointNew.a, pointNew.o))
            mLog += "distance = " + distance + ",MaxDistance = " + maxDistance + "\r\n"
            CommonUtils.logMessage("distance = " + distance + ",MaxDistance = " + maxDistance + "\r\n", TAG_FILTER)
            // Another jump throws away the whole candidate group and opens a new one at this
            // point.
            if (distance > maxDistance) {
                mLog = "distance > MaxDistance\r\n"
                CommonUtils.logMessage("distance > MaxDistance", TAG_FILTER)
                mW2TempList.clear()
                mW2Point!!.a = pointNew.a
                mW2Point!!.o = pointNew.o
                mW2Point!!.t = pointNew.t
                mW2Point!!.s = pointNew.s
                mW2TempList.add(pointNew)
                return false
            } else {
                mLog = "distance <= MaxDistance\r\n"
                CommonUtils.logMessage("distance <= MaxDistance", TAG_FILTER)
                mW2TempList.add(pointNew)
                mW2Point!!.a = 0.2 * mW2Point!!.a + 0.8 * pointNew.a
                mW2Point!!.o = 0.2 * mW2Point!!.o + 0.8 * pointNew.o
                mW2Point!!.t = pointNew.t
                mW2Point!!.s = pointNew.s
                // Five points close to one another confirm the candidate. The W1 points still
                // waiting are kept only if W1 reached more than four points. They are added before
                // the W2 points so the result stays in time order.
                if (mW2TempList.size > 4) {
                    mLog = "mW2TempList.size > 4\r\n"
                    CommonUtils.logMessage("mW2TempList.size > 4", TAG_FILTER)
                    if (mW1Count > 4) {
                        mLog = "mW1Count > 4\r\n"
                        CommonUtils.logMessage("mW1Count > 4", TAG_FILTER)
                        mFilterDots.addAll(mW1TempList)
                        mW1TempList.clear()
                    } else {
                        mLog = "mW1Count <= 4\r\n"
                        CommonUtils.logMessage("mW1Count <= 4", TAG_FILTER)
                        mW1TempList.clear()
                    }
                    mFilterDots.addAll(mW2TempList)
                    // 将计数器置为0
                    mW1Count = 0
                    mW2TempList.clear()
                    // 将w2点传入w1
                    mW1Point!!.a = mW2Point!!.a
                    mW1Point!!.o = mW2Point!!.o
                    mW1Point!!.t = mW2Point!!.t
                    mW1Point!!.s = mW2Point!!.s
                    mW2Point = null
                    return true
                } else {
                    mLog = "mW2TempList.size <= 4\r\n"
                    CommonUtils.logMessage("mW2TempList.size <= 4", TAG_FILTER)
                    return false
                }
            }
        }
    }

    /**
     * 初始化FilterDots中的数据
     */
    private fun drawLastMDots() {
        // With no candidate open, the W1 points still waiting are simply kept.
        if (mW2Point == null) {
            mFilterDots.addAll(mW1TempList)
            mW1TempList.clear()
        } else {
            // A candidate with two or more points is kept, and the W1 points still waiting are
            // kept only if mW1Count is above 4. A candidate with a single point is dropped, and
            // the W1 points still waiting are kept.
            if (mW2TempList.size > 1) {
                mLog = "mW2TempList.size > 4\r\n"
                CommonUtils.logMessage("mW2TempList.size > 4", TAG_FILTER)
                if (mW1Count > 4) {
                    mLog = "mW1Count > 4\r\n"
                    CommonUtils.logMessage("mW1Count > 4", TAG_FILTER)
                    mFilterDots.addAll(mW1TempList)
                } else {
                    mLog = "mW1Count <= 4\r\n"
                    CommonUtils.logMessage("mW1Count <= 4", TAG_FILTER)
                }
                mFilterDots.addAll(mW2TempList)
            } else {
                mFilterDots.addAll(mW1TempList)
            }
        }
        // Resets every group, anchor and counter, and sets mFirstPoint again so the next filter
        // pass starts clean.
        mW1TempList.clear()
        mW2TempList.clear()
        mW2Point = null
        mW1Point = null
        mW1Count = 0
        mFirstPoint = true
    }


    private fun drawPolylines(points: ArrayList<RunRecords.PointNew>) {
        polylines.clear()
        polylineOptions.clear()
        // At least two points are needed before drawing. This matters before loading finishes or
        // before a filter has run.
        if (points.size > 1) {
            val boundsBuilder = LatLngBounds.Builder()
            var polyline = LinkedList<LatLng>()
            for (pointNew in points) {
                val latLng = LatLng(pointNew.a, pointNew.o)
                boundsBuilder.include(latLng)
                // A point with n true or p not 0 closes the current segment and starts a new one.
                // It is still included in the bounds, but it is left out of every segment, so two
                // such points in a row give an empty segment.
                if (pointNew.n || pointNew.p != 0) {
                    polylineOptions.add(polyline)
                    polyline = LinkedList<LatLng>()
                    continue
                }
                polyline.add(latLng)
            }
            polylineOptions.add(polyline)
            val bounds = boundsBuilder.build()
            // The start and end markers come from the first and last entries of the list, even if
            // those points are left out of the segments.
            drawTrackOverview(bounds, points.first(), points.last())
        } else {
            showMessage("数据点的数目太少,请确认先进行了过滤!!")
        }
    }

    private fun drawTrackOverview(bounds: LatLngBounds, startPoint: RunRecords.PointNew, endPoint: RunRecords.PointNew) {
        // Clearing the map removes the markers and lines from the last draw, so switching between
        // before and after does not stack layers.
        mMap.clear()
        val startMarkerOptions = MarkerOptions()
                .anchor(.5f, 1f)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.mark_run_start_in))
        val endMarkerOptions = MarkerOptions()
                .anchor(.5f, 1f)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.mark_run_end))
        mMap.addMarker(startMarkerOptions.position(LatLng(startPoint.a, startPoint.o)))
        mMap.addMarker(endMarkerOptions.position(LatLng(endPoint.a, endPoint.o)))

        for (opt in polylineOptions) {
            polylines.add(mMap.addPolyline(PolylineOptions().color(Color.parseColor("#f6a623")).addAll(opt).geodesic(true)))
            polylines.add(mMap.addPolyline(PolylineOptions()))
        }

        // The padding is a fifth of the view height. For example, a 1000-pixel-tall view gives 200
        // pixels around the track.
        mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, mapView.height / 5))
    }


    /**
     * The lifecycle methods below forward each event to mapView, as the map view requires.
     */
    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        mapView.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView.onSaveInstanceState(outState)
    }


    /**
     * Both are set in onCreate. Using either one earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mapView: MapView
    lateinit var mMap: AMap

}
