/*
 * Shows a team event's personnel, split into volunteers and cameramen. On every resume it asks the
 * presenter for the member list, keyed by the host activity's teamId and teamActionId. The
 * presenter answers through showRankings or showRankingLoadFailed. Each answer swaps the
 * visibility of the content panel and the reload panel, and on failure the reload button repeats
 * the same request. setPresenter must run before onResume, or no request is made, and the host
 * must be a TeamEventPersonnelActivity.
 */
package com.alrevo.run.team.view.action

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.alrevo.run.R
import com.alrevo.run.model.Resp
import com.alrevo.run.team.activity.TeamEventPersonnelActivity
import com.alrevo.run.team.contract.TeamRankContract
import com.alrevo.run.team.model.http.Manager
import com.alrevo.run.team.photo.ImageCaptureFragment
import com.alrevo.run.util.CommonUtils

class TeamEventPersonnelFragment : ImageCaptureFragment(),
    TeamRankContract.View2 {

    /**
     * Stays null until setPresenter is called, and while it is null loadRankings does nothing at
     * all, including on retry.
     */
    private var presenter: TeamRankContract.Presenter? = null
    private var activity: TeamEventPersonnelActivity? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws ClassCastException under any other host activity. loadRankings later
        // reads this field with !!.
        this.activity = context as TeamEventPersonnelActivity
    }

    override fun onCreateView(
        inflater: LayoutInflater?, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val className = className
        CommonUtils.logMessage("onCreateView", className)

        // A null inflater yields a null view, and the view!! calls in the callbacks would then
        // throw.
        return inflater?.inflate(R.layout.fragment_team_event_personnel, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Reloading on each resume refreshes both lists when the user comes back from another
        // screen.
        loadRankings()
    }

    private fun loadRankings() {
        presenter?.run {
            // Both ids are read from the activity at call time, so a retry uses whatever values it
            // holds then.
            val chatId = activity!!.teamId
            loadRanking(chatId, activity!!.teamActionId)
        }
    }

    override fun setPresenter(presenter: TeamRankContract.Presenter) {
        this.presenter = presenter
    }

    override fun showRankings(members: Resp<List<Manager>>) {
        // The content panel is shown and the reload panel hidden, which undoes what
        // showRankingLoadFailed set.
        val viewContent = view!!.findViewById(R.id.layout_content) as LinearLayout
        viewContent.visibility = View.VISIBLE

        val viewErr = view!!.findViewById(R.id.ll_net_reload) as LinearLayout
        viewErr.visibility = View.GONE

        val layout = view!!.findViewById(R.id.layout_set_volunteer) as LinearLayout
        // Giving the row a listener makes it clickable, so taps on it are taken there and do
        // nothing.
        layout.setOnClickListener(NoOpClickListener)

        // Role 1 is a volunteer and any other role a cameraman, as SetTeamEventRoleActivity titles them.
        val volunteers = members.data!!.filter { it.role == 1 }
        // The !! throws if the response carries no data. The two filters together cover every
        // member exactly once.
        val cameramen = members.data!!.filter { it.role != 1 }
        // A half with nobody shows the placeholder texts. Members A, B, C show "A,B,C" with a
        // count of 3.
        if (volunteers.size == 0) {
            view!!.findViewById<TextView>(R.id.txt_volunteer_name).text =
                getString(R.string.txt_team_personnel_choose)
            view!!.findViewById<TextView>(R.id.current_volunteer_list).text =
                getString(R.string.txt_team_volunteer_none)
            view!!.findViewById<TextView>(R.id.current_volunteer_name).text =
                getString(R.string.txt_team_personnel_none)
        } else {
            // The same joined string goes into both name views, while the list view gets the
            // formatted count instead.
            val volunteerStr = StringBuffer()
            for (i in volunteers.indices) {
                if (i == volunteers.size - 1) {
                    volunteerStr.append(volunteers[i].nick_name)
                } else {
                    volunteerStr.append(volunteers[i].nick_name + ",")
                }
            }
            view!!.findViewById<TextView>(R.id.txt_volunteer_name).text = volunteerStr.toString()
            view!!.findViewById<TextView>(R.id.current_volunteer_name).text = volunteerStr.toString()
            view!!.findViewById<TextView>(R.id.current_volunteer_list).text =
                getString(R.string.txt_team_volunteer_list, volunteers.size)
        }

        // Same handling as the volunteer half, with the cameraman views and strings.
        if (cameramen.size == 0) {
            view!!.findViewById<TextView>(R.id.txt_cameraman_name).text =
                getString(R.string.txt_team_personnel_choose)
            view!!.findViewById<TextView>(R.id.current_cameraman_list).text =
                getString(R.string.txt_team_cameraman_none)
            view!!.findViewById<TextView>(R.id.current_cameraman_name).text =
                getString(R.string.txt_team_personnel_none)
        } else {
            val cameramanStr = StringBuffer()
            for (i in cameramen.indices) {
                if (i == cameramen.size - 1) {
                    cameramanStr.append(cameramen[i].nick_name)
                } else {
                    cameramanStr.append(cameramen[i].nick_name + ",")
                }
            }
            view!!.findViewById<TextView>(R.id.txt_cameraman_name).text = cameramanStr.toString()
            view!!.findViewById<TextView>(R.id.current_cameraman_name).text = cameramanStr.toString()
            view!!.findViewById<TextView>(R.id.current_cameraman_list).text =
                getString(R.string.txt_team_cameraman_list, cameramen.size)
        }
    }

    /**
     * The content panel is hidden and the reload panel shown, which reverses showRankings.
     */
    override fun showRankingLoadFailed(resp: Resp<List<Manager>>?) {
        val viewContent = view!!.findViewById(R.id.layout_content) as LinearLayout
        viewContent.visibility = View.GONE

        val viewErr = view!!.findViewById(R.id.ll_net_reload) as LinearLayout
        viewErr.visibility = View.VISIBLE

        val btnRefresh = view!!.findViewById<TextView>(R.id.reload_refresh)
        // A new listener replaces the old one on each failure. It goes back through the presenter,
        // so the outcome arrives again through one of the two callbacks.
        btnRefresh.setOnClickListener {
            loadRankings()
        }

        // resp may be null and is passed on unchanged, after the panels are already switched.
        activity?.handleApiError(resp)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * A single stateless instance is shared by every fragment instance.
     */
    private object NoOpClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
        }
    }
}
