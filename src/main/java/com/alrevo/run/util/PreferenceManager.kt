/*
 * Keeps app settings, session data and cached server responses in one private SharedPreferences
 * file, and exposes each entry as a Kotlin property whose getter reads a key and whose setter
 * writes it. init has to run first: it opens the file, creates the single Editor that all writes
 * go through, registers the logging listener, and flags a first start when the installed version
 * code differs from the stored one. Plain values are stored as they are. Object values are turned
 * into JSON by Gson on each write and parsed back into a new object on each read. The many
 * functions after the properties only forward to them under getter-style and older names, with JVM
 * names chosen so they don't clash with the property accessors.
 */
package com.alrevo.run.util

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager

import com.google.gson.Gson
import com.alrevo.run.find.model.bean.DiscoveryFindHeader
import com.alrevo.run.iot.model.IotBleSaveData
import com.alrevo.run.iot.model.WMBleDevice
import com.alrevo.run.mine.model.http.UserInfoEntity
import com.alrevo.run.model.Landing
import com.alrevo.run.model.MainAdvertise
import com.alrevo.run.model.MessageNotifyBean
import com.alrevo.run.model.Resp
import com.alrevo.run.model.RespRunTeaching
import com.alrevo.run.model.Router
import com.alrevo.run.model.RunHome
import com.alrevo.run.model.Skin
import com.alrevo.run.model.SoundPoint
import com.alrevo.run.model.Team
import com.alrevo.run.model.User
import com.alrevo.run.model.UserCompleteInfo
import com.alrevo.run.model.UserRunInfo
import com.alrevo.run.team.model.http.PreviewData

import java.util.ArrayList

/** Older names of this same store. */
typealias UserSession = PreferenceManager
typealias SessionHolder = PreferenceManager
typealias PrefsStore = PreferenceManager
typealias AppCache = PreferenceManager

/**
 * A single process-wide instance; the type aliases above and the self-returning properties at the
 * end all reach this same object, so they share one file and one Editor.
 */
object PreferenceManager {

    /**
     * Assigned only at the end of init and read only by cacheDir, which returns null while it is
     * still unset.
     */
    private var appContext: Context? = null
    /**
     * Name of the backing file; a different name would open another, empty file, and everything
     * already saved would no longer be found.
     */
    private const val PREFERENCE_NAME = "wei_ma_preference"
    private const val PUSH_STATUS_KEY = "push_status"
    private const val REGION_VERSION_KEY = "region_version"
    private const val PROVINCE_ID_KEY = "province_id"
    private const val CITY_ID_KEY = "city_id"
    private const val DISTRICT_ID_KEY = "district_id"
    private const val LANDING_KEY = "landing"
    private const val LANDING_ONCE_KEY = "landing_once"
    private const val LANDING_DAY_KEY = "landing_day"
    private const val USER_TOKEN_KEY = "user_token"
    private const val USER_INFO_KEY = "user_info"
    private const val TRACK_ID_KEY = "track_id"
    private const val LAST_MOMENT_KEY = "last_moment"
    private const val USER_BEFORE_KEY = "user_before"
    private const val USER_END_KEY = "user_end"
    private const val WEATHER_CACHE_KEY = "weather_cache"
    private const val USER_COMPLETE_INFO_KEY = "user_complete_info"
    private const val RUN_INFO_BEFORE_KEY = "run_info_before"
    private const val TEAM_DETAILS_KEY = "team_details"
    private const val MAIN_USER_INFO_KEY = "preference_main_user_info"
    private const val RUN_PERMISSION_KEY = "preference_run_permission"
    private const val RUN_PERMISSION_CLICK_KEY = "preference_run_permission_click"

    private const val SHOW_INTERSTITIAL_AD_TIME_KEY = "show_interstitial_ad_time"

    /**
     * Both are lateinit and assigned only in init, so any property, registerListener or firstVisit
     * used before init throws UninitializedPropertyAccessException.
     */
    private lateinit var preferences: SharedPreferences
    /**
     * One Editor is shared by every setter. Puts collect in it, and whichever setter next calls
     * commit or apply writes all pending puts together.
     */
    private lateinit var editor: SharedPreferences.Editor

    /**
     * Has to run before any other member of this object; the same context is kept afterwards for
     * cacheDir.
     */
    fun init(context: Context) {
        val preferenceChangeListener =
            PreferenceChangeListener
        // MODE_PRIVATE keeps the file readable only by this app.
        preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)
        // Removing before adding leaves a single registration of the logging listener when init
        // runs more than once.
        preferences.unregisterOnSharedPreferenceChangeListener(preferenceChangeListener)
        preferences.registerOnSharedPreferenceChangeListener(preferenceChangeListener)
        // The Editor is reused for the rest of the process, until another init call replaces it.
        editor = preferences.edit()
        try {
            val info =
                context.packageManager.getPackageInfo(context.packageName, 0)
            // The integer build number of the installed package, compared with the one the
            // previous init saved under version.
            val versionCode = info.versionCode
            val version = preferences.getInt("version", 0)
            // Nothing is stored on a fresh install, so the default 0 differs from any nonzero
            // code. For example, stored 12 and installed 13 sets first_start to true and saves 13;
            // the next init with 13 finds them equal and leaves first_start as it is.
            if (version != versionCode) {
                editor.putBoolean("first_start", true)
                editor.putInt("version", versionCode)
                // apply returns at once and writes the file in the background, while later reads
                // through preferences already see the new values.
                editor.apply()
            }
        } catch (e: PackageManager.NameNotFoundException) {
            // If the app's own package can't be found, the version check is skipped, but
            // appContext is still assigned below.
            e.printStackTrace()
        }
        appContext = context
    }

    /**
     * Adds a caller's listener beside the logging one, removing it first so it is registered once.
     * SharedPreferences holds listeners by weak reference, so the caller must keep its own
     * reference for callbacks to keep arriving. A null listener is only logged.
     */
    fun registerListener(listener: SharedPreferences.OnSharedPreferenceChangeListener?) {
        CommonUtils.logMessage(
            "push PreferenceManager onChange ",
            "PreferenceManager"
        )
        if (listener != null) {
            preferences.unregisterOnSharedPreferenceChangeListener(listener)
            preferences.registerOnSharedPreferenceChangeListener(listener)
        }
    }

    /**
     * Reads true when nothing is stored, and init stores true again after each change of version
     * code.
     */
    var isFirstStart: Boolean
        get() = preferences.getBoolean("first_start", true)
        set(isFirst) {
            // commit writes synchronously on the calling thread and its Boolean result is dropped;
            // the setters that call apply instead write in the background.
            editor.putBoolean("first_start", isFirst).commit()
        }
    var landingDay: String
        get() = preferences.getString(LANDING_DAY_KEY, "")
        set(landingDay) {
            editor.putString(LANDING_DAY_KEY, landingDay).commit()
        }
    /**
     * Reads true until false is stored.
     */
    var isLandingOnce: Boolean
        get() = preferences.getBoolean(LANDING_ONCE_KEY, true)
        set(isLandingOnce) {
            editor.putBoolean(LANDING_ONCE_KEY, isLandingOnce).commit()
        }
    /**
     * Each read parses the stored JSON into a new Landing, or parses {} when nothing is saved, so
     * an object rather than null comes back before the first save. Changes to the returned object
     * are not kept until it is assigned back; every JSON-backed property below returns a new
     * object per read in the same way.
     */
    var landing: Landing
        get() {
            val gson = Gson()
            val landingString = preferences.getString(LANDING_KEY, "{}")
            return gson.fromJson(landingString, Landing::class.java)
        }
        set(landing) {
            val gson = Gson()
            editor.putString(LANDING_KEY, gson.toJson(landing)).commit()
        }

    /**
     * provinceId, cityId and districtId fall back to fixed ids when unset, so an unset id can't be
     * told apart from a saved one equal to the default.
     */
    var provinceId: String
        get() = preferences.getString(PROVINCE_ID_KEY, "19")
        set(provinceId) {
        editor.putString(PROVINCE_ID_KEY, provinceId).commit()
    }

    var cityId: String
        get() = preferences.getString(CITY_ID_KEY, "204")
        set(cityId) {
            editor.putString(CITY_ID_KEY, cityId).commit()
        }

    var districtId: String
        get() = preferences.getString(DISTRICT_ID_KEY, "1744")
        set(districtId) {
        editor.putString(DISTRICT_ID_KEY, districtId).commit()
    }

    /**
     * province, city and district are written with apply, so the disk write happens in the
     * background; reading back right after setting already gives the new name.
     */
    var province: String
        get() = preferences.getString("province", "广东省")
        set(province) {
            editor.putString("province", province).apply()
        }
    var city: String
        get() = preferences.getString("city", "深圳市")
        set(city) {
            editor.putString("city", city).apply()
        }
    var district: String
        get() = preferences.getString("district", "南山区")
        set(district) {
            editor.putString("district", district).apply()
        }
    var regionVersion: String
        get() = preferences.getString(REGION_VERSION_KEY, "")
        set(regionVersion) {
            editor.putString(REGION_VERSION_KEY, regionVersion).commit()
        }
    /**
     * user is also written through setUser and saveUser, and read through getUser, currentUser and
     * user() below.
     */
    var user: User
        get() {
            val gson = Gson()
            return gson.fromJson(
                preferences.getString(USER_INFO_KEY, "{}"),
                User::class.java
            )
        }
        set(user) {
            val gson = Gson()
            editor.putString(USER_INFO_KEY, gson.toJson(user)).commit()
        }
    /**
     * Reads as an empty string when no token has been saved.
     */
    var userToken: String
        get() = preferences.getString(USER_TOKEN_KEY, "")
        set(token) {
            editor.putString(USER_TOKEN_KEY, token).commit()
        }
    /**
     * -1 is read until a track id is saved; trackId is also written through setTrackId and
     * putTrackId below.
     */
    var trackId: Long
        get() = preferences.getLong(TRACK_ID_KEY, -1L)
        set(trackId) {
            editor.putLong(TRACK_ID_KEY, trackId).commit()
        }
    /**
     * Held as a Float, which keeps about seven significant digits. Near 114 a Float step is 2^-17,
     * so saving 114.0739061234 through lon reads back as 114.0739059448; the defaults here are
     * Floats as well.
     */
    var lat: Double
        get() = preferences.getFloat("lat", 22.544357f).toDouble()
        set(lat) {
            // lat and lon are written with apply, not commit.
            editor.putFloat("lat", lat.toFloat()).apply()
        }
    var lon: Double
        get() = preferences.getFloat("lon", 114.073906f).toDouble()
        set(lon) {
            editor.putFloat("lon", lon.toFloat()).apply()
        }
    var adcode: String
        get() = preferences.getString("adcode", "440304")
        set(adcode) {
            editor.putString("adcode", adcode).commit()
        }
    /**
     * (-1).toLong() is -1L. It is read until a moment is saved, so a saved -1 looks the same as
     * nothing saved.
     */
    var lastMoment: Long
        get() = preferences.getLong(LAST_MOMENT_KEY, (-1).toLong())
        set(lastMoment) {
            editor.putLong(LAST_MOMENT_KEY, lastMoment).commit()
        }
    /**
     * Same -1 default as lastMoment.
     */
    var interstitialAdTime: Long
        get() = preferences.getLong(SHOW_INTERSTITIAL_AD_TIME_KEY, (-1).toLong())
        set(interstitialAdTime) {
            editor.putLong(SHOW_INTERSTITIAL_AD_TIME_KEY, interstitialAdTime).commit()
        }
    var syncPositionTime: Long
        get() = preferences.getLong("syncPositionTime", 0)
        set(syncPositionTime) {
            editor.putLong("syncPositionTime", syncPositionTime).commit()
        }
    /**
     * Also written through saveChatId and read through groupChatId below.
     */
    var chatId: String
        get() = preferences.getString("chat_id", "")
        set(chatId) {
            editor.putString("chat_id", chatId).commit()
        }
    var home: Resp.Home
        get() {
            val gson = Gson()
            return gson.fromJson(
                preferences.getString("home", "{}"),
                Resp.Home::class.java
            )
        }
        set(home) {
            val gson = Gson()
            editor.putString("home", gson.toJson(home)).commit()
        }

    var chatToken: String
        get() = preferences.getString("chat_token", "")
        set(chatToken) {
        editor.putString("chat_token", chatToken).commit()
    }

    /**
     * The same string is read through getStatusText, getRunningStatus and getTrackInfo, and
     * written through putRunningStatus below.
     */
    var runStatus: String
        get() = preferences.getString("run_status", "")
        set(runStatus) {
            editor.putString("run_status", runStatus).commit()
        }
    /**
     * Stored as a Float, so the Double loses precision past about seven significant digits, as
     * with lat.
     */
    var cache: Double
        get() = preferences.getFloat("cache", 0.0f).toDouble()
        set(cache) {
            editor.putFloat("cache", cache.toFloat()).commit()
        }

    /**
     * Written through saveDeviceToken below; empty until then.
     */
    var pushDeviceToken: String
        get() = preferences.getString("push_device_token", "")
        set(pushDeviceToken) {
        editor.putString("push_device_token", pushDeviceToken).commit()
    }

    /**
     * setRunTimer, putRunTimer and setSavedDuration below all write this key; -1 is read until one
     * of them runs.
     */
    var runTimer: Long
        get() = preferences.getLong("run_timer", -1L)
        set(time) {
            editor.putLong("run_timer", time).commit()
        }
    var runDistance: Float
        get() = preferences.getFloat("run_distance", 0f)
        set(distance) {
            editor.putFloat("run_distance", distance).commit()
        }
    var photoPath: String
        get() = preferences.getString("photo_path", "")
        set(photoPath) {
            editor.putString("photo_path", photoPath).commit()
        }
    var isSetting: Boolean
        get() = preferences.getBoolean("isSetting", false)
        set(whether) {
            editor.putBoolean("isSetting", whether).commit()
        }
    var systemTime: Long
        get() = preferences.getLong("systemTime", 0)
        set(toString) {
            editor.putLong("systemTime", toString).commit()
        }
    var momentsPhotoPath: String
        get() = preferences.getString("moments_photo_path", "")
        set(photoPath) {
            editor.putString("moments_photo_path", photoPath).commit()
        }
    /**
     * The stored key capitalizes R in hasUnReadMessages; saved values are only found under that
     * exact string.
     */
    var hasUnreadMessages: Boolean
        get() = preferences.getBoolean("hasUnReadMessages", false)
        set(unreadMessages) {
            editor.putBoolean("hasUnReadMessages", unreadMessages).commit()
        }

    /**
     * Only writes start_guide. firstVisit uses the same file, so firstVisit("start_guide") would
     * read this flag and then set it to true.
     */
    fun setStartGuide(unreadMessages: Boolean) {
        editor.putBoolean("start_guide", unreadMessages).commit()
    }

    /**
     * Gson needs the full generic type from SoundPointListType to rebuild an ArrayList<SoundPoint>
     * rather than a list of maps; the [] fallback gives an empty list.
     */
    var soundPointList: ArrayList<SoundPoint>
        get() {
            val gson = Gson()
            return gson.fromJson(
                preferences.getString("soundPointList", "[]"),
                SoundPointListType().type
            )
        }
        set(soundPoints) {
            // The whole list is written as one JSON string, so adding one point means reading the
            // list, changing it and assigning it back.
            val gson = Gson()
            editor.putString("soundPointList", gson.toJson(soundPoints)).commit()
        }
    var userSetting: Resp.UserSetting
        get() {
            val gson = Gson()
            // The fallback JSON leaves names unquoted, which the lenient parsing of Gson's
            // fromJson accepts. It sets voice, warm_before, warm_end and the three msg_ entries to
            // 1, and every other entry to 0.
            return gson.fromJson(
                preferences.getString(
                    "userSetting",
                    "{id: 0,user_id: 0,voice: 1,warm_before: 1,warm_end: 1,lock_screen: 0,voice_type: 0,voice_rate_type: 0,voice_rate: 0,msg_attent:1,msg_community:1,msg_system:1}"
                ), Resp.UserSetting::class.java
            )
        }
        set(userSetting) {
            val gson = Gson()
            editor.putString("userSetting", gson.toJson(userSetting)).commit()
        }
    /**
     * userBefore and userEnd share a type but use separate keys, so saving one leaves the other as
     * it was.
     */
    var userBefore: RespRunTeaching.DataBean
        get() {
            val gson = Gson()
            return gson.fromJson(
                preferences.getString(USER_BEFORE_KEY, "{}"),
                RespRunTeaching.DataBean::class.java
            )
        }
        set(userBefore) {
            val gson = Gson()
            editor.putString(USER_BEFORE_KEY, gson.toJson(userBefore)).commit()
        }
    var userEnd: RespRunTeaching.DataBean
        get() {
            val gson = Gson()
            return gson.fromJson(
                preferences.getString(USER_END_KEY, "{}"),
                RespRunTeaching.DataBean::class.java
            )
        }
        set(userEnd) {
            val gson = Gson()
            editor.putString(USER_END_KEY, gson.toJson(userEnd)).commit()
        }
    var userCompleteInfo: UserCompleteInfo
        get() {
            val gson = Gson()
            return gson.fromJson(
                preferences.getString(USER_COMPLETE_INFO_KEY, "{}"),
                UserCompleteInfo::class.java
            )
        }
        set(userCompleteInfo) {
            val gson = Gson()
            editor.putString(USER_COMPLETE_INFO_KEY, gson.toJson(userCompleteInfo)).commit()
        }
    var runInfoBefore: UserRunInfo
        get() {
            val gson = Gson()
            return gson.fromJson(
                preferences.getString(RUN_INFO_BEFORE_KEY, "{}"),
                UserRunInfo::class.java
            )
        }
        set(userCompleteInfo) {
            val gson = Gson()
            editor.putString(RUN_INFO_BEFORE_KEY, gson.toJson(userCompleteInfo)).commit()
        }
    var weatherCache: Resp.WeatherType
        get() {
            val gson = Gson()
            return gson.fromJson(
                preferences.getString(WEATHER_CACHE_KEY, "{}"),
                Resp.WeatherType::class.java
            )
        }
        set(home) {
            val gson = Gson()
            editor.putString(WEATHER_CACHE_KEY, gson.toJson(home)).commit()
        }
    /**
     * The key is spelled updata_data; saved values live under that exact string, so renaming it
     * would make the getter return 0 again.
     */
    var updateData: Long
        get() = preferences.getLong("updata_data", 0L)
        set(updataData) {
            editor.putLong("updata_data", updataData).commit()
        }
    var isForce: Boolean
        get() = preferences.getBoolean("isForce", false)
        set(state) {
            editor.putBoolean("isForce", state).commit()
        }
    /**
     * version_v is a separate string entry from the integer under version that init compares.
     */
    var versionV: String
        get() = preferences.getString("version_v", "")
        set(version) {
            editor.putString("version_v", version).commit()
        }
    /**
     * Stored under get_router; getApiConfig below reads the same key.
     */
    var router: Router
        get() {
            val gson = Gson()
            return gson.fromJson(
                preferences.getString("get_router", "{}"),
                Router::class.java
            )
        }
        set(router) {
            val gson = Gson()
            editor.putString("get_router", gson.toJson(router)).commit()
        }
    var skin: Skin
        get() {
            val gson = Gson()
            return gson.fromJson(
                preferences.getString("skin_msg", "{}"),
                Skin::class.java
            )
        }
        set(skin) {
            val gson = Gson()
            editor.putString("skin_msg", gson.toJson(skin)).commit()
        }
    var skinDir: String
        get() = preferences.getString("get_skin_dir", "")
        set(skin) {
            editor.putString("get_skin_dir", skin).commit()
        }
    /**
     * Also read as isKeepScreenOn below; false until set.
     */
    var isBrightScreen: Boolean
        get() = preferences.getBoolean("bright_screen", false)
        set(state) {
            editor.putBoolean("bright_screen", state).commit()
        }
    /**
     * Defaults to true, unlike isBrightScreen.
     */
    var isLockScreen: Boolean
        get() = preferences.getBoolean("lockScreen", true)
        set(state) {
            editor.putBoolean("lockScreen", state).commit()
        }
    var isGroudFrontSoundPlay: Boolean
        get() = preferences.getBoolean("isGroudFrontSoundPlay", true)
        set(state) {
            editor.putBoolean("isGroudFrontSoundPlay", state).commit()
        }
    var shareTeamUrl: String
        get() = preferences.getString("shareTeamUrl", "")
        set(shareTeamUrl) {
            editor.putString("shareTeamUrl", shareTeamUrl).commit()
        }
    /**
     * A new WMBleDevice is parsed from deviceSaveData on each read; setBleDevice below writes the
     * same key.
     */
    var bleDevice: WMBleDevice
        get() {
            val gson = Gson()
            return gson.fromJson(preferences.getString("deviceSaveData", "{}"), WMBleDevice::class.java)
        }
        set(option) {
            val gson = Gson()
            editor.putString("deviceSaveData", gson.toJson(option)).commit()
        }
   /**
    * 7130 is read until a goal is saved through this setter or saveStepGoal.
    */
   var stepGoal: Int
        get() = preferences.getInt("step_goal", 7130)
        set(option) {
            editor.putInt("step_goal", option).commit()
        }
    var yesterdayStep: Resp.YesterdayStep
        get() {
            val gson = Gson()
            return gson.fromJson(
                preferences.getString("yesterday_step", "{}"),
                Resp.YesterdayStep::class.java
            )
        }
        set(bean) {
            val gson = Gson()
            editor.putString("yesterday_step", gson.toJson(bean)).commit()
        }
    var iotBleSaveData: IotBleSaveData
        get() {
            val gson = Gson()
            return gson.fromJson(
                preferences.getString("iotBleSaveData", "{}"),
                IotBleSaveData::class.java
            )
        }
        set(bean) {
            val gson = Gson()
            editor.putString("iotBleSaveData", gson.toJson(bean)).commit()
        }
    var todayStepServer: Resp.TodayStep
        get() {
            val gson = Gson()
            return gson.fromJson(
                preferences.getString("today_step_server", "{}"),
                Resp.TodayStep::class.java
            )
        }
        set(bean) {
            val gson = Gson()
            editor.putString("today_step_server", gson.toJson(bean)).commit()
        }
    var todayCompleteStep: Resp.TodayCompleteStep
        get() {
            val gson = Gson()
            return gson.fromJson(
                preferences.getString("today_complete_step", "{}"),
                Resp.TodayCompleteStep::class.java
            )
        }
        set(bean) {
            val gson = Gson()
            editor.putString("today_complete_step", gson.toJson(bean)).commit()
        }

    var isShowStepNotice: Boolean
        get() = preferences.getBoolean("show_step_notice", true)
        set(showNotice) {
            editor.putBoolean("show_step_notice", showNotice).commit()
        }
    var isShowFmWarning: Boolean
        get() = preferences.getBoolean("show_fm_warning", true)
        set(showNotice) {
            editor.putBoolean("show_fm_warning", showNotice).commit()
        }
    /**
     * Kept under the literal key PREFERENCE_TEAM_DETAILS; details saved earlier are only found
     * under that exact string.
     */
    var teamDetails: Team.Details
        get() {
            val gson = Gson()
            return gson.fromJson(preferences.getString("PREFERENCE_TEAM_DETAILS", "{}"), Team.Details::class.java)
        }
        set(value) {
            val gson = Gson()
            editor.putString("PREFERENCE_TEAM_DETAILS", gson.toJson(value)).commit()
        }
    /**
     * The key is spelled messgae_new, and saved values are only found under that exact string.
     */
    var messageNotify: MessageNotifyBean
        get() {
            val gson = Gson()
            return gson.fromJson(preferences.getString("messgae_new", "{}"), MessageNotifyBean::class.java)
        }
        set(messageNotifyBean) {
            val gson = Gson()
            editor.putString("messgae_new", gson.toJson(messageNotifyBean)).commit()
        }
    var mainUserInfo: UserInfoEntity
        get() {
            val gson = Gson()
            return gson.fromJson(preferences.getString(MAIN_USER_INFO_KEY, "{}"), UserInfoEntity::class.java)
        }
        set(userInfo) {
            val gson = Gson()
            editor.putString(MAIN_USER_INFO_KEY,gson.toJson(userInfo)).commit()
        }
    var discoveryHeader: DiscoveryFindHeader
    get() {
        val gson = Gson()
        return gson.fromJson(preferences.getString("discoveryHeader", "{}"), DiscoveryFindHeader::class.java)
    }
    set(header) {
        val gson = Gson()
        editor.putString("discoveryHeader", gson.toJson(header)).commit()
    }

    /**
     * Also read and written as getMainAdServe and setMainAdServe below.
     */
    var mainAdvertise: MainAdvertise
        get() {
            val gson = Gson()
            return gson.fromJson(preferences.getString("main_advertise", "{}"), MainAdvertise::class.java)
        }
        set(advertise) {
            val gson = Gson()
            editor.putString("main_advertise", gson.toJson(advertise)).commit()
        }

    var mainAdvertiseTime: String
        get() = preferences.getString("main_advertise_time", "")
        set(time) {
            editor.putString("main_advertise_time", time).commit()
        }

    var runHome: RunHome
        get() {
            val gson = Gson()
            return gson.fromJson(preferences.getString("run_home", "{}"), RunHome::class.java)
        }
        set(bean) {
            val gson = Gson()
            editor.putString("run_home", gson.toJson(bean)).commit()
        }

    var previewData: PreviewData
        get() {
            val gson = Gson()
            return gson.fromJson(preferences.getString("preview_data", "{}"), PreviewData::class.java)
        }
        set(data) {
            val gson = Gson()
            editor.putString("preview_data", gson.toJson(data)).commit()
        }

    /**
     * Also read and written through useSave below.
     */
    var isUseSave: Boolean
        get() = preferences.getBoolean("is_use_save", false)
        set(user) {
            editor.putBoolean("is_use_save", user).commit()
        }

    fun reset() {
    }

    /**
     * 开启定位权限
     *
     */
    var isRunPermission: Boolean
        get() = preferences.getBoolean(RUN_PERMISSION_KEY, true)
        set(isRunPermission) {
            editor.putBoolean(RUN_PERMISSION_KEY, isRunPermission).commit()
        }

    /**
    * 是否钎单次权限弹窗
     */
    var runPermissionClick: Boolean
        get() = preferences.getBoolean(RUN_PERMISSION_CLICK_KEY, false)
        set(isRunPermission) {
            editor.putBoolean(RUN_PERMISSION_CLICK_KEY, isRunPermission).commit()
        }

    /**
     * 记录锚点类型
     */
    var recordMapType: Int
        get() = preferences.getInt("record_map_type", 2)
        set(recordMapType) {
            editor.putInt("record_map_type", recordMapType).commit()
        }

    /**
     * 默认记录页显示锚点
     */
    var isRecordMapPoint: Boolean
        get() = preferences.getBoolean("record_map_point", true)
        set(recordMapPoint) {
            editor.putBoolean("record_map_point", recordMapPoint).commit()
        }

    // Getter-style and older names that callers use for the values above.
    @JvmName("adcodeOf") fun getAdcode() = adcode
    @JvmName("bleDeviceOf") fun getBleDevice() = bleDevice
    @JvmName("cityOf") fun getCity() = city
    @JvmName("cityIdOf") fun getCityId() = cityId
    @JvmName("chatIdOf") fun getChatId() = chatId
    @JvmName("discoveryHeaderOf") fun getDiscoveryHeader() = discoveryHeader
    @JvmName("districtOf") fun getDistrict() = district
    @JvmName("homeOf") fun getHome() = home
    @JvmName("interstitialAdTimeOf") fun getInterstitialAdTime() = interstitialAdTime
    @JvmName("iotBleSaveDataOf") fun getIotBleSaveData() = iotBleSaveData
    @JvmName("lastMomentOf") fun getLastMoment() = lastMoment
    @JvmName("latOf") fun getLat() = lat
    @JvmName("lonOf") fun getLon() = lon
    @JvmName("messageNotifyOf") fun getMessageNotify() = messageNotify
    @JvmName("momentsPhotoPathOf") fun getMomentsPhotoPath() = momentsPhotoPath
    @JvmName("provinceOf") fun getProvince() = province
    @JvmName("routerOf") fun getRouter() = router
    @JvmName("runDistanceOf") fun getRunDistance() = runDistance
    @JvmName("runHomeOf") fun getRunHome() = runHome
    @JvmName("runInfoBeforeOf") fun getRunInfoBefore() = runInfoBefore
    @JvmName("runStatusOf") fun getRunStatus() = runStatus
    @JvmName("runTimerOf") fun getRunTimer() = runTimer
    @JvmName("shareTeamUrlOf") fun getShareTeamUrl() = shareTeamUrl
    @JvmName("soundPointListOf") fun getSoundPointList() = soundPointList
    @JvmName("stepGoalOf") fun getStepGoal() = stepGoal
    @JvmName("syncPositionTimeOf") fun getSyncPositionTime() = syncPositionTime
    @JvmName("systemTimeOf") fun getSystemTime() = systemTime
    @JvmName("teamDetailsOf") fun getTeamDetails() = teamDetails
    @JvmName("todayCompleteStepOf") fun getTodayCompleteStep() = todayCompleteStep
    @JvmName("todayStepServerOf") fun getTodayStepServer() = todayStepServer
    @JvmName("trackIdOf") fun getTrackId() = trackId
    @JvmName("updateDataOf") fun getUpdateData() = updateData
    @JvmName("userOf") fun getUser() = user
    @JvmName("userBeforeOf") fun getUserBefore() = userBefore
    @JvmName("userCompleteInfoOf") fun getUserCompleteInfo() = userCompleteInfo
    @JvmName("userEndOf") fun getUserEnd() = userEnd
    @JvmName("userSettingOf") fun getUserSetting() = userSetting
    @JvmName("userTokenOf") fun getUserToken() = userToken
    @JvmName("versionVOf") fun getVersionV() = versionV
    @JvmName("weatherCacheOf") fun getWeatherCache() = weatherCache
    @JvmName("yesterdayStepOf") fun getYesterdayStep() = yesterdayStep
    /**
     * The setters are renamed for the same reason: adcode's setter already compiles to
     * setAdcode(String).
     */
    @JvmName("adcodeTo") fun setAdcode(value: String) { adcode = value }
    @JvmName("bleDeviceTo") fun setBleDevice(value: WMBleDevice) { bleDevice = value }
    @JvmName("cacheTo") fun setCache(value: Double) { cache = value }
    @JvmName("chatIdTo") fun setChatId(value: String) { chatId = value }
    @JvmName("cityTo") fun setCity(value: String) { city = value }
    @JvmName("provinceIdTo") fun setProvinceId(value: String) { provinceId = value }
    @JvmName("districtIdTo") fun setDistrictId(value: String) { districtId = value }
    @JvmName("cityIdTo") fun setCityId(value: String) { cityId = value }
    @JvmName("discoveryHeaderTo") fun setDiscoveryHeader(value: DiscoveryFindHeader) { discoveryHeader = value }
    @JvmName("districtTo") fun setDistrict(value: String) { district = value }
    @JvmName("hasUnreadMessagesTo") fun setHasUnreadMessages(value: Boolean) { hasUnreadMessages = value }
    @JvmName("homeTo") fun setHome(value: Resp.Home) { home = value }
    @JvmName("interstitialAdTimeTo") fun setInterstitialAdTime(value: Long) { interstitialAdTime = value }
    @JvmName("iotBleSaveDataTo") fun setIotBleSaveData(value: IotBleSaveData) { iotBleSaveData = value }
    @JvmName("lastMomentTo") fun setLastMoment(value: Long) { lastMoment = value }
    @JvmName("latTo") fun setLat(value: Double) { lat = value }
    @JvmName("lonTo") fun setLon(value: Double) { lon = value }
    @JvmName("messageNotifyTo") fun setMessageNotify(value: MessageNotifyBean) { messageNotify = value }
    @JvmName("momentsPhotoPathTo") fun setMomentsPhotoPath(value: String) { momentsPhotoPath = value }
    @JvmName("provinceTo") fun setProvince(value: String) { province = value }
    @JvmName("runDistanceTo") fun setRunDistance(value: Float) { runDistance = value }
    @JvmName("runHomeTo") fun setRunHome(value: RunHome) { runHome = value }
    @JvmName("runInfoBeforeTo") fun setRunInfoBefore(value: UserRunInfo) { runInfoBefore = value }
    @JvmName("runStatusTo") fun setRunStatus(value: String) { runStatus = value }
    @JvmName("runTimerTo") fun setRunTimer(value: Long) { runTimer = value }
    @JvmName("shareTeamUrlTo") fun setShareTeamUrl(value: String) { shareTeamUrl = value }
    @JvmName("syncPositionTimeTo") fun setSyncPositionTime(value: Long) { syncPositionTime = value }
    @JvmName("teamDetailsTo") fun setTeamDetails(value: Team.Details) { teamDetails = value }
    @JvmName("todayStepServerTo") fun setTodayStepServer(value: Resp.TodayStep) { todayStepServer = value }
    @JvmName("trackIdTo") fun setTrackId(value: Long) { trackId = value }
    @JvmName("updateDataTo") fun setUpdateData(value: Long) { updateData = value }
    @JvmName("userTo") fun setUser(value: User) { user = value }
    @JvmName("userBeforeTo") fun setUserBefore(value: RespRunTeaching.DataBean) { userBefore = value }
    @JvmName("userCompleteInfoTo") fun setUserCompleteInfo(value: UserCompleteInfo) { userCompleteInfo = value }
    @JvmName("userEndTo") fun setUserEnd(value: RespRunTeaching.DataBean) { userEnd = value }
    @JvmName("userSettingTo") fun setUserSetting(value: Resp.UserSetting) { userSetting = value }
    @JvmName("versionVTo") fun setVersionV(value: String) { versionV = value }
    /**
     * A Boolean property named isBrightScreen compiles to isBrightScreen() and
     * setBrightScreen(Boolean), so both the function and the setter forwarders need new JVM names.
     */
    @JvmName("isBrightScreenOf") fun isBrightScreen() = isBrightScreen
    @JvmName("isLockScreenOf") fun isLockScreen() = isLockScreen
    @JvmName("isSettingOf") fun isSetting() = isSetting
    @JvmName("isShowStepNoticeOf") fun isShowStepNotice() = isShowStepNotice
    @JvmName("isBrightScreenTo") fun setBrightScreen(value: Boolean) { isBrightScreen = value }
    @JvmName("isLockScreenTo") fun setLockScreen(value: Boolean) { isLockScreen = value }
    /**
     * No rename needed: isForce compiles to isForce() and setForce(Boolean), which differ from
     * these two names.
     */
    fun getIsForce() = isForce
    fun setIsForce(value: Boolean) { isForce = value }
    fun getIsSetting() = isSetting
    fun setIsGroudFrontSoundPlay(value: Boolean) { isGroudFrontSoundPlay = value }
    /**
     * hasUnreadMessages doesn't start with is, so its JVM getter is getHasUnreadMessages() and
     * this function keeps its plain name.
     */
    fun hasUnreadMessages() = hasUnreadMessages
    /**
     * Differs from the property getter getAdcode only in case, which is enough to avoid a clash;
     * both return adcode.
     */
    fun getAdCode() = adcode
    fun getMainAdServe() = mainAdvertise
    fun setMainAdServe(value: MainAdvertise) { mainAdvertise = value }
    fun getMainAdServeTime() = mainAdvertiseTime
    fun setMainAdServeTime(value: String) { mainAdvertiseTime = value }
    /**
     * Returns this object for callers that expect an instance accessor.
     */
    fun getInstance() = this
    fun getApiConfig() = router
    fun getStatusText() = runStatus
    fun getRunningStatus() = runStatus
    fun putRunningStatus(value: String) { runStatus = value }
    fun putRunTimer(value: Long) { runTimer = value }
    fun putRunDistance(value: Float) { runDistance = value }
    fun putSoundPointList(value: ArrayList<SoundPoint>) { soundPointList = value }
    fun putTrackId(value: Long) { trackId = value }
    fun saveUserBefore(value: RespRunTeaching.DataBean) { userBefore = value }
    fun saveTodayCompleteStep(value: Resp.TodayCompleteStep) { todayCompleteStep = value }
    fun saveYesterdayStep(value: Resp.YesterdayStep) { yesterdayStep = value }
    fun saveStepGoal(value: Int) { stepGoal = value }
    fun saveIsShowStepNotice(value: Boolean) { isShowStepNotice = value }
    /**
     * isSetting's JVM setter is setSetting(Boolean), the name this property's setter would also
     * get, so it is renamed settingTo; useSave and isUseSave clash the same way.
     */
    var setting: Boolean
        get() = isSetting
        @JvmName("settingTo") set(value) { isSetting = value }
    var useSave: Boolean
        get() = isUseSave
        @JvmName("useSaveTo") set(value) { isUseSave = value }

    // The session names the older screens use for this same store (UserSession, SessionHolder, ...).
    val UserSession get() = this
    val Keys get() = this
    /**
     * Keys and keys would both compile to getKeys(), so the lower-case one is renamed keysOf.
     */
    @get:JvmName("keysOf") val keys get() = this
    val session get() = this
    val provinceName get() = province
    val cityName get() = city
    val districtName get() = district
    fun getLatitude() = lat
    fun getLongitude() = lon
    /**
     * Parses the whole stored user JSON on each call just to read id; with nothing saved, it reads
     * id from an object built from {}.
     */
    fun getUserId() = user.id
    fun getAccessToken() = userToken
    fun currentUser() = user
    fun user() = user
    fun saveUser(value: User) { user = value }
    fun saveToken(value: String) { userToken = value }
    fun setToken(value: String) { userToken = value }
    fun saveChatId(value: String) { chatId = value }
    fun groupChatId() = chatId
    fun saveDeviceToken(value: String) { pushDeviceToken = value }
    /**
     * Returns runStatus, as getStatusText and getRunningStatus do.
     */
    fun getTrackInfo() = runStatus
    fun setSavedDuration(value: Long) { runTimer = value }
    /**
     * null until init has assigned appContext.
     */
    fun cacheDir() = appContext?.cacheDir
    val isKeepScreenOn get() = isBrightScreen
    // A screen's first-visit guide: the key its shown mark is kept under; firstVisit is true only the first time.
    fun reportGuide() = "report_guide"
    /**
     * also runs on the Boolean before ! negates it, so the stored value is read first and then set
     * to true with a synchronous commit. The first call finds false and returns true; later calls
     * find true and return false. The key shares the file with every other entry, so passing an
     * existing key such as isSetting would read that flag and overwrite it with true.
     */
    fun firstVisit(key: String) = !preferences.getBoolean(key, false).also { editor.putBoolean(key, true).commit() }
}
