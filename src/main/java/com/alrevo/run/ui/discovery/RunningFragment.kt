/*
 * Builds the running home screen: a small non-interactive map with the user's position, GPS and
 * weather indicators, run totals, today's step count, the current sports plan, and horizontal or
 * vertical lists of recommended items, shop items, competitions, nearby teams and nearby team
 * activities, plus a banner slot. Data flows in one direction: the fragment calls the presenter it
 * receives through setPresenter, and the presenter answers through the show* callbacks, which fill
 * views and adapters. Lifecycle methods drive reloads, with onResume and onHiddenChanged refilling
 * any list that is still empty. The embedded MapView has each lifecycle event forwarded to it by
 * hand, and location is stopped on screen-off and when the run button is tapped.
 */
package com.alrevo.run.ui.discovery

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import com.amap.api.location.AMapLocation
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.mob.adsdk.b_2
import com.alrevo.run.MainIndexActivity
import com.alrevo.run.R
import com.alrevo.run.WebViewActivity
import com.alrevo.run.adapter.RunCompetitionAdapter
import com.alrevo.run.adapter.RunPreAdapter
import com.alrevo.run.adapter.RunSellAdapter
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.base.BaseFragment
import com.alrevo.run.running.RunPermissionActivity as HwSettingActivity
import com.alrevo.run.find.activity.NearbyActionActivity
import com.alrevo.run.find.model.bean.NearbyActionEntity
import com.alrevo.run.find.ui.adapter.NearbyActionAdapter
import com.alrevo.run.find.ui.adapter.NearbyTeamAdapter
import com.alrevo.run.iot.IotMineShoesListActivity
import com.alrevo.run.iot.IotMoneyMakingActivity
import com.alrevo.run.model.NearByTeamBean
import com.alrevo.run.model.Resp
import com.alrevo.run.model.RunHome
import com.alrevo.run.model.RunPre
import com.alrevo.run.model.UserRunInfo
import com.alrevo.run.presenter.RunHomePresenter
import com.alrevo.run.running.CountStepActivity
import com.alrevo.run.running.RunPermissionActivity
import com.alrevo.run.running.RunRecordsActivity
import com.alrevo.run.running.RunSettingActivity
import com.alrevo.run.running.RunningActivity
import com.alrevo.run.running.VideoListActivity
import com.alrevo.run.sportplan.activity.SportsProjectDetailActivity
import com.alrevo.run.sportplan.activity.SportsProjectTableActivity
import com.alrevo.run.sportplan.model.bean.RunSportsPlan
import com.alrevo.run.team.activity.TeamActionPreViewActivity
import com.alrevo.run.ui.activity.NearbyTeamMoreActivity
import com.alrevo.run.ui.activity.TeamDetailsActivityNew
import com.alrevo.run.user.CompleteInfoActivity
import com.alrevo.run.util.CircleCropTransformation
import com.alrevo.run.util.CommonUtils
import com.alrevo.run.util.ObjectCallback
import com.alrevo.run.util.PreferenceManager
import com.alrevo.run.util.RomUtils
import com.alrevo.run.util.StatusBarUtil
import com.alrevo.run.util.StickyEventBus
import com.alrevo.run.util.ThemeLoader
import com.alrevo.run.util.UiUtils
import com.alrevo.run.widget.BottomSpacingItemDecoration
import com.alrevo.run.widget.CompletedView
import com.alrevo.run.widget.MessageDialog

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.text.DecimalFormat
import java.util.ArrayList

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Acts both as the screen for the home contract and as an ObjectCallback whose result only
 * triggers a step-count refresh; every user action and lifecycle reload goes through mPresenter.
 */
class RunningFragment : BaseFragment(), com.alrevo.run.callback.RunHomeContract.Presenter, ObjectCallback {

    /**
     * The builder and dialog of the most recent two-button dialog; button listeners dismiss
     * whatever dialog this field holds when they run.
     */
    private var dialogBuilder: MessageDialog.Builder? = null
    private var dialog: MessageDialog? = null

    private val finishCheckTask: Runnable = Runnable {
        if (activity?.isFinishing == true) return@Runnable
    }

    /**
     * Stays null until the map header's first global layout in initMapView, so map calls before
     * then go through safe calls and do nothing.
     */
    private var aMap: AMap? = null
    private var mapView: MapView? = null
    private var scrollView: ScrollView? = null

    /**
     * Kept from the load callback only so onDestroy can release it.
     */
    private var bannerAd: b_2.a_2? = null
    /**
     * True between onResume or an unhide and onPause or a hide; addMarker checks it so no marker
     * is drawn while the screen is not shown.
     */
    private var isVisible = false
    private var nearbyAdapter: NearbyActionAdapter? = null
    private var recommendAdapter: RunPreAdapter? = null
    private var sellAdapter: RunSellAdapter? = null
    private var processingAdapter: RunCompetitionAdapter? = null
    private var teamAdapter: NearbyTeamAdapter? = null
    /**
     * The one position marker on the map; addMarker replaces it each time a new icon is ready.
     */
    private var positionMarker: Marker? = null
    private val indexUrl = "http://appv2.runclub.example/res/androidhelper/index.html"
    /**
     * Assigned only in setPresenter, so any click, lifecycle callback or receiver that reaches it
     * before that call throws an uninitialized-property exception.
     */
    private lateinit var mPresenter: com.alrevo.run.callback.RunHomeContract.View2
    /**
     * Holds the last value passed to showGpsState; the run button reads it, and its start value of
     * 110 lets the button go straight to the running flow before any GPS check has reported.
     */
    private var runState: Int = 110

    /**
     * The MapView is set up here, but its onCreate is deferred until the header has been laid out
     * (see initMapView), so the map is sized from the header.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = LayoutInflater.from(context).inflate(R.layout.fragment_running, container, false)
        scrollView = view.findViewById(R.id.fragment_running_scroll)
        initMapView(view, savedInstanceState)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registration here is paired with the unregister call at the end of onDestroy.
        StickyEventBus.getInstance().register(this)
        initRecyclerViews()
        // The presenter is created with this fragment as its view; mPresenter is expected to be
        // supplied back through setPresenter, which also starts the first loads.
        RunHomePresenter(this, apiService)
        requireView().findViewById<TextView>(R.id.tv_running_title).paint.isFakeBoldText = true
        requireView().findViewById<TextView>(R.id.sports_plan_txt).paint.isFakeBoldText = true
        requireView().findViewById<TextView>(R.id.txt_nearby).paint.isFakeBoldText = true
        bindClickListeners()
        StatusBarUtil.addStatusBarHeight(requireActivity(), requireView().findViewById<LinearLayout>(R.id.header_layout))

        // 监听锁屏
        val intentFilter = IntentFilter()
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF)
        // Screen-off broadcasts stop location (see screenOffReceiver); the matching unregister is
        // in onDestroy.
        context?.registerReceiver(screenOffReceiver, intentFilter)
        loadStartIcon()
    }

    /**
     * The banner is loaded here rather than in onViewCreated, once the host activity has finished
     * creating.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        loadBannerAd()
    }

    private fun loadBannerAd() {
        // Container width is the screen width minus 8 dp on each side; for example a 1080 px
        // screen with 24 px per 8 dp gives 1080 - 48 = 1032 px, which is then converted to dp.
        val screenWidth = UiUtils.getScreenWidth(requireActivity())
        val adContainerWidth = (screenWidth.toFloat() - UiUtils.dpToPx(8F) * 2).toInt()
        // The height passed below is adWidth / 6.4, the stated 320:50 ratio, so a 320-wide slot is
        // asked for 50 high.
        val adWidth = UiUtils.pxToDp(adContainerWidth).toFloat()

        // Banner 比例为 320:50
        b_2.a().a(requireActivity(),
                "b1", requireView().findViewById<RelativeLayout>(R.id.ad_container),
                adWidth, adWidth / 6.4f,
                object : b_2.b_3 {
                    override fun onAdLoad(adId: String?, ad: b_2.a_2?) {
                        CommonUtils.logMessage("BannerAd onAdLoad")
                        // Once loaded, the slot gets a minimum height of 66 dp so the layout does
                        // not collapse around the banner; view is nullable here because the
                        // callback can arrive after the view is gone.
                        view?.findViewById<RelativeLayout>(R.id.ad_container)?.minimumHeight = UiUtils.dpToPx(66F).toInt()
                        // The loaded banner is told to refresh with interval 30 and is kept so
                        // onDestroy can destroy it.
                        ad?.setRefreshInterval(30)
                        bannerAd = ad
                    }

                    override fun onAdShow(adId: String?) {
                        CommonUtils.logMessage("BannerAd onAdShow")
                    }

                    override fun onAdClose(adId: String?) {
                        CommonUtils.logMessage("BannerAd onAdClose")
                        // Closing the banner removes its whole container from the layout, so no
                        // empty gap is left.
                        view?.findViewById<RelativeLayout>(R.id.ad_container)?.visibility = View.GONE
                    }

                    override fun onAdClick(adId: String?) {
                        CommonUtils.logMessage("BannerAd onAdClick")
                    }

                    override fun onError(adId: String?, code: Int, message: String?) {
                        CommonUtils.logMessage("BannerAd onError: code=$code, message=$message")
                    }
                })
    }

    /**
     * Wires every tap target on the screen; each handler either asks the presenter for work or
     * starts another activity, and two handlers send the shared "index_action" broadcast.
     */
    private fun bindClickListeners() {

        requireView().findViewById<ImageView>(R.id.iv_warm).setOnClickListener(View.OnClickListener {
            mPresenter.openWarmUpVideos()
        })
        requireView().findViewById<ImageView>(R.id.iv_running).setOnClickListener(View.OnClickListener {
            // Location is stopped before either branch, so a tap always ends the fragment's own
            // location updates, whether it then rechecks GPS or starts a run.
            mPresenter.stopLocation()
            // When the last GPS report was 112 the run is not started; checkGpsState runs again
            // and its result comes back through showGpsState. Any other value clears the stored
            // run status to "" and the track id to -1 before entering the running flow.
            if (112 == runState) {
                mPresenter.checkGpsState()
            } else {
                PreferenceManager.runStatus = ""
                PreferenceManager.trackId = -1
                navigateToRunning()
                CommonUtils.logMessage("stopLocation", TAG)
            }
        })
        requireView().findViewById<LinearLayout>(R.id.layout_running_step).setOnClickListener {
            startActivity(Intent(context, CountStepActivity::class.java))
        }
        requireView().findViewById<ImageView>(R.id.iv_run_setting).setOnClickListener {
            startActivity(Intent(context, RunSettingActivity::class.java))
        }
        requireView().findViewById<LinearLayout>(R.id.fragment_running_total_milega).setOnClickListener {
            startActivity(Intent(context, RunRecordsActivity::class.java))
        }
        requireView().findViewById<ImageView>(R.id.iv_ble).setOnClickListener {
            startActivity(Intent(context, IotMineShoesListActivity::class.java))
        }
        requireView().findViewById<TextView>(R.id.fragment_running_near_more).setOnClickListener {
            val intent = Intent(context, NearbyActionActivity::class.java)
            startActivity(intent)
        }
        requireView().findViewById<TextView>(R.id.fragment_running_team_more).setOnClickListener {
            startActivity(Intent(context, NearbyTeamMoreActivity::class.java).putExtra("first_value", true))
        }
        // Sends a broadcast with action "index_action" and extra "index_postion" = 3, the same
        // broadcast sent by the shop list and by openRunPre types 2 and 4, so any receiver must
        // keep this action and extra name in step with all four senders.
        requireView().findViewById<TextView>(R.id.fragment_running_sell_tips).setOnClickListener {
            val intent = Intent()
            intent.action = "index_action"
            intent.putExtra("index_postion", 3)
            requireContext().sendBroadcast(intent)
        }
        requireView().findViewById<LinearLayout>(R.id.notice_run_permission).setOnClickListener {
            // Both branches start the same activity class, since HwSettingActivity is an import
            // alias of RunPermissionActivity.
            if (RomUtils.isHuawei() && Build.VERSION.SDK_INT >= 23) {
                startActivity(Intent(context, HwSettingActivity::class.java))
            } else {
                startActivity(Intent(context, RunPermissionActivity::class.java))
            }
            // Storing the click keeps the notice hidden on later views, because initRecyclerViews
            // shows it only while this flag is false.
            PreferenceManager.runPermissionClick = true
            requireView().findViewById<LinearLayout>(R.id.notice_run_permission).visibility = View.GONE
        }
        requireView().findViewById<TextView>(R.id.fragment_running_sports_more).setOnClickListener {
            startActivity(Intent(context, SportsProjectTableActivity::class.java))
        }
        requireView().findViewById<TextView>(R.id.fragment_running_sports_project_empty).setOnClickListener {
            startActivity(Intent(context, SportsProjectTableActivity::class.java))
        }
        requireView().findViewById<TextView>(R.id.run_exception_set).setOnClickListener {
            if (RomUtils.isHuawei() && Build.VERSION.SDK_INT >= 23) {
                startActivity(Intent(context, HwSettingActivity::class.java))
            } else {
                startActivity(Intent(context, RunPermissionActivity::class.java))
            }
        }
    }

    override fun openWarmUpVideos() {
        val intent = Intent(context, VideoListActivity::class.java)
        intent.putExtra("media_type", "/warm_before/")
        startActivity(intent)
    }

    /**
     * A user flagged as needing completion whose stored height truncates to 0 goes to the profile
     * form first; for example a height of 0.5 becomes 0 and opens CompleteInfoActivity, while 170
     * opens RunningActivity.
     */
    private fun navigateToRunning() {
        if (PreferenceManager.getUser().need_complete
                && 0 == PreferenceManager.getUserCompleteInfo().height.toInt()) {
            startActivity(Intent(context, CompleteInfoActivity::class.java))
        } else {
            startActivity(Intent(context, RunningActivity::class.java))
        }
    }


    /**
     * The value is stored before the switch, so a 112 also blocks the run button on its next tap;
     * 111 shows the timed weak-signal notice, 112 shows the open-GPS dialog, and any other value
     * only updates runState.
     */
    override fun showGpsState(h: Int) {
        runState = h
        when (h) {
            111 -> {
                showGpsWeakNotice()
            }

            112 -> {
                showGpsDialog()
            }

            else -> {
            }
        }
    }

    //显示用户信息显示
    override fun showUserInfo(mData: UserRunInfo) {
        // Total time is shown with one decimal place and the run count as a plain integer.
        requireView().findViewById<TextView>(R.id.txt_running_total_time).text = DecimalFormat("0.0").format(mData.total_time)
        requireView().findViewById<TextView>(R.id.txt_running_total_count).text = mData.run_times.toString()
        // Distance is scaled by unit: below 10000 no unit is shown; below 10000000 it is divided
        // by 10000 with the "万" unit, so 12345 shows as 1.23; at or above that it is divided by
        // 10000000 with the "千万" unit, so 25000000 shows as 2.50.
        if (mData.total_mileage < 10000) {
            requireView().findViewById<TextView>(R.id.txt_distance_unit).visibility = (View.GONE)
            requireView().findViewById<TextView>(R.id.txt_running_distance).text = DecimalFormat("0.00").format(mData.total_mileage)
        } else if (mData.total_mileage < 10000000) {
            requireView().findViewById<TextView>(R.id.txt_distance_unit).text = "万"
            requireView().findViewById<TextView>(R.id.txt_distance_unit).visibility = (View.VISIBLE)
            requireView().findViewById<TextView>(R.id.txt_running_distance).text = DecimalFormat("0.00").format(mData.total_mileage / 10000.0f)
        } else {
            requireView().findViewById<TextView>(R.id.txt_distance_unit).text = "千万"
            requireView().findViewById<TextView>(R.id.txt_distance_unit).visibility = (View.VISIBLE)
            requireView().findViewById<TextView>(R.id.txt_running_distance).text = DecimalFormat("0.00").format(mData.total_mileage / 10000000.0f)
        }
    }

    //显示地图信息显示
    override fun showLocation(i: Int, aMapLocation: AMapLocation) {
        CommonUtils.logMessage("setTheGpsLevel", TAG)
        // -1 shows the no-signal icon and makes the map INVISIBLE, which keeps its space in the
        // layout; 0 and 1 draw the marker at the reported position and bearing and show the weak
        // or full icon; other codes change nothing.
        when (i) {
            -1 -> {
                requireView().findViewById<ImageView>(R.id.iv_gps).setImageResource(R.drawable.signal_no)
                if (null != mapView) {
                    mapView!!.visibility = View.INVISIBLE
                }
            }

            0 -> {
                addMarker(LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude()), aMapLocation.getBearing())
                requireView().findViewById<ImageView>(R.id.iv_gps).setImageResource(R.drawable.signal_weak)
                if (null != mapView) {
                    mapView!!.visibility = View.VISIBLE
                }
            }

            1 -> {
                requireView().findViewById<ImageView>(R.id.iv_gps).setImageResource(R.drawable.signal_full)
                addMarker(LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude()), aMapLocation.getBearing())
                if (null != mapView) {
                    mapView!!.visibility = View.VISIBLE
                }
            }

            else -> {
            }
        }
    }

    /**
     * Each resume restarts location and reloads user totals, the plan and the GPS state; isVisible
     * is set first so markers from the new location updates are not skipped.
     */
    override fun onResume() {
        super.onResume()
        isVisible = true
        mPresenter.startLocation()
        mPresenter.loadUserRunInfo()
        mPresenter.loadPlan()
        mPresenter.checkGpsState()

        // A warm_before setting of 0 hides the warm-up video button; any other value shows it.
        if (0 == PreferenceManager.getUserSetting().warm_before) {
            requireView().findViewById<ImageView>(R.id.iv_warm).visibility = View.GONE
        } else {
            requireView().findViewById<ImageView>(R.id.iv_warm).visibility = View.VISIBLE
        }

        refreshBleStatus()
        if (null != mapView) {
            // MapView needs the host's lifecycle events forwarded to it; this pairs with onPause,
            // onSaveInstanceState and onDestroy below.
            mapView!!.onResume()
        }

        checkActivityAlive()
        // Runs after the presenter loads above, and reloads only the lists whose adapters are
        // still empty.
        refreshEmptyStates()

        CommonUtils.logMessage("getTheGpsAndWeatherInfo", TAG)
    }

    /**
     * Show and hide transactions do not call onResume, so the BLE icon and empty lists are
     * refreshed here; location is not restarted on unhide, and hiding only stops marker drawing
     * through isVisible.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            CommonUtils.logMessage("runningfragment invisible", TAG)
            isVisible = false
        } else {
            CommonUtils.logMessage("runningfragment visible", TAG)
            refreshBleStatus()
            checkActivityAlive()
            refreshEmptyStates()
            isVisible = true
        }
    }

    /**
     * The connected icon needs a stored device with a non-empty chip_id and a status equal to
     * 0x1012; a missing device, an empty chip_id or any other status shows the failure icon.
     */
    private fun refreshBleStatus() {
        val bleDevice = PreferenceManager.getBleDevice()
        if (null != bleDevice && !TextUtils.isEmpty(bleDevice.chip_id)) {
            if (0x1012 == PreferenceManager.getBleDevice().status) {
                requireView().findViewById<ImageView>(R.id.iv_ble).setImageResource(R.drawable.llianjie_succeed)
            } else {
                requireView().findViewById<ImageView>(R.id.iv_ble).setImageResource(R.drawable.llianjie_fail)
            }
        } else {
            requireView().findViewById<ImageView>(R.id.iv_ble).setImageResource(R.drawable.llianjie_fail)
        }
    }

    private fun checkActivityAlive() {
        val activity = activity
        if (null == activity || activity.isFinishing) return
    }

    override fun showWeather(i: Int, weather: Resp.WeatherType?) {
        // Only result code 0 updates the view, and in that case weather must not be null or the !!
        // throws; an unknown skycon text falls back to the weather_fail image.
        if (0 == i) {
            val wea: Int
            when (weather!!.skycon) {
                "晴天" -> wea = R.drawable.weather_sun
                "多云" -> wea = R.drawable.weather_cloudy
                "雨" -> wea = R.drawable.weather_rain
                "雪" -> wea = R.drawable.weather_snow
                "阴" -> wea = R.drawable.weather_overcast
                else -> wea = R.drawable.weather_fail
            }
            // view is nullable here because the result can arrive after the view is destroyed, in
            // which case the update is skipped.
            view?.findViewById<TextView>(R.id.tv_temperature)?.text = "${weather.termp}℃"
            view?.findViewById<ImageView>(R.id.iv_weather)?.setImageResource(wea)
        }
    }

    private fun showGpsWeakNotice() {
        // The banner slot is hidden while the weak-GPS notice is shown, and after 5000 ms both are
        // swapped back; the delayed block uses view?. because the view may be gone by then.
        requireView().findViewById<TextView>(R.id.notice_gps_weak).visibility = View.VISIBLE
        requireView().findViewById<RelativeLayout>(R.id.ad_container).visibility = View.GONE
        CommonUtils.runOnMainDelayed(5000L) {
            view?.findViewById<TextView>(R.id.notice_gps_weak)?.visibility = View.GONE
            view?.findViewById<RelativeLayout>(R.id.ad_container)?.visibility = View.VISIBLE
        }
    }

    /**
     * Left button only closes the dialog; right button closes it and opens the system location
     * settings screen.
     */
    private fun showGpsDialog() {
        showTwoButtonDialog("需要打开GPS并进行定位成功才能跑步",
                "不跑了,就看看",
                "打开GPS设置",
                View.OnClickListener { dialog!!.dismiss() },
                View.OnClickListener {
                    dialog!!.dismiss()
                    startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                })
    }

    /**
     * Besides storing the presenter this starts the first load of user totals, nearby teams, the
     * home lists and the plan; nearby activities are not loaded here and first load through
     * refreshEmptyStates on resume, when their adapter is still empty.
     */
    override fun setPresenter(t: com.alrevo.run.callback.RunHomeContract.View2) {
        this.mPresenter = t
        this.mPresenter.loadUserRunInfo()
        this.mPresenter.loadNearbyTeams()
        this.mPresenter.loadRunHome()
        this.mPresenter.loadPlan()
    }

    private fun refreshEmptyStates() {
        // A null adapter makes each comparison false, so nothing reloads before initRecyclerViews
        // has run.
        if (teamAdapter?.getItemCount() == 0) {
            mPresenter.loadNearbyTeams()
        }
        // One call refills all three home lists through showHome, so it runs if any one of them is
        // empty.
        if (recommendAdapter?.getItemCount() == 0
                || sellAdapter?.getItemCount() == 0
                || processingAdapter?.getItemCount() == 0) {
            mPresenter.loadRunHome()
        }
        if (nearbyAdapter?.getItemCount() == 0) {
            mPresenter.loadNearbyActions()
        }
    }


    override fun onError2(code: Int, message: String) {
    }

    override fun onWarning(code: Int, message: String) {
    }

    /**
     * Non-null responses are handed to the host's error handling, which requires the host to be a
     * BaseActivity or the cast throws; the check above skips hosts that are gone or finishing.
     */
    override fun onResponse2(code: Int, resp: Resp<*>?) {
        val activity = activity
        if (null == activity || activity.isFinishing) return
        (activity as BaseActivity).handleApiError(resp)
    }


    override fun showStepCount(i: Int) {
        // The count is shown as its decimal string, and each step update also refreshes the BLE
        // icon.
        requireView().findViewById<TextView>(R.id.txt_running_current_num).text = "" + i
        refreshBleStatus()
    }

    override fun onPause() {
        super.onPause()
        // Clearing the flag stops addMarker from drawing while paused.
        isVisible = false
        if (null != mapView) {
            mapView!!.onPause()
        }
    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The map's state is saved into the same bundle that initMapView later passes to
        // MapView.onCreate.
        mapView?.onSaveInstanceState(outState)
    }

    /**
     * Releases everything set up earlier: the banner, the screen-off receiver, the presenter's
     * location client, the map and the event bus registration.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (null != bannerAd) {
            bannerAd!!.destroy()
        }

        context?.unregisterReceiver(screenOffReceiver)
        mPresenter.destroyLocation()
        CommonUtils.logMessage("destroyLocation", TAG)
        if (null != mapView) {
            mapView!!.onDestroy()
        }
        StickyEventBus.getInstance().unregister(this)
    }

    /**
     * Any callback result, whatever its value, only asks the presenter to update the step count,
     * which comes back through showStepCount.
     */
    override fun onResult(o: Any?) {
        mPresenter.updateStepCount()
    }

    /**
     * 显示弹窗
     */
    override fun showPermissionDialog() {
        // The left button records that setup is done (setting = true); the right button records
        // false and opens the permission guide.
        showTwoButtonDialog("为保障您跑步记录的准确性和正常使用青跑跑步功能，建议在跑步前正确设置系统白名单及定位授权", "我已设置", "如何设置",
                View.OnClickListener {
                    dialog!!.dismiss()
                    PreferenceManager.setting = true
                },
                View.OnClickListener {
                    dialog!!.dismiss()
                    PreferenceManager.setting = false
                    startActivity(Intent(context, RunPermissionActivity::class.java))
                })
    }

    /**
     * A new builder and dialog replace the fields on every call; left text and listener go to the
     * positive button and right to the negative. The dialog cannot be cancelled by back or an
     * outside touch, so only the buttons close it, and each listener must dismiss it itself.
     */
    private fun showTwoButtonDialog(message: String, button_left: String, button_right: String, listener_left: View.OnClickListener, listener_right: View.OnClickListener) {
        this.dialogBuilder = MessageDialog.Builder(requireContext())
        this.dialog = this.dialogBuilder!!.setMessage(message).setPositiveButton(button_left, listener_left)
                .setNegativeButton(button_right, listener_right).buildTwoButtonDialog()
        this.dialog!!.setCanceledOnTouchOutside(false)
        this.dialog!!.setCancelable(false)
        dialog!!.show()
    }


    /**
     * The map setup waits for the header's first global layout so the header's measured width and
     * height are known; the map and its mask overlay are then given exactly that size.
     */
    private fun initMapView(view: View?, savedInstanceState: Bundle?) {

        val fragmentRunningHeader = view?.findViewById<RelativeLayout>(R.id.fragment_running_header)
        mapView = view?.findViewById<MapView>(R.id.fragment_running_map)
        val fragmentRunningMask = view?.findViewById<ImageView>(R.id.fragment_running_mask)

        fragmentRunningHeader?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The listener removes itself first so the setup, including MapView.onCreate, runs
                // only once per view.
                fragmentRunningHeader.viewTreeObserver.removeOnGlobalLayoutListener(this)
                val params = RelativeLayout.LayoutParams(fragmentRunningHeader.width,
                        fragmentRunningHeader.height)
                // onCreate is called inside the layout callback, so the map is created only after
                // the first layout, using the state bundle captured when the view was created.
                mapView?.onCreate(savedInstanceState)
                mapView?.layoutParams = params
                fragmentRunningMask?.layoutParams = params

                //初始化地图控制器对象
                aMap = mapView?.map
                //设置比例尺是否显示
                aMap?.uiSettings?.isScaleControlsEnabled = false
                // 设置地图缩放控件是否显示
                aMap?.uiSettings?.isZoomControlsEnabled = false
                // 设置定位按钮是否显示
                aMap?.uiSettings?.isMyLocationButtonEnabled = false
                // 设置地图的手势是否可用
                aMap?.uiSettings?.setAllGesturesEnabled(false)
                //调整底部标签"高德地图"文字显示位置
                aMap?.uiSettings?.setLogoBottomMargin(-50)
                //地图显示模式
                aMap?.setMapType(AMap.MAP_TYPE_NORMAL)
                // 改变地图缩放级别
                aMap?.moveCamera(CameraUpdateFactory.zoomTo(17F))
                // The custom style is applied last, after the controls and camera are set on the
                // map created above.
                loadMapStyle()
            }
        })
    }

    /**
     * Sets up the five lists. Each has its nested scrolling turned off, so the outer ScrollView
     * does all the scrolling, and each click handler either opens a screen or sends the shared
     * broadcast, in some cases also reporting the click to the presenter.
     */
    private fun initRecyclerViews() {

        //先判断是否点击 然后决定是否显示
        if (!PreferenceManager.runPermissionClick) {
            requireView().findViewById<LinearLayout>(R.id.notice_run_permission).visibility = View.VISIBLE
        }
        requireView().findViewById<TextView>(R.id.fragment_running_recommend_tips).paint.isFakeBoldText = true
        val recommendLayoutManager = LinearLayoutManager(context)
        recommendLayoutManager.orientation = LinearLayoutManager.VERTICAL
        val fragmentRunningRecommend = requireView().findViewById<RecyclerView>(R.id.fragment_running_recommend)
        fragmentRunningRecommend.layoutManager = recommendLayoutManager
        // Recommended items go through openRunPre with page code 2, the value openRunPre reports
        // to the presenter.
        recommendAdapter = RunPreAdapter(requireContext()) { _, data -> openRunPre(data, 2) }
        fragmentRunningRecommend.addItemDecoration(BottomSpacingItemDecoration(UiUtils.dpToPx(5f).toInt()))
        fragmentRunningRecommend.adapter = recommendAdapter
        fragmentRunningRecommend.isNestedScrollingEnabled = false

        requireView().findViewById<TextView>(R.id.fragment_running_sell_text).paint.isFakeBoldText = true
        val sellLayoutManager = LinearLayoutManager(context)
        sellLayoutManager.orientation = (LinearLayoutManager.HORIZONTAL)
        val fragmentRunningSell = requireView().findViewById<RecyclerView>(R.id.fragment_running_sell)
        fragmentRunningSell.layoutManager = sellLayoutManager

        // A shop item with no url sends the shared "index_action" broadcast; otherwise the url
        // opens in MainIndexActivity. Either way the click is reported with code 3.
        sellAdapter = RunSellAdapter(requireContext()) { _, data: RunHome.RunMalls ->
            if (TextUtils.isEmpty(data.url)) {
                val intent = Intent()
                intent.action = ("index_action")
                intent.putExtra("index_postion", 3)
                requireContext().sendBroadcast(intent)
            } else {
                val intent = Intent(activity, MainIndexActivity::class.java)
                intent.putExtra("web_extra", data.url)
                startActivity(intent)
            }

            mPresenter.reportAd(3, data.id, data.title)
        }
        fragmentRunningSell.addItemDecoration(BottomSpacingItemDecoration(UiUtils.dpToPx(5f).toInt()))
        fragmentRunningSell.adapter = (sellAdapter)
        fragmentRunningSell.isNestedScrollingEnabled = false

        requireView().findViewById<TextView>(R.id.fragment_running_processing_tips).paint.isFakeBoldText = true
        val processingLayoutManager = LinearLayoutManager(context)
        processingLayoutManager.orientation = (LinearLayoutManager.VERTICAL)
        val fragmentRunningProcessing = requireView().findViewById<RecyclerView>(R.id.fragment_running_processing)
        fragmentRunningProcessing.layoutManager = processingLayoutManager

        fragmentRunningProcessing.addItemDecoration(BottomSpacingItemDecoration(UiUtils.dpToPx(5f).toInt()))
        // A competition opens in the web view with the user token appended to its url, then is
        // reported with code 4.
        processingAdapter = RunCompetitionAdapter(requireContext()) { _, data: RunHome.RunCompetation ->
            val redirectUrl = data.url
            // The token is joined with "?" when the url has no query yet and with "&" otherwise,
            // so "page" becomes "page?token=T" and "page?a=1" becomes "page?a=1&token=T".
            val path = if (redirectUrl.indexOf("?") == -1) "?token=" else "&token="
            val token = path + PreferenceManager.getUserToken()

            startActivity(Intent(activity, WebViewActivity::class.java).putExtra("url_data",
                    redirectUrl + token).putExtra("web_title", data.title).putExtra("share_title",
                    data.share_title).putExtra("abstract_content", data.share_content).putExtra("cover_item",
                    data.share_image).putExtra("is_share", data.is_share == 1).putExtra("official_event_id",
                    data.id.toString()))

            mPresenter.reportAd(4, data.id, data.title)
        }
        fragmentRunningProcessing.adapter = (processingAdapter)
        fragmentRunningProcessing.isNestedScrollingEnabled = false

        view?.findViewById<TextView>(R.id.fragment_running_team_txt)?.paint?.isFakeBoldText = true
        val teamLayoutManager = LinearLayoutManager(context)
        teamLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        val fragmentRunningTeam = requireView().findViewById<RecyclerView>(R.id.fragment_running_team)
        fragmentRunningTeam.layoutManager = teamLayoutManager
        // Team type 1 is used only when the user does not need a team, has team info with a
        // non-empty id, and that id parsed as an integer equals the tapped team_id (e.g. "42" and
        // 42); any other case opens type 2. A non-numeric id throws NumberFormatException from
        // toInt.
        teamAdapter = NearbyTeamAdapter(requireContext()) { bean: NearByTeamBean ->
            if (!PreferenceManager.getUser().need_team && PreferenceManager.getUser().team_info != null
                    && !TextUtils.isEmpty(PreferenceManager.getUser().team_info.id)
                    && PreferenceManager.getUser().team_info.id.toInt() == bean.team_id) {
                val intent = Intent(context, TeamDetailsActivityNew::class.java)
                intent.putExtra("team_id", bean.team_id)
                intent.putExtra("team_type", 1)
                startActivity(intent)
            } else {
                val intent = Intent(context, TeamDetailsActivityNew::class.java)
                intent.putExtra("team_id", bean.team_id)
                intent.putExtra("team_type", 2)
                startActivity(intent)
            }
        }
        fragmentRunningTeam.isNestedScrollingEnabled = false
        fragmentRunningTeam.adapter = (teamAdapter)

        val nearbyLayoutManager = LinearLayoutManager(context)
        nearbyLayoutManager.orientation = (LinearLayoutManager.HORIZONTAL)
        val fragmentRunningNear = requireView().findViewById<RecyclerView>(R.id.fragment_running_near)
        fragmentRunningNear.layoutManager = nearbyLayoutManager
        // A nearby activity opens its preview with team_role 0 and the item's team and activity
        // ids.
        nearbyAdapter = NearbyActionAdapter(requireContext()) {
            startActivity(
                    Intent(context, TeamActionPreViewActivity::class.java)
                            .putExtra("team_id", it.team_id)
                            .putExtra("team_role", 0)
                            .putExtra("team_action_id", it.team_activity_id))
        }
        fragmentRunningNear.isNestedScrollingEnabled = false
        fragmentRunningNear.adapter = (nearbyAdapter)
    }


    /**
     * A plan result that arrives after the host is gone or finishing is dropped.
     */
    override fun showPlan(data: RunSportsPlan) {
        if (null == activity) return
        if (activity!!.isFinishing) return

        // A null plan shows the empty prompt, with "运动计划" highlighted, instead of the plan card,
        // and stops there.
        if (null == data.plan) {
            //无计划
            requireView().findViewById<TextView>(R.id.fragment_running_sports_project_empty).visibility = (View.VISIBLE)
            requireView().findViewById<RelativeLayout>(R.id.fragment_running_sports_project_item).visibility = (View.GONE)
            requireView().findViewById<TextView>(R.id.fragment_running_sports_project_empty).text = (UiUtils.highlightText("你还没有设置运动计划，赶快去设定吧", "运动计划", resources.getColor(R.color.color_2A2A2A)))
            return
        }
        val project = data.plan
        requireView().findViewById<TextView>(R.id.fragment_running_sports_project_empty).visibility = (View.GONE)
        requireView().findViewById<RelativeLayout>(R.id.fragment_running_sports_project_item).visibility = (View.VISIBLE)
        requireView().findViewById<TextView>(R.id.item_goal).text = (project!!.name)
        requireView().findViewById<TextView>(R.id.item_time).text = (project.begin_time_str + "-" + project.end_time_str)
        requireView().findViewById<TextView>(R.id.item_progress_text).text = (project.complete_rate.toString() + "%")
        val completedView = requireView().findViewById<CompletedView>(R.id.item_progress_bar)
        val resources = requireActivity().resources
        // Sets the progress ring from the plan state: state 0, and state 1 at 0 percent, show an
        // empty ring in the default color; states 1 and 2 show complete_rate out of 100 in
        // color_7EC903 for target_type 0 or color_FF6300 for target_type 1; state 3 shows a full
        // ring. For example state 2, target_type 1, rate 40 gives 40/100 in color_FF6300. Other
        // target types or states leave the ring as it was.
        when {
            project.state == 0 -> {
                completedView.setWaiRingColor(resources.getColor(R.color.default_clickable_color))
                completedView.setProgress(0, 100)
            }
            1 == project.state -> when {
                0 == project.complete_rate -> {
                    completedView.setWaiRingColor(resources.getColor(R.color.default_clickable_color))
                    completedView.setProgress(0, 100)
                }
                0 == project.target_type -> {
                    completedView.setWaiRingColor(resources.getColor(R.color.color_7EC903))
                    completedView.setProgress(project.complete_rate, 100)
                }
                1 == project.target_type -> {
                    completedView.setWaiRingColor(resources.getColor(R.color.color_FF6300))
                    completedView.setProgress(project.complete_rate, 100)
                }
            }
            2 == project.state -> when {
                0 == project.target_type -> {
                    completedView.setWaiRingColor(resources.getColor(R.color.color_7EC903))
                    completedView.setProgress(project.complete_rate, 100)
                }
                1 == project.target_type -> {
                    completedView.setWaiRingColor(resources.getColor(R.color.color_FF6300))
                    completedView.setProgress(project.complete_rate, 100)
                }
            }
            3 == project.state -> {
                completedView.setWaiRingColor(resources.getColor(R.color.default_clickable_color))
                completedView.setProgress(100, 100)
            }
            else -> {
            }
        }
        // The listener is set again on every result, so a tap opens the latest plan by its id
        // under the "DATA" key.
        requireView().findViewById<RelativeLayout>(R.id.fragment_running_sports_project_item).setOnClickListener {
            val intent = Intent(activity, SportsProjectDetailActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("DATA", project.id)
            requireActivity().startActivity(intent)
        }
    }

    override fun hideLoading() {
        val activity = activity
        if (null == activity || activity.isFinishing) return
    }

    /**
     * An empty list hides the section header and list but leaves the adapter's old items in place,
     * so refreshEmptyStates keys off the last non-empty result.
     */
    override fun showTeams(arrayList: ArrayList<NearByTeamBean>) {
        val activity = activity
        if (null == activity || activity.isFinishing) return

        if (arrayList.isEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.fragment_running_team_more_container).visibility = (View.GONE)
            requireView().findViewById<RecyclerView>(R.id.fragment_running_team).visibility = (View.GONE)
        } else {
            requireView().findViewById<LinearLayout>(R.id.fragment_running_team_more_container).visibility = (View.VISIBLE)
            requireView().findViewById<RecyclerView>(R.id.fragment_running_team).visibility = (View.VISIBLE)
            teamAdapter?.setItems(arrayList)
        }
    }


    /**
     * Each of the three sections is shown or hidden on its own: null or empty data hides the list
     * and its header, and a null home hides all three.
     */
    override fun showHome(home: RunHome?) {
        val activity = activity
        if (null == activity || activity.isFinishing) return

        val sells = home?.hotmalls
        if (null == sells || sells.isEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.fragment_running_sell_container).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.fragment_running_sell).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.fragment_running_sell_container).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.fragment_running_sell).visibility = View.VISIBLE
            sellAdapter?.setDataList(sells)
        }

        val recommends = home?.recommends
        if (null == recommends || recommends.isEmpty()) {
            requireView().findViewById<RecyclerView>(R.id.fragment_running_recommend).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.fragment_running_recommend_tips).visibility = View.GONE
        } else {
            requireView().findViewById<RecyclerView>(R.id.fragment_running_recommend).visibility = (View.VISIBLE)
            requireView().findViewById<TextView>(R.id.fragment_running_recommend_tips).visibility = (View.VISIBLE)
            recommendAdapter?.setItems(recommends)
        }
        val comps = home?.competitions
        if (null == comps || comps.isEmpty()) {
            requireView().findViewById<RecyclerView>(R.id.fragment_running_processing).visibility = (View.GONE)
            requireView().findViewById<TextView>(R.id.fragment_running_processing_tips).visibility = (View.GONE)
        } else {
            requireView().findViewById<RecyclerView>(R.id.fragment_running_processing).visibility = (View.VISIBLE)
            requireView().findViewById<TextView>(R.id.fragment_running_processing_tips).visibility = (View.VISIBLE)
            processingAdapter?.setItems(comps)
        }
    }

    /**
     * A null or empty list hides the section; otherwise the adapter is refilled and the section
     * shown.
     */
    override fun showNearbyActions(list: ArrayList<NearbyActionEntity>?) {
        val activity = activity
        if (null == activity || activity.isFinishing) return

        if (null != list && !list.isEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.fragment_running_near_more_container).visibility = (View.VISIBLE)
            requireView().findViewById<RecyclerView>(R.id.fragment_running_near).visibility = (View.VISIBLE)
            nearbyAdapter?.setData(list)
        } else {
            requireView().findViewById<LinearLayout>(R.id.fragment_running_near_more_container).visibility = (View.GONE)
            requireView().findViewById<RecyclerView>(R.id.fragment_running_near).visibility = (View.GONE)
        }
    }

    /**
     * Reports the click under the given page code first, then routes by type: 1 web page with
     * token, 2 shop url or shared broadcast, 3 web page by redirect_type, 4 shared broadcast, 5
     * and 6 fixed screens, and any other type a "敬请期待" toast that casts the host to BaseActivity.
     */
    private fun openRunPre(runPre: RunPre, page: Int) {
        mPresenter.reportAd(page, runPre.id, runPre.title)
        when (runPre.type) {
            1 -> {
                val redirectUrl = runPre.url
                val path = if (redirectUrl.indexOf("?") == -1) "?token=" else "&token="
                val token = path + PreferenceManager.getUserToken()
                startActivity(Intent(activity, WebViewActivity::class.java).putExtra("url_data", redirectUrl + token).putExtra("web_title",
                        runPre.title).putExtra("share_title", runPre.share_title).putExtra("abstract_content",
                        runPre.share_content).putExtra("cover_item", runPre.share_image).putExtra("is_share",
                        runPre.is_share == 1).putExtra("official_event_id", runPre.id.toString()))
            }

            2 -> if (TextUtils.isEmpty(runPre.url)) {
                val intent = Intent()
                intent.action = ("index_action")
                intent.putExtra("index_postion", 3)
                requireContext().sendBroadcast(intent)
            } else {
                val intent = Intent(activity, MainIndexActivity::class.java)
                intent.putExtra("web_extra", runPre.url)
                startActivity(intent)
            }

            // For "oauth" an auth code is fetched from the API before opening, and the page is
            // opened only later in the callback; "token" appends the user token as in type 1; any
            // other redirect_type opens the url unchanged.
            3 -> if (runPre.redirect_type == "oauth") {
                apiService.authService().getAuthCode().enqueue(object : Callback<Resp<Resp.AuthCode>> {
                    override fun onFailure(call: Call<Resp<Resp.AuthCode>>, t: Throwable) {
                        CommonUtils.logError(t, TAG)
                        // The fragment may have been detached while the request ran, so the error
                        // toast is shown only while it is still added.
                        if (!isAdded) return
                        val baseActivity = activity as BaseActivity
                        baseActivity.showMessageToast(getString(R.string.txt_api_error))
                    }

                    override fun onResponse(call: Call<Resp<Resp.AuthCode>>, response: Response<Resp<Resp.AuthCode>>) {
                        // An unsuccessful response, a null body or null data ends the flow without
                        // opening anything or showing any message.
                        if (!isAdded || !response.isSuccessful || null == response.body()) return
                        val authCode = response.body()!!.data ?: return
                        val redirectUrl = runPre.url
                        // The auth code goes into the url with the same "?"/"&" rule as the token,
                        // for example "page?auth_code=C".
                        val path = if (redirectUrl.indexOf("?") == -1) "?auth_code=" else "&auth_code="
                        val authCodeForUrl = path + authCode!!.auth_code
                        startActivity(Intent(activity, WebViewActivity::class.java).putExtra("url_data",
                                redirectUrl + authCodeForUrl).putExtra("web_title", runPre.title).putExtra(
                                "share_title", runPre.share_title).putExtra("abstract_content",
                                runPre.share_content).putExtra("cover_item", runPre.share_image).putExtra("is_share",
                                runPre.is_share == 1).putExtra("official_event_id", runPre.id.toString()))
                    }
                })
            } else if (runPre.redirect_type == "token") {
                val redirectUrl = runPre.url
                val path = if (redirectUrl.indexOf("?") == -1) "?token=" else "&token="
                val token = path + PreferenceManager.getUserToken()
                startActivity(Intent(activity, WebViewActivity::class.java).putExtra("url_data",
                        redirectUrl + token).putExtra("web_title", runPre.title).putExtra("share_title",
                        runPre.share_title).putExtra("abstract_content", runPre.share_content).putExtra("cover_item",
                        runPre.share_image).putExtra("is_share", runPre.is_share == 1).putExtra("official_event_id",
                        runPre.id.toString()))
            } else {
                startActivity(Intent(activity, WebViewActivity::class.java).putExtra("url_data",
                        runPre.url).putExtra("web_title", runPre.title).putExtra("share_title", runPre.share_title).putExtra("abstract_content",
                        runPre.share_content).putExtra("cover_item", runPre.share_image).putExtra("is_share",
                        runPre.is_share == 1).putExtra("official_event_id", runPre.id.toString()))
            }

            4 -> {
                val intent = Intent()
                intent.action = ("index_action")
                intent.putExtra("index_postion", 3)
                requireContext().sendBroadcast(intent)
            }

            5 -> requireContext().startActivity(Intent(context, IotMoneyMakingActivity::class.java))

            6 -> requireContext().startActivity(Intent(context, SportsProjectTableActivity::class.java))

            else -> {
                val baseActivity = activity as BaseActivity
                baseActivity.showMessageToast("敬请期待")
            }
        }

    }

    /**
     * 加载地图样式
     */
    private fun loadMapStyle() {
        // setCustomMapStylePath takes a file path, so the bundled asset is first copied into
        // internal storage, replacing any earlier copy, and the map is then pointed at that file
        // and reloaded. An IOException is printed, and the map calls below still run.
        var inputStream: InputStream? = null
        var fos: FileOutputStream? = null
        var savePath: String? = null

        try {
            inputStream = requireContext().assets.open("style.data")
            // The buffer is sized from available() and filled by one read call, whose return count
            // is not checked.
            val b = ByteArray(inputStream.available())
            inputStream.read(b)
            savePath = requireContext().filesDir.absolutePath
            val file = File("$savePath/style.data")
            if (file.exists()) {
                file.delete()
            }
            file.createNewFile()
            fos = FileOutputStream(file)
            fos.write(b)
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                inputStream?.close()

                fos?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        aMap?.setCustomMapStylePath("$savePath/style.data")
        aMap?.setMapCustomEnable(true)
        aMap?.reloadMap()
    }

    //当前位置标记
    private fun addMarker(position: LatLng, bearing: Float) {
        // Nothing is drawn when the host is gone or finishing, or while the fragment is not shown
        // (see isVisible).
        val activity = activity
        if (null == activity || activity.isFinishing) return

        if (!isVisible) return
        CommonUtils.logMessage("addMarker", TAG)
        // The position icon is loaded with Glide at 60 dp square and cropped to a circle; the
        // marker is added only when the bitmap is ready, while the camera below moves at once.
        Glide.with(this)
                .load(R.drawable.run_map_position)
                .asBitmap().override(UiUtils.dpToPx(60f).toInt(), UiUtils.dpToPx(60f).toInt()).transform(CircleCropTransformation(requireContext())).into(
                        object : SimpleTarget<Bitmap>() {
                            override fun onResourceReady(resource: Bitmap, glideAnimation: GlideAnimation<in Bitmap>) {
                                val markerOptions = MarkerOptions().position(position).anchor(
                                        0.5f, 0.5f).icon(BitmapDescriptorFactory.fromBitmap(resource))
                                val marker = aMap?.addMarker(markerOptions)
                                // The marker is rotated by 360 - bearing, so a bearing of 90 gives
                                // 270.
                                marker?.rotateAngle = 360 - bearing
                                // The new marker is added before the old one is removed, so there
                                // is no moment with no marker on the map.
                                if (null != positionMarker) {
                                    positionMarker!!.remove()
                                }
                                positionMarker = marker
                            }
                        })
        // The camera centres on the position at zoom 17, the same level set in initMapView.
        aMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(
                position,
                17f
        ))
    }

    /**
     * Stops the presenter's location updates when the screen turns off; they start again in the
     * next onResume.
     */
    private val screenOffReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val action = intent?.action
            if (Intent.ACTION_SCREEN_OFF == action) {
                mPresenter.stopLocation()
                CommonUtils.logMessage("stopLocation", TAG)
            }

        }
    }

    /**
     * When the theme is loaded, the run button shows the theme's start-state bitmap; otherwise the
     * layout's own image stays.
     */
    private fun loadStartIcon() {
        val themeHelper = ThemeLoader.getTheme()
        if (themeHelper.isLoaded()) {
            requireView().findViewById<ImageView>(R.id.iv_running).setImageBitmap(
                    themeHelper.loadBitmap(themeHelper.getThemeData().runConfig.startStateIcon.value))
        }
    }

    /**
     * Jumps the outer ScrollView back to its top; it does nothing before onCreateView has set
     * scrollView.
     */
    fun scrollToTop() {
        scrollView?.fullScroll(ScrollView.FOCUS_UP)
    }
}
