/*
 * Shows the user's points screen: a running total with yesterday and month gains, a line chart,
 * and two tabbed record lists. onCreate inflates the layout, runs the injection component with a
 * module wrapping this activity, wires the toolbar buttons, builds the pager, and then asks the
 * presenter for data. The presenter answers through the View2 callbacks, which write into views
 * looked up by id.
 */
package com.alrevo.run.mine.activity

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.widget.TextView
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.mine.activity.component.IntegralActivityComponentImpl
import com.alrevo.run.mine.activity.factory.IntegralModule
import com.alrevo.run.mine.contract.IntegralContract
import com.alrevo.run.mine.presenter.IntegralPresenter
import com.alrevo.run.mine.view.dynamicdetail.IntegralFragment
import com.alrevo.run.model.IntegralList
import com.alrevo.run.model.User
import com.alrevo.run.more.HelpActivity
import com.alrevo.run.util.StatusBarUtil
import com.alrevo.run.widget.LineExcelView
import kotlinx.android.synthetic.main.activity_integral.*

class IntegralActivity : BaseActivity(), IntegralContract.View2 {
  // Shared with the inner adapter. The order of the adds sets the tab order, so index 0 holds TYPE
  // 0 and index 1 holds TYPE 1.
  val fragmentList = ArrayList<Fragment>()

  lateinit var mPresenter: IntegralPresenter

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_integral)
    // Injection must run before loadIntegral(), which reads the lateinit mPresenter and would
    // throw if it were still unset.
    IntegralActivityComponentImpl.builder().integralModule(IntegralModule(this)).build().inject(this)
    StatusBarUtil.setStatusBarColor(this, resources.getColor(R.color.color_FF6300), 0)
    toolbar_back.setOnClickListener {
        finish()
      }
    iv_opt.setOnClickListener {
      startActivity(Intent(this, HelpActivity::class.java)
          .putExtra("url", "http://appv2.sample-run.example/res/integral/integral.html")
          .putExtra("type",
              3))
    }
    initPages()
    loadIntegral()
  }

  // Requests the first page of records and the score chart data
  fun loadIntegral() {
    mPresenter.loadIntegral(1, 10, 0)
    mPresenter.loadScore()
  }

  private fun bindIntegralValues(list: IntegralList) {
    // The safe calls skip a view that is missing from the layout instead of crashing. For example,
    // a yestoday of 5 shows as "昨天 +5".
    findViewById<TextView>(R.id.tv_charm_sum)?.text = "${list.integral}"
    findViewById<TextView>(R.id.tv_charm_yesterday)?.text = "昨天 +${list.yestoday}"
    findViewById<TextView>(R.id.tv_charm_current_month)?.text = "本月 +${list.month}"
  }

  // Builds the two record tabs and attaches them to the pager
  private fun initPages() {
    val integral0Fragment = IntegralFragment().apply {
      arguments = Bundle().apply {
        putInt("TYPE", 0)
      }
    }
    fragmentList.add(integral0Fragment)
    val integral1Fragment = IntegralFragment().apply {
      arguments = Bundle().apply {
        putInt("TYPE", 1)
      }
    }
    fragmentList.add(integral1Fragment)

    activity_integral_viewpager.adapter = IntegralPagerAdapter(supportFragmentManager)
    activity_integral_tab.setupWithTitles(activity_integral_viewpager, arrayOf("获取记录", "使用记录"))
  }

  inner class IntegralPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
    override fun getItem(position: Int): Fragment {
      // This throws for any position at or past the list size. getCount keeps the pager within the
      // two added fragments.
      return fragmentList.get(position)
    }

    override fun getCount() = fragmentList.size

    /**
     * Returns the same titles that setupWithTitles receives for positions 0 and 1. Any other
     * position falls back to a generic label.
     */
    override fun getPageTitle(position: Int): CharSequence = when (position) {
      0 -> "获取记录"
      1 -> "使用记录"
      else -> "记录"
    }
  }

  override fun showIntegralList(data: IntegralList) {
    bindIntegralValues(data)
  }


  override fun showIntegralUser(data: User.Content) {
    // The !! throws if plot_data is null. Null entries become 0, so [3, null, 7] is charted as [3,
    // 0, 7].
    findViewById<LineExcelView>(R.id.activity_integral_chart)?.setData(data.plot_data!!.map { it ?: 0 }.toTypedArray())
  }

  override fun setPresenter(presenter: IntegralContract.Presenter) {
    // The cast throws ClassCastException if any other Presenter implementation is passed in.
    mPresenter = presenter as IntegralPresenter
  }
}
