/*
 * Shows and saves the voice announcement settings of a run: a master switch, the announcement
 * frequency, the voice type and a background-playback switch. onCreate reads the stored user
 * setting from PreferenceManager to set the switches, the row visibility and the frequency text,
 * then attaches listeners so later changes go through applySetting. applySetting edits the setting
 * object and writes it back. The frequency dialog reports its choice as a text string that
 * applySetting parses into voice_rate_type and voice_rate. onResume refreshes the voice type
 * label, and views are looked up through findView, which caches them by id.
 */
package com.alrevo.run.running

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.suke.widget.SwitchButton
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.util.PreferenceManager
import com.alrevo.run.util.StatusBarUtil
import com.alrevo.run.widget.SoundFrequencyPickerDialog
import java.util.regex.Pattern

class SetSoundActivity : BaseActivity() {

    private lateinit var toolbar: Toolbar
    /**
     * The index in this array is the stored voice value: 0 for off (关), 1 for on (开).
     */
    private val switchLabel = arrayOf("关", "开")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set_sound)
        setupToolbar()
        StatusBarUtil.setLightStatusBarMode(this)
        toolbar = findViewById(R.id.toolbar) as Toolbar
        setStatusColorForToolBar(toolbar)
        (findView(R.id.select_sound_type) as LinearLayout).setOnClickListener { startActivity(Intent(this, SwitchSoundResourceActivity::class.java)) }

        (findView(R.id.select_sound_frequence) as LinearLayout).setOnClickListener{ showFrequencyDialog()}

        //如果是打开的
        if (PreferenceManager.getUserSetting().voice == 1) {
            //设置语音复选框
            (findView(R.id.select_sound_type) as LinearLayout).visibility=View.VISIBLE
            (findView(R.id.select_sound_frequence) as LinearLayout).visibility=View.VISIBLE
            (findView(R.id.select_sound_groud_front) as LinearLayout).visibility=View.VISIBLE
            (findView(R.id.activity_set_sound_button) as SwitchButton).setChecked(true)

        } else {
            (findView(R.id.select_sound_type) as LinearLayout).visibility=View.GONE
            (findView(R.id.select_sound_frequence) as LinearLayout).visibility=View.GONE
            (findView(R.id.select_sound_groud_front) as LinearLayout).visibility=View.GONE
            (findView(R.id.activity_set_sound_button) as SwitchButton).setChecked(false)
        }
        (findView(R.id.activity_set_sound_button) as SwitchButton).setOnCheckedChangeListener(object : SwitchButton.OnCheckedChangeListener {
            // The listener is attached only after the initial setChecked above, so restoring the
            // stored state does not call applySetting; each user toggle shows or hides the three
            // dependent rows and saves the new voice value.
            override fun onCheckedChanged(view: SwitchButton, isChecked: Boolean) {
                if (isChecked) {
                    (findView(R.id.select_sound_type) as LinearLayout).visibility=View.VISIBLE
                    (findView(R.id.select_sound_frequence) as LinearLayout).visibility=View.VISIBLE
                    (findView(R.id.select_sound_groud_front) as LinearLayout).visibility=View.VISIBLE

                    // indexOf("开") is 1, so code 1 is passed on and stored as voice.
                    applySetting(mapOf(Pair("on", switchLabel.indexOf("开").toString())), 902, "开",
                            switchLabel.indexOf("开").toShort()
                    )

                }else {
                    (findView(R.id.select_sound_type) as LinearLayout).visibility=View.GONE
                    (findView(R.id.select_sound_frequence) as LinearLayout).visibility=View.GONE
                    (findView(R.id.select_sound_groud_front) as LinearLayout).visibility=View.GONE
                    // indexOf("关") is 0, so voice is stored as 0.
                    applySetting(mapOf(Pair("off", switchLabel.indexOf("关").toString())), 902, "关",
                            switchLabel.indexOf("关").toShort()
                    )
                }


            }


        })

        //设置语音播报频率
        if (PreferenceManager.getUserSetting().voice_rate_type== 0){
            // In distance mode, voice_rate 0 to 3 stands for 1, 2, 5 and 10 km, and any other
            // value leaves the text unchanged; in time mode below, voice_rate r means every
            // (r+1)*5 minutes, so 2 gives 15 minutes.
            when(PreferenceManager.getUserSetting().voice_rate){
                0 ->(findView(R.id.select_sound_frequence_txt) as TextView).text="每1公里 播报"
                1 ->(findView(R.id.select_sound_frequence_txt) as TextView).text="每2公里 播报"
                2 ->(findView(R.id.select_sound_frequence_txt) as TextView).text="每5公里 播报"
                3 ->(findView(R.id.select_sound_frequence_txt) as TextView).text="每10公里 播报"
            }
        }else{

            (findView(R.id.select_sound_frequence_txt) as TextView).text="每"+((PreferenceManager.getUserSetting().voice_rate+1)*5).toString()+"分钟 播报"

        }

        //判断是否后台播报
        (findView(R.id.activity_set_sound_groud_front)as SwitchButton).setChecked(PreferenceManager
                .isGroudFrontSoundPlay)
        (findView(R.id.activity_set_sound_groud_front) as SwitchButton).setOnCheckedChangeListener(SoundSwitchListener)


    }

    /**
     * Opens the picker preset to the stored mode and rate; the chosen text is saved as type 901
     * with code 0, which type 901 does not read.
     */
    private fun showFrequencyDialog() {
        var dialog = SoundFrequencyPickerDialog(this){
            string ->
            applySetting(mapOf(Pair("frequency", string)), 901, string, 0.toShort())
        }
        dialog.setSelection(PreferenceManager.getUserSetting().voice_rate_type,PreferenceManager.getUserSetting().voice_rate)
        dialog.show()
    }

    /**
     * 保存语音设置：901 为播报频率，902 为语音开关
     */
    private fun applySetting(map: Map<String, String>,
                             type: Int, value: String,code: Short) {
        // Both branches read the current setting, change fields and write it back with
        // setUserSetting; type values other than 901 and 902 do nothing.
        when(type){
            901 ->{
                // The code reads strArr[1], so value needs at least two space-separated tokens: a
                // mode word and an amount such as "5公里".
                val strArr = value.split(" ");
                // A first token containing 距离 selects distance mode (voice_rate_type 0); anything
                // else is handled as time mode (voice_rate_type 1).
                if (strArr[0].contains("距离")){
                    var mUserSetting= PreferenceManager.getUserSetting()
                    mUserSetting.voice_rate_type=0
                    PreferenceManager.setUserSetting(mUserSetting)
                    var m = Pattern.compile("[^0-9]").matcher(strArr[1])
                    // Removing every non-digit turns "5公里" into 5, which the when below maps to
                    // voice_rate 2; amounts other than 1, 2, 5 and 10 keep the old voice_rate
                    // while the type is already saved as 0.
                    var dis=m.replaceAll("").trim().toInt()
                    when(dis){
                        1 ->{var mUserSetting= PreferenceManager.getUserSetting()
                            mUserSetting.voice_rate=0
                            PreferenceManager.setUserSetting(mUserSetting)}
                        2 ->{var mUserSetting= PreferenceManager.getUserSetting()
                            mUserSetting.voice_rate=1
                            PreferenceManager.setUserSetting(mUserSetting)}
                        5 ->{var mUserSetting= PreferenceManager.getUserSetting()
                            mUserSetting.voice_rate=2
                            PreferenceManager.setUserSetting(mUserSetting)}
                        10 ->{var mUserSetting= PreferenceManager.getUserSetting()
                            mUserSetting.voice_rate=3
                            PreferenceManager.setUserSetting(mUserSetting)}


                    }


                }else{
                    var m = Pattern.compile("[^0-9]").matcher(strArr[1])
                    var mUserSetting= PreferenceManager.getUserSetting()
                    mUserSetting.voice_rate_type=1
                    // Time mode inverts the display formula: "15分钟" gives 15 / 5 - 1 = 2.
                    mUserSetting.voice_rate=((m.replaceAll("").trim().toInt())/5)-1
                    PreferenceManager.setUserSetting(mUserSetting)



                }
                (findView(R.id.select_sound_frequence_txt) as TextView).text="每"+value.split(" ").get(1)+" 播报"
            }

            902 ->{
                var mUserSetting= PreferenceManager.getUserSetting()
                // code carries the switch index, 1 for on and 0 for off.
                mUserSetting.voice=code.toInt()
                PreferenceManager.setUserSetting(mUserSetting)}



        }



    }


    override fun onResume() {
        super.onResume()
        //刷新文本
        val mUserSetting = PreferenceManager.getUserSetting()
        // This runs on every return to the screen, so a voice chosen in
        // SwitchSoundResourceActivity shows up here; 1 and 2 show the male and child voices, and
        // any other value shows the female voice.
        when (mUserSetting.voice_type) {
            1 -> (findView(R.id.select_sound_type_txt) as TextView).text="普通话男声"
            2 -> (findView(R.id.select_sound_type_txt) as TextView).text="普通话童声"
            else -> (findView(R.id.select_sound_type_txt) as TextView).text="普通话女声"
        }
    }

   /**
    * Created on the first findView call; maps a view id to the view found for it.
    */
   private var viewCache: HashMap<Int, View?>? = null

    fun findView(id: Int): View? {
        if (viewCache == null)
            viewCache = HashMap()
        // A stored null counts as a miss, so an id that findViewById cannot find is searched again
        // on each call.
        var retval: View? = viewCache!!.get(id)
        if (retval == null) {
            retval = findViewById(id)
            viewCache!!.put(id, retval)
        }
        return retval
    }


}
