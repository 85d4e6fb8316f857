/*
 * Shows a team's details and handles joining it. onResume shows the host activity's progress
 * indicator and asks the presenter for the details of activity.teamId. The presenter replies
 * through showDetails or showDetailsLoadFailed, and each swaps the content and network-error
 * panels. joinTeam sends a join through the same presenter, and showJoinResult handles the
 * outcome: it stores the chat id, waits for the activity's profile refresh, then opens
 * MainIndexActivity with join_new_team set. The host must be a TeamInfoActivity.
 */
package com.alrevo.run.team.view.action

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.alrevo.run.MainIndexActivity
import com.alrevo.run.R
import com.alrevo.run.model.Resp
import com.alrevo.run.model.Team
import com.alrevo.run.team.activity.TeamInfoActivity
import com.alrevo.run.team.activity.TeamPositionActivity
import com.alrevo.run.team.contract.TeamJoinContract
import com.alrevo.run.team.photo.ImageCaptureFragment
import com.alrevo.run.util.CommonUtils
import com.alrevo.run.util.PreferenceManager
import com.alrevo.run.widget.CircleImageView
import com.alrevo.run.widget.EmojiTextVew
import java.text.DecimalFormat

class TeamInfoFragment : ImageCaptureFragment(),
        TeamJoinContract.View2 {

    /**
     * Null until setPresenter, and then both loadDetails and joinTeam silently do nothing.
     */
    private var presenter: TeamJoinContract.Presenter? = null

    /**
     * Starts as an empty Details and is replaced on each successful load. The location tap handler
     * reads it when the tap happens, so it sees the latest data.
     */
    private var teamDetails = Team.Details()

    private var activity: TeamInfoActivity? = null

    /**
     * Always two decimals, so 12.5 prints as "12.50".
     */
    private val mileageFormat = DecimalFormat("0.00")

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?,
                                   savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_team_info, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if hosted by any other activity.
        this.activity = context as TeamInfoActivity
    }

    override fun onResume() {
        super.onResume()

        val className = className
        CommonUtils.logMessage("onResume",className)
        // The progress indicator is shown before the request, and both showDetails and
        // showDetailsLoadFailed hide it.
        activity?.showProgress(true, false)
        // The !! throws NullPointerException if the fragment is not attached.
        presenter?.loadDetails(activity?.teamId!!)
    }

    override fun setPresenter(presenter: TeamJoinContract.Presenter) {
        val className = className
        CommonUtils.logMessage("setPresenter",className)
        this.presenter = presenter
    }

    override fun showDetails(resp: Resp<Team.Details>) {
        val className = className
        CommonUtils.logMessage("获取跑队信息成功showTeamInfo",className)
        activity?.showProgress(false)
        (view!!.findViewById(R.id.layout_content) as LinearLayout).visibility = View.VISIBLE
        (view!!.findViewById(R.id.layout_net_error) as FrameLayout).visibility = View.GONE

        // The !! throws if a success response carries no data.
        teamDetails = resp.data!!

       view!!.findViewById<ImageButton>(R.id.btn_back).setOnClickListener { exitToMain() }

        val locationView = view!!.findViewById(R.id.team_info_location_txt) as TextView
        locationView.text = teamDetails.address

        (view!!.findViewById(R.id.layout_team_info_location) as LinearLayout).setOnClickListener {
            val intent = Intent(getActivity(), TeamPositionActivity::class.java)
            // The team's coordinates and display fields travel to the position screen as intent
            // extras.
            intent.putExtra("longitude", teamDetails.coordinates.lon)
            intent.putExtra("latitude", teamDetails.coordinates.lat)
            intent.putExtra("avatar", teamDetails.avatar)
            intent.putExtra("address", teamDetails.address)
            intent.putExtra("place", teamDetails.place)

            startActivity(intent)
            // overridePendingTransition(0, 0) turns off the animation between the two screens.
            getActivity().overridePendingTransition(0, 0)
        }

        val avatars = arrayOf<ImageView>(view!!.findViewById(R.id.img_team_info_member_avatar1),
                view!!.findViewById(R.id.img_team_info_member_avatar2),
                view!!.findViewById(R.id.img_team_info_member_avatar3))
        for (item in avatars) {
            // All three slots are hidden first, so a reload with fewer avatars leaves no stale
            // images visible.
            item.visibility = View.INVISIBLE
        }
        if (teamDetails!!.member_avatars != null){
            val avatarNum = teamDetails!!.member_avatars!!.size
            var count = 0
            // The loop runs over the whole list, but only indexes 0 to 2 touch a slot. With 5
            // avatars, slots 0 to 2 fill and counts 3 and 4 do nothing.
            while (count < avatarNum) {
                if (count < 3) {
                    avatars[count].visibility = View.VISIBLE
                    // Glide loads are skipped once the host activity is finishing, and the slot is
                    // then visible but empty.
                    if (!getActivity().isFinishing)
                        Glide.with(this).load(teamDetails!!.member_avatars!![count])
                                .into(avatars[count])

                }
                count++
            }
        }

        val txtMemberNum = view!!.findViewById(R.id.txt_team_info_member_num) as TextView
        txtMemberNum.text = getString(R.string.txt_team_info_members, teamDetails.member_num)
        val teamMemberNum = view!!.findViewById(R.id.team_info_member_num) as TextView
        teamMemberNum.text = teamDetails.member_num.toString()

        // Values below 10000 print as they are, so 9999 becomes "9999.00". Larger ones are divided
        // by 10000 and get the 万 suffix, so 25000 becomes "2.50万".
        if (teamDetails.avg_mileage < 10000) {
            val txtAvgMileage = view!!.findViewById(R.id.txt_team_info_per_mileage) as TextView
            txtAvgMileage.text = mileageFormat.format(teamDetails.avg_mileage.toFloat())
        } else {
            val txtAvgMileage = view!!.findViewById(R.id.txt_team_info_per_mileage) as TextView
            txtAvgMileage.text = mileageFormat.format(teamDetails.avg_mileage.toFloat() / 10000) + "万"
        }

        Glide.with(this).load(teamDetails.avatar)
                .into(view!!.findViewById(R.id.img_team_info_logo) as CircleImageView)

        val txtName = view!!.findViewById(R.id.txt_team_info_name) as EmojiTextVew
        txtName.text = teamDetails.name

        val txtTime = view!!.findViewById(R.id.txt_team_info_created) as TextView
        txtTime.text = teamDetails.created_at

        val txtLocation = view!!.findViewById(R.id.txt_team_info_city) as TextView
        // City and district are joined with a single space.
        txtLocation.text = teamDetails.city + " " + teamDetails.district

        val txtDesc = view!!.findViewById(R.id.txt_team_info_desc) as TextView
        txtDesc.text = "跑队简介: " + teamDetails.dsc

        // The certification badge is shown only for authenticated teams and is otherwise removed
        // from the layout.
        if (teamDetails.is_auth) {
            view!!.findViewById<View>(R.id.img_certification).visibility = View.VISIBLE
        } else {
            view!!.findViewById<View>(R.id.img_certification).visibility = View.GONE
        }
    }

    override fun showDetailsLoadFailed(resp: Resp<Team.Details>?) {
        val className = className
        CommonUtils.logMessage("获取跑队信息失败showError",className)
        activity?.showProgress(false)
        (view!!.findViewById(R.id.layout_content) as LinearLayout).visibility = View.GONE
        (view!!.findViewById(R.id.layout_net_error) as FrameLayout).visibility = View.VISIBLE

        // The error panel's back button leads to the same exit as the content's back button.
        view!!.findViewById<ImageButton>(R.id.net_error_back).setOnClickListener { exitToMain() }

        activity?.handleApiError(resp)
    }

    override fun showJoinResult(resp: Resp<Team.Join>?) {

        val className = className
        CommonUtils.logMessage("展示加入跑队结果",className)

        // There are three outcomes. A null resp shows a toast, a resp without data goes to
        // handleApiError when the activity is still alive, and a resp with data stores its
        // chat_id, where !! throws if that id is null.
        if (resp != null) {
           if (resp.data == null) {
               if (activity != null && !activity!!.isFinishing) {
                   activity?.handleApiError(resp)
               }
           } else {
               val chatId = resp.data!!.chat_id
               PreferenceManager.setChatId(chatId!!)
               // MainIndexActivity starts only inside the fetchProfile callback, after the profile
               // refresh. This activity then finishes.
               activity?.fetchProfile {
                   startActivity(Intent(activity, MainIndexActivity::class.java).putExtra("join_new_team", true))
                   activity?.finish()
               }
           }
       } else activity?.showToast("加入跑队失败，请稍后重试!")

    }

    /**
     * Called from outside the fragment, and the result comes back through showJoinResult.
     */
    fun joinTeam(id: String) {
        presenter?.joinTeam(id)
    }


    private fun exitToMain() {
        // When goMain is true, FLAG_ACTIVITY_CLEAR_TOP returns to an existing
        // MainIndexActivity and closes the activities above it. Otherwise this screen just
        // finishes.
        if (activity?.goMain!!) {
            val intent = Intent(activity, MainIndexActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
            activity?.finish()
        }else {
            activity?.finish()
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
