/*
 * Lets the user pick a running-team meeting point on an AMap map, then uploads the team logo and
 * creates the team. A long press or a search result stores lat/lon. refreshMap then draws the
 * marker and circle and calls reverseGeocode, which fills address and has resolveRegion set the
 * province, city and district ids from the local region database. The submit button calls
 * uploadTeamLogo, which fetches upload credentials and starts UploadService. stateReceiver gets
 * the finished-upload broadcast and calls createTeam, which sends whatever point, address and ids
 * are stored at that moment.
 */
package com.alrevo.run.team

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.res.ResourcesCompat
import android.support.v4.graphics.ColorUtils
import android.util.TypedValue
import android.view.View

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.LocationSource
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.CircleOptions
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import com.j256.ormlite.dao.Dao
import com.tencent.bugly.crashreport.CrashReport
import com.alrevo.run.MainIndexActivity
import com.alrevo.run.R
import com.alrevo.run.api.ApiClientHolder
import com.alrevo.run.api.MapAPIService
import com.alrevo.run.base.BaseActivity2
import com.alrevo.run.base.dialog.CommonAlertDialog
import com.alrevo.run.broadcast.BroadcastActions
import com.alrevo.run.model.MapWebService
import com.alrevo.run.model.Moment
import com.alrevo.run.model.Resp
import com.alrevo.run.model.Team
import com.alrevo.run.provider.Region
import com.alrevo.run.provider.RegionDatabaseHelper
import com.alrevo.run.service.UploadService
import com.alrevo.run.util.CommonUtils
import com.alrevo.run.util.StatusBarUtil

import kotlinx.android.synthetic.main.activity_run_point.*

import okhttp3.MediaType
import okhttp3.RequestBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Response

class RunPointActivity : BaseActivity2() {
    /**
     * path is the local logo file handed to UploadService; name and desc are copied unchanged into
     * the create request.
     */
    private var path: String? = null
    private var name: String? = null
    private var desc: String? = null
    /**
     * The chosen point, written by the long-press handler, onActivityResult and setLat/setLon, and
     * read by refreshMap and createTeam; both start at 0.0.
     */
    private var lat: Double = 0.0
    private var lon: Double = 0.0

    /**
     * hasPoint decides whether refreshMap draws and geocodes or hides the panel; shouldMoveCamera
     * is set true only for search results, so a long press never pans the map.
     */
    private var hasPoint: Boolean = false
    private var shouldMoveCamera: Boolean = false
    /**
     * Configured in onCreate for a single high-accuracy fix with locationListener and released in
     * onDestroy; locateOnce builds its own local client rather than using this one.
     */
    private lateinit var amapClient: AMapLocationClient
    private lateinit var amapOption: AMapLocationClientOption
    private val tag = javaClass.simpleName
    /**
     * Set only when reverse geocoding returns infocode "10000"; otherwise it keeps its previous
     * value when createTeam reads it.
     */
    private var address:String = ""
    /**
     * Held while the map's location source is active; both location listeners push fixes through
     * it so the map's my-location layer updates.
     */
    private var locationChangedListener: LocationSource.OnLocationChangedListener? = null
    /**
     * After the first fix, forwards it to the map, stops and destroys the field client, and hides
     * the progress indicator.
     */
    private val locationListener = object : AMapLocationListener {
        override fun onLocationChanged(aMapLocation: AMapLocation) {
            CommonUtils.logMessage(aMapLocation.toString(), tag)
            locationChangedListener?.onLocationChanged(aMapLocation)
            amapClient.stopLocation()
            amapClient.onDestroy()
            showProgress(false)
        }

    }
    /**
     * Upload broadcasts carrying the sending-progress extra are ignored, so only a finished upload
     * flagged "team_logo" (the upload type set in uploadTeamLogo) goes on to create the team. The
     * first URL in pathList becomes the avatar. The receiver is registered from onCreate to
     * onDestroy, so a broadcast sent while paused still reaches createTeam.
     */
    private val stateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.getStringExtra(BroadcastActions.sendingProgress) == null) {
                if (intent.getBooleanExtra("team_logo", false)) {
                    val resultUrls: List<String> = intent.getStringArrayListExtra("pathList")
                    CommonUtils.logMessage(resultUrls.toString(), tag)
                    val pic: String = resultUrls[0]
                    createTeam(pic)
                }
            }
        }

    }
    /**
     * String forms of Region.id; resolveRegion resets all three to "" only when its adcode lookup
     * finds rows.
     */
    private var provinceId:String = ""
    private var cityId:String = ""
    private var districtId:String = ""

    /**
     * Built when the activity object is constructed and closed in onDestroy; regionDao serves
     * resolveRegion and findRegionsByLevel.
     */
    private val regionHelper = RegionDatabaseHelper(this)
    private val regionDao: Dao<Region, Int> = regionHelper.getDao(Region::class.java)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setJoinTeamCheck(false)
        setAutoRedirect(false)
        setContentView(R.layout.activity_run_point)
        initToolbar()
        path = intent.getStringExtra("path")
        name = intent.getStringExtra("name")
        desc = intent.getStringExtra("desc")

        // The map view must receive onCreate before map_point.map is used below.
        map_point.onCreate(savedInstanceState)
        // Registered here and unregistered in onDestroy, matching the receiver's lifetime.
        registerReceiver(stateReceiver, IntentFilter(BroadcastActions.postAction))
        map_point.map.uiSettings.zoomPosition = 1
        map_point.map.setOnCameraChangeListener(object : AMap.OnCameraChangeListener {
            override fun onCameraChange(position: CameraPosition?) {

            }

            override fun onCameraChangeFinish(position: CameraPosition?) {
                CommonUtils.logMessage("onCameraChangeFinish zoom > " + position?.zoom, tag)
            }
        })
        // 16 is also the minimum zoom refreshMap uses when it moves the camera.
        map_point.map.animateCamera(CameraUpdateFactory.zoomTo(16f))
        // The map calls activate once the my-location layer is enabled below; this captures the
        // listener that the location clients feed.
        map_point.map.setLocationSource(object : LocationSource {
            override fun activate(listener: LocationSource.OnLocationChangedListener) {
                CommonUtils.logMessage("activate: " + listener)
                locationChangedListener = listener
            }

            override fun deactivate() {
                locationChangedListener = null
            }
        })
        map_point.map.isMyLocationEnabled = true

        // A long press takes the pressed coordinates as the point without moving the camera.
        map_point.map.setOnMapLongClickListener(object : AMap.OnMapLongClickListener {
            override fun onMapLongClick(latlng: LatLng) {
                CommonUtils.logMessage("onMapLongClick " + latlng)
                lat = latlng.latitude
                lon = latlng.longitude
                shouldMoveCamera = false
                hasPoint = true
                refreshMap()
            }
        })

        // A plain tap drops the point, so refreshMap clears the overlays and hides the address
        // panel.
        map_point.map.setOnMapClickListener {
            shouldMoveCamera = false
            hasPoint = false
            refreshMap()
        }

        // The positive button has an empty handler, so it only dismisses the dialog.
        CommonAlertDialog(this)
                .setTitleText(R.string.txt_run_point_sel_title)
                .setContentText(R.string.txt_run_point_sel_content)
                .setPositiveButton(R.string.txt_ok) {

                }
                .show()

        lay_point_search.setOnClickListener {
            // Passes the current search text as the keyword; 4455 is the request code checked in
            // onActivityResult.
            startActivityForResult(Intent(baseContext, PointSearchActivity::class.java).putExtra("keyword",input_search_point.text.toString()), 4455)
        }

        btn_create_team_submit.setOnClickListener {
            // path!! throws if the launching intent had no "path" extra.
            uploadTeamLogo(path!!)
        }

        amapClient = AMapLocationClient(this)
        amapOption = AMapLocationClientOption()
        amapOption.isOnceLocation = true
        amapOption.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        amapClient.setLocationOption(amapOption)
        amapClient.setLocationListener(locationListener)
        // Starts an immediate fix through a separate one-shot client; onResume requests another
        // once the map loads.
        locateOnce()
    }

    private fun initToolbar() {
        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayShowTitleEnabled(false)

        toolbar.navigationIcon = ResourcesCompat.getDrawable(resources, R.drawable.navbar_return, theme)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        toolbar.setBackgroundColor(resources.getColor(R.color.bg_main_v2))
        StatusBarUtil.setTranslucentWithPadding(null, this, toolbar)
        StatusBarUtil.setLightStatusBarMode(this)
        txt_title.setTextColor(Color.parseColor("#3a3a3a"))
        txt_title.setValue("选择跑点")
    }

    /**
     * Handles a search result: the name is shown only when point_lat is positive, but lat/lon are
     * always taken, defaulting to -1.0 if absent. Example: point_lat 31.2, point_lon 121.4 gives a
     * marker at that spot, a geocode request and a camera move.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 4455 && resultCode == Activity.RESULT_OK && data != null) {
            if (data.getDoubleExtra("point_lat", -1.0) > 0) {
                input_search_point.text = data.getStringExtra("point_name")
            }
            lat = data.getDoubleExtra("point_lat", -1.0)
            lon = data.getDoubleExtra("point_lon", -1.0)
            hasPoint = true
            shouldMoveCamera = true
            refreshMap()
        }
    }

    /**
     * The request body is built at call time, so it carries the last point, address and region
     * ids. Success needs code 1 with non-null data; then the toast callback refreshes the profile,
     * opens MainIndexActivity with create_new_team set, and finishes.
     */
    private fun createTeam(avatar: String) { // 创建跑团
        val jsonSubmit = JSONObject()
        jsonSubmit.put("name", name)
        jsonSubmit.put("avatar", avatar)
        jsonSubmit.put("dsc", desc)
        // lat and lon are sent as strings, not numbers.
        jsonSubmit.put("lat", lat.toString())
        jsonSubmit.put("lon", lon.toString())
        jsonSubmit.put("address", address)
        jsonSubmit.put("province_id", provinceId)
        jsonSubmit.put("city_id", cityId)
        jsonSubmit.put("district_id", districtId)
        val body = RequestBody.create(MediaType.parse("application/json"), jsonSubmit.toString())
        val call = api.teamService().create(body)
        showProgress(true)
        call.enqueue(object : retrofit2.Callback<Resp<Team.CreateResult>> {
            override fun onFailure(call: Call<Resp<Team.CreateResult>>?, t: Throwable?) {
                CommonUtils.logError(t, tag)
                showProgress(false)
                showToast(getString(R.string.txt_api_error))
            }

            override fun onResponse(call: Call<Resp<Team.CreateResult>>?, response: Response<Resp<Team.CreateResult>>?) {
                showProgress(false)
                if (response != null && response.isSuccessful && response.body() != null) {
                    if (response.body()?.code == 1 && response.body()?.data != null) {
                        showToast(getString(R.string.txt_team_create_success)) {
                            showProgress(true)
                            fetchProfile {
                                showProgress(false)
                                startActivity(Intent(baseContext, MainIndexActivity::class.java).putExtra("create_new_team",true))
                                finish()
                            }
                        }
                    } else {
                        // A successful HTTP response with another code shows the server's msg in a
                        // dialog.
                        CommonAlertDialog(this@RunPointActivity)
                                .setContentText(response.body()?.msg)
                                .setPositiveButton("知道了") {

                                }
                                .show()
                    }
                } else {
                    showToast(getString(R.string.txt_api_error))
                }
            }
        })
    }


    /**
     * The geocode query puts longitude first. For example, LatLng(31.2, 121.4) is sent as
     * "121.4,31.2".
     */
    private fun reverseGeocode(lng: LatLng) {
        val ret = ApiClientHolder.RetrofitInstance.create(MapAPIService::class.java).regeo(lng.longitude.toString() + "," + lng.latitude)
        ret!!.enqueue(object : retrofit2.Callback<MapWebService.ReGeo> {
            override fun onFailure(call: Call<MapWebService.ReGeo>?, t: Throwable?) {
                CommonUtils.logError(t, "MapWebService.ReGeo")
                // Only failures whose cause is an IllegalStateException hide the panel; any other
                // failure shows the generic API error.
                if (t?.cause is IllegalStateException){
                    showToast("您所选的跑点位置可能不符合创建条件")
                    layout_run_point.visibility = View.GONE
                }else{
                    showToast(getString(R.string.txt_api_error))
                }
            }

            override fun onResponse(call: Call<MapWebService.ReGeo>?, response: Response<MapWebService.ReGeo>) {
                // A non-successful HTTP response changes nothing on screen.
                if (response.isSuccessful) {
                    val result = response.body()!!
                    CommonUtils.logMessage(result.toString())
                    if (result.infocode.equals("10000", true)) {
                        address = result.regeocode.formatted_address
                        txt_choose_point_address.text = address
                        val adcode = result.regeocode.addressComponent.adcode
                        resolveRegion(adcode)
                    } else {
                        // With another infocode, the raw result text is shown and the region ids
                        // are not recomputed.
                        txt_choose_point_address.text = result.toString()
                    }
                    // The panel is shown in both infocode branches.
                    layout_run_point.visibility = View.VISIBLE
                }
            }

        })
    }

    /**
     * Sorts the Region rows matching the adcode by level, 3, 2 or 1, and starts from the most
     * specific one present. It then climbs through each row's p_code, which is matched against the
     * parent row's adcode. Example: a district with p_code X leads to the level-2 row whose adcode
     * is X, and that row's p_code leads to the level-1 row.
     */
    private fun resolveRegion(adcode: String){
        CrashReport.putUserData(this, "findId4adcode", "adcode > "+ adcode)
        CommonUtils.logMessage("adcode > $adcode", tag)
        // If no rows match, the ids from an earlier point stay unchanged, because the reset below
        // happens only inside this branch.
        val findIds = regionDao.queryForEq("adcode",adcode)
        if (findIds != null && !findIds.isEmpty()){
            val district:MutableList<Region> = mutableListOf()
            val city:MutableList<Region> = mutableListOf()
            val province:MutableList<Region> = mutableListOf()
            findIds.forEach {
                // Rows with any level other than 1 to 3 are ignored.
                when (it.level) {
                    3 -> { // 区级
                        district.add(it)
                    }
                    2 -> { // 市级
                        city.add(it)
                    }
                    1 -> {
                        province.add(it)
                    }
                }
            }
            // A NullPointerException from a missing p_code, or an IndexOutOfBoundsException from a
            // missing parent row, is swallowed. Ids assigned before it stay set, and the others
            // stay empty.
            provinceId = ""
            cityId = ""
            districtId = ""
            try {
                if (!district.isEmpty()) {
                    // Only the first row of each level is used when an adcode matches several.
                    val tmpDistrict = district[0]
                    CommonUtils.logMessage("district > $tmpDistrict", tag)
                    CrashReport.putUserData(this,"findId4district","district  > $tmpDistrict")
                    districtId = tmpDistrict.id.toString()
                    val tmpCity = findRegionsByLevel(tmpDistrict.p_code!!,2)[0]
                    CommonUtils.logMessage("city > $tmpCity", tag)
                    CrashReport.putUserData(this,"findId4city","city  > $tmpCity")
                    cityId = tmpCity.id.toString()
                    val tmpProvince = findRegionsByLevel(tmpCity.p_code!!,1)[0]
                    CommonUtils.logMessage("province > $tmpProvince", tag)
                    CrashReport.putUserData(this,"findId4province","province  > $tmpProvince")
                    provinceId = tmpProvince.id.toString()
                } else if (!city.isEmpty()){
                    val tmpCity = city[0]
                    CommonUtils.logMessage("city > $tmpCity", tag)
                    CrashReport.putUserData(this,"findId4city","city  > $tmpCity")
                    cityId = tmpCity.id.toString()
                    val tmpProvince = findRegionsByLevel(tmpCity.p_code!!,1)[0]
                    CommonUtils.logMessage("province > $tmpProvince", tag)
                    CrashReport.putUserData(this,"findId4province","province  > $tmpProvince")
                    provinceId = tmpProvince.id.toString()
                } else if (!province.isEmpty()){
                    // A province-only match leaves cityId and districtId empty.
                    provinceId = province[0].id.toString()
                }

            }catch (ioobe:IndexOutOfBoundsException){

            }catch (npe:NullPointerException){

            }
        }
    }

    /**
     * Matches on adcode and level together. An empty result makes the [0] calls above throw
     * IndexOutOfBoundsException, which resolveRegion catches.
     */
    private fun findRegionsByLevel(p_adcode:String,level:Int):List<Region>{
        return regionDao.queryForFieldValues(mapOf("adcode" to p_adcode,"level" to level))
    }
    /**
     * These setters only store the value; call refreshMap to redraw and geocode.
     */
    fun setLat(latitude: Double) {
        this.lat = latitude
    }

    fun setLon(longitude: Double) {
        this.lon = longitude
    }

    /**
     * clear() removes every overlay, so the marker and circle are rebuilt on each call. Each call
     * with hasPoint also issues a new reverse-geocode request.
     */
    fun refreshMap() {
        map_point.map.clear()
        val latLng = LatLng(lat, lon)
        if (hasPoint) {
            map_point.map.addMarker(MarkerOptions().position(latLng))
            // 添加圆
            val circleOption = CircleOptions().center(latLng).radius(233.0)
                            .fillColor(ColorUtils.setAlphaComponent(Color.parseColor("#f5a523"), (0.33 * 255).toInt()))
                            .strokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, resources.displayMetrics))
                            .strokeColor(Color.parseColor("#fc6500"))
            map_point.map.addCircle(circleOption)

            reverseGeocode(latLng)
        }else{
            layout_run_point.visibility = View.GONE
        }
        if (shouldMoveCamera) {
            // The current zoom is kept if it is at least 16 and raised to 16 otherwise. For
            // example, 18 stays 18 and 12 becomes 16.
            val zoom = if (map_point.map.cameraPosition.zoom >= 16) map_point.map.cameraPosition.zoom else 16f
            map_point.map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom))
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Passes the bundle on so the map view can restore its own state.
        map_point.onSaveInstanceState(outState)
    }

    /**
     * The loaded listener is set again on every resume, so each map-loaded callback starts another
     * locateOnce fix.
     */
    override fun onResume() {
        super.onResume()
        map_point.onResume()

        //locate on map after map loaded
        map_point.map.setOnMapLoadedListener(object : AMap.OnMapLoadedListener {
            override fun onMapLoaded() {
                locateOnce()
            }
        })
    }

    override fun onPause() {
        super.onPause()
        map_point.onPause()
    }

    /**
     * Releases the receiver, map view, field location client and region database helper that were
     * acquired in onCreate or at construction.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(stateReceiver)
        map_point.onDestroy()
        amapClient.onDestroy()
        regionHelper.close()
    }

    /**
     * Each call creates a fresh client that uses default options except once-only. It forwards the
     * first fix to the map, then stops and destroys itself, and it does not touch the progress
     * indicator.
     */
    fun locateOnce() {
        val amapClient = AMapLocationClient(this)
        val amapOption = AMapLocationClientOption()
        amapClient.setLocationListener(object : AMapLocationListener {
            override fun onLocationChanged(location: AMapLocation) {
                CommonUtils.logMessage("onMyLocationChanged > $location", tag)
                locationChangedListener?.onLocationChanged(location)
                amapClient.stopLocation()
                amapClient.onDestroy()
            }

        })
        amapOption.isOnceLocation = true
        amapClient.setLocationOption(amapOption)
        amapClient.startLocation()
    }

    /**
     * The progress indicator stays on after UploadService starts. createTeam later shows and hides
     * it again, and the failure paths hide it here.
     */
    private fun uploadTeamLogo(path: String) {
        showProgress(true)
        // The key is "android-" plus the current milliseconds plus ".jpg", and it is sent only in
        // the credential request.
        val key = "android-" + System.currentTimeMillis() + ".jpg"
        // The response supplies the api_key, bucket and dir that are forwarded to UploadService.
        api.imageService().GetImageUpload("avatar", key)!!.enqueue(object : retrofit2.Callback<Resp<Moment.UploadImageResult>> {
            override fun onFailure(call: Call<Resp<Moment.UploadImageResult>>?, t: Throwable?) {
                CommonUtils.logError(t, tag)
                showProgress(false)
                showToast(getString(R.string.txt_api_error))
            }

            override fun onResponse(call: Call<Resp<Moment.UploadImageResult>>?, response: Response<Resp<Moment.UploadImageResult>>?) {
                if (response != null && response.isSuccessful && response.body()!!.code == 1 && response.body()?.data != null) {
                    val imgData = response.body()!!.data!!
                    val intent = Intent(baseContext, UploadService::class.java)
                    intent.putExtra(UploadService.getTaskTypeKey(), UploadService.getTaskTeam())
                    intent.putExtra(UploadService.getApiKeyKey(), imgData.api_key)
                    intent.putExtra(UploadService.getBucketKey(), imgData.bucket)
                    intent.putExtra(UploadService.getUploadDirKey(), imgData.dir)
                    intent.putExtra(UploadService.getUploadTypeKey(), "team_logo")
                    intent.putExtra("path", path)
                    // The upload result returns asynchronously by broadcast to stateReceiver, not
                    // through this callback.
                    startService(intent)
                } else {
                    showProgress(false)
                    // Failure handling is left to handleApiError, which receives the body, or null
                    // when the response is null.
                    handleApiError(response?.body())
                }
            }
        })
    }


}
