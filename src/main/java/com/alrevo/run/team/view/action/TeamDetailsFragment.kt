/*
 * Shows a running team's details screen and refreshes it each time the fragment resumes. On
 * resume, if a presenter has been set, it turns on the host's progress indicator and asks the
 * presenter to load; the presenter answers through showDetails or showDetailsLoadFailed, both of
 * which turn the progress off. showDetails stores the loaded Details, passes them to the optional
 * listener, then fills the location, member, notice, latest-activity and photo sections. Each of
 * the last three switches between a filled layout and an empty layout whose message depends on the
 * user's role. Click handlers open other team screens, passing either the id and role or the whole
 * Details.
 */
package com.alrevo.run.team.view.action

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.alrevo.run.R
import com.alrevo.run.model.Resp
import com.alrevo.run.model.Team
import com.alrevo.run.team.activity.TeamActionActivity
import com.alrevo.run.team.activity.TeamDetailsActivity
import com.alrevo.run.team.activity.TeamMembersActivity
import com.alrevo.run.team.activity.TeamNoticeActivity
import com.alrevo.run.team.activity.TeamPhotoActivity
import com.alrevo.run.team.activity.TeamPositionActivity
import com.alrevo.run.team.contract.TeamDetailsContract
import com.alrevo.run.team.photo.ImageCaptureFragment
import com.alrevo.run.util.CommonUtils
import com.alrevo.run.widget.CircleImageView

/**
 * The host activity must be a TeamDetailsActivity, because the progress calls cast activity to
 * that type and would throw a ClassCastException anywhere else.
 */
class TeamDetailsFragment : ImageCaptureFragment() ,
    TeamDetailsContract.View2 {

    /**
     * While this is null, onResume starts no load; setPresenter fills it and onDestroyView clears
     * it.
     */
    private var presenter: TeamDetailsContract.Presenter? = null

    /**
     * Optional receiver of load results; every call on it is skipped while it is null.
     */
    private var listener: TeamDetailsListener? = null


    /**
     * 各种类型通知
     *
     */
    interface TeamDetailsListener {
        /**
         * Called with the new details before any view of this fragment is filled.
         */
        fun onDetailsLoaded(details: Team.Details)
        /**
         * resp may be null, as showDetailsLoadFailed forwards whatever the presenter passes.
         */
        fun showErrorDialog(resp: Resp<Team.Details>?)

    }

    override fun onCreateView(inflater: LayoutInflater?,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // When inflater is null this returns a null view, and later view!! calls would throw.
        return inflater?.inflate(R.layout.fragment_team_details, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Loading on every resume, not once, means returning from a child screen such as notices
        // or photos reloads the counts.
        if (presenter != null) {
            (activity as TeamDetailsActivity).showProgress(true,false)
            presenter!!.loadDetails()
        }
    }

    override fun setPresenter(presenter: TeamDetailsContract.Presenter) {
        CommonUtils.logMessage("setPresenter", TAG)
        this.presenter = presenter
    }




    /**
     * Click lambdas read this field when clicked, not when attached, so they always use the most
     * recently loaded details.
     */
    private var details: Team.Details = Team.Details()


    override fun showDetails(resp: Resp<Team.Details>) {
        (activity as TeamDetailsActivity).showProgress(false)


        CommonUtils.logMessage("获取跑队信息成功showTeamInfo", TAG)
        // A successful response must carry data; a null data here throws before anything is shown.
        details = resp.data!!

        listener?.onDetailsLoaded(details)


        // Every view!! below needs the view to still exist, so this callback must arrive between
        // onCreateView and onDestroyView.
        val teamLocationTxt =view!!.findViewById<TextView>(R.id.team_location_txt)

            teamLocationTxt.text =details.address.toString()




        // Passing 0, 0 to overridePendingTransition after starting the position screen turns off
        // the open animation.
        view!!.findViewById<LinearLayout>(R.id.layout_team_details_location).setOnClickListener {
            val intent = Intent(activity,TeamPositionActivity::class.java)
            intent.putExtra("longitude",details.coordinates.lon)
            intent.putExtra("latitude",details.coordinates.lat)
            intent.putExtra("avatar",details.avatar)
            intent.putExtra("address",details.address)
            intent.putExtra("place",details.place)
            startActivity(intent)

            activity!!.overridePendingTransition(0, 0)

        }



        // Members screen gets only the team id and the user's role, not the whole Details.
        view!!.findViewById<LinearLayout>(R.id.layout_team_details_members).setOnClickListener {
            startActivity(Intent(activity,TeamMembersActivity::class.java)
                .putExtra("team_id",details.id)
                .putExtra("team_role",details.role))
        }


        // Four fixed avatar slots; all are hidden first so a slot filled by an earlier load does
        // not stay visible when the new list is shorter.
        val imgTeamDetailsMemberAvatars = arrayOfNulls<ImageView>(4)
        imgTeamDetailsMemberAvatars[0] = view!!
            .findViewById<CircleImageView>(R.id.img_team_details_member_avatar1)
        imgTeamDetailsMemberAvatars[1] = view!!
            .findViewById<CircleImageView>(R.id.img_team_details_member_avatar2)
        imgTeamDetailsMemberAvatars[2] = view!!
            .findViewById<CircleImageView>(R.id.img_team_details_member_avatar3)
        imgTeamDetailsMemberAvatars[3] = view!!
            .findViewById<CircleImageView>(R.id.img_team_details_member_avatar4)
        for (icon in imgTeamDetailsMemberAvatars) {

            icon!!.visibility = View.INVISIBLE

        }
        // Only the first four avatars are shown: with 6 entries slots 0 to 3 load and entries 4
        // and 5 are skipped; with 2, slots 2 and 3 stay INVISIBLE, which keeps their space in the
        // row.
        val jsonArray = details.member_avatars
        if (jsonArray != null) {
            val length = jsonArray.size
            for (i in 0 until length) {
                if (i < 4) {
                    imgTeamDetailsMemberAvatars[i]!!.visibility = View.VISIBLE

                    // Image loading is skipped once the activity is finishing.
                    if (!activity!!.isFinishing) {
                        Glide.with(this!!).load(jsonArray[i])
                            .into(imgTeamDetailsMemberAvatars[i]!!)
                    }
                }
            }
        }

        var txtMemberNum =view!!.findViewById<TextView>(R.id.txt_team_details_member_num)

        // The count comes from member_num, not from the number of avatars, so it can exceed four.
        txtMemberNum.text = details.member_num.toString()

        //设置通知显示
        if (details.team_notice_num == 0) {



            // No notices: hide the text and count and show the empty layout; role 0 gets the
            // normal message, roles 1 and 5 the manager one, and any other role keeps whatever
            // text the layout already has.
            view!!.findViewById<TextView>(R.id.txt_team_details_notice).visibility = View.GONE
            view!!.findViewById<TextView>(R.id.team_details_notice_count).visibility = View.GONE
            view!!.findViewById<LinearLayout>(R.id.layout_team_details_notice_none).visibility = View.VISIBLE
            when (details.role) {
                0 -> {


                    view!!.findViewById<TextView>(R.id.txt_team_notice_none).text = getString(R.string.txt_team_notice_none_normal)

                }
                1 -> {

                    view!!.findViewById<TextView>(R.id.txt_team_notice_none).text = getString(R.string.txt_team_notice_none_manager)
                }
                5 -> {

                    view!!.findViewById<TextView>(R.id.txt_team_notice_none).text = getString(R.string.txt_team_notice_none_manager)
                }
            }
        } else {

            // Otherwise show the latest notice content and the total, formatted through
            // txt_team_detail_count_total.
            var txtNotification =view!!.findViewById<TextView>(R.id.txt_team_details_notice)
            txtNotification.text = details.team_notice_content
            txtNotification.visibility = View.VISIBLE
            view!!.findViewById<LinearLayout>(R.id.layout_team_details_notice_none).visibility = View.GONE
           view!!.findViewById<TextView>(R.id.team_details_notice_count).text = getString(R.string.txt_team_detail_count_total, details.team_notice_num)

            view!!.findViewById<TextView>(R.id.team_details_notice_count).visibility = View.VISIBLE
        }

        // The whole Details object is passed as a Serializable under the key "detail"; the notice,
        // activity and photo screens all read it from there.
        view!!.findViewById<LinearLayout>(R.id.layout_team_details_notice).setOnClickListener {
            val intent= Intent(activity,
                TeamNoticeActivity::class.java)
            val bundle = Bundle()
            bundle.putSerializable("detail", details)
            intent.putExtras(bundle)
            startActivity(intent)
        }


        //如果有最新活动
        if (details.teamActivity != null && details.teamActivity!!.activityCount != 0) {
            // Filled only when teamActivity is present and its activityCount is not zero; a
            // present activity with count 0 falls to the empty branch.
            view!!.findViewById<LinearLayout>(R.id.layout_team_event_new).visibility = View.VISIBLE
            view!!.findViewById<LinearLayout>(R.id.layout_team_details_event_none).visibility = View.GONE
            view!!.findViewById<TextView>(R.id.team_details_event_count).text = getString(R.string.txt_team_detail_count_total, details.teamActivity!!.activityCount)
            view!!.findViewById<TextView>(R.id.team_details_event_count).visibility = View.VISIBLE
            Glide.with(activity!!).load(details.teamActivity!!.thumbnail).into(view!!.findViewById<ImageView>(R.id.event_logo))
            view!!.findViewById<TextView>(R.id.event_title).text = details.teamActivity!!.title
            view!!.findViewById<TextView>(R.id.event_people).text = getString(R.string.txt_team_event_apply, details.teamActivity!!.applyCount)
            // The format string takes start_time then end_time, in that order.
            val s = String.format(getString(R.string.txt_team_event_time), details.teamActivity!!.start_time, details.teamActivity!!.end_time)
            view!!.findViewById<TextView>(R.id.event_time).text = s

            // activity_state 1 enables the status label and marks registration as open; 2 disables
            // it and marks the activity as ended; every other value disables it and marks it as
            // not started.
            when (details.teamActivity!!.activity_state) {
                1 -> {
                    view!!.findViewById<TextView>(R.id.event_status).isEnabled = true
                    view!!.findViewById<TextView>(R.id.event_status).text = "正在报名中"
                }
                2 -> {
                    view!!.findViewById<TextView>(R.id.event_status).isEnabled = false
                    view!!.findViewById<TextView>(R.id.event_status).text = "已结束"
                }
                else -> {
                    view!!.findViewById<TextView>(R.id.event_status).isEnabled = false
                    view!!.findViewById<TextView>(R.id.event_status).text = "活动未开始"
                }
            }
        } else {
            //没有最新活动
            view!!.findViewById<LinearLayout>(R.id.layout_team_event_new).visibility = View.GONE
            // No activity: the empty message uses the same role mapping as the notice section,
            // where 0 is normal and 1 and 5 are manager.
            view!!.findViewById<TextView>(R.id.team_details_event_count).visibility = View.GONE
            view!!.findViewById<LinearLayout>(R.id.layout_team_details_event_none).visibility = View.VISIBLE
            when (details.role) {
                0 -> {

                    view!!.findViewById<TextView>(R.id.txt_team_event_none).text = getString(R.string.txt_team_event_none_normal)

                }
                1 -> {

                    view!!.findViewById<TextView>(R.id.txt_team_event_none).text = getString(R.string.txt_team_event_none_manager)
                }
                5 -> {



                    view!!.findViewById<TextView>(R.id.txt_team_event_none).text = getString(R.string.txt_team_event_none_manager)
                }
            }

        }

        // Opens the activity screen with the same "detail" extra as the notice handler.
        view!!.findViewById<LinearLayout>(R.id.layout_team_details_event).setOnClickListener {
            val intent= Intent(activity, TeamActionActivity::class.java)
            val bundle = Bundle()
            bundle.putSerializable("detail", details)
            intent.putExtras(bundle)
            startActivity(intent)
        }

            // The empty state shows when any of the three holds, so a nonzero photo_num with an
            // empty list still shows as empty.
            if (details.photo_num == 0 || details.photo_list == null || details.photo_list.size == 0) {
                //没有图片
                view!!.findViewById<LinearLayout>(R.id.layout_team_photo_show).visibility = View.GONE
                view!!.findViewById<TextView>(R.id.team_details_image_count).visibility = View.GONE
                view!!.findViewById<LinearLayout>(R.id.layout_team_details_photo_none).visibility = View.VISIBLE

                when (details.role) {
                    0 -> {

                        view!!.findViewById<TextView>(R.id.txt_team_photo_none).text = getString(R.string.txt_team_photo_none_normal)

                    }
                    1 -> {

                        view!!.findViewById<TextView>(R.id.txt_team_photo_none).text = getString(R.string.txt_team_photo_none_manager)
                    }
                    5 -> {


                        view!!.findViewById<TextView>(R.id.txt_team_photo_none).text = getString(R.string.txt_team_photo_none_manager)
                    }
                }
            } else {
                view!!.findViewById<LinearLayout>(R.id.layout_team_photo_show).visibility = View.VISIBLE
                view!!.findViewById<LinearLayout>(R.id.layout_team_details_photo_none).visibility = View.GONE
                view!!.findViewById<TextView>(R.id.team_details_image_count).text = getString(R.string.txt_team_detail_image_total, details.photo_num)
                view!!.findViewById<TextView>(R.id.team_details_image_count).visibility = View.VISIBLE

                // Five fixed photo slots, hidden first for the same reason as the avatar slots.
                val imageIcons = arrayListOf<ImageView>(
                    view!!.findViewById<ImageView>(R.id.team_photo1),
                    view!!.findViewById<ImageView>(R.id.team_photo2),
                    view!!.findViewById<ImageView>(R.id.team_photo3),
                    view!!.findViewById<ImageView>(R.id.team_photo4),
                    view!!.findViewById<ImageView>(R.id.team_photo5)
                )

                // Inside this lambda, view is each ImageView, not the fragment's root view.
                imageIcons.forEach { view ->
                        view.visibility = View.INVISIBLE
                    }
                // Shows up to five photos in list order: with 7 photos, indexes 0 to 4 load and
                // the loop breaks at index 5.
                for ((iconCount, i) in details.photo_list.withIndex()) {

                        if (iconCount <5) {

                            imageIcons[iconCount].visibility = View.VISIBLE
                            if (!activity!!.isFinishing) {

                                Glide.with(this).load(i).into(imageIcons[iconCount])
                            }
                        } else {
                            break
                        }


                }
            }

        // The photo screen gets the same serialized Details under "detail".
        view!!.findViewById<LinearLayout>(R.id.layout_team_details_photo).setOnClickListener {
            val intent= Intent(activity,
                TeamPhotoActivity::class.java)
            val bundle = Bundle()
            bundle.putSerializable("detail", details)
            intent.putExtras(bundle)
            startActivity(intent)

        }




        view!!.findViewById<LinearLayout>(R.id.layout_team_details_event).setOnClickListener {
            val intent= Intent(activity,
                TeamActionActivity::class.java)
            val bundle = Bundle()
            bundle.putSerializable("detail", details)
            intent.putExtras(bundle)
            startActivity(intent)
        }
    }




    /**
     * Turns off progress and forwards the possibly null response to the listener; nothing on
     * screen changes here.
     */
    override fun showDetailsLoadFailed(resp: Resp<Team.Details>?) {
        (activity as TeamDetailsActivity).showProgress(false)
        CommonUtils.logMessage("获取跑队信息成功showError", TAG)
        listener?.showErrorDialog(resp)
    }

    /**
     * Stores the listener that receives onDetailsLoaded and showErrorDialog, replacing any earlier
     * one.
     */
    fun setImageLoader(lis: TeamDetailsListener) {
        listener = lis
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // After this, onResume starts no load until setPresenter is called again.
        presenter = null
    }
}
