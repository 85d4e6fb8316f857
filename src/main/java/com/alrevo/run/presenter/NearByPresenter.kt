/*
 * Presents two nearby lists, teams and users, both requested around the coordinates stored in
 * PreferenceManager. It also holds the ConditionBean that the view reads through getCondition. The
 * constructor attaches to the view, creates both adapters, starts both loads at once and sets
 * click listeners that open a team or a user. accept must run before getCondition or showTab,
 * since conditionBean is assigned only there, and it also selects the starting tab. showTab binds
 * the matching adapter and sets conditionBean.type to 1 for teams or 0 for users.
 */
package com.alrevo.run.presenter

import android.content.Context
import android.content.Intent
import android.view.View
import com.alrevo.run.adapter.NearByTeamAdapter
import com.alrevo.run.adapter.NearbyFamousAdapter
import com.alrevo.run.adapter.OnItemClickListener
import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.callback.NearbyFilterContract
import com.alrevo.run.model.ConditionBean
import com.alrevo.run.model.NearByTeamBean
import com.alrevo.run.model.NearByUserBean
import com.alrevo.run.model.Resp
import com.alrevo.run.util.PreferenceManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NearByPresenter(mView: NearbyFilterContract.Presenter, private var api: ServiceGenerator, private var context: Context) : NearbyFilterContract.View2 {

  private lateinit var view: NearbyFilterContract.Presenter
  private lateinit var nearByAdapter: NearbyFamousAdapter
  private lateinit var teamAdapter: NearByTeamAdapter
  /**
   * Reading this before accept has run throws UninitializedPropertyAccessException.
   */
  private lateinit var conditionBean: ConditionBean

  override fun getCondition(): ConditionBean {
    return conditionBean
  }

  init {
    view = mView
    mView.attachView(this)
    nearByAdapter = NearbyFamousAdapter()
    teamAdapter = NearByTeamAdapter(context)
    loadNearByUsers()
    loadNearByTeams()
    teamAdapter.setListener(OnItemClickListener { v, t, p ->
      var type = 2
      // the user's own team opens with type 1
      if (!PreferenceManager.getUser().need_team) {
        // team_info.id is compared as a string, so the team id is converted with toString. The
        // check is skipped when need_team is true.
        if (PreferenceManager.getUser().team_info.id.equals(t!!.team_id.toString())) {
          type = 1
        }
      }
      mView.openTeam(type, t!!.team_id)
    })
    nearByAdapter.setOnItemClickListener(object :OnItemClickListener<NearByUserBean>{
      override fun onItemClick(position: Int, t: NearByUserBean?, view: View?) {
        mView.openUser(t!!.user_id)
      }
    })

  }

  override fun accept(intent: Intent) {
    // Each call replaces conditionBean with fresh defaults, dropping earlier changes such as a
    // type set by showTab.
    conditionBean = ConditionBean(1, ConditionBean.PersonBean(2, 20, 80, 0, 0, 0, 0), ConditionBean.TeamBean(0, 2000, 8000, 200, 800), ConditionBean.LocationBean(0, 0, 0, "不限", "不限", "不限"))
    // A missing extra gives position 0, which is the team tab index in showTab.
    val position = intent.getIntExtra("first_value", 0)
    view.selectTab(position)
  }

  fun loadNearByUsers() {
    api.getNearbyService().getNearByUsers(1, 6, -1, PreferenceManager.getLon().toString(), PreferenceManager.getLat().toString()).enqueue(object : Callback<Resp<List<NearByUserBean>>> {
      override fun onResponse(call: Call<Resp<List<NearByUserBean>>>?, response: Response<Resp<List<NearByUserBean>>>?) {
        if (response!!.isSuccessful && response.code() == 200) {
          if (response.body()!!.code == 1) {
            val list = response.body()!!.data
            // Items are appended without clearing, unlike loadNearByTeams, which clears first.
            nearByAdapter.addItems(list!!)
            return
          }
        }
        // HTTP errors and bodies with a code other than 1 are both reported as 0, not as the HTTP
        // code.
        view.onResponse2(0, response.body())
      }

      override fun onFailure(call: Call<Resp<List<NearByUserBean>>>?, t: Throwable?) {
        view.onResponse2(0, Resp<Any>())
      }
    })
  }

  fun loadNearByTeams() {
    // The clear runs before the request, so the team list is empty while loading and stays empty
    // if the request fails.
    teamAdapter.clear()
    api.getNearbyService().getNearByTeams(1, 6, 0, PreferenceManager.getLon().toString(), PreferenceManager.getLat().toString()).enqueue(object : Callback<Resp<List<NearByTeamBean>>> {
      override fun onResponse(call: Call<Resp<List<NearByTeamBean>>>?, response: Response<Resp<List<NearByTeamBean>>>?) {
        if (response!!.isSuccessful && response.code() == 200) {
          if (response.body()!!.code == 1) {
            val list = response.body()!!.data
            teamAdapter.addItems(list!!)
           return
          }
        }
        view.onResponse2(0, response.body())
      }

      override fun onFailure(call: Call<Resp<List<NearByTeamBean>>>?, t: Throwable?) {
        view.onResponse2(0, Resp<Any>())
      }
    })
  }

  override fun showTab(position: Int) {
    // Positions other than 0 and 1 change neither the bound adapter nor the type.
    when (position) {
      0 -> {
        view.bindAdapter(position, teamAdapter)
        conditionBean!!.type = 1
      }
      1 -> {
        view.bindAdapter(position, nearByAdapter)
        conditionBean!!.type = 0
      }
    }
  }


}
