/*
 * Lets the user choose a run point on a map, either by panning, by tapping a nearby POI result, by
 * picking one in a search screen, or from the device's location. When the camera stops, the centre
 * is reverse geocoded, and the result starts a nearby POI search. The list is filled from that
 * search, and its first item becomes the selected point. Each chosen coordinate also goes to a web
 * reverse-geocode call whose adcode is resolved in a local region table into province, city and
 * district ids. The cameraChangeEnabled flag lets code move the camera without starting a new
 * search. On confirm, the chosen values are posted on EventBus or sent through the presenter, and
 * the presenter's callbacks close the screen.
 */
package com.alrevo.run.team.view.action

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.amap.api.location.AMapLocation
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.UiSettings
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.tencent.bugly.crashreport.CrashReport
import com.alrevo.run.R
import com.alrevo.run.adapter.PoiSearchAdapter
import com.alrevo.run.api.ApiClientHolder
import com.alrevo.run.api.MapAPIService
import com.alrevo.run.base.BaseFragment
import com.alrevo.run.base.app.BaseApplication
import com.alrevo.run.model.MapWebService
import com.alrevo.run.model.Resp
import com.alrevo.run.model.Team
import com.alrevo.run.provider.Region
import com.alrevo.run.provider.RegionDatabaseHelper
import com.alrevo.run.team.PointSearchActivity
import com.alrevo.run.team.activity.RunPointEditActivity
import com.alrevo.run.team.contract.TeamEvictContract
import com.alrevo.run.team.model.event.RunPointMessage
import com.alrevo.run.util.CommonUtils
import com.alrevo.run.util.LocationHelper

import okhttp3.MediaType
import okhttp3.RequestBody

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Hosts the run-point picker map; must be attached to a RunPointEditActivity, whose actionType and
 * isChangePoint decide the title and whether confirm edits an existing point or hands the choice
 * back.
 */
class PointEditFragment : BaseFragment(), TeamEvictContract.View2 {


    companion object {
        /**
         * Result code that showPointModified passes to setResult along with the edited point's
         * coordinates and text.
         */
        const val RESULT_CODE_POINT_EDIT = 200
    }

    /**
     * Set in onAttach by casting the context, so any other host activity makes attachment throw.
     */
    private lateinit var activity: RunPointEditActivity

    /**
     * Assigned only through setPresenter; confirm in change-point mode reads it, so setPresenter
     * must have run by then or the lateinit access throws.
     */
    private lateinit var presenter: TeamEvictContract.Presenter

    /**
     * Assigned in initMapView; bindListeners and moveCameraTo read it, so initMapView has to run
     * before either of them.
     */
    private lateinit var map: AMap
    private lateinit var uiSettings: UiSettings
    /**
     * Marker for the device position, created on the first successful fix and only moved after
     * that.
     */
    private var currentMarker: Marker? = null

    /**
     * Last device fix; 0.0 means no fix yet, and the locate button then starts a new location
     * request instead of moving the camera.
     */
    private var currentLat = 0.0
    private var currentLng = 0.0

    /**
     * Selected run point sent on confirm; it is set by a POI tap, the first POI result, a location
     * fix, a search-screen result or the restored existing point.
     */
    private var pointLat = 0.0
    private var pointLng = 0.0

    /**
     * Most recent POI query; a response whose query differs from it is ignored, so only the newest
     * search updates the list.
     */
    private var poiQuery: PoiSearch.Query? = null
    /**
     * When false, the next camera-finish callback skips reverse geocoding and then sets this back
     * to true; code clears it before a programmatic move so the point just chosen is not replaced
     * by a fresh search.
     */
    private var cameraChangeEnabled = true

    /**
     * Address text and place name sent on confirm or in the EventBus message.
     */
    private var address = ""
    private var place = ""

    /**
     * Region ids filled by updateAdcodeRegion and cleared by every fetchAddressForLatLng call; any
     * that are still empty become "0" on confirm.
     */
    private var provinceId = ""
    private var cityId = ""
    private var districtId = ""
    /**
     * Read only when building the EventBus message; set from the first POI result or the location
     * fix.
     */
    private var cityName = ""

    // poi搜索结果列表的适配器
    private val poiAdapter = PoiSearchAdapter({
        // Tapped POI becomes the selected point; the flag is cleared before the camera move so
        // that move starts no new POI search.
        it.let {
            cameraChangeEnabled = false
            // Clears the region ids at once and refills them asynchronously from the adcode.
            fetchAddressForLatLng(LatLng(it.latLonPoint.latitude, it.latLonPoint.longitude))
            pointLng = it.latLonPoint.longitude
            pointLat = it.latLonPoint.latitude

            // Address rule: with province "P", city "C", district "D" and snippet "S" the result
            // is "PCDS"; if the city equals the province, as in "P"/"P", only one "P" is written;
            // the district is skipped when it equals the city, and the snippet when it equals the
            // district.
            val addressBuilder = StringBuilder()
            if (it.cityName.isNotEmpty() && it.cityName == it.provinceName) {
                addressBuilder.append(it.provinceName)
            } else {
                addressBuilder.append(it.provinceName + it.cityName)
            }
            if (it.adName.isNotEmpty() && it.adName != it.cityName) {
                addressBuilder.append(it.adName)
            }
            if (it.snippet.isNotEmpty() && it.snippet != it.adName) {
                addressBuilder.append(it.snippet)
            }

            address = addressBuilder.toString()
            // Place is the POI title, kept separate from the built address.
            place = it.title

            moveCameraTo(it.latLonPoint.latitude, it.latLonPoint.longitude)
        }
    }, 1)

    /**
     * One listener shared by every POI search this fragment starts.
     */
    private val poiSearchListener: PoiSearch.OnPoiSearchListener = object : PoiSearch.OnPoiSearchListener {
        override fun onPoiItemSearched(poiItem: PoiItem?, errorCode: Int) {
        }

        override fun onPoiSearched(poiResult: PoiResult?, errorCode: Int) {
            CommonUtils.logMessage("poi搜索结果返回", logTag)
            // Only code 1000 is handled; any other code leaves the list and the selected point
            // unchanged.
            if (errorCode == 1000) {
                CommonUtils.logMessage("poi搜索结果返回rCode == 1000", logTag)
                if (poiResult?.query != null) {
                    CommonUtils.logMessage("poi搜索结果返回结果不为空", logTag)
                    // Responses to earlier queries are dropped here, because poiQuery has already
                    // been replaced by the newer one.
                    if (poiResult.query == poiQuery) {
                        CommonUtils.logMessage("poi搜索结果返回是同一条", logTag)
                        val poiItems = poiResult.pois            // 取得第一页的poiitem数据，页数从数字0开始
                        val suggestionCities = poiResult.searchSuggestionCitys   // 当搜索不到poiitem数据时，会有搜索关键词相关的城市信息


                        // 判断搜索结果
                        if (poiItems != null && poiItems.isNotEmpty()) {
                            // 将poiItem数据添加到列表中
                            poiAdapter.setItems(poiItems)
                            view?.findViewById<RecyclerView>(R.id.poi_result_rv)?.scrollToPosition(0) // 滚动到列表顶部

                            // 默认反向地理编码
                            val defaultPoiItem = poiItems[0]
                            // The first item is selected as if it had been tapped, but the camera
                            // is not moved, and cityName is also recorded, which the tap path does
                            // not do.
                            fetchAddressForLatLng(LatLng(defaultPoiItem.latLonPoint.latitude, defaultPoiItem.latLonPoint.longitude))
                            pointLng = defaultPoiItem.latLonPoint.longitude
                            pointLat = defaultPoiItem.latLonPoint.latitude

                            // Same address-building rule as the tap handler above.
                            val addressBuilder = java.lang.StringBuilder()
                            if (defaultPoiItem.cityName.isNotEmpty() && defaultPoiItem.cityName == defaultPoiItem.provinceName) {
                                addressBuilder.append(defaultPoiItem.provinceName)
                            } else {
                                addressBuilder.append(defaultPoiItem.provinceName + defaultPoiItem.cityName)
                            }
                            if (defaultPoiItem.adName.isNotEmpty() && defaultPoiItem.adName != defaultPoiItem.cityName) {
                                addressBuilder.append(defaultPoiItem.adName)
                            }
                            if (defaultPoiItem.snippet.isNotEmpty() && defaultPoiItem.snippet != defaultPoiItem.adName) {
                                addressBuilder.append(defaultPoiItem.snippet)
                            }

                            address = addressBuilder.toString()
                            place = defaultPoiItem.title
                            cityName = defaultPoiItem.cityName
                        } else {
                            // The previous list contents and selected point are left as they were.
                            CommonUtils.logMessage("poi搜索搜索不到poiItem数据", logTag)
                        }
                    }
                }
            }

        }

    }

    /**
     * Built when the fragment is constructed; the !! makes construction throw if there is no
     * current activity at that moment.
     */
    private val regionDao = RegionDatabaseHelper(BaseApplication.getCurrentActivity()!!).getDao(Region::class.java)


    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The host must be a RunPointEditActivity; its actionType, isChangePoint and point getters
        // are read later.
        activity = context as RunPointEditActivity
    }

    /**
     * May return null if the framework passes no inflater.
     */
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_run_point_edit, container, false)
    }

    /**
     * The map must exist before bindListeners registers the camera listener, and restorePointState
     * runs last because it moves the camera or starts location.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        initMapView(savedInstanceState)
        bindListeners()
        restorePointState()
    }

    /**
     * Each lifecycle callback is forwarded to the MapView; if the view is already gone, the call
     * is skipped.
     */
    override fun onResume() {
        super.onResume()
        view?.findViewById<MapView>(R.id.map_point)?.onResume()
    }

    override fun onPause() {
        super.onPause()
        view?.findViewById<MapView>(R.id.map_point)?.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        view?.findViewById<MapView>(R.id.map_point)?.onSaveInstanceState(outState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        view?.findViewById<MapView>(R.id.map_point)?.onDestroy()

    }


    private fun initMapView(bundle: Bundle?) {
        // The MapView gets its onCreate call, with the saved state, before its map is read on the
        // next line.
        view?.findViewById<MapView>(R.id.map_point)?.onCreate(bundle)
        map = view?.findViewById<MapView>(R.id.map_point)!!.map
        uiSettings = map.uiSettings
        uiSettings.setLogoBottomMargin(-50)
        uiSettings.isAllGesturesEnabled = true
        // 标准地图模式
        map.mapType = AMap.MAP_TYPE_NORMAL

        // The list uses the shared poiAdapter, so every POI search result lands in this
        // RecyclerView.
        view?.findViewById<RecyclerView>(R.id.poi_result_rv)!!.layoutManager = LinearLayoutManager(getActivity())
        view?.findViewById<RecyclerView>(R.id.poi_result_rv)!!.adapter = poiAdapter

        // Action type 1 and 2 choose the header text; any other value keeps the title from the
        // layout.
        if (activity.getActionType() == 1) {
            view?.findViewById<TextView>(R.id.header_title)?.text = "指定活动地点"
        } else if (activity.getActionType() == 2) {
            view?.findViewById<TextView>(R.id.header_title)?.text = "所在位置"
        }

    }


    private fun bindListeners() {
        // Back closes the screen without setting a result or posting an event.
        view?.findViewById<ImageView>(R.id.header_back)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                activity.finish()
            }
        })


        view?.findViewById<TextView>(R.id.header_confirm)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Empty ids mean the region lookup has not finished or found nothing; they are
                // stored as "0" in the fields themselves, not just in the request.
                if (provinceId.isEmpty()) {
                    provinceId = "0"
                }
                if (cityId.isEmpty()) {
                    cityId = "0"
                }
                if (districtId.isEmpty()) {
                    districtId = "0"
                }

                // The change-point flag means editing an existing point, which is submitted to the
                // server; otherwise the choice goes back to the previous screen through EventBus.
                if (activity.isChangePoint()) {
                    CommonUtils.logMessage("更改跑点lat=$pointLat,lon=$pointLng,address=$address,place=$place", logTag)
                    // Latitude and longitude are sent as strings, together with the text fields
                    // and the three region ids.
                    val obj = JSONObject()
                    obj.put("lat", pointLat.toString())
                    obj.put("lon", pointLng.toString())
                    obj.put("address", address)
                    obj.put("place", place)
                    obj.put("province_id", provinceId)
                    obj.put("city_id", cityId)
                    obj.put("district_id", districtId)
                    val postBodyString = obj.toString()
                    val body = RequestBody.create(
                        MediaType.parse("application/json"), postBodyString
                    )

                    // The progress indicator stays until showPointModified or showResponse hides
                    // it.
                    activity.showProgress(true, false)
                    presenter.modifyTeamPoint(body)
                } else {
                    // Subscribers receive the selection, including cityName, and the screen is
                    // then left through back navigation.
                    EventBus.getDefault().post(RunPointMessage(address, place, pointLat, pointLng, provinceId, cityId, districtId, cityName))
                    activity.onBackPressed()
                }
            }
        })

        view?.findViewById<LinearLayout>(R.id.layout_point_search)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Request code 0 is the one onActivityResult checks; the action type is passed on
                // to the search screen.
                val intent = Intent(getActivity(), PointSearchActivity::class.java)
                startActivityForResult(intent.putExtra("TYPE_ACTION", this@PointEditFragment.activity.getActionType()), 0)
            }
        })


        // 设置地图移动后，获取该点的poi数据
        map.setOnCameraChangeListener(object : AMap.OnCameraChangeListener {
            // Fires when camera movement ends, whether from a user pan or from moveCameraTo.
            override fun onCameraChangeFinish(mapStatus: CameraPosition?) {

                if (cameraChangeEnabled) {
                    // The !! makes a callback without a position throw.
                    val geoPoint = mapStatus?.target!!
                    reverseGeocode(geoPoint.latitude, geoPoint.longitude)
                }
                // Always reset, so a cleared flag suppresses only a single camera-finish callback.
                cameraChangeEnabled = true
            }

            override fun onCameraChange(position: CameraPosition?) {
            }
        })

        // 关闭地图自带的缩放控件
        uiSettings.isZoomControlsEnabled = false
        // The map's own location layer is off; the device position is shown with currentMarker
        // instead.
        uiSettings.isMyLocationButtonEnabled = false
        map.isMyLocationEnabled = false

        // 忽略地图点击事件
        map.setOnMapClickListener(MapClickIgnorer)

        // 重新定位
        view?.findViewById<ImageView>(R.id.map_location_icon)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // A fix at exactly 0.0 latitude or longitude is treated the same as having no fix.
                if (currentLat != 0.0 && currentLng != 0.0) {
                    moveCameraTo(currentLat, currentLng)
                } else {
                    locateCurrentPosition()
                }
            }
        })


    }

    /**
     * In change-point mode the existing point is shown without a search or location request; no
     * region lookup runs here either, so the ids stay empty until another point is chosen.
     */
    private fun restorePointState() {
        // 修改跑点
        if (activity.isChangePoint()) {

            address = activity.getAddress()
            place = activity.getPlace()
            pointLat = activity.getLatitude()
            pointLng = activity.getLongitude()
            cameraChangeEnabled = false
            moveCameraTo(pointLat, pointLng)

            CommonUtils.logMessage("修改跑点，显示当前跑点位置lat=$pointLat,lon=$pointLng,address=$address,place=$place", logTag)

        } else {
            // 默认发起定位
            CommonUtils.logMessage("创建跑队发起定位", logTag)
            // In create mode the device is located, and that fix sets the first selected point.
            locateCurrentPosition()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Accepted only for request 0 with RESULT_OK and a latitude above 0; the -1.0 default
        // rejects a result that has no latitude.
        if (requestCode == 0 && Activity.RESULT_OK == resultCode && data != null && data.getDoubleExtra("point_lat", -1.0) > 0) {
            // The !! makes a result without these extras throw; the region ids are not refreshed
            // on this path and keep the previous point's values.
            address = data.getStringExtra("point_name")!!
            place = data.getStringExtra("point_place")!!
            pointLat = data.getDoubleExtra("point_lat", -1.0)
            pointLng = data.getDoubleExtra("point_lon", -1.0)

            // Cleared so the move to the searched point does not start a search that would replace
            // it.
            cameraChangeEnabled = false
            moveCameraTo(pointLat, pointLng)
            CommonUtils.logMessage("搜索返回跑点lat=$pointLat,lon=$pointLng,address=$address,place=$place", logTag)

        }
    }

    /**
     * Reverse geocodes within a 500 m radius, then passes the city code and township name on to
     * searchPoisNearby.
     */
    private fun reverseGeocode(lat: Double, lng: Double) {
        CommonUtils.logMessage("地图移动结束开始poi搜索", logTag)
        // A new GeocodeSearch is made for each camera stop, each with its own listener.
        val mGeocoderSearch = GeocodeSearch(getActivity())

        // 以该点为中心进行逆地理编码
        mGeocoderSearch.getFromLocationAsyn(RegeocodeQuery(LatLonPoint(lat, lng), 500f, GeocodeSearch.AMAP))
        // 设置监听
        mGeocoderSearch.setOnGeocodeSearchListener(object : GeocodeSearch.OnGeocodeSearchListener {
            override fun onRegeocodeSearched(regeocodeResult: RegeocodeResult?, errorCode: Int) {
                // Failed or empty results end the chain here, so no POI search starts and the list
                // keeps its old items.
                if (errorCode == 1000 && regeocodeResult?.regeocodeAddress != null) {
                    val regeocodeAddress = regeocodeResult.regeocodeAddress
                    if (regeocodeAddress.formatAddress != null) {

                        val cityCode = regeocodeResult.regeocodeAddress.cityCode
                        val queryString = regeocodeResult.regeocodeAddress.township
                        CommonUtils.logMessage("地理位置编码结果,$cityCode,$queryString", logTag)

                        // An empty township makes searchPoisNearby clear the list before
                        // searching.
                        searchPoisNearby(cityCode, queryString, LatLonPoint(lat, lng))

                    }
                }
            }

            override fun onGeocodeSearched(result: GeocodeResult?, errorCode: Int) {
            }
        })
    }


    private fun locateCurrentPosition() {

        CommonUtils.logMessage("定位当前位置", logTag)

        // The callback acts only on a successful fix that has both a city code and a road; any
        // other successful fix does nothing, with no message.
        LocationHelper.getInstance().startLocation(getActivity(), object : LocationHelper.LocationCallback {
            override fun onResult(tag: String?, location: AMapLocation?, result: Boolean) {
                if (result) {
                    if (!TextUtils.isEmpty(location!!.cityCode) && !TextUtils.isEmpty(location.road)) {
                        CommonUtils.logMessage("定位成功,开始poi检索" + location.toString(), logTag)
                        // cameraChangeEnabled is left true here, so the camera-finish callback for
                        // the move below is not suppressed.
                        searchPoisNearby(location.cityCode, location.road,
                                LatLonPoint(location.latitude, location.longitude))

                        currentLat = location.latitude
                        currentLng = location.longitude

                        moveCameraTo(location.latitude, location.longitude)
                        updateCurrentMarker(location.latitude, location.longitude)

                        fetchAddressForLatLng(LatLng(location.latitude, location.longitude))

                        pointLng = location.longitude
                        pointLat = location.latitude
                        // Address and place from the fix stand until a POI result or tap replaces
                        // them.
                        address = location.address
                        place = location.poiName
                        cityName = location.city

                    }
                } else {
                    // Only a failed location shows a message.
                    showToast("定位失败")
                }

            }
        })
    }


    /**
     * The road value is used only to decide whether to clear the list first; the query itself has
     * an empty keyword, the fixed type list and the city code.
     */
    private fun searchPoisNearby(cityCode: String, road: String, latLonPoint: LatLonPoint) {
        CommonUtils.logMessage("地图移动结束开始poi搜索", logTag)
        if (TextUtils.isEmpty(road)) {
            CommonUtils.logMessage("地图移动结束road为空开始poi搜索", logTag)
            // 清空搜索结果列表
            poiAdapter.clear()
        }

        // Replacing poiQuery makes any search still in flight stale, because its response will no
        // longer match.
        poiQuery = PoiSearch.Query("", "地名地址信息|公共设施|道路附属设施|生活服务|体育休闲服务|住宿服务|风景名胜|商务住宅|科教文化服务|交通设施服务", cityCode)// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型
        // Only the first page of up to 50 items is requested.
        poiQuery?.pageSize = 50// 设置每页返回多少条数据
        poiQuery?.pageNum = 0

        // 以该点为中心在5000米范围内进行周边搜索
        val poiSearch = PoiSearch(getActivity(), poiQuery)
        poiSearch.setOnPoiSearchListener(poiSearchListener)
        // Limits results to 5000 m around the given point, sorted by distance.
        poiSearch.bound = PoiSearch.SearchBound(latLonPoint, 5000, true)
        poiSearch.searchPOIAsyn()
    }

    private fun moveCameraTo(lat: Double, lng: Double) {
        // Moves instantly, with no animation, at zoom level 14.
        val cameraUpdateFactory = CameraUpdateFactory.newLatLngZoom(LatLng(lat, lng), 14F)
        map.moveCamera(cameraUpdateFactory)
    }

    /**
     * Creates the location marker on the first call and repositions it on later calls.
     */
    private fun updateCurrentMarker(lat: Double, lng: Double) {
        if (currentMarker == null) {
            currentMarker = map.addMarker(MarkerOptions()
                    .anchor(0.5f, 0.5f)
                    .position(LatLng(lat, lng))
                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(resources, R.drawable.map_current_location)))
                    .draggable(false))
        } else {
            currentMarker?.position = LatLng(lat, lng)
            view?.findViewById<MapView>(R.id.map_point)!!.invalidate()
        }
    }


    /**
     * Despite its name the parameter is a full LatLng; the ids are cleared first, so a confirm
     * made before the reply arrives sends "0" for all three.
     */
    private fun fetchAddressForLatLng(lng: LatLng) {
        provinceId = ""
        cityId = ""
        districtId = ""


        // The web service gets longitude first: LatLng(39.9, 116.4) becomes "116.4,39.9".
        val pendingCall = ApiClientHolder.RetrofitInstance.create(MapAPIService::class.java)
                .regeo("${lng.longitude},${lng.latitude}")

        pendingCall!!.enqueue(object : Callback<MapWebService.ReGeo> {
            override fun onFailure(call: Call<MapWebService.ReGeo>?, t: Throwable?) {
                CommonUtils.logError(t, "MapWebService.ReGeo")
                // A failure caused by IllegalStateException gets a point-specific message; every
                // other failure shows the generic API error.
                if (t?.cause is IllegalStateException) {
                    showToast("您所选的跑点位置可能不符合创建条件")
                } else {
                    showToast(getString(R.string.txt_api_error))
                }
            }

            override fun onResponse(call: Call<MapWebService.ReGeo>?, response: Response<MapWebService.ReGeo>?) {
                // A null response or body throws because of the !! operators.
                if (response?.isSuccessful!!) {
                    val body = response!!.body()!!
                    CommonUtils.logMessage(body.toString())

                    // Only infocode "10000", compared ignoring case, leads to a region lookup;
                    // otherwise the ids stay empty.
                    if (body.infocode.equals("10000", true)) {

                        updateAdcodeRegion(body.regeocode.addressComponent.adcode)
                    }
                }
            }
        })
    }

    /**
     * Resolves an adcode to local region ids, preferring a district match, then a city, then a
     * province, and walks up through each parent's p_code.
     */
    private fun updateAdcodeRegion(adcode: String) {
        CrashReport.putUserData(getActivity(), "findId4adcode", "adcode > " + adcode)
        CommonUtils.logMessage("adcode > " + adcode, logTag)

        // All rows with this adcode are sorted by level: 3 for district, 2 for city, 1 for
        // province; other levels are ignored.
        val regions = regionDao.queryForEq("adcode", adcode)


        if (regions != null && regions.isNotEmpty()) {
            val districts = ArrayList<Region>()
            val citys = ArrayList<Region>()
            val provinces = ArrayList<Region>()
            for (region in regions) {
                when (region.level) {
                    3 -> {
                        districts.add(region)
                    }
                    2 -> {
                        citys.add(region)
                    }
                    1 -> {
                        provinces.add(region)
                    }
                }
            }

            // A null p_code or a missing parent row ends the lookup early, and ids set before that
            // point stay set; for example, a district with no city row keeps only districtId.
            try {
                if (districts.isNotEmpty()) {
                    val district = districts[0]
                    CommonUtils.logMessage("district > " + district, logTag)
                    CrashReport.putUserData(getActivity(), "findId4district", "district  > " + district)
                    districtId = district.id.toString()

                    // The district's p_code is looked up as the adcode of a level-2 row, and the
                    // first match becomes the city.
                    val city = queryRegions(district.p_code!!, 2)[0]
                    CommonUtils.logMessage("city > " + city.toString(), logTag)
                    CrashReport.putUserData(getActivity(), "findId4city", "city  > " + city)
                    cityId = city.id.toString()

                    val province = queryRegions(city.p_code!!, 1)[0]
                    CommonUtils.logMessage("province > " + province.toString(), logTag)
                    CrashReport.putUserData(getActivity(), "findId4province", "province  > " + province)
                    provinceId = province.id.toString()


                } else if (citys.isNotEmpty()) {
                    val city = citys[0]
                    CommonUtils.logMessage("city > " + city, logTag)
                    CrashReport.putUserData(getActivity(), "findId4city", "city  > " + city)
                    cityId = city.id.toString()

                    val province = queryRegions(city.p_code!!, 1)[0]
                    CommonUtils.logMessage("province > " + province.toString(), logTag)
                    CrashReport.putUserData(getActivity(), "findId4province", "province  > " + province)
                    provinceId = province.id.toString()

                } else if (provinces.isNotEmpty()) {
                    val province = provinces[0]
                    provinceId = province.id.toString()

                }
            } catch (e: NullPointerException) {
                return
            } catch (e: IndexOutOfBoundsException) {
                return
            }
        }
    }

    /**
     * Returns rows that match both the adcode and the level; the list is empty when nothing
     * matches.
     */
    private fun queryRegions(adcode: String, level: Int): List<Region> {
        val regions = regionDao.queryForFieldValues(mapOf("adcode" to adcode, "level" to level))

        return regions
    }

    override fun setPresenter(presenter: TeamEvictContract.Presenter) {
        this.presenter = presenter
    }

    /**
     * 跑点修改成功，返回结果并关闭页面
     */
    override fun showPointModified(resp: Resp<Team.Evict>) {
        // Success path for a change-point confirm: hides progress, returns the point to the caller
        // and closes the screen.
        CommonUtils.logMessage("修改跑点成功lat=$pointLat,lon=$pointLng,address=$address,place=$place", logTag)

        activity.showProgress(false)
        // Skipped when the activity is already finishing, so no result is set then.
        if (!activity.isFinishing) {

            val data = Intent()
            data.putExtra("longitude", pointLng)
            data.putExtra("latitude", pointLat)
            data.putExtra("address", address)
            data.putExtra("place", place)
            // The caller receives the point under the keys longitude, latitude, address and place.
            activity.setResult(RESULT_CODE_POINT_EDIT, data)

            val message = resp.msg

            // 提示返回信息
            if (!message.isNullOrEmpty()) {
                activity.showMessageToast(message!!)
            }
            // 保存成功，回到前一页面
            Handler().postDelayed({
                activity.finish()
            }, 2000)
        }
    }


    /**
     * Failure path for the modify request: hides progress and hands the response to the activity's
     * error handling unless it is finishing.
     */
    override fun showResponse(resp: Resp<*>?) {
        CommonUtils.logMessage("showError", logTag)

        activity.showProgress(false)
        if (!activity.isFinishing) {
            activity.handleApiError(resp)
        }
    }

}
