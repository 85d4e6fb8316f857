/*
 * Binds to its SetTeamEventRoleActivity host in onAttach and registers as the host's complete
 * listener. onCreateView builds a list whose taps toggle members in selectedMembers, and
 * onActivityCreated loads the members for the host's teamId and teamActionId. onComplete sends the
 * selection to setRole, and showRoleResult finishes the host on success. The presenter must be set
 * before onActivityCreated.
 */
package com.alrevo.run.team.ui.fragment

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alrevo.run.R
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import com.alrevo.run.model.Team
import com.alrevo.run.team.activity.SetTeamEventRoleActivity
import com.alrevo.run.team.contract.SetEventRoleContract
import com.alrevo.run.team.model.http.Manager
import com.alrevo.run.team.photo.ImageCaptureFragment
import com.alrevo.run.team.view.adapter.TeamMemberSelectAdapter

/**
 * The event's signed-up members; the host's complete button gives the selected ones the role the
 * host was started with.
 */
class SetEventRoleFragment : ImageCaptureFragment(), SetEventRoleContract.SetEventRoleHolder,
        SetTeamEventRoleActivity.OnCompleteListener {

    private lateinit var presenter: SetEventRoleContract.Presenter
    /**
     * Set in onAttach; onCreateView and every callback rely on it being assigned first.
     */
    private lateinit var host: SetTeamEventRoleActivity
    private var adapter: TeamMemberSelectAdapter? = null
    private val selectedMembers = ArrayList<Manager>()

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Attaching to any other activity throws ClassCastException here.
        host = context as SetTeamEventRoleActivity
        host.setCompleteListener(this)
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val recyclerView = RecyclerView(host)
        // Each tap toggles the member: a second tap removes it again. Membership is decided by
        // Manager's equals, and the icon is swapped to match the new state.
        adapter = TeamMemberSelectAdapter(host) { imageView, data ->
            if (selectedMembers.contains(data)) {
                imageView.setImageResource(R.drawable.select_normal_icon)
                selectedMembers.remove(data)
            } else {
                imageView.setImageResource(R.drawable.select_icon2)
                selectedMembers.add(data)
            }
        }
        recyclerView.layoutManager = LinearLayoutManager(host, LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = adapter
        return recyclerView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        host.showProgress(true, false)
        // presenter is lateinit, so setPresenter must already have run or this throws.
        presenter.loadMembers(host.teamId, host.teamActionId)
    }

    override fun setPresenter(presenter: SetEventRoleContract.Presenter) {
        this.presenter = presenter
    }

    override fun showMembers(resp: Resp<OfficialEventList<Manager>>?) {
        // Responses arriving after the host started finishing are ignored, leaving its UI
        // untouched.
        if (host.isFinishing) return
        host.showProgress(false)
        // If onCreateView never ran, adapter is null and the loaded list is silently dropped.
        if (resp?.code == 1 && resp.data != null) adapter?.setData(resp.data!!.list) else host.handleApiError(resp)
    }

    override fun onComplete() {
        host.showProgress(true, false)
        // The role comes from the host's "team_role" extra, or -1 when it is absent. User ids
        // follow selection order: picking ids 7 then 3 sends [7, 3], and an empty selection sends
        // an empty list.
        presenter.setRole(host.teamId, host.teamActionId, host.intent.getIntExtra("team_role", -1),
                ArrayList(selectedMembers.map { it.user_id }))
    }

    override fun showRoleResult(resp: Resp<Team.Evict>?) {
        if (host.isFinishing) return
        host.showProgress(false)
        // Only code 1 closes the screen; any other code, or a null response, goes to the host's
        // error handling.
        if (resp?.code == 1) host.finish() else host.handleApiError(resp)
    }
}
