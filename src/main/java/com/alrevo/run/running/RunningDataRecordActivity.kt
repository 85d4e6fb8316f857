/*
 * Shows step or run statistics as three swipeable pages: week, month and year. onCreate reads the
 * "type" extra, and initViews adapts the title for type 2 and starts loadData. loadData fetches
 * all records asynchronously through Retrofit. On a good, non-empty response it takes the year and
 * the first month with mileage, shows the content panel and builds the pages with initPages.
 * Otherwise it switches to the network-error panel or the no-data panel. After each response
 * exactly one of ll_net_error, ll_content and ll_no_data is visible, and the refresh button runs
 * the request again.
 */
package com.alrevo.run.running

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.model.Resp
import com.alrevo.run.model.RunRecordAll
import com.alrevo.run.more.HelpActivity
import com.alrevo.run.team.view.widget.LTabLayout
import com.alrevo.run.util.StatusBarUtil
import com.alrevo.run.util.CommonUtils.logError
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RunningDataRecordActivity : BaseActivity() {

  /**
   * 年份
   */
  private var year = 2016

  /**
   * 月份
   */
  private var month = 1

  /**
   * 查询数据类型
   * * type==2：计步统计
   */
  private var reportType = 0
  private val tag = javaClass.simpleName

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_data_record)
    reportType = intent.getIntExtra("type", 0)
    this.initViews()
    this.initListeners()
  }

  private fun initViews() {
    val toolbar = findViewById(R.id.toolbar) as Toolbar
    StatusBarUtil.addStatusBarHeight(this, toolbar)
    StatusBarUtil.setTranslucentWithPadding(null, this, findViewById(R.id.toolbar) as Toolbar)
    if (reportType == 2) {
      setTitleText("计步统计")
      val tvDescription = findViewById(R.id.tv_descrption) as TextView
      tvDescription.text = "您还没有计步数据分析喔！"
      val tvOption = findViewById(R.id.tv_option) as TextView
      tvOption.visibility = View.INVISIBLE
    }
    // The request starts here, before initListeners runs, so its callback may arrive after the
    // buttons are wired.
    loadData()
  }

  private fun initListeners() {
    findViewById<View>(R.id.back).setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View) {
        onBackPressed()
      }
    })
    (findViewById(R.id.refresh) as TextView).setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View) {
        // Each successful reload calls initPages again, which replaces the pager adapter with
        // fresh fragments.
        loadData()
      }
    })
    (findViewById(R.id.tv_option) as TextView).setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View) {
        // Opens HelpActivity with a page URL and type 3; for type 2 this button is hidden in
        // initViews.
        startActivity(Intent(this@RunningDataRecordActivity, HelpActivity::class.java)
            .putExtra("url", "http://app.example/res/integral/integral.html").putExtra("type", 3))
      }
    })
  }

  /**
   * 填充周统计、月统计、年统计
   */
  private fun initPages() {
    // All three fragments get the same year, month and reportType; only the period type differs.
    // The order week, month, year must match the tab titles set below.
    val fragmentList = ArrayList<Fragment>()
    val weekFragment = RunRecordCountFragment()
    val weekBundle = Bundle()
    weekBundle.putString(StepBarChartHelper.periodType,
        StepBarChartHelper.weekType)
    weekBundle.putInt(StepBarChartHelper.limitYearKey, year)
    weekBundle.putInt(StepBarChartHelper.limitMonthKey, month)
    weekBundle.putInt(StepBarChartHelper.stepOrRunKey, reportType)
    weekFragment.arguments = weekBundle

    val monthFragment = RunRecordCountFragment()
    val monthBundle = Bundle()
    monthBundle.putString(StepBarChartHelper.periodType,
        StepBarChartHelper.monthType)
    monthBundle.putInt(StepBarChartHelper.limitYearKey, year)
    monthBundle.putInt(StepBarChartHelper.limitMonthKey, month)
    monthBundle.putInt(StepBarChartHelper.stepOrRunKey, reportType)
    monthFragment.arguments = monthBundle

    val yearFragment = RunRecordCountFragment()
    val yearBundle = Bundle()
    yearBundle.putString(StepBarChartHelper.periodType,
        StepBarChartHelper.yearType)
    yearBundle.putInt(StepBarChartHelper.limitYearKey, year)
    yearBundle.putInt(StepBarChartHelper.limitMonthKey, month)
    yearBundle.putInt(StepBarChartHelper.stepOrRunKey, reportType)
    yearFragment.arguments = yearBundle

    fragmentList.add(weekFragment)
    fragmentList.add(monthFragment)
    fragmentList.add(yearFragment)

    val viewPager = findViewById(R.id.vp_run_report) as ViewPager
    // With a limit of 3, all three pages stay alive, so switching tabs does not recreate the
    // fragments.
    viewPager.offscreenPageLimit = fragmentList.size
    viewPager.adapter = RunFragmentAdapter(supportFragmentManager, fragmentList)
    val tabLayout = findViewById(R.id.tab_layout) as LTabLayout
    tabLayout.setViewPager(findViewById(R.id.vp_run_report) as ViewPager, arrayOf("周统计", "月统计", "年统计"))
  }

  private fun loadData() {
    val api = getApi()
    val call = api.getRecordApi().all()
    call.enqueue(object : Callback<Resp<List<RunRecordAll>>> {
      // A transport failure logs the error and shows only the network-error panel.
      override fun onFailure(call: Call<Resp<List<RunRecordAll>>>?, t: Throwable?) {
        logError(t, tag)
        val netErr = findViewById(R.id.ll_net_error) as LinearLayout
        netErr.visibility = View.VISIBLE
        val content = findViewById(R.id.ll_content) as LinearLayout
        content.visibility = View.GONE
        val noData = findViewById(R.id.ll_no_data) as LinearLayout
        noData.visibility = View.GONE
      }

      override fun onResponse(call: Call<Resp<List<RunRecordAll>>>?,
                              response: Response<Resp<List<RunRecordAll>>>?) {
        // This branch needs an HTTP success with a body; anything else falls to the final else and
        // shows the network-error panel.
        if (response != null && response.isSuccessful && response.body() != null) {
          val netErr = findViewById(R.id.ll_net_error) as LinearLayout
          val resp = response.body()
          // Only response code 1 counts as success; any other code shows the network-error panel.
          if (null != resp && 1 == resp.code) {
            val list = resp.data
            if (null != list) {
              if (list.isNotEmpty()) {
                // Only the first RunRecordAll entry is used; its year replaces the default of
                // 2016.
                val all = list[0]
                year = all.year
                // 取第一个有里程的月份
                var i = 0
                // Scans entries 0 through 11 of all.list. For example, if entries 0 and 1 have
                // zero mileage and entry 2 has some, month becomes entry 2's item. If no entry has
                // mileage, month keeps its previous value: 1 on the first load, or the month from
                // an earlier load.
                while (i <= 11) {
                  if (all.list!![i].mileage > 0) {
                    month = all.list!![i].item
                    break
                  }
                  ++i
                }
                val content = findViewById(R.id.ll_content) as LinearLayout
                content.visibility = View.VISIBLE
                netErr.visibility = View.GONE
                val noData = findViewById(R.id.ll_no_data) as LinearLayout
                noData.visibility = View.GONE
                initPages()
              } else {
                val content = findViewById(R.id.ll_content) as LinearLayout
                content.visibility = View.GONE
                netErr.visibility = View.GONE
                val noData = findViewById(R.id.ll_no_data) as LinearLayout
                noData.visibility = View.VISIBLE
              }
            } else {
              // A null data field is treated like an error rather than as no data.
              netErr.visibility = View.VISIBLE
              val content = findViewById(R.id.ll_content) as LinearLayout
              content.visibility = View.GONE
              val noData = findViewById(R.id.ll_no_data) as LinearLayout
              noData.visibility = View.GONE
            }
          } else {
            netErr.visibility = View.VISIBLE
            val content = findViewById(R.id.ll_content) as LinearLayout
            content.visibility = View.GONE
            val noData = findViewById(R.id.ll_no_data) as LinearLayout
            noData.visibility = View.GONE
          }
        } else {
          val netErr = findViewById(R.id.ll_net_error) as LinearLayout
          netErr.visibility = View.VISIBLE
          val content = findViewById(R.id.ll_content) as LinearLayout
          content.visibility = View.GONE
          val noData = findViewById(R.id.ll_no_data) as LinearLayout
          noData.visibility = View.GONE
        }
      }
    })
  }
}
