/*
 * Shows earned medals as pages in a ViewPager with a circle indicator. The medals arrive as a JSON
 * string in the "medals" extra, which Gson parses with MedalsListToken. If the extra is absent or
 * the list is empty, the activity finishes. setupAdapter builds one MedalFragment per medal up
 * front and passes track_uuid only to the last one. If "event_extra" is non-zero, it also shows a
 * notice about voting chances.
 */
package com.alrevo.run.running

import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.content.res.ResourcesCompat
import android.support.v4.view.ViewPager
import com.google.gson.Gson
import com.viewpagerindicator.CirclePageIndicator
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.model.RunRecords
import com.alrevo.run.util.StatusBarUtil
import com.alrevo.run.widget.NoticeDialog

class RunningMedalsActivity : BaseActivity() {

  private val tag = "RunningMedalsActivity"

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_medals)
    StatusBarUtil.setStatusBarColor(this, Color.parseColor("#ff8A4814"), 0)
    if (this.intent.hasExtra("medals")) {
      // The JSON is parsed with the token's type so the list holds RunRecords.Medal objects.
      val list = Gson().fromJson<ArrayList<RunRecords.Medal>>(
          this.intent.getStringExtra("medals"), MedalsListToken().type)
      if (list.isNotEmpty()) {
        this.setupAdapter(list)
      } else {
        // finish() does not leave onCreate, so return before the indicator below is set up.
        finish()
        return
      }
    } else {
      finish()
      return
    }
    // The indicator is attached only after setupAdapter, because CirclePageIndicator.setViewPager
    // requires the pager to have an adapter.
    val indicator = findViewById(R.id.show_indicator) as CirclePageIndicator
    indicator.setRadius(resources.getDimensionPixelSize(R.dimen.default_round_size).toFloat())
    indicator.fillColor = ResourcesCompat.getColor(resources, R.color.white_bg_color, theme)
    indicator.pageColor = ResourcesCompat.getColor(resources, R.color.medal_indicator, theme)
    indicator.pageStrokeColor = ResourcesCompat.getColor(resources, R.color.transparent, theme)
    indicator.setStrokeColor(ResourcesCompat.getColor(resources, R.color.transparent, theme))
    // The stroke width comes from the toolbar_padding_top dimension; both stroke colors are
    // transparent.
    indicator.strokeWidth = resources.getDimensionPixelSize(R.dimen.toolbar_padding_top).toFloat()
    // With snap off, the indicator follows the swipe continuously instead of jumping when the page
    // changes.
    indicator.setSnap(false)
    indicator.setViewPager(findViewById(R.id.vp_medials) as ViewPager)
  }

  private fun setupAdapter(medals: ArrayList<RunRecords.Medal>) {
    val adapter = object : FragmentPagerAdapter(supportFragmentManager) {

      private val fragments = ArrayList<Fragment>()

      init {
        // When the extra is absent the count defaults to 0 and no notice dialog is shown.
        val ticketCount = this@RunningMedalsActivity.intent.getIntExtra("event_extra", 0)
        // The value is stored in a non-null String, so the intent must carry track_uuid whenever
        // medals are shown.
        val trackUUID: String = this@RunningMedalsActivity.intent.getStringExtra("track_uuid")
        if (ticketCount != 0) {
          NoticeDialog(this@RunningMedalsActivity).showNotice("您已经完成了今天的5公里跑步，恭喜您已经获得" + ticketCount + "次投票机会"
          ) { }
        }
        // For example, with 3 medals, indices 0 and 1 get an empty track UUID and index 2 gets
        // trackUUID. Each fragment also receives the total count and its own index.
        for (i in medals.indices) {
          if (i != medals.size - 1) {
            fragments.add(MedalFragment.newInstance(medals[i].icon,
                medals[i].name, medals[i].dsc, "", medals.size, i))
          } else {
            fragments.add(
                MedalFragment.newInstance(medals[i].icon, medals[i].name,
                    medals[i].dsc, trackUUID, medals.size, i))
          }
        }
      }

      override fun getItem(position: Int): Fragment {
        return fragments[position]
      }

      // The count equals fragments.size, since exactly one fragment is added per medal.
      override fun getCount(): Int {
        return medals.size
      }
    }
    (findViewById(R.id.vp_medials) as ViewPager).adapter = adapter
  }

  /**
   * These lifecycle overrides only delegate to BaseActivity.
   */
  override fun onDestroy() {
    super.onDestroy()
  }

  override fun onResume() {
    super.onResume()
  }

  override fun onPause() {
    super.onPause()
  }
}
