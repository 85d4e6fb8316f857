/*
 * Shows running teams near the user, paged from a server, and turns the device location into
 * district, city and province ids kept in PreferenceManager. onCreate builds the list adapter and
 * pull-to-refresh header, sends a first request with whatever region values are already stored,
 * and then starts a single high-accuracy location fix. The location listener stores names,
 * coordinates and the adcode, and resolveRegionFromAdcode maps that adcode through the local
 * region table to ids and requests the list again. loadNearbyTeams, its callbacks and the adapter
 * callbacks share page, nearbyTeams and adapter, and loadNearbyTeams reads the city id and
 * coordinates from preferences at call time, so region ids must be written before that second
 * request.
 */
package com.alrevo.run.team

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.View
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.j256.ormlite.dao.Dao
import com.tencent.bugly.crashreport.CrashReport
import com.alrevo.run.MainIndexActivity
import com.alrevo.run.R
import com.alrevo.run.adapter.NearbyTeamAdapter
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.base.dialog.CommonAlertDialog
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import com.alrevo.run.model.Team
import com.alrevo.run.provider.Region
import com.alrevo.run.provider.RegionDatabaseHelper
import com.alrevo.run.team.activity.TeamInfoActivity
import com.alrevo.run.util.CommonUtils
import com.alrevo.run.util.PreferenceManager
import com.alrevo.run.util.StatusBarUtil
import com.alrevo.run.widget.SuperSwipeRefreshLayout
import kotlinx.android.synthetic.main.activity_join_team.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class JoinTeamActivity : BaseActivity() {

    private lateinit var amapClient: AMapLocationClient

    private lateinit var amapOption: AMapLocationClientOption

    private var adapter: NearbyTeamAdapter? = null

    /**
     * Read from the "can_back_to_main" extra; when false, onBackPressed asks for confirmation and
     * clears the user session instead of simply finishing.
     */
    private var canBackToMain = false

    private val tag = "JoinTeamActivity"

    /**
     * Empty until a fix succeeds; resolveRegionFromAdcode uses it as the lookup key.
     */
    private var adcode = ""

    /**
     * 声明定位回调监听器
     */
    private val locationListener = AMapLocationListener { aMapLocation ->
        CommonUtils.logMessage(aMapLocation.toString(), tag)
        // An error code of zero means a usable fix; any other code falls through to the hard-coded
        // region below.
        if (aMapLocation.errorCode === 0) {
            //获取城市
            if (!aMapLocation.city.isBlank()) {
                // Blank names are skipped, so the value stored earlier stays in place.
                PreferenceManager.setCity(aMapLocation.city)
            }

            if (!aMapLocation.province.isBlank()) {
                PreferenceManager.setProvince(aMapLocation.province)
            }

            if (!aMapLocation.district.isBlank()) {
                PreferenceManager.setDistrict(aMapLocation.district)
            }

            // Coordinates are stored even when the names are blank; loadNearbyTeams sends them
            // with every request.
            PreferenceManager.setLon(aMapLocation.longitude)
            PreferenceManager.setLat(aMapLocation.latitude)

            // The adcode is the key that resolveRegionFromAdcode looks up in the local region table
            // to get district, city and province ids.
            adcode = aMapLocation.adCode
            PreferenceManager.setAdcode(adcode)

            resolveRegionFromAdcode()

        } else {
            //定位失败
            Log.e(tag, "location Error, ErrCode: " + aMapLocation.errorCode + " , errInfo :" + aMapLocation.errorInfo)
            //设置默认地址
            PreferenceManager.setDistrict("南山区")
            // The same names and ids that applyDefaultRegion writes, but no reload follows here,
            // so the list keeps the result of the first request.
            PreferenceManager.setDistrictId("1744")
            PreferenceManager.setCity("深圳市")
            PreferenceManager.setCityId("204")
            PreferenceManager.setProvince("广东省")
            PreferenceManager.setProvinceId("19")
        }
        // Runs for success and failure alike; the option is set to a single fix, so the listener
        // is expected to fire once.
        setLoading(false)
        amapClient.stopLocation()
    }

    /**
     * Holds every page loaded so far; page-1 responses and the reset callbacks clear it so a fresh
     * first page replaces the old rows.
     */
    private val nearbyTeams = ArrayList<Team.NearBy>()

    /**
     * One-based; the load-more callback increments it before requesting, and each failed or empty
     * later page decrements it, so the next load-more asks for the same page again.
     */
    private var page = 1

    /**
     * Built during field initialisation with this activity as context, and closed in onDestroy.
     */
    private val regionHelper = RegionDatabaseHelper(this)

    private val regionDao: Dao<Region, Int> = regionHelper.getDao(Region::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_join_team)
        setPageTag(tag)
        canBackToMain = intent.getBooleanExtra("can_back_to_main", false)

        setupToolbar()
        StatusBarUtil.setTranslucentWithPadding(null, this, toolbar)
        rv_join_team.layoutManager = LinearLayoutManager(this)
        // Starts with an empty array; item clicks open TeamInfoActivity with the team id as a
        // string, the fourth argument requests the next page, and the last argument restarts from
        // page 1.
        adapter = NearbyTeamAdapter(nearbyTeams.toTypedArray(), { team ->

            startActivity(Intent(baseContext, TeamInfoActivity::class.java)
                    .putExtra("team_id", team.id.toString())
            )
        }, false, {
            page++
            loadNearbyTeams()
        }, {
            nearbyTeams.clear()
            page = 1
            loadNearbyTeams()
        })
        rv_join_team.adapter = adapter

        refresh_layout.setHeaderView(createHeaderView())
        refresh_layout.setOnPullRefreshListener(object : SuperSwipeRefreshLayout.OnPullRefreshListener {
            override fun onRefresh() {
                // Dropping the adapter makes showNearbyTeams build and attach a new one on the
                // next non-empty result; until then the old adapter stays on the RecyclerView.
                adapter = null
                nearbyTeams.clear()
                page = 1
                loadNearbyTeams()
                // Switches the header into its refreshing state; both request callbacks hide the
                // progress view again.
                pull_text!!.text = "正在刷新"
                pull_arrow!!.visibility = View.GONE
                pull_progress!!.visibility = View.VISIBLE
            }

            override fun onPullEnable(enable: Boolean) {
                // enable is true once the pull is far enough to release; the arrow turns 180
                // degrees to show that state.
                pull_text!!.setText(if (enable) "松开刷新" else "下拉刷新")
                pull_arrow!!.visibility = View.VISIBLE
                pull_arrow!!.rotation = (if (enable) 180 else 0).toFloat()
            }

            override fun onPullDistance(distance: Int) {

            }
        })

        // This first request uses the city id and coordinates stored from an earlier run. Once the
        // location resolves to region ids, resolveRegionFromAdcode requests the list again.
        loadNearbyTeams()
        // The client is created only after the first list request has been sent, so that request
        // uses values stored by an earlier run.
        amapClient = AMapLocationClient(this)
        amapOption = AMapLocationClientOption()

        amapOption.setOnceLocation(true)
        amapOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)

        amapClient.setLocationOption(amapOption)
        amapClient.setLocationListener(locationListener)

        startLocation()


    }

    /**
     * Requests ten teams per page; only page 1 shows the refresh spinner, since later pages come
     * from the adapter's load-more callback.
     */
    private fun loadNearbyTeams() {
        if (page == 1) {
            refresh_layout.isRefreshing = true
        }

        getApi().teamService().nearby(page, 10, PreferenceManager.getCityId(), PreferenceManager.getLat(), PreferenceManager.getLon()).enqueue(object : Callback<Resp<OfficialEventList<Team.NearBy>>> {
            override fun onFailure(call: Call<Resp<OfficialEventList<Team.NearBy>>>, t: Throwable) {
                refresh_layout.isRefreshing = false
                pull_progress!!.visibility = View.GONE
                // On page 1 the screen is replaced by a status layout whose retry reruns the
                // request; on later pages a toast is shown and page is rolled back.
                if (page <= 1) {
                    showStatusLayout(getString(R.string.txt_api_error)) {
                        loadNearbyTeams()
                    }
                } else {
                    showToast(getString(R.string.txt_api_error))
                    page--
                }
                CommonUtils.logError(t, "loadNearbyTeams")
            }


            override fun onResponse(call: Call<Resp<OfficialEventList<Team.NearBy>>>, response: Response<Resp<OfficialEventList<Team.NearBy>>>?) {
                refresh_layout.isRefreshing = false
                pull_progress!!.visibility = View.GONE
                // Success needs an HTTP success and a body with code 1 and non-null data; every
                // other case goes through the same page-1 versus later-page handling.
                if (response != null && response.isSuccessful) {
                    if (response.body()!!.code == 1 && response.body()!!.data != null) {
                        if (page == 1) {
                            // Both the startup request and the one after location resolution use
                            // page 1, so the second replaces the first instead of doubling the
                            // list.
                            nearbyTeams.clear()
                        }
                        nearbyTeams.addAll(response.body()!!.data!!.list)
                        // The whole accumulated list is passed, not just the new page.
                        showNearbyTeams(nearbyTeams.toTypedArray(), response.body()!!.data!!.isHasNextPage)
                    } else {
                        // The server's message is preferred; a null or empty one falls back to the
                        // generic error string.
                        var msg = response.body()!!.msg
                        if (msg.isNullOrEmpty()) {
                            msg = getString(R.string.txt_api_error)
                        }
                        if (page <= 1) {
                            showStatusLayout(msg!!) {
                                loadNearbyTeams()
                            }
                        } else {
                            showToast(msg!!)
                            page--
                        }
                    }
                } else {
                    if (page <= 1) {
                        showStatusLayout(getString(R.string.txt_api_error)) {
                            loadNearbyTeams()
                        }
                    } else {
                        showToast(getString(R.string.txt_api_error))
                        page--
                    }
                }
            }

        })
    }

    /**
     * 展示附近的跑团
     */
    private fun showNearbyTeams(teams: Array<Team.NearBy>, hasNextPage: Boolean) {
        // An empty result on page 1 shows the no-team status; on a later page it only rolls page
        // back.
        if (teams.isNotEmpty()) {
            // adapter is null only after a pull-to-refresh cleared it.
            if (adapter == null) {
                adapter = NearbyTeamAdapter(nearbyTeams.toTypedArray(), { team ->

                    startActivity(Intent(baseContext, TeamInfoActivity::class.java)
                            .putExtra("team_id", team.id.toString())
                    )
                }, false, {
                    page++
                    loadNearbyTeams()
                }, {
                    nearbyTeams.clear()
                    page = 1
                    loadNearbyTeams()
                })
                rv_join_team.adapter = adapter
            }
            // The adapter receives hasNextPage itself, while setLoadMore receives its negation.
            adapter?.updateData(teams, hasNextPage)
            refresh_layout.setLoadMore(!hasNextPage)
        } else {
            if (page <= 1) {
                showStatusLayout(getString(R.string.txt_no_team))
            } else {
                page--
            }
        }


    }

    override fun onBackPressed() {
        if (canBackToMain) {
            finish()
        } else {
            // The cancel button does nothing; the second button logs the user out and returns to
            // the main screen.
            CommonAlertDialog(this)
                    .setTitleText(getString(R.string.txt_join_back_title))
                    .setPositiveButton(R.string.txt_cancel) { }
                    .setSecondButton(R.string.txt_yes) {
                        clearUserSession()
                        val mainIntent = Intent(this, MainIndexActivity::class.java)
                        // CLEAR_TOP clears activities above an existing main screen in the back
                        // stack before this one finishes.
                        mainIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                        startActivity(mainIntent)
                        finish()
                    }.show()
        }
    }

    override fun onResume() {
        super.onResume()

    }

    private fun startLocation() {
        amapClient.startLocation()
    }

    /**
     * Maps the stored adcode to region ids by sorting matching rows into level 3, 2 and 1 and
     * using the deepest level found. Parents are then found by looking up the child's p_code as an
     * adcode at the next level up, so a level-3 row with p_code P yields the city row with adcode
     * P and level 2, and that city's p_code yields the province.
     */
    private fun resolveRegionFromAdcode() {

        // 存在adcode的存储
        CrashReport.putUserData(this, "findId4adcode", "adcode > $adcode")

        CommonUtils.logMessage("adcode > $adcode", tag)
        // An empty adcode or one missing from the table yields no rows and ends in the default
        // region.
        val listAll = regionDao.queryForEq("adcode", adcode)

        if (listAll != null && listAll.isNotEmpty()) {
            val listA = ArrayList<Region>()
            val listB = ArrayList<Region>()
            val listC = ArrayList<Region>()
            listAll.forEach {
                // Rows with any other level are ignored; if every match is ignored, the else
                // branch below applies the default.
                when (it.level) {
                    3 -> listA.add(it)
                    2 -> listB.add(it)
                    1 -> listC.add(it)
                    else -> {
                    }
                }
            }
            // A null p_code throws NullPointerException and an empty parent lookup throws
            // IndexOutOfBoundsException; both apply the default and return without reloading,
            // overwriting ids already written in this pass.
            try {
                when {
                    listA.isNotEmpty() -> {
                        val district = listA[0]
                        CommonUtils.logMessage("district > $district", tag)
                        CrashReport.putUserData(this, "findId4district", "district  > $district")
                        PreferenceManager.setDistrictId(district.id.toString())
                        PreferenceManager.setDistrict(district.name.toString())
                        val districtPCode = district.p_code!!
                        val city = queryRegionsByCodeAndLevel(districtPCode, 2)[0]
                        CommonUtils.logMessage("city > $city", tag)
                        CrashReport.putUserData(this, "findId4city", "city  > $city")

                        PreferenceManager.setCityId(city.id.toString())
                        PreferenceManager.setCity(city.name.toString())
                        val cityPCode = city.p_code!!
                        val province = queryRegionsByCodeAndLevel(cityPCode, 1)[0]
                        CommonUtils.logMessage("province > $province", tag)
                        CrashReport.putUserData(this, "findId4province", "province  > $province")

                        PreferenceManager.setProvinceId(province.id.toString())
                        PreferenceManager.setProvince(province.name.toString())
                    }

                    listB.isNotEmpty() -> {
                        val city = listB[0]
                        CommonUtils.logMessage("city > $city", tag)
                        CrashReport.putUserData(this, "findId4city", "city  > $city")
                        // A city-level match clears the district so a stale district id from an
                        // earlier fix is not kept.
                        PreferenceManager.setDistrictId("")
                        PreferenceManager.setDistrict("")

                        PreferenceManager.setCityId(city.id.toString())
                        PreferenceManager.setCity(city.name.toString())
                        val cityPCode = city.p_code!!
                        val province = queryRegionsByCodeAndLevel(cityPCode, 1)[0]
                        CommonUtils.logMessage("province > $province", tag)
                        CrashReport.putUserData(this, "findId4province", "province  > $province")

                        PreferenceManager.setProvinceId(province.id.toString())
                        PreferenceManager.setProvince(province.name.toString())
                    }

                    listC.isNotEmpty() -> {
                        val province = listC[0]
                        // A province-level match clears both district and city values.
                        PreferenceManager.setDistrictId("")
                        PreferenceManager.setDistrict("")
                        PreferenceManager.setCityId("")
                        PreferenceManager.setCity("")
                        PreferenceManager.setProvinceId(province.id.toString())
                        PreferenceManager.setProvince(province.name.toString())
                    }

                    else -> {
                        applyDefaultRegion()
                        return
                    }
                }

            } catch (e: NullPointerException) {
                applyDefaultRegion()
                return
            } catch (e: IndexOutOfBoundsException) {
                applyDefaultRegion()
                return
            }

            // Reached only after a resolution succeeds, so the list is fetched again with the new
            // city id.
            loadNearbyTeams()
        } else {
            applyDefaultRegion()
        }
    }

    private fun queryRegionsByCodeAndLevel(code: String, level: Int): List<Region> {
        // Matches rows where both adcode and level equal the given values.
        return regionDao.queryForFieldValues(mapOf("adcode" to code, "level" to level))
    }


    /**
     *  当找不到符合adcode时的应用,1744 南山区
     */
    private fun applyDefaultRegion() {
        // Used when the adcode lookup finds nothing usable or a parent lookup fails; it writes
        // names and ids but does not reload the list.
        CommonUtils.logMessage("setDefault", tag)
        CrashReport.putUserData(this, "findId404", "default")
        PreferenceManager.setDistrict("南山区")
        PreferenceManager.setDistrictId("1744")
        PreferenceManager.setCity("深圳市")
        PreferenceManager.setCityId("204")
        PreferenceManager.setProvince("广东省")
        PreferenceManager.setProvinceId("19")
    }

    override fun onDestroy() {
        // Stops and releases the location client and closes the region database before the
        // activity is destroyed.
        amapClient.stopLocation()
        amapClient.onDestroy()
        regionHelper.close()
        super.onDestroy()
    }
}
