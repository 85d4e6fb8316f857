/*
 * Typing a keyword and pressing the editor action shows the host's progress indicator and asks the
 * presenter to search. showTeams hides the progress, clears the list and either fills it with the
 * results or hands the response to the host's error handling. TeamPresenter supplies the presenter
 * from its init through setPresenter, and that must happen before the first search.
 */
package com.alrevo.run.team.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.alrevo.run.R
import com.alrevo.run.adapter.SearchTeamAdapter
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import com.alrevo.run.model.SearchTeamBean
import com.alrevo.run.team.contract.SearchTeamContract
import com.alrevo.run.team.photo.ImageCaptureFragment
import com.alrevo.run.ui.activity.TeamDetailsActivityNew
import com.alrevo.run.util.PreferenceManager
import com.alrevo.run.adapter.OnItemClickListener

/**
 * Searches teams by name; a found team opens its page, as the search screen's team results do.
 */
class SearchTeamFragment : ImageCaptureFragment(), SearchTeamContract.SearchTeamHolder {

    /**
     * lateinit: a search submitted before setPresenter throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var presenter: SearchTeamContract.Presenter
    private val adapter = SearchTeamAdapter()

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater!!.inflate(R.layout.fragment_search_team, container, false)
        adapter.setOnItemClickListener(object : OnItemClickListener<SearchTeamBean> {
            override fun onItemClick(position: Int, bean: SearchTeamBean?, view: View?) {
                val user = PreferenceManager.getUser()
                // 1 marks the user's own team: need_team is false and team_info.id equals the
                // tapped id as text. For example, team_info.id "42" and team_id 42 give 1, and any
                // other case gives 2. bean!! throws if the adapter passes null.
                val myTeam = if (!user.need_team && user.team_info != null && user.team_info.id == bean!!.team_id.toString()) 1 else 2
                startActivity(Intent(activity, TeamDetailsActivityNew::class.java).putExtra("team_id", bean!!.team_id).putExtra("team_type", myTeam))
            }
        })
        val list = view.findViewById<RecyclerView>(R.id.rv_team)
        list.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        list.adapter = adapter
        // Reacts to every editor action regardless of action id or key event, and returns true to
        // consume it.
        view.findViewById<EditText>(R.id.input_search_team).setOnEditorActionListener { textView, _, _ ->
            (activity as BaseActivity).showProgress(true, false)
            // The keyword is trimmed, and an empty one is still sent.
            presenter.searchTeam(textView.text.toString().trim())
            true
        }
        return view
    }

    override fun setPresenter(presenter: SearchTeamContract.Presenter) {
        this.presenter = presenter
    }

    override fun showTeams(resp: Resp<OfficialEventList<SearchTeamBean>>?) {
        // Once the fragment is detached, activity is null and the late response is dropped.
        val host = activity as BaseActivity? ?: return
        host.showProgress(false)
        // Clearing first makes each search replace earlier results; on error the list is left
        // empty.
        adapter.clear()
        // Success needs code 1 and non-null data; a null resp from a failure goes to
        // handleApiError.
        if (resp?.code == 1 && resp.data != null) adapter.addTeams(resp.data!!.list) else host.handleApiError(resp)
    }
}
