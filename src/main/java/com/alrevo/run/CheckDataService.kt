/*
 * Resolves the device's province, city and district into stored preference values by joining two
 * asynchronous jobs that onStartCommand starts together: a one-shot location fix and a sync of the
 * local region table with the server. Each job sets its own done flag and calls bindChecked.
 * bindChecked acts only once both flags are true: it looks up the fix's adcode in the table,
 * climbs parent codes, writes names and ids to PreferenceManager and then stops the service. A
 * failed fix, an unmatched adcode or a missing parent row falls back to applyDefaultRegion's fixed
 * region. Region rows are rewritten in a batch when no version is stored or the server's version
 * differs from the stored one.
 */
package com.alrevo.run

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.util.Log
import android.widget.Toast
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.j256.ormlite.dao.Dao
import com.tencent.bugly.crashreport.CrashReport
import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.model.Resp
import com.alrevo.run.provider.Region
import com.alrevo.run.provider.RegionDatabaseHelper
import com.alrevo.run.util.CommonUtils
import com.alrevo.run.util.PreferenceManager
import java.util.concurrent.Callable
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 1.加载区域信息
 * 2.获取定位信息
 * 根据定位信息确定区域id
 */
class CheckDataService : Service() {
    override fun onBind(intent: Intent): IBinder? {
        return null!!
    }

    private val tag = "CheckDataService"

    private val api = ServiceGenerator

    /**
     * Join flags. locationDone is set by either location branch, but dbDone is set only once the
     * region table is known to hold rows.
     */
    private var locationDone = false
    private var dbDone = false
    /**
     * Both location branches assign this before setting locationDone, so bindChecked reads it only
     * after it has a value.
     */
    private lateinit var location: AMapLocation
    /**
     * Stays empty unless a fix succeeds. While it is empty, bindChecked skips the table lookup.
     */
    private var adCode = ""
    /**
     * Shared by resolveRegionByAdcode, queryRegions and useLocalRegionData; storeRegionData opens
     * its own DAO for the writes.
     */
    private val regionDao: Dao<Region, Int> = RegionDatabaseHelper(this).getDao(Region::class.java)

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        CommonUtils.logMessage("CheckDataService  onStartCommand", tag)

        // Both jobs start here without waiting on each other. Their callbacks may arrive in either
        // order, which is why bindChecked checks both flags.
        loadRegionData()

        requestLocation()

        return super.onStartCommand(intent, flags, startId)
    }

    private fun requestLocation() {
        // A fresh client is made for each call. The listener below releases it after the fix, so
        // it is not kept in a field.
        val locationClient = AMapLocationClient(this)
        //初始化定位参数
        val locationOption = AMapLocationClientOption()
        val aMapLocationListener = object : AMapLocationListener {
            override fun onLocationChanged(aMapLocation: AMapLocation) {

                CommonUtils.logMessage(aMapLocation.toString(), tag)

                //可在其中解析amapLocation获取相应内容。
                if (aMapLocation.errorCode == 0) {

                    location = aMapLocation

                    // Coordinates are stored only on this branch; a failed fix leaves earlier
                    // values as they were.
                    PreferenceManager.lon = (aMapLocation.longitude)
                    PreferenceManager.lat = (aMapLocation.latitude)

                    adCode = aMapLocation.adCode

                    locationDone = true
                    bindChecked()
                } else {

                    CrashReport.putUserData(this@CheckDataService,
                            "locErrorCode",
                            aMapLocation.errorCode.toString())

                    //定位失败时，可通过ErrCode（错误码）信息来确定失败的原因，errInfo是错误信息，详见错误码表。
                    Log.e(tag, "location Error, ErrCode: "
                            + aMapLocation.errorCode + " , errInfo :"
                            + aMapLocation.errorInfo)

                    applyDefaultRegion()

                    location = aMapLocation
                    locationDone = true
                    bindChecked()
                }
                //单次定位结束后释放定位客户端
                locationClient.stopLocation()
                // The client is destroyed after its first callback, so any later fix needs a new
                // requestLocation call.
                locationClient.onDestroy()
            }
        }
        //返回地址信息
        locationOption.isNeedAddress = true
        //单次定位
        locationOption.isOnceLocation = true
        //设置定位模式为低功耗模式
        locationOption.locationMode = AMapLocationClientOption.AMapLocationMode.Battery_Saving
        //设置定位监听
        locationClient.setLocationListener(aMapLocationListener)
        //设置定位参数
        locationClient.setLocationOption(locationOption)
        //启动定位
        locationClient.startLocation()
    }

    private fun bindChecked() {
        //获取定位信息
        //获取省市区数据库信息
        //绑定省市区id到PM
        CrashReport.putUserData(this, "checkDone", "check loc:$locationDone | db:$dbDone")
        CommonUtils.logMessage("check loc:$locationDone | db:$dbDone", tag)
        // Both callbacks call this, and only the one that finishes last gets past this check. On a
        // failed fix adCode stays blank, so the default region written by applyDefaultRegion stays
        // in place.
        if (dbDone && locationDone) {

            // A null city, province or district each lead to the same single notice, and the
            // nesting stops at the first null. The notice does not change what follows: a
            // non-blank adCode is still resolved.
            if (location.city == null) {
                Toast.makeText(this, "定位失败，默认城市为深圳", Toast.LENGTH_SHORT).show()
            } else {

                if (location.province == null) {

                    Toast.makeText(this, "定位失败，默认城市为深圳", Toast.LENGTH_SHORT).show()

                } else {
                    if (location.district == null) {
                        Toast.makeText(this, "定位失败，默认城市为深圳", Toast.LENGTH_SHORT).show()
                    }
                }
            }
            if (adCode.isNotBlank()) {
                resolveRegionByAdcode()
            }

            CommonUtils.logMessage("good bye for check service ", tag)
            // Stops the service once both jobs have reported.
            stopSelf()
        }
    }

    /**
     * Matches adCode against every level at once and prefers the deepest hit: a district row, else
     * a city row, else a province row. From a district it climbs via p_code to the city and then
     * to the province; from a city it goes straight to the province. Levels below the hit are
     * written as empty strings.
     */
    private fun resolveRegionByAdcode() {

        CrashReport.putUserData(this, "findId4adcode", "adcode > $adCode")
        CommonUtils.logMessage("adcode > $adCode", tag)

        val regionList = regionDao.queryForEq("adcode", adCode)

        if (regionList == null || regionList.isEmpty()) {
            applyDefaultRegion()
            return
        }
        val districtList = ArrayList<Region>()
        val cityList = ArrayList<Region>()
        val provinceList = ArrayList<Region>()

        // Rows whose level is not 1 to 3 are ignored. If only such rows match, the final else
        // applies the default.
        for (item in regionList) {
            when (item.level) {
                3 -> districtList.add(item)
                2 -> cityList.add(item)
                1 -> provinceList.add(item)
            }
        }

        // Example: the adcode matches a level-3 row, queryRegions(its p_code, 2) finds the city,
        // and the city's p_code then finds the level-1 province. A null p_code throws
        // NullPointerException, and an empty result throws IndexOutOfBoundsException at [0]; both
        // are caught below.
        try {
            if (districtList.isNotEmpty()) {
                val district = districtList[0]
                CommonUtils.logMessage("district > $district", tag)
                CrashReport.putUserData(this, "findId4district", "district  > $district")
                PreferenceManager.districtId = district.id.toString()
                PreferenceManager.district = district.name.toString()

                val city = queryRegions(district.p_code!!, 2)[0]

                CommonUtils.logMessage("city > $city", tag)
                CrashReport.putUserData(this, "findId4city", "city  > $city")

                PreferenceManager.cityId = city.id.toString()
                PreferenceManager.city = city.name.toString()

                val province = queryRegions(city.p_code!!, 1)[0]

                CommonUtils.logMessage("province > $province", tag)
                CrashReport.putUserData(this, "findId4province", "province  > $province")

                PreferenceManager.provinceId = province.id.toString()
                PreferenceManager.province = province.name.toString()
            } else if (cityList.isNotEmpty()) {
                val city = cityList[0]

                CommonUtils.logMessage("city > $city", tag)
                CrashReport.putUserData(this, "findId4city", "city  > $city")

                PreferenceManager.districtId = ""
                PreferenceManager.district = ""
                PreferenceManager.cityId = city.id.toString()
                PreferenceManager.city = city.name.toString()


                val province = queryRegions(city.p_code!!, 1)[0]

                CommonUtils.logMessage("province > $province", tag)
                CrashReport.putUserData(this, "findId4province", "province  > $province")


                PreferenceManager.provinceId = province.id.toString()
                PreferenceManager.province = province.name.toString()

            } else if (provinceList.isNotEmpty()) {
                val province = provinceList[0]
                PreferenceManager.districtId = ""
                PreferenceManager.district = ""
                PreferenceManager.cityId = ""
                PreferenceManager.city = ""

                PreferenceManager.provinceId = province.id.toString()
                PreferenceManager.province = province.name.toString()
            } else {
                applyDefaultRegion()

            }
        } catch (e: NullPointerException) {
            // applyDefaultRegion rewrites all six fields, so ids already written inside the try
            // before the failure are replaced rather than left mixed.
            applyDefaultRegion()
        } catch (e: IndexOutOfBoundsException) {
            applyDefaultRegion()
        }
    }

    /**
     * The parameter shadows the adCode field. Callers pass a parent's p_code, so this finds the
     * row whose own adcode equals that code at the given level.
     */
    private fun queryRegions(adCode: String, level: Int): List<Region> {
        return regionDao.queryForFieldValues(mapOf(
                "adcode" to adCode,
                "level" to level
        ))
    }

    /**
     * Called from the failed-fix branch and from every lookup failure. It does not touch dbDone,
     * locationDone or the coordinates.
     */
    private fun applyDefaultRegion() {
        CommonUtils.logMessage("setDefault", tag)
        CrashReport.putUserData(this, "findId404", "default")
        PreferenceManager.district = "南山区"
        PreferenceManager.districtId = "1744"
        PreferenceManager.city = "深圳市"
        PreferenceManager.cityId = "204"
        PreferenceManager.province = "广东省"
        PreferenceManager.provinceId = "19"
    }

    private fun loadRegionData() {
        CommonUtils.logMessage("loadRegionData......", tag)
        // A blank stored version is sent as "0". That is also what the empty-table retry in
        // storeRegionData sends after it clears the version.
        api.getGeneralService()
                .getProvinces(if (PreferenceManager.regionVersion.isBlank()) "0" else PreferenceManager.regionVersion)!!
                .enqueue(object : Callback<Resp<Resp.RegionData>> {
                    override fun onFailure(call: Call<Resp<Resp.RegionData>>, t: Throwable) {
                        CommonUtils.logError(t, tag)
                        useLocalRegionData()
                    }

                    override fun onResponse(call: Call<Resp<Resp.RegionData>>, response: Response<Resp<Resp.RegionData>>) {
                        // A successful response with code 1 stores its data; any other code falls
                        // back to whatever rows are already stored locally.
                        if (response.isSuccessful) {
                            response.body()?.let {
                                if (it.code == 1) {
                                    storeRegionData(it.data)
                                } else {
                                    useLocalRegionData()
                                }
                            }
                        } else {
                            // A 302 means no new data: storeRegionData(null) writes nothing and
                            // only checks whether the local table has rows. Other HTTP errors are
                            // only logged.
                            if (response.code() != 302) {
                                CommonUtils.logMessage(response.errorBody().toString(), tag)
                            } else {
                                storeRegionData(null)
                            }
                        }
                    }
                })
    }

    /**
     * With an empty table this does nothing, which leaves dbDone false.
     */
    private fun useLocalRegionData() {
        if (regionDao.countOf() > 0) {
            dbDone = true
            bindChecked()
        }
    }

    override fun onDestroy() {

        CommonUtils.logMessage("onDestroy", tag)
        super.onDestroy()
    }

    /**
     * Examples by version. Stored "3", server "4": the first block clears the table and rewrites
     * it, the version becomes "4", and the second block is skipped. Stored blank, server "4": only
     * the second block runs. Stored "4", server "4": nothing is written.
     */
    private fun storeRegionData(data: Resp.RegionData?) {
        val dao: Dao<Region, Int> = RegionDatabaseHelper(this).getDao(Region::class.java)
        if (data != null) {
            CommonUtils.logMessage("version is no blank and no same of R>" + data.version +
                    " : L>" + PreferenceManager.regionVersion, tag)

            if (PreferenceManager.regionVersion.isNotBlank()
                    && data.version != PreferenceManager.regionVersion) {
                com.j256.ormlite.table.TableUtils.clearTable(dao.connectionSource, Region::class.java)
                // callBatchTasks runs the callable's inserts as one ORMLite batch after the table
                // has been cleared.
                dao.callBatchTasks(RegionWriter(data, dao))
                PreferenceManager.regionVersion = data.version
            }

            if (PreferenceManager.regionVersion.isBlank()) {
                com.j256.ormlite.table.TableUtils.clearTable(dao.connectionSource, Region::class.java)
                dao.callBatchTasks(RegionInitializer(data, dao))
                PreferenceManager.regionVersion = data.version
            }
        }

        CommonUtils.logMessage("dao count of > " + dao.countOf(), tag)
        // If the table is still empty, the stored version is cleared and the data is fetched
        // again, so the retry asks with "0".
        if (dao.countOf() == 0.toLong()) {
            PreferenceManager.regionVersion = ""
            loadRegionData()
        } else {
            CommonUtils.logMessage(dao.countOf().toString(), tag)
            dbDone = true
            bindChecked()
        }
    }

    /**
     * Walks the province, city and district tree in order and creates one row per node with level
     * 1, 2 or 3; provinces get no parent code.
     */
    private class RegionWriter(val data: Resp.RegionData, val dao: Dao<Region, Int>) : Callable<Unit> {

        override fun call() {
            insertRegions()
        }

        // 省、市、区逐级写入，下级的 pCode 为上级的 adcode
        fun insertRegions() {
            // Destructuring takes each entry's components in declaration order, used here as id,
            // name, adcode and children.
            data.data.forEach { (provinceId, provinceName, provinceAdcode, cities) ->
                dao.create(Region(provinceId, provinceName, provinceAdcode, 1))
                cities.forEach { (cityId, cityName, cityAdcode, districts) ->
                    dao.create(Region(cityId, cityName, cityAdcode, 2, provinceAdcode))
                    districts.forEach { (districtId, districtName, districtAdcode) ->
                        dao.create(Region(districtId, districtName, districtAdcode, 3, cityAdcode))
                    }
                }
            }
        }

    }

}

/**
 * Same insertion walk as RegionWriter. storeRegionData uses this one when no version is stored
 * yet, and RegionWriter when the stored version differs from the server's.
 */
private class RegionInitializer(val data: Resp.RegionData, val dao: Dao<Region, Int>) : Callable<Unit> {

    override fun call() {
        insertRegions()
    }

    // 省、市、区逐级写入，下级的 pCode 为上级的 adcode
    fun insertRegions() {
        data.data.forEach { (provinceId, provinceName, provinceAdcode, cities) ->
            dao.create(Region(provinceId, provinceName, provinceAdcode, 1))
            cities.forEach { (cityId, cityName, cityAdcode, districts) ->
                dao.create(Region(cityId, cityName, cityAdcode, 2, provinceAdcode))
                districts.forEach { (districtId, districtName, districtAdcode) ->
                    dao.create(Region(districtId, districtName, districtAdcode, 3, cityAdcode))
                }
            }
        }
    }

}
