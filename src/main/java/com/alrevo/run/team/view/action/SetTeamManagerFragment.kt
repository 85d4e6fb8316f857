/*
 * Shows a team's managers fetched through a presenter, lets the user add one through
 * SelectManagerActivity, and lets them remove managers in an edit mode driven by
 * SetTeamManagerActivity. Each onResume clears the local state and requests the list; showManagers
 * puts the first entry in a fixed header and every later entry in a tagged row. In edit mode a
 * delete tap sends one removal request and parks that row in the pending fields until
 * showManagerRemoved or showEvictResult answers. Confirmed removals are gathered in the removed
 * lists and only subtracted from managers and tags in onEditEnd, so the row indices captured by
 * click listeners stay valid while editing lasts.
 */
package com.alrevo.run.team.view.action

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.alrevo.run.R
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import com.alrevo.run.model.Team
import com.alrevo.run.team.activity.SelectManagerActivity
import com.alrevo.run.team.activity.SetTeamManagerActivity
import com.alrevo.run.team.contract.TeamManagerSearchContract
import com.alrevo.run.team.model.http.Manager
import com.alrevo.run.team.photo.ImageCaptureFragment
import com.alrevo.run.util.CommonUtils
import com.alrevo.run.util.UiUtils
import com.alrevo.run.widget.CircleImageView

//页面设置二级管理员
class SetTeamManagerFragment : ImageCaptureFragment(), SetTeamManagerActivity.EditModeListener, TeamManagerSearchContract.View2 {

    private var managerNumText: TextView? = null
    private var managerContainer: LinearLayout? = null
    /**
     * Set in onAttach; attaching to any other host throws ClassCastException there.
     */
    private lateinit var activity: SetTeamManagerActivity
    private var addManagerLayout: View? = null
    private var addIcon: ImageView? = null
    private var addText: TextView? = null
    /**
     * The three pending fields describe the single removal request awaiting a server answer; all
     * null means none is in flight.
     */
    private var pendingView: View? = null
    private var pendingIndex: Int? = null
    private var pendingManager: Manager? = null

    /**
     * Passed unchanged to every presenter.loadManagers call.
     */
    private var managerType: Int = 2

    /**
     * Holds list entries from index 1 onward; entry 0 is shown in the header and is never stored
     * here.
     */
    private val managers: ArrayList<Manager> = ArrayList()
    private lateinit var presenter: TeamManagerSearchContract.Presenter
    private val removedManagers: ArrayList<Manager> = ArrayList()

    /* managers and tags must keep the same size, as must the container's child views */
    private val tags: ArrayList<Int> = ArrayList()
    /**
     * Tag values of rows whose removal the server confirmed in the current edit session, kept
     * parallel to removedManagers.
     */
    private val removedTags: ArrayList<Int> = ArrayList()

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        activity = context as SetTeamManagerActivity
        // Registering here is what routes onEditStart and onEditEnd from the activity to this
        // fragment.
        activity.setEditListener(this)
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater?.inflate(R.layout.fragment_team_set_manager, container, false)
        managerNumText = view?.findViewById(R.id.team_manager_num)
        managerContainer = view?.findViewById(R.id.manager_container)
        addManagerLayout = view?.findViewById(R.id.layout_add_manager)
        addIcon = view?.findViewById(R.id.add_icon)
        addText = view?.findViewById(R.id.add_txt)
        addManagerLayout?.let {
            it.setOnClickListener {
                CommonUtils.logMessage("添加管理员操作", className)
                // Five rows at most; the header entry is not counted.
                if (managers.size >= 5) {
                    activity?.showMessageToast("抱歉，设置管理员的人数已达上限~")
                } else {
                    // Request code 0; when that activity closes, onResume reloads the list and
                    // onActivityResult may flag a change.
                    startActivityForResult(
                            Intent(activity, SelectManagerActivity::class.java)
                                    .putExtra("team_id", activity.getTeamId()), 0)
                }
            }
        }
        return view
    }

    override fun onResume() {
        super.onResume()
        CommonUtils.logMessage("onResume", className)
        loadManagers()
    }

    private fun loadManagers() {
        // Emptying all four lists before the request keeps old entries from mixing with the rows
        // showManagers is about to rebuild.
        managers.clear()
        removedManagers.clear()
        tags.clear()
        removedTags.clear()
        activity?.showProgress(true, false)
        presenter?.loadManagers(activity.getTeamId(), managerType)
    }

    override fun setPresenter(presenter: TeamManagerSearchContract.Presenter) {
        CommonUtils.logMessage("setPresenter", className)
        this.presenter = presenter
    }

    override fun showManagers(managers: Resp<OfficialEventList<Manager>>) {
        activity?.showProgress(false)
        view!!.findViewById<LinearLayout>(R.id.ll_net_reload).visibility = View.GONE
        view!!.findViewById<LinearLayout>(R.id.layout_content).visibility = View.VISIBLE
        managerContainer?.removeAllViews()
        CommonUtils.logMessage("showTeamManagers", className)
        val manager = managers.data
        // Expects at least one entry; entry 0 fills the header views of the fragment layout rather
        // than a row.
        val one = manager!!.list[0]
        Glide.with(activity)
            .load(one.avatar)
            .into(view!!.findViewById<CircleImageView>(R.id.item_team_members_avatar))
        view?.findViewById<TextView>(R.id.item_team_members_name).let {
            it!!.text = manager!!.list[0].nick_name
        }
        view?.findViewById<TextView>(R.id.item_team_members_created).let {
            it!!.text = manager!!.list[0].enqueue_time
        }
        view?.findViewById<TextView>(R.id.item_team_members_mile)!!.let {
            it.text = manager!!.list[0].total_mileage.toString() + " km"
        }
        // sex 0 selects the male icon; any other value selects the female one.
        if (manager.list[0].sex == 0)
            view!!.findViewById<ImageView>(R.id.item_team_members_sex).setImageResource(R.drawable.icon_sex_man)
        else
            view!!.findViewById<ImageView>(R.id.item_team_members_sex).setImageResource(R.drawable.icon_sex_girl)
        managerNumText?.let {
            // The count leaves out the header entry: a list of 4 shows 3.
            it.text = getString(R.string.txt_set_team_manager, managers.data!!.list.size - 1)
        }
        // Starting at 1 means managers[k] comes from list[k+1] and its row carries tag k+1; for a
        // list of 4, managers holds three entries and tags is [1, 2, 3].
        for (i in 1 until managers.data!!.list.size) {
            this.managers.add(managers.data!!.list[i])
            val itemView = layoutInflater.inflate(R.layout.item_team_managers, managerContainer, false)
            itemView.findViewById<TextView>(R.id.item_team_members_name)!!.let {
                it.text = managers.data!!.list[i].nick_name
            }
            if (managers.data!!.list[i].sex == 0)
                itemView.findViewById<ImageView>(R.id.item_team_members_sex).setImageResource(R.drawable.icon_sex_man)
            else
                itemView.findViewById<ImageView>(R.id.item_team_members_sex).setImageResource(R.drawable.icon_sex_girl)
            Glide.with(activity)
                    .load(managers.data!!.list[i].avatar)
                    .into(itemView.findViewById<ImageView>(R.id.item_team_members_avatar))
            itemView.findViewById<TextView>(R.id.item_team_members_created).let {
                it!!.text = managers.data!!.list[i].enqueue_time
            }
            itemView.findViewById<TextView>(R.id.item_team_members_mile).let {
                it!!.text = managers.data!!.list[i].total_mileage.toString() + " km"
            }
            // The same value goes on the view and into tags, so findViewWithTag(tags[k]) finds the
            // row for managers[k].
            tags.add(i)
            itemView!!.tag = i
            CommonUtils.logMessage("mTags[" + i + "] = " + i + ",view.tag=" + i)
            managerContainer?.addView(itemView)
        }
    }

    /** 这里可能无网络或加载失败*/
    override fun showManagersLoadFailed(resp: Resp<OfficialEventList<Manager>>?) {
        activity?.showProgress(false)
        view!!.findViewById<LinearLayout>(R.id.layout_content).visibility = View.GONE
        view!!.findViewById<LinearLayout>(R.id.ll_net_reload).visibility = View.VISIBLE
        // Retry repeats the request with the same team id and type; a successful answer clears the
        // container before rebuilding.
        view!!.findViewById<TextView>(R.id.reload_refresh).setOnClickListener {
            presenter?.loadManagers(activity.getTeamId(), managerType)
        }
        /*给出指示*/
        activity?.handleApiError(resp)
    }

    override fun onEditStart() {
        addManagerLayout?.isEnabled = false
        addIcon?.setImageResource(R.drawable.add_disabled_icon)
        addText?.setTextColor(Color.parseColor("#535353"))
        // Covers every row present when editing starts, including removals already confirmed but
        // not yet applied; their views are gone from the container, so findViewWithTag returns
        // null and the ?. calls do nothing for them.
        for (i in 0 until managers.size) {
            val itemView = managerContainer?.findViewWithTag<View>(tags[i])
            // A scroll of -50dp moves the content right to expose the click_to_show control;
            // tapping it scrolls 50dp the other way and reveals the delete button.
            itemView?.scrollTo(UiUtils.dpToPx(-50f), 0)
            itemView?.findViewById<View>(R.id.click_to_show)?.setOnClickListener {
                itemView?.scrollTo(UiUtils.dpToPx(50f), 0)
                val v: View? = itemView?.findViewById(R.id.click_to_delete)
                v!!.visibility = View.VISIBLE
            }
            itemView?.findViewById<View>(R.id.click_to_delete)?.setOnClickListener {
                CommonUtils.logMessage("remove $i", className)
                // The row is not removed yet; it is only recorded as pending, and showManagerRemoved
                // removes it once the server confirms.
                if (pendingManager != null) return@setOnClickListener
                // i is captured per row; since managers is not shrunk until onEditEnd, managers[i]
                // and tags[i] still name this row when the tap happens.
                presenter?.removeManager(managers[i].user_id)
                pendingView = itemView
                pendingIndex = tags[i]
                pendingManager = managers[i]
            }
        }
    }

    override fun onEditEnd() {
        addManagerLayout?.isEnabled = true
        addIcon?.setImageResource(R.drawable.add_icon1)
        addText?.setTextColor(resources.getColor(R.color.color_three))
        // Applying the confirmed removals only here, after editing ends, is what keeps the indices
        // captured in onEditStart pointing at the right entries during the session.
        managers.removeAll(removedManagers)
        tags.removeAll(removedTags)
        removedManagers.clear()
        removedTags.clear()
        //Delete button will move left to original position
        for (i in 0 until managers.size) {
            CommonUtils.logMessage("showEdit i = $i", className)
            // scrollTo(0, 0) undoes both the -50dp and the 50dp shifts made in edit mode.
            managerContainer?.findViewWithTag<View>(tags[i])?.scrollTo(0, 0)
            managerContainer?.findViewWithTag<View>(tags[i])?.findViewById<View>(R.id.click_to_delete)?.visibility = View.INVISIBLE
        }
    }

    override fun showManagerRemoved(msg: String) {
        // Each let skips its step when no request is pending.
        pendingView?.let { managerContainer?.removeView(it) }
        pendingManager?.let { removedManagers.add(it) }
        pendingIndex?.let { removedTags.add(it) }
        pendingView = null
        pendingIndex = null
        pendingManager = null
        managerNumText?.let {
            // managers still holds the removed entries until onEditEnd, so the count subtracts
            // them: 3 rows with one confirmed removal shows 2.
            it.text = getString(R.string.txt_set_team_manager, managers.size - removedManagers.size)
        }
        activity?.mSubmitToast?.showResult("恭喜您，取消成功", 2000, R.drawable.true_icon) {}
        // Tells the host activity that the manager set has changed.
        activity?.setResultChanged(true)
    }

    override fun showEvictResult(resp: Resp<Team.Evict>?) {
        // Clearing the pending fields lets the next delete tap send a request; the row stays on
        // screen and in the lists.
        pendingView = null
        pendingIndex = null
        pendingManager = null
        activity?.handleApiError(resp)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        CommonUtils.logMessage("onActivityResult,resultCode=" + (resultCode == Activity.RESULT_OK), className)
        // Only result code 200 marks a change; with any code the list is still reloaded through
        // onResume.
        if (200 == resultCode) {
            activity?.setResultChanged(true)
        }
    }

    override fun onDestroyView() {
        CommonUtils.logMessage("onDestroyView", className)
        super.onDestroyView()
        // The row views are gone after this, so the lists that refer to their tags are emptied;
        // onResume rebuilds them.
        managers.clear()
        removedManagers.clear()
        tags.clear()
        removedTags.clear()
    }
}
