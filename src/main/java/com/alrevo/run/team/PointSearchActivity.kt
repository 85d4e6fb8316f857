/*
 * Lets the user search points of interest by keyword through the AMap PoiSearch service and
 * returns the one they tap to the calling activity. Each text change stores the keyword and calls
 * searchPoi. searchPoi builds a fresh query into the shared query field and starts an asynchronous
 * search. The listener drops any result whose query is not that field, so only the newest search
 * fills the list. Choosing an item puts a composed address, the title and the coordinates into the
 * result intent and finishes.
 */
package com.alrevo.run.team

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView

import com.amap.api.services.core.PoiItem
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.alrevo.run.R
import com.alrevo.run.adapter.PoiSearchAdapter
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.util.PreferenceManager
import com.alrevo.run.util.StatusBarUtil
import com.alrevo.run.util.CommonUtils.logMessage
import kotlinx.android.synthetic.main.activity_point_search.*

class PointSearchActivity : BaseActivity() {

    private val tag = javaClass.simpleName
    // Starts empty, so the searchPoi call made from onCreate sends no request until the user
    // types.
    private var keyword: String = ""
    private var query = PoiSearch.Query(keyword, "", PreferenceManager.getCity())
    private var pageNum = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setJoinTeamCheck(false)
        setAutoRedirect(false)
        setContentView(R.layout.activity_point_search)
        initToolbar()

        // Runs after initToolbar so this title replaces the default one set there; any other
        // TYPE_ACTION value, or none, keeps the default.
        if (intent.getIntExtra("TYPE_ACTION", 0) == 1) {
            txt_title.setValue("活动地点搜索")
        }
        // Set before the watcher is attached, so filling the field does not fire a search.
        input_search_point.setText(keyword, TextView.BufferType.EDITABLE)
        input_search_point.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                keyword = s.toString()
                searchPoi()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable?) {}
        })
        // Pull-to-refresh only cancels its own spinner; it does not repeat the search.
        refresh_layout.setOnRefreshListener {
            refresh_layout.isRefreshing = false
        }
        rv_point.layoutManager = LinearLayoutManager(this)
        searchPoi()
    }

    override fun onResume() {
        super.onResume()
    }

    private fun initToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        toolbar.navigationIcon = ResourcesCompat.getDrawable(resources, R.drawable.navbar_return, theme)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        toolbar.setBackgroundColor(resources.getColor(R.color.bg_main_v2))
        StatusBarUtil.setTranslucentWithPadding(null, this, toolbar)
        StatusBarUtil.setLightStatusBarMode(this)
        txt_title.setTextColor(Color.parseColor("#3a3a3a"))
        txt_title.setValue("跑点搜索")
    }

    private fun searchPoi() {
        // Replacing the shared field here is what makes callbacks from older searches fail the
        // comparison in the listener. pageNum is never changed, so only the first page of 15
        // results is requested.
        query = PoiSearch.Query(keyword, "", "")
        query.pageSize = 15
        query.pageNum = pageNum
        val poiSearch = PoiSearch(this, query)

        poiSearch.setOnPoiSearchListener(object : PoiSearch.OnPoiSearchListener {
            override fun onPoiItemSearched(item: PoiItem?, errorCode: Int) {
            }

            override fun onPoiSearched(result: PoiResult?, code: Int) {
                refresh_layout.isRefreshing = false
                // Any code other than 1000 counts as a failed search; the spinner has already been
                // stopped on the line above.
                if (code != 1000) {
                    showMessage(getString(R.string.txt_no_point))
                    return
                }
                // Only results of the latest query are shown
                if (result != null && result.query == query) {
                    if (result.pois.isNotEmpty()) {
                        hideStatusLayout()
                        // The tap handler joins provinceName, cityName, adName and snippet,
                        // skipping repeats. With province and city both "北京市", adName "朝阳区" and an
                        // empty snippet, the name is "北京市朝阳区".
                        val adapter = PoiSearchAdapter({ poiItem ->
                            val sb = StringBuilder()
                            if (poiItem.cityName.isNotEmpty()
                                    && poiItem.cityName == poiItem.provinceName) {
                                sb.append(poiItem.provinceName)
                            } else {
                                sb.append("${poiItem.provinceName}${poiItem.cityName}")
                            }
                            if (poiItem.adName.isNotEmpty()
                                    && poiItem.adName != poiItem.cityName) {
                                sb.append(poiItem.adName)
                            }
                            if (poiItem.snippet.isNotEmpty() && poiItem.snippet != poiItem.adName) {
                                sb.append(poiItem.snippet)

                            }

                            // The caller gets the composed address as point_name and the POI title
                            // as point_place, with latitude and longitude as doubles.
                            setResult(RESULT_OK, Intent().apply {
                                putExtra("point_name", sb.toString())
                                putExtra("point_place", poiItem.title)
                                putExtra("point_lat", poiItem.latLonPoint.latitude)
                                putExtra("point_lon", poiItem.latLonPoint.longitude)
                            })
                            finish()
                        })
                        adapter.setItems(result.pois)
                        rv_point.adapter = adapter
                    } else {
                        // An empty list shows the status layout but leaves the adapter from the
                        // previous search in place.
                        layout_status_empty.visibility = View.VISIBLE
                        layout_status.visibility = View.VISIBLE
                        txt_status_message.text = getString(R.string.txt_no_point)
                    }
                    logMessage("$result restul size = ${result.pois.size} query key = ${result.query.queryString}", tag)
                } else {
                    showMessage(getString(R.string.txt_no_point))
                }
            }

        })
        // With an empty keyword no request is sent, so clearing the field leaves the last results
        // and the spinner as they were.
        if (keyword.isNotEmpty()) {
            refresh_layout.isRefreshing = true
            poiSearch.searchPOIAsyn()
        }
    }
}
