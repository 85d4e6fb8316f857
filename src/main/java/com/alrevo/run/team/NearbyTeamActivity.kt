/*
 * Shows a paged list of nearby teams, ten per request, fetched from the team service with the
 * session's city and coordinates. onCreate wires the adapter's click, load-more and reload
 * callbacks plus a pull-to-refresh listener, then loads the first page. Each response is appended
 * to the shared teams list and a snapshot of it goes to showTeamList. The page counter is shared
 * state: load-more raises it before the request, and a failed or rejected request lowers it again
 * so the next attempt asks for the same page.
 */
package com.alrevo.run.team

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.alrevo.run.R
import com.alrevo.run.adapter.NearbyTeamAdapter
import com.alrevo.run.base.BaseActivity2
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import com.alrevo.run.model.Team
import com.alrevo.run.team.activity.TeamDetailsActivity
import com.alrevo.run.team.activity.TeamInfoActivity
import com.alrevo.run.util.StatusBarUtil
import com.alrevo.run.util.UserSession
import com.alrevo.run.util.CommonUtils.logError
import kotlinx.android.synthetic.main.activity_nearby_team.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 附近的队伍 列表界面
 */
class NearbyTeamActivity : BaseActivity2() {

    /**
     * Pages start at 1; on page 1 errors use the full-screen status layout, on later pages a
     * toast.
     */
    private var page = 1
    private var adapter: NearbyTeamAdapter? = null
    /**
     * Holds every loaded page; the adapter only ever receives array copies of it.
     */
    private var teams = arrayListOf<Team.NearBy>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the "need" extra is false, the join-team check and auto redirect are switched off
        // before the layout is set.
        if (!intent.getBooleanExtra("need", true)) {
            setJoinTeamCheck(false)
            setAutoRedirect(false)
        }
        setContentView(R.layout.activity_nearby_team)
        setupToolbar()
        StatusBarUtil.setTranslucentWithPadding(null, this, toolbar)
        rv_team.layoutManager = LinearLayoutManager(this)
        // A team whose id string equals the user's team id opens TeamDetailsActivity without
        // extras; any other opens TeamInfoActivity with team_id. The load-more callback raises
        // page first, the retry callback reloads the current page.
        adapter = NearbyTeamAdapter(teams.toTypedArray(), {
            val myteamid = user?.team_info?.id
            if (it.id.toString() == myteamid) {
                startActivity(Intent(this, TeamDetailsActivity::class.java))
            } else {
                startActivity(Intent(this, TeamInfoActivity::class.java).apply {
                    putExtra("team_id", it.id.toString())
                })
            }
        }, false,{
            page++
            loadNearbyTeams()
        }, {
            loadNearbyTeams()
        })
        rv_team.adapter = adapter
        refresh_layout.setOnRefreshListener {
            // Emptying the adapter and list and resetting page before the request keeps earlier
            // pages out of the refreshed result.
            adapter?.updateData(arrayOf(), false)
            teams.clear()
            page = 1
            loadNearbyTeams()
        }
        loadNearbyTeams()
    }

    override fun onResume() {
        super.onResume()
    }

    private fun loadNearbyTeams() {
        // Only first-page loads show the refresh spinner; every callback path hides it.
        if (page == 1) {
            refresh_layout.isRefreshing = true
        }
        api.teamService().nearby(
                page,
                10,
                UserSession.getCity(),
                UserSession.getLatitude(),
                UserSession.getLongitude()).enqueue(object : Callback<Resp<OfficialEventList<Team.NearBy>>> {
            override fun onFailure(call: Call<Resp<OfficialEventList<Team.NearBy>>>, t: Throwable) {
                refresh_layout.isRefreshing = false
                // For example, if page 3 fails, page drops back to 2 so the next load-more
                // requests page 3 again.
                if (page <= 1) {
                    showStatusLayout(getString(R.string.txt_api_error)) {
                        loadNearbyTeams()
                    }
                } else {
                    showToast(getString(R.string.txt_api_error))
                    page--
                }
                t.logError("loadNearbyTeams")
            }

            override fun onResponse(
                    call: Call<Resp<OfficialEventList<Team.NearBy>>>,
                    response: Response<Resp<OfficialEventList<Team.NearBy>>>
            ) {
                refresh_layout.isRefreshing = false
                if (response.isSuccessful) {
                    if (response.body()!!.code == 1 && response.body()!!.data != null) {
                        // Clearing here keeps a page-1 retry from the status layout from
                        // duplicating entries.
                        if (page == 1) teams.clear()
                        teams.addAll(response.body()!!.data!!.list)
                        showTeamList(teams.toTypedArray(), response.body()!!.data!!.isHasNextPage)
                    } else {
                        // A blank server message falls back to the generic error string.
                        var msg = response.body()!!.msg
                        if (msg.isNullOrEmpty()) {
                            msg = getString(R.string.txt_api_error)
                        }
                        if (page <= 1) {
                            showStatusLayout(msg) {
                                loadNearbyTeams()
                            }
                        } else {
                            showToast(msg)
                            page--
                        }
                    }
                } else {
                    if (page <= 1) {
                        showStatusLayout(getString(R.string.txt_api_error)) {
                            loadNearbyTeams()
                        }
                    } else {
                        showToast(getString(R.string.txt_api_error))
                        page--
                    }
                }
            }
        })
    }

    private fun showTeamList(list: Array<Team.NearBy>, hasNextPage: Boolean) {
        // The list is the accumulated teams, so it is empty only when no page has returned any
        // team; on page 1 that shows the no-team status.
        if (list.isNotEmpty()) {
            hideStatusLayout()
            adapter?.updateData(list, hasNextPage)
        } else {
            if (page <= 1) {
                showStatusLayout(getString(R.string.txt_no_team))
            } else {
                page--
            }
        }
    }

}
