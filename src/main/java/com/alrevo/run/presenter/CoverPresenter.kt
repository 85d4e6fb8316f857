/*
 * Drives a paged list of cover persons filtered by year, quarter and sort type. The constructor
 * starts the filters at the current year and quarter, with page 1 and page size 10. It then builds
 * the list adapter and three option adapters, fills the options and binds their clicks.
 * openOptionList shows one option adapter, and a click there only updates a filter field and a
 * label. load requests a page with the current filters, adds the items, and then calls either
 * finishLoading or view.onResponse2.
 */
package com.alrevo.run.presenter

import android.content.Intent
import com.alrevo.run.adapter.CoverOptionAdapter
import com.alrevo.run.adapter.CoverPersonAdapter2
import com.alrevo.run.adapter.OnItemClickListener
import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.callback.ProfileEditContract
import com.alrevo.run.model.CoverOption
import com.alrevo.run.model.CoverPersonBean
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import com.alrevo.run.util.DateUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CoverPresenter(mView: ProfileEditContract.Presenter, mApi: ServiceGenerator) : ProfileEditContract.View2 {

  private lateinit var view: ProfileEditContract.Presenter
  private lateinit var api: ServiceGenerator
  private var yearOptions = ArrayList<CoverOption>()
  private var quarterOptions = ArrayList<CoverOption>()
  private var sortOptions = ArrayList<CoverOption>()
  private var year = 0
  private var quarter = 0
  private var sortType = 0
  private var pageSize = 0
  /**
   * Number of the next page that a non-refresh load asks for.
   */
  private var page = 0
  private lateinit var adapter: CoverPersonAdapter2
  private lateinit var yearAdapter: CoverOptionAdapter
  private lateinit var quarterAdapter: CoverOptionAdapter
  private lateinit var sortAdapter: CoverOptionAdapter

  init {
    view = mView
    api = mApi
    year = DateUtils.getCurrentYear()
    quarter = DateUtils.getQuarterOfMonth(DateUtils.getCurrentMonth())
    pageSize = 10
    page = 1
    mView.attachView(this)
    adapter = CoverPersonAdapter2()
    yearAdapter = CoverOptionAdapter()
    quarterAdapter = CoverOptionAdapter()
    sortAdapter = CoverOptionAdapter()
    // initOptions reads quarter and calls view, so it has to run after both are set above.
    initOptions()
    mView.setAdapter(adapter)
    bindListeners()
  }

  private fun bindListeners() {
    // Picking an option only changes the filter and its label. The list reloads on the next
    // load.
    yearAdapter.setListener(OnItemClickListener { v, t, p ->
      year = t!!.value
      // The year label shows the numeric value, while the quarter and sort labels show desc.
      view.updateLabel(t.type, t.value.toString())
    })
    quarterAdapter.setListener(OnItemClickListener { v, t, p ->
      quarter = t!!.value
      view.updateLabel(t.type, t.desc)
    })
    sortAdapter.setListener(OnItemClickListener { v, t, p ->
      sortType = t!!.value
      view.updateLabel(t.type, t.desc)
    })
    adapter.setListener(OnItemClickListener { v, t, p ->
      view.openCover(t!!.cover_person_id)
    })

  }

  override fun accept(intent: Intent) {

  }

  override fun load(isRefresh: Boolean) {
    // A refresh asks for page 1, but page itself resets only on success. For example, after pages
    // 1 and 2 with more left, page is 3; a refresh requests 1 and, if a next page exists, leaves
    // page at 2.
    val requestPage = if (isRefresh) 1 else page
    api.getCoverStoryService().getTheSelectCoverList(year, quarter, sortType, requestPage, pageSize).enqueue(object : Callback<Resp<OfficialEventList<CoverPersonBean>>> {
      override fun onFailure(call: Call<Resp<OfficialEventList<CoverPersonBean>>>?, t: Throwable?) {
        view.onResponse2(0, Resp<Any>())
      }

      override fun onResponse(call: Call<Resp<OfficialEventList<CoverPersonBean>>>?, response: Response<Resp<OfficialEventList<CoverPersonBean>>>?) {
        if (response!!.isSuccessful && response.code() == 200) {
          if (response.body()!!.code == 1) {
            if (isRefresh) {
              // Clearing waits for a successful reply, so a failed refresh keeps the old items.
              adapter.clear()
              page = 1
            }
            val body = response.body()!!.data!!
            adapter.addItems(body!!.list)
            // itemCount counts the whole adapter. An empty page after earlier pages still goes to
            // finishLoading, and onResponse2(1, ...) is sent only when nothing is shown.
            if (adapter.itemCount > 0) {
              if (body.isHasNextPage) {
                // The page number advances only when a next page exists. finishLoading receives true
                // when there are no more pages.
                page += 1
              }
              view.finishLoading(!body.isHasNextPage, isRefresh)
              return
            }
            view.onResponse2(1, response.body())
            return

          }
        }
        // For non-200 replies and for bodies with a code other than 1, the HTTP code is passed
        // through.
        view.onResponse2(response.code(), response.body())
      }
    })
  }

  override fun openOptionList(position: Int) {
    when (position) {
      0 -> view.showOptionList(yearAdapter)
      1 -> view.showOptionList(quarterAdapter)
      2 -> view.showOptionList(sortAdapter)
    }
  }

  private fun initOptions() {
    val curYear = DateUtils.getCurrentYear()
    for (i in 2018..curYear) {
      // The first CoverOption argument (0, 1, 2) matches the openOptionList positions and is passed back
      // to updateLabel as the label type.
      yearOptions.add(CoverOption(0, i, "${i.toString()}年封面人物"))
    }
    // Reversing puts the newest year first. For current year Y the list runs Y, Y-1, down to 2018,
    // and it is empty when Y is before 2018.
    yearOptions.reverse()
    yearAdapter.addItems(yearOptions)

    for (i in 1..4) {
      quarterOptions.add(CoverOption(1, i, "${toChineseNumeral(i)}季度"))
    }
    quarterOptions.reverse()
    quarterAdapter.addItems(quarterOptions)
    // After reversing, the quarters sit as 4, 3, 2, 1, so quarter q is at index 4 - q; quarter 3
    // selects index 1. This holds only for quarters 1 to 4.
    quarterAdapter.setSelectedPosition(4 - quarter)

    sortAdapter.addItem(CoverOption(2, 0, "影响力"))
    sortAdapter.addItem(CoverOption(2, 1, "鲜花数"))
    sortAdapter.addItem(CoverOption(2, 2, "人气值"))

    // For a quarter outside 1 to 4, toChineseNumeral returns an empty string and the label keeps
    // only the suffix.
    view.setYearAndQuarter(year.toString(), toChineseNumeral(quarter) + "季度")
  }

  private fun toChineseNumeral(i: Int): String {
    return when (i) {
      1 -> "一"
      2 -> "二"
      3 -> "三"
      4 -> "四"
      else -> ""
    }
  }


}
