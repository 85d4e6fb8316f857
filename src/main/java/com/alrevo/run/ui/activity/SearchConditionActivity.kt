/*
 * Lets the user set search filters for runners or teams and opens SearchResultActivity with them.
 * Each tab, range bar and area-picker callback writes straight into the condition object returned
 * by mPresenter.getCondition(). That object is then passed as the "first_value" extra. mPresenter
 * is assigned only in setPresenter, so that call must happen before any listener or picker
 * callback runs. showConditionType picks which tab set and which panel (person or team) are shown.
 */
package com.alrevo.run.ui.activity

import android.os.Bundle
import android.os.Handler
import android.content.Intent
import android.support.design.widget.TabLayout
import android.text.Html
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.callback.ConditionContracts
import com.alrevo.run.model.Resp
import com.alrevo.run.presenter.ConditionPresenter
import com.alrevo.run.util.PreferenceManager
import com.alrevo.run.util.StatusBarUtil
import com.alrevo.run.widget.CityPickerDialog
import com.alrevo.run.widget.RangeSeekBar

/**
 * Description:搜索跑友
 */
class SearchConditionActivity : BaseActivity(), ConditionContracts.Presenter {

    private lateinit var mAgeSeekBar: RangeSeekBar<Int>
    private lateinit var mHeightSeekBar: RangeSeekBar<Int>
    private lateinit var mWeightSeekBar: RangeSeekBar<Int>
    private lateinit var mKilometerSeekBar: RangeSeekBar<Int>
    private lateinit var mPersonCountSeekBar: RangeSeekBar<Int>
    /**
     * Source of the shared condition object that every listener and the area picker edit; assigned
     * only in setPresenter.
     */
    private lateinit var mPresenter: ConditionContracts.View2
    private lateinit var pvOptions: CityPickerDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_person_condition)
        StatusBarUtil.setLightStatusBarMode(this)
        // The instance is not kept here; the activity reaches its presenter only through the
        // setPresenter callback.
        ConditionPresenter(this)
        setupToolbar()
        // Must run before setupListeners, which attaches listeners to these lateinit bars and
        // reads their absoluteMaxValue; reversing the order would throw on first access.
        initSeekBars()
        setupListeners()
    }

    private fun initSeekBars() {
        mAgeSeekBar = findViewById(R.id.rsb_condition_age)
        mHeightSeekBar = findViewById(R.id.rsb_condition_height)
        mWeightSeekBar = findViewById(R.id.rsb_condition_weight)
        mKilometerSeekBar = findViewById(R.id.rsb_condition_kilometer)
        mPersonCountSeekBar = findViewById(R.id.rsb_condition_person_count)
        mAgeSeekBar.setSeek(42)
        mHeightSeekBar.setSeek(35)
        mWeightSeekBar.setSeek(60)
        mKilometerSeekBar.setSeek(1900)
        mPersonCountSeekBar.setSeek(700)

        // Called last, so the area picker is built after the bars but before setupListeners runs.
        setupAreaPicker()
    }

    private fun setupListeners() {
        findViewById<TabLayout>(R.id.tb_condition_person).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // A type other than 0 or 1 leaves the tab selection unrecorded.
                when (mPresenter.getCondition().type) {
                    // The tag is the Int that showConditionType set on the tab. Note that "all" is tag 2
                    // for people but tag 0 for teams, so a tag means something only together with
                    // the type.
                    0 -> mPresenter.getCondition().personCondition.personType = tab!!.tag as Int
                    1 -> mPresenter.getCondition().teamConditionBean.teamType = tab!!.tag as Int
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })
        // The condition is sent as it stands at the moment of the click, with every field the
        // listeners and picker have written so far.
        findViewById<TextView>(R.id.tv_condition_search).setOnClickListener {
            startActivity(Intent(this, SearchResultActivity::class.java).apply {
                putExtra("first_value", mPresenter.getCondition())
            })
        }
        findViewById<TextView>(R.id.tv_condition_cancel).setOnClickListener {
            onBackPressed()
        }
        // Age, kilometer and person count share one rule: the min is copied as is, and only a max
        // that equals the bar's absoluteMaxValue is replaced.
        mAgeSeekBar.setOnRangeSeekBarChangeListener(object : RangeSeekBar.OnRangeSeekBarChangeListener<Int> {
            override fun onRangeSeekBarValuesChanged(bar: View, minValue: Int?, maxValue: Int?) {
                mPresenter.getCondition().personCondition.minAge = minValue!!
                // the absolute maximum is stored as 0
                mPresenter.getCondition().personCondition.maxAge = if (maxValue!! == mAgeSeekBar.absoluteMaxValue) 0 else maxValue
            }
        })
        // Unlike age, height and weight send their max unchanged even at the top of the bar.
        mHeightSeekBar.setOnRangeSeekBarChangeListener(object : RangeSeekBar.OnRangeSeekBarChangeListener<Int> {
            override fun onRangeSeekBarValuesChanged(bar: View, minValue: Int?, maxValue: Int?) {
                mPresenter.getCondition().personCondition.minHeight = minValue!!
                mPresenter.getCondition().personCondition.maxHeight = maxValue!!
            }
        })
        mWeightSeekBar.setOnRangeSeekBarChangeListener(object : RangeSeekBar.OnRangeSeekBarChangeListener<Int> {
            override fun onRangeSeekBarValuesChanged(bar: View, minValue: Int?, maxValue: Int?) {
                mPresenter.getCondition().personCondition.minWeight = minValue!!
                mPresenter.getCondition().personCondition.maxWeight = maxValue!!
            }
        })
        // The kilometer and person-count bars write into teamConditionBean, not personCondition,
        // so they only affect a type 1 search.
        mKilometerSeekBar.setOnRangeSeekBarChangeListener(object : RangeSeekBar.OnRangeSeekBarChangeListener<Int> {
            override fun onRangeSeekBarValuesChanged(bar: View, minValue: Int?, maxValue: Int?) {
                mPresenter.getCondition().teamConditionBean.minKilometer = minValue!!
                // For example, if absoluteMaxValue were 50, a max of 50 is stored as 0 while 49 is
                // stored as 49.
                mPresenter.getCondition().teamConditionBean.maxKilometer = if (maxValue!! == mKilometerSeekBar.absoluteMaxValue) 0 else maxValue
            }
        })
        mPersonCountSeekBar.setOnRangeSeekBarChangeListener(object : RangeSeekBar.OnRangeSeekBarChangeListener<Int> {
            override fun onRangeSeekBarValuesChanged(bar: View, minValue: Int?, maxValue: Int?) {
                mPresenter.getCondition().teamConditionBean.minPersonCount = minValue!!
                mPresenter.getCondition().teamConditionBean.maxPersonCount = if (maxValue!! == mPersonCountSeekBar.absoluteMaxValue) 0 else maxValue
            }
        })
    }

    /**
     * Tabs are appended, not replaced, so a second call would leave six tabs. The tag values
     * differ by type, as the listener's comment notes. The panel for the other type is set to
     * GONE.
     */
    override fun showConditionType(type: Int) {
        when (type) {
            0 -> {
                findViewById<TabLayout>(R.id.tb_condition_person).apply {
                    addTab(newTab().setText(R.string.txt_all).setTag(2))
                    addTab(newTab().setText(R.string.txt_male_god).setTag(0))
                    addTab(newTab().setText(R.string.txt_female_god).setTag(1))
                }
                findViewById<LinearLayout>(R.id.ll_condition_person).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_condition_team).visibility = View.GONE
            }
            1 -> {
                findViewById<TabLayout>(R.id.tb_condition_person).apply {
                    addTab(newTab().setText(R.string.txt_all).setTag(0))
                    addTab(newTab().setText(R.string.txt_identification).setTag(1))
                    addTab(newTab().setText(R.string.txt_no_identification).setTag(2))
                }
                findViewById<LinearLayout>(R.id.ll_condition_person).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_condition_team).visibility = View.VISIBLE
            }
        }
    }

    /**
     * province, city and district start from the saved preferences and are captured by the picker
     * callback and the click listener, so reopening the dialog preselects the last names picked.
     * The deepest non-null option decides which of them change. If only a province is picked, city
     * and district keep their earlier names, while the location gets 0 and "" for those levels and
     * the text shows them blank.
     */
    private fun setupAreaPicker() {
        var province = PreferenceManager.getProvince()
        var city = PreferenceManager.getCity()
        var district = PreferenceManager.getDistrict()
        pvOptions = CityPickerDialog(this, true) { options1: String?, options2: String?, options3: String?, province_id: Int?, city_id: Int?, district_id: Int?, _ ->
            when {
                // The reset branch returns before the location is written, so the condition and
                // the remembered names stay as they were.
                options1 == null -> {
                    //重置
                    showAreaText(PreferenceManager.getProvince(), PreferenceManager.getCity(), PreferenceManager.getDistrict())
                    return@CityPickerDialog
                }
                options2 == null -> {
                    province = options1
                    showAreaText(options1, "", "")
                }
                options3 == null -> {
                    province = options1
                    city = options2
                    showAreaText(options1, options2, "")
                }
                else -> {
                    province = options1
                    city = options2
                    district = options3
                    showAreaText(options1, options2, options3)
                }
            }
            // This is reached for any pick with a province. Missing city or district ids become 0
            // and missing names become "".
            mPresenter.getCondition().location.proviceId = province_id!!
            mPresenter.getCondition().location.city_id = city_id ?: 0
            mPresenter.getCondition().location.district = district_id ?: 0
            mPresenter.getCondition().location.proviceName = options1!!
            mPresenter.getCondition().location.cityName = options2 ?: ""
            mPresenter.getCondition().location.districtName = options3 ?: ""
        }
        pvOptions.setTitle("选择区域")
        // The text and the picker's preselection both start from the saved preferences, matching
        // the captured variables.
        showAreaText(PreferenceManager.getProvince(), PreferenceManager.getCity(), PreferenceManager.getDistrict())
        pvOptions.selectRegions(province, city, district)
        findViewById<LinearLayout>(R.id.lay_team_area).setOnClickListener {
            // The picker is first reset to the remembered names. The dialog is then shown 500 ms
            // later on this thread's looper.
            pvOptions.selectRegions(province, city, district)
            Handler().postDelayed({
                pvOptions.show()
            }, 500)
        }
    }

    /**
     * Stores the presenter and hands it the launching intent.
     */
    override fun setPresenter(t: ConditionContracts.View2) {
        mPresenter = t
        mPresenter.accept(intent)
    }

    override fun onResponse2(requestCode: Int, resp: Resp<*>?) {
    }

    override fun onError2(requestCode: Int, message: String) {
    }

    override fun onWarning(requestCode: Int, message: String) {
    }

    /**
     * The three values are concatenated into fixed HTML with bold labels. An empty string leaves
     * its label with no value after it.
     */
    private fun showAreaText(province: String, city: String, district: String) {
        val tv = findViewById<TextView>(R.id.txt_team_area)
        tv.text = Html.fromHtml("<font size=\"16\" color=\"#333333\" style=\"font-weight:bold\">省   </font><font size=\"16\" color=\"#666666\">" + province + "   </font>" +
                "  <font size=\"16\" color=\"#333333\" style=\"font-weight:bold\">市   </font><font size=\"16\" color=\"#666666\">" + city + "   </font>" +
                "  <font size=\"16\" color=\"#333333\" style=\"font-weight:bold\">区/县   </font><font size=\"16\" color=\"#666666\">" + district + "   </font>")
    }
}
