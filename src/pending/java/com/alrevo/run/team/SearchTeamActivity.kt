/*
 * Shows a paged list of teams found by keyword, by an area chosen in a city picker and by a sort
 * order, loaded through the team service's search call. Each user action (picking an area,
 * choosing a sort, an editor action in the search box, pull-to-refresh) updates the shared filter
 * fields, resets page to 0 and calls fetchTeams. The adapter's load-more callback increments page
 * instead. The response callback replaces or extends the accumulated teams array depending on page
 * and hands the array to renderTeams. On errors the page counter is stepped back, so the next
 * load-more requests the same page again.
 */
package com.alrevo.run.team

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.alrevo.run.R
import com.alrevo.run.api.TeamService
import com.alrevo.run.adapter.TeamAdapter
import com.alrevo.run.base.BaseActivity2
import com.alrevo.run.base.showToast
import com.alrevo.run.util.Logger
import com.alrevo.run.util.ResponseErrorParser
import com.alrevo.run.util.UserSession
import com.alrevo.run.model.Resp
import com.alrevo.run.model.Team
import com.alrevo.run.widget.CityPickerDialog
import com.alrevo.run.widget.ProgressLayout

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SearchTeamActivity :BaseActivity2() {
    private lateinit var adapter: TeamAdapter
    /**
     * Zero-based page index sent to search. Page 0 clears the accumulated list and shows the
     * refresh spinner.
     */
    private var page = 0
    /**
     * The area ids start from the session values and are overwritten by the picker callback, which
     * turns a null id into an empty string.
     */
    private var provinceId: String = UserSession.provinceId
    private var cityId: String = UserSession.cityId
    private var districtId: String = UserSession.districtId
    private var keyword: String = ""
    private var sortType: TeamService.TeamSortType = TeamService.TeamSortType.synthetical_value
    private var sortExpanded = false
    /**
     * Holds the teams accumulated across pages. Arrays have a fixed size, so appending reassigns
     * this field to a new array.
     */
    private var teams = arrayOf<Team.NearBy>()
    private lateinit var pvOptions: CityPickerDialog
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The same "need" flag, defaulting to true, is also forwarded to TeamDetailsActivity when
        // a team is clicked.
        if (!intent.getBooleanExtra("need", true)) {
            setJoinTeamCheck(false)
            setAutoRedirect(false)
        }
        setContentView(R.layout.activity_search_team)
        setSupportActionBar(findViewById(R.id.toolbar))
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_arrow_left)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() };
        findViewById<Toolbar>(R.id.toolbar).setOnMenuItemClickListener {
            // Only the sort_member item toggles the sort panel, but the listener returns true for
            // every item.
            if (it?.itemId == R.id.sort_member) {
                sortExpanded = !sortExpanded
                findViewById<ProgressLayout>(R.id.lay_team_sort)
                    .visibility = if (sortExpanded) View.VISIBLE else View.GONE
            }
            true
        }
        findViewById<LinearLayout>(R.id.lay_team_area)
            .visibility = View.VISIBLE
        findViewById<EditText>(R.id.input_search_team)
            .visibility = View.VISIBLE
        pvOptions = CityPickerDialog(this, true)
        { p, c, d, pId, cId, dId, _ ->
            when {
                p == null -> findViewById<TextView>(R.id.txt_team_area)
                    .text = "${UserSession.provinceName} ${UserSession.cityName} ${UserSession.districtName}"
                c == null -> findViewById<TextView>(R.id.txt_team_area)
                    .text = p
                d == null -> findViewById<TextView>(R.id.txt_team_area)
                    .text = "$p $c"
                else -> findViewById<TextView>(R.id.txt_team_area)
                    .text = "$p $c $d"
            }
            // A null id becomes "", replacing the session value.
            provinceId = pId?.toString() ?: ""
            cityId = cId?.toString() ?: ""
            districtId = dId?.toString() ?: ""
            page = 0
            fetchTeams()
        }
        pvOptions.setTitle("选择区域")
        findViewById<LinearLayout>(R.id.lay_team_area).setOnClickListener {
            pvOptions.show()
        }
        // Each sort option resets to the first page, closes the panel and reloads. The three
        // handlers differ only in sortType.
        findViewById<TextView>(R.id.txt_team_sort_synt).setOnClickListener {
            page = 0
            sortExpanded = false
            sortType = TeamService.TeamSortType.synthetical_value
            findViewById<ProgressLayout>(R.id.lay_team_sort)
                .visibility = View.GONE
            fetchTeams()
        }
        findViewById<TextView>(R.id.txt_team_sort_mile).setOnClickListener {
            page = 0
            sortExpanded = false
            sortType = TeamService.TeamSortType.total_mileage
            findViewById<ProgressLayout>(R.id.lay_team_sort)
                .visibility = View.GONE
            fetchTeams()
        }
        findViewById<TextView>(R.id.txt_team_sort_member).setOnClickListener {
            page = 0
            sortExpanded = false
            sortType = TeamService.TeamSortType.member_num
            findViewById<ProgressLayout>(R.id.lay_team_sort)
                    .visibility = View.GONE
            fetchTeams()
        }
        // Cancel only closes the panel. It keeps the current sort and does not reload.
        findViewById<View>(R.id.cancel).setOnClickListener {
            sortExpanded = false
            findViewById<ProgressLayout>(R.id.lay_team_sort)
                .visibility = View.GONE
        }
        // Any editor action starts a new search from page 0 with the trimmed text. Returning true
        // consumes the action.
        findViewById<EditText>(R.id.input_search_team).setOnEditorActionListener { v, a, e ->
            Logger.log("action id $a event > $e")
            page = 0
            keyword = v?.text.toString().trim()
            fetchTeams()
            true
        }
        findViewById<RecyclerView>(R.id.rv_team)
            .layoutManager = LinearLayoutManager(this)
        // autoLoadMore is false and loadMoreFun raises page before fetching. The failure paths in
        // fetchTeams lower it again.
        adapter = TeamAdapter(teams, { nearby ->
            startActivity(Intent(baseContext, TeamDetailsActivity::class.java)
                    .putExtra("id",nearby.id.toString())
                    .putExtra("need", intent.getBooleanExtra("need", true)))
        }, autoLoadMore = false, loadMoreFun = {
            page += 1
            fetchTeams()
        })
        findViewById<RecyclerView>(R.id.rv_team).adapter = adapter
        findViewById<SwipeRefreshLayout>(R.id.refresh_layout)
            .setOnRefreshListener {
                page = 0
                fetchTeams()
            }
        findViewById<TextView>(R.id.txt_team_area)
                .text = "${UserSession.provinceName} ${UserSession.cityName} ${UserSession.districtName}"
        // Runs the first load with the session's area, an empty keyword and the default sort.
        fetchTeams()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.sort, menu)
        return true
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    private fun fetchTeams() {
        // The spinner is shown only for the first page. Both callbacks hide it again.
        if (page == 0) {
            findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = true
        }
        api().teamService().search(keyword, sortType, districtId, cityId, provinceId, page)
                .enqueue(object : Callback<Resp<Array<Team.NearBy>>> {
                    override fun onResponse(call: Call<Resp<Array<Team.NearBy>>>, response: Response<Resp<Array<Team.NearBy>>>) {
                        findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = false
                        val body = response.body()?.data
                        // Requires both a successful HTTP status and non-null data. Anything else
                        // goes to the error branch.
                        if (response.isSuccessful && body != null) {
                            if (page == 0) {
                                teams = arrayOf()
                            }
                            teams += body
                            // More pages are offered only when this page returned at least 10
                            // items: 10 items gives true, 7 gives false.
                            renderTeams(teams, body.size >= 10)
                        } else {
                            val error = ResponseErrorParser.parseError(response)
                            // A null or empty server message falls back to the generic error text.
                            val message = error.message?.takeIf { it.isNotEmpty() }
                                ?: getString(R.string.txt_api_error)
                            // A failed first page offers a retry of page 0. A failed later page
                            // steps page back, so page 3 failing leaves 2 and the next load-more
                            // asks for 3 again.
                            if (page <= 0) {
                                showRetryDialog(message, { fetchTeams() })
                            } else {
                                page--
                                showToast(this@SearchTeamActivity, message)
                            }
                        }
                    }

                    // Network or conversion failures split the same way as error responses, always
                    // with the generic message.
                    override fun onFailure(call: Call<Resp<Array<Team.NearBy>>>, t: Throwable) {
                        findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = false
                        if (page <= 0) {
                            showRetryDialog(getString(R.string.txt_api_error), { fetchTeams() })
                        } else {
                            page--
                            showToast(this@SearchTeamActivity, getString(R.string.txt_api_error))
                        }
                        Logger.log(t)
                    }
                })
    }

    /**
     * The parameter shadows the field of the same name. A non-empty list goes to the adapter. An
     * empty first page shows the no-team dialog with a retry. An empty later page only steps page
     * back.
     */
    private fun renderTeams(teams: Array<Team.NearBy>, canHasNext: Boolean) {
        when {
            teams.isNotEmpty() -> {
                hideEmptyView()
                adapter.updateTeams(teams, canHasNext)
            }
            page == 0 -> showRetryDialog(getString(R.string.txt_no_team), { fetchTeams() })
            else -> page--
        }
    }
}
