/*
 * Shows and edits the run settings screen. onCreate loads each switch from PreferenceManager and
 * wires toggles that write back to the stored user setting. When a stored device qualifies, it
 * queries the device's two light states through BleManager: the swing-light query runs first and,
 * once answered, starts the running-light query. Light toggles are sent to the device, with
 * failures retried using shared retry counters. onResume refreshes the voice label, and onDestroy
 * uploads the stored setting, with SaveUserSettingCallback saving the server's reply.
 */
package com.alrevo.run.running

import android.os.Build
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.jalmerel.icomwellblesdk.BleManager
import com.jalmerel.icomwellblesdk.callback.BleCallbacks
import com.suke.widget.SwitchButton
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.base.app.BaseApplication
import com.alrevo.run.util.CommonUtils
import com.alrevo.run.util.PreferenceManager
import com.alrevo.run.util.StatusBarUtil

import okhttp3.MediaType
import okhttp3.RequestBody

import org.json.JSONObject

/**
 * 注释：运动设置
 */
class RunSettingActivity : BaseActivity() {
    private lateinit var toolbar: Toolbar
    private lateinit var mBleHelper: BleManager
    /**
     * Retry counters for the four device calls below; each starts at 0 and is reset to 0 on
     * success or after the last retry, so checks of <= 2 allow three retries per failure chain.
     */
    var runFlashRetries = 0
    var whipFlashRetries = 0
    var runStateRetries = 0
    var whipStateRetries = 0
    /**
     * Last known light state, null until a query answers or the user toggles; the switch listeners
     * compare against it so that setting a switch from a query result does not send the same state
     * back to the device.
     */
    private var runFlashShoeState: Boolean? = null
    private var whipFlashShoeState: Boolean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_run_setting)
        setupToolbar()
        toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        StatusBarUtil.setLightStatusBarMode(this)

        // Stored values of 1 mean on and any other value off; these setChecked calls run before
        // listeners are attached, so loading does not write the values back.
        val run_wamup = findViewById<SwitchButton>(R.id.activity_run_setting_warmup)
        run_wamup.setChecked(PreferenceManager.getUserSetting().warm_before == 1)

        val run_stretching = findViewById<SwitchButton>(R.id.activity_run_setting_stretching)
        run_stretching.setChecked(PreferenceManager.getUserSetting().warm_end == 1)

        val run_lock = findViewById<SwitchButton>(R.id.activity_run_setting_lock)
        run_lock.setChecked(PreferenceManager.getUserSetting().lock_screen == 1)

        val ll_screen_bright = findViewById<LinearLayout>(R.id.ll_screen_bright)

        // The bright-screen row is hidden on API 25 (Android 7.1) and below, and is shown with its
        // stored value on later versions.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            ll_screen_bright.setVisibility(View.GONE)
        } else {
            ll_screen_bright.setVisibility(View.VISIBLE)
            val sb_bright = findViewById<SwitchButton>(R.id.activity_bright_setting_lock)
            sb_bright.setChecked(PreferenceManager.isBrightScreen())
        }

        val sb_screen = findViewById<SwitchButton>(R.id.activity_screen_setting_lock)
        sb_screen.setChecked(PreferenceManager.isLockScreen())

        findViewById<LinearLayout>(R.id.txt_sound_switch).setOnClickListener {
            val intent = Intent(this, SetSoundActivity::class.java)
            startActivity(intent)
        }
        findViewById<LinearLayout>(R.id.action_preview).setOnClickListener {
            val intent = Intent(this, ActionPreviewActivity::class.java)
            startActivity(intent)
        }

        // These three switches each write through updateUserSetting with their own code: 904 for
        // warm_before, 905 for warm_end, 906 for lock_screen; checked stores 1, unchecked 0.
        findViewById<SwitchButton>(R.id.activity_run_setting_warmup).setOnCheckedChangeListener { view, isChecked ->
            run {
                when (isChecked) {
                    true -> {
                        updateUserSetting(904, 1)
                    }
                    else -> updateUserSetting(904, 0) //false
                }
            }
        }

        findViewById<SwitchButton>(R.id.activity_run_setting_stretching).setOnCheckedChangeListener { view, isChecked ->
            run {
                when (isChecked) {
                    true -> {
                        updateUserSetting(905, 1)
                    }
                    else -> updateUserSetting(905, 0) //false
                }
            }
        }

        findViewById<SwitchButton>(R.id.activity_run_setting_lock).setOnCheckedChangeListener { view, isChecked ->
            run {
                when (isChecked) {
                    true -> {
                        updateUserSetting(906, 1)
                    }
                    else -> updateUserSetting(906, 0) //false
                }
            }
        }
        findViewById<SwitchButton>(R.id.activity_bright_setting_lock).setOnCheckedChangeListener(BrightLockSwitchListener)

        val run_falsh = findViewById<SwitchButton>(R.id.sb_iot_run_flash)
        run_falsh.setOnCheckedChangeListener { view, isChecked ->
            run {
                // Sends only when the new state differs from the last known one; e.g. after
                // queryRunFlash reports true and checks the switch, this callback sees true equal
                // to true and sends nothing.
                if (isChecked != runFlashShoeState) {
                    runFlashShoeState = isChecked
                    sendRunFlash(isChecked)
                }
            }
        }

        val whip_falsh = findViewById<SwitchButton>(R.id.sb_iot_whip_falsh)
        whip_falsh.setOnCheckedChangeListener { view, isChecked ->
            run {
                if (isChecked != whipFlashShoeState) {
                    whipFlashShoeState = isChecked
                    sendWhipFlash(isChecked)
                }
            }
        }

        sb_screen.setOnCheckedChangeListener(ScreenLockSwitchListener)

        findViewById<LinearLayout>(R.id.run_permission).setOnClickListener{
            val intent = Intent(this, RunPermissionActivity::class.java)
            startActivity(intent)
        }


        // splashEnabled stays false while this screen is alive and is set back to true in
        // onDestroy.
        BaseApplication.splashEnabled = false
        refreshShoeSetting()
    }

    /**
     * Hides the device section unless the router flag android_device_open is 1 and a stored device
     * exists with a non-empty chip_id, status 4114 and a state other than 2. mBleHelper is
     * assigned only in the visible branch, and the send and query methods below use it.
     */
    private fun refreshShoeSetting() {
        val device = PreferenceManager.getBleDevice()
        if (PreferenceManager.getRouter().android_device_open != 1 || device == null || TextUtils.isEmpty(device.chip_id) || device.status != 4114 || device.state == 2) {
            findViewById<LinearLayout>(R.id.shoe_setting).visibility = View.GONE
        } else {
            mBleHelper = BleManager.getInstance(BaseApplication.context)
            findViewById<LinearLayout>(R.id.shoe_setting).visibility = View.VISIBLE
            // Starts the query chain; the swing-light answer later triggers queryRunFlash.
            queryWhipFlash()
        }
    }

    /**
     * Recomputed on every resume: when voice is 1 the label is chosen by voice_type (2, 1, or any
     * other value); any other voice value shows the off label.
     */
    override fun onResume() {
        super.onResume()
        val setting = PreferenceManager.getUserSetting()
        if (setting.voice == 1){
            if (setting.voice_type == 2){
                findViewById<TextView>(R.id.txt_sound_switch_txt).text = "普通话童声"
            } else if (setting.voice_type == 1){
                findViewById<TextView>(R.id.txt_sound_switch_txt).text = "普通话男声"
            } else {
                findViewById<TextView>(R.id.txt_sound_switch_txt).text = "普通话女声"
            }
        } else {
            findViewById<TextView>(R.id.txt_sound_switch_txt).text = "关"
        }
    }

    /**
     * Reads the stored setting, changes the one field picked by msg and writes the whole object
     * back; unknown codes change nothing. E.g. (905, 0) sets warm_end to 0.
     */
    private fun updateUserSetting(msg: Int, status: Int) {
        when (msg) {
            904 -> {
                val p = PreferenceManager.getUserSetting()
                p.warm_before = status
                PreferenceManager.setUserSetting(p)
            }
            905 -> {
                val p = PreferenceManager.getUserSetting()
                p.warm_end = status
                PreferenceManager.setUserSetting(p)
            }
            906 -> {
                val p = PreferenceManager.getUserSetting()
                p.lock_screen = status
                PreferenceManager.setUserSetting(p)
            }
            else -> {
            }
        }
    }

    /**
     * Builds a JSON body from the stored setting and queues the upload asynchronously;
     * SaveUserSettingCallback replaces the local setting with the server's copy on success.
     */
    override fun onDestroy() {
        BaseApplication.splashEnabled = true
        //更新到服务器
        val setting = PreferenceManager.getUserSetting()
        val param = JSONObject()
        param.put("voice", setting.voice)
        param.put("warm_before", setting.warm_before)
        param.put("warm_end",  setting.warm_end)
        param.put("lock_screen", setting.lock_screen)
        param.put("voice_type",  setting.voice_type)
        param.put("voice_rate_type", setting.voice_rate_type)
        param.put("voice_rate", setting.voice_rate)
        val body = RequestBody.create(MediaType.parse("application/json"), param.toString())
        val call = getApi().getUserService().saveUserSet(body)
        call.enqueue(SaveUserSettingCallback())
        super.onDestroy()
    }

    /**
     * On error the same value is re-sent, so one toggle makes at most four attempts: the first
     * plus retries with the counter at 0, 1 and 2; at 3 the counter resets and sending stops.
     */
    fun sendRunFlash(open:Boolean){
        mBleHelper.setRunningLightEffect(open, object : BleCallbacks.DualBooleanListener {
            override fun onDualBoolean(success: Boolean, enabled: Boolean) {
                // A success resets the counter, so the next toggle gets its full set of retries.
                runFlashRetries = 0
            }

            override fun onValue(errCode: Int) {
                // 失败时最多重试三次
                if (runFlashRetries <= 2) {
                    runFlashRetries++
                    sendRunFlash(open)
                } else {
                    runFlashRetries = 0
                }
            }
        })
    }

    /**
     * Same retry pattern as sendRunFlash, for the swing light and with its own counter.
     */
    fun sendWhipFlash(open:Boolean){
        mBleHelper.setSwingLightEffect(open, object : BleCallbacks.BooleanPairListener {
            override fun onBooleanPair(success: Boolean, enabled: Boolean) {
                whipFlashRetries = 0
            }
            override fun onValue(errCode: Int) {
                if (whipFlashRetries <= 2) {
                    whipFlashRetries ++
                    sendWhipFlash(open)
                } else {
                    whipFlashRetries = 0
                }
            }
        })
    }

    /**
     * Reads the running-light state and applies it; the state field is set before the switch, so
     * the switch listener sees no change and sends nothing back. Failures follow the same
     * three-retry pattern.
     */
    fun queryRunFlash(){
        mBleHelper.queryRunningLightStatus(object : BleCallbacks.LightListener {
            override fun onLight(open: Boolean) {
                runStateRetries = 0
                // The switch is updated through runOnUiThread, so the view is always touched on
                // the main thread.
                this@RunSettingActivity.runOnUiThread {
                    runFlashShoeState = open
                    findViewById<SwitchButton>(R.id.sb_iot_run_flash).setChecked(open)
                }
            }

            override fun onValue(errCode: Int) {
                if (runStateRetries <= 2) {
                    runStateRetries ++
                    queryRunFlash()
                } else {
                    runStateRetries = 0

                }
            }
        })
    }

    /**
     * Reads the swing-light state. On an answer it waits 100 ms on the main thread, applies the
     * state the same way as queryRunFlash and then starts queryRunFlash, so the two queries run
     * one after the other. After the retries run out, it marks the device disconnected and
     * disconnects.
     */
    fun queryWhipFlash(){
        // Exceptions thrown while starting the query are caught and printed, and the switches then
        // keep their current state.
        try {
            mBleHelper.querySwingLightStatus(object : BleCallbacks.VibrationListener {
                override fun onVibrate(open: Boolean) {
                    whipStateRetries = 0
                    CommonUtils.runOnMainDelayed(100){
                        whipFlashShoeState = open
                        findViewById<SwitchButton>(R.id.sb_iot_whip_falsh).setChecked(open)
                        queryRunFlash()
                    }
                }

                override fun onValue(errCode: Int) {
                    if (whipStateRetries <= 2) {
                        whipStateRetries ++
                        queryWhipFlash()
                    } else {
                        whipStateRetries = 0
                        // Status 4112 on the device object returned by PreferenceManager fails the
                        // 4114 check in refreshShoeSetting.
                        PreferenceManager.getBleDevice().status = 4112 //连接断开
                        try {
                            mBleHelper.disconnect()
                        }catch (e :Exception){e.printStackTrace()}
                    }
                }
            })
        }catch (e :Exception){e.printStackTrace()}
    }
}
