/*
 * Shows a team's settings screen in one of two layouts, chosen by the "team_role" argument: a
 * captain layout where the logo, description and run point can be edited, and a member layout with
 * invite and member-list entries. onActivityCreated copies the "detail" Team.Details argument into
 * fields, fills the views, then wires click listeners according to isCaptain. Edits go out either
 * to other activities, whose results come back through onActivityResult, or to the presenter. The
 * View2 callbacks then update views, progress and toasts, each after checking that the host
 * activity is not finishing. The presenter is only supplied through setPresenter, and until then
 * every presenter call is skipped by its safe call.
 */
package com.alrevo.run.team.view.action

import android.app.Activity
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
import com.alrevo.run.base.AvatarPickFragment
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.mine.activity.MineClothActivity
import com.alrevo.run.mine.activity.MineClothMessageActivity
import com.alrevo.run.model.Resp
import com.alrevo.run.model.Team
import com.alrevo.run.model.UnionApplayInfo
import com.alrevo.run.team.TeamClothApplyActivity
import com.alrevo.run.team.activity.EditTeamDscActivity
import com.alrevo.run.team.activity.RunPointEditActivity
import com.alrevo.run.team.activity.TeamActionManageActivity
import com.alrevo.run.team.activity.TeamEditActivity
import com.alrevo.run.team.contract.TeamApplyContract
import com.alrevo.run.ui.activity.TeamMemberNewActivity
import com.alrevo.run.util.CommonUtils
import com.alrevo.run.widget.EmojiTextVew

/**
 * Most callbacks cast the host activity to BaseActivity, and the invite entry casts it to
 * TeamEditActivity, so the fragment must be attached to such a host.
 */
@Suppress("DEPRECATION")
class TeamEditFragment:AvatarPickFragment(), TeamApplyContract.View2{
    /**
     * Stays null until setPresenter runs; every use goes through ?., so quitting, saving and
     * loading apply info do nothing before then.
     */
    private var presenter: TeamApplyContract.Presenter? = null              //申请管理presenter
    /**
     * Set in bindTeamInfo before bindClickListeners and showApplyInfo read it. A missing role key
     * reads as 0 from getInt, and missing arguments give null, so both make this false.
     */
    private var isCaptain = false                                           //是否是队长
    /**
     * Read at click time by the cloth-apply listeners, so the routing follows whatever info was
     * stored last.
     */
    private var unionApplyInfo: UnionApplayInfo? = null                     //联合跑申请信息
    /**
     * Together with longitude, seeded from the team's coordinates in bindTeamInfo, sent to the run
     * point editor and replaced when it returns code 200; 0.0 is used if that result lacks the
     * extra.
     */
    private var latitude: Double = 0.0                                      //跑点纬度
    private var longitude: Double = 0.0                                     //跑点经度
    /**
     * Replaced by the "detail" argument in bindTeamInfo. Its dsc is changed in place after a
     * description edit, and this same object is passed to the member list and the QR dialog.
     */
    private var teamDetails = Team.Details()                                //跑队详情
    /**
     * Together with address, kept so the run point editor opens with the latest values; this
     * fragment writes neither into a view.
     */
    private var place = ""                                                   //跑点名称
    private var address = ""                                                 //跑点地址
    /**
     * Joined after photoHost in showAvatarSaved with no separator added, e.g. host "cdn/" and uri
     * "t/1.jpg" load "cdn/t/1.jpg".
     */
    private var photoUri = ""                                                //图片上传地址
    private var photoHost = ""
    companion object {
        /**
         * Builds one fragment under a lock on first access, so every read of instance returns that
         * same object.
         */
        val instance by lazy (LazyThreadSafetyMode.SYNCHRONIZED){
            TeamEditFragment()
        }
    }

    /**
     * Inflates without attaching, because the platform adds the returned view to the container
     * itself; the views looked up later through requireView exist only after this returns.
     */
    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View?
    = inflater?.inflate(R.layout.fragment_team_edit,container,false)

    /**
     * Runs after onCreateView, so requireView has a view to return here.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Must run before bindClickListeners, which branches on isCaptain; in the other order, the
        // member listeners would be bound even for a captain.
        bindTeamInfo()
        bindClickListeners()
    }

    /**
     * Shows the layout matching the role and hides the other, so exactly one of layout_normal and
     * layout_captain is visible afterwards.
     */
    private fun bindTeamInfo(){
        // The "detail" argument is required: if it or the whole bundle is missing, casting null to
        // the non-null Team.Details throws.
        teamDetails = arguments?.getSerializable("detail")as Team.Details
        latitude = teamDetails.coordinates.lat
        longitude = teamDetails.coordinates.lon
        place = teamDetails.place
        address = teamDetails.address

        //是否是队长，不同的显示,队长和普通成员
        isCaptain = 1 == arguments?.getInt("team_role")

        if(isCaptain){
            requireView().findViewById<LinearLayout>(R.id.layout_normal).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.layout_captain).visibility = View.VISIBLE
            requireView().findViewById<EmojiTextVew>(R.id.txt_team_name).setValue(teamDetails.name)
            requireView().findViewById<TextView>(R.id.txt_team_desc).setText(teamDetails.dsc,TextView.BufferType.EDITABLE)
            // The logo is loaded only while the host is still running; the same gray default
            // covers loading and load errors.
            if (!activity?.isFinishing!!){
                Glide.with(this).load(teamDetails.avatar)
                        .placeholder(R.drawable.default_logo_gray)
                        .error(R.drawable.default_logo_gray)
                        .into(requireView().findViewById<ImageView>(R.id.img_team_logo))
            }
            // Shows the raw member number with the 人 suffix, e.g. member_num 12 gives "12人".
            requireView().findViewById<TextView>(R.id.captain_member_count).text = "${teamDetails.member_num}人"
        }else{
            requireView().findViewById<LinearLayout>(R.id.layout_captain).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.layout_normal).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.normal_team_name).text = teamDetails.name
            // The head icon shows while loading and, through fallback, when the avatar model is
            // null.
            Glide.with(this).load(teamDetails.avatar)
                    .placeholder(R.drawable.icon_ranks_head)
                    .fallback(R.drawable.icon_ranks_head)
                    .into(requireView().findViewById<ImageView>(R.id.normal_team_avatar))
            requireView().findViewById<TextView>(R.id.normal_team_id).text = "ID:${teamDetails.id}"
            // Level 3 shows "LV3". Zero or negative hides the badge with INVISIBLE, which keeps
            // its space so the row does not shift.
            if(teamDetails.level > 0){
                requireView().findViewById<TextView>(R.id.normal_team_level).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.normal_team_level).text = "LV${teamDetails.level}"
            }else{
                requireView().findViewById<TextView>(R.id.normal_team_level).visibility = View.INVISIBLE
            }
            // Uses INVISIBLE rather than GONE for the same reason as the level badge.
            if(teamDetails.is_auth){
                requireView().findViewById<ImageView>(R.id.normal_team_certification).visibility = View.VISIBLE
            }else{
                requireView().findViewById<ImageView>(R.id.normal_team_certification).visibility = View.INVISIBLE
            }
            requireView().findViewById<TextView>(R.id.normal_member_count).text = "${teamDetails.member_num}人"
        }
        // Action management is offered for role 1 and role 5. Both entries open the same screen
        // with the team id converted by toInt() and the role taken from teamDetails, not from the
        // argument.
        if(1 == arguments?.getInt("team_role") || 5 == arguments?.getInt("team_role")){
            requireView().findViewById<LinearLayout>(R.id.layout_action_manage_captain).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.layout_action_manage_captain)
                    .setOnClickListener(object : View.OnClickListener{
                        override fun onClick(p0: View?) {
                            startActivity(Intent(context, TeamActionManageActivity::class.java)
                                    .putExtra("team_id",teamDetails.id.toInt())
                                    .putExtra("team_role",teamDetails.role))
                        }
                    })
            requireView().findViewById<LinearLayout>(R.id.layout_action_manage_normal).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.layout_action_manage_normal)
                    .setOnClickListener(object : View.OnClickListener{
                        override fun onClick(p0: View?) {
                            startActivity(Intent(context, TeamActionManageActivity::class.java)
                                    .putExtra("team_id",teamDetails.id.toInt())
                                    .putExtra("team_role",teamDetails.role))
                        }
                    })
        }
    }

    /**
     * Quit is bound for both roles; the remaining listeners depend on isCaptain, which must
     * already be set.
     */
    private fun bindClickListeners(){
        //退出跑队
        requireView().findViewById<TextView>(R.id.quit_team).setOnClickListener(object : View.OnClickListener{
            // Both dialog buttons dismiss the host's alertDialog; only the confirming one asks the
            // presenter to quit.
            override fun onClick(p0: View?) {
                (activity as BaseActivity).showConfirmDialog("是否退出该跑队？","确定","再想想",
                        object : View.OnClickListener{
                            override fun onClick(p0: View?) {
                                (activity as BaseActivity).alertDialog?.dismiss()
                                presenter?.quitTeam()
                            }
                        },object :View.OnClickListener{
                            override fun onClick(p0: View?) {
                                (activity as BaseActivity).alertDialog?.dismiss()
                            }
                        })
            }
        })
        //队长
        if(isCaptain){
            //修改简介
            requireView().findViewById<LinearLayout>(R.id.layout_team_info).setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    // Request code 904 is matched in onActivityResult; the current dsc is sent as
                    // "data" so the editor starts from it.
                    startActivityForResult(Intent(activity,EditTeamDscActivity::class.java)
                            .putExtra("title","修改跑队简介").putExtra("data",
                                    teamDetails.dsc),904)

                }
            })
            //修改头像
            requireView().findViewById<LinearLayout>(R.id.layout_team_logo).setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    // Options are set each time before the dialog opens; the chosen photo arrives
                    // through the PickListener registered below.
                    initOptions(true,1,true)
                    showAvatarDialog("更改跑队头像")
                }
            })
            // Registered only in the captain branch, so a member never triggers an avatar save
            // from here.
            setListener(object :PickListener{
                // Only logs the local path; saving waits for onUploaded.
                override fun onPick(photoPath: String) {
                    CommonUtils.logMessage("takePhoto拿到图片路径没上传:"+photoPath,logTag)
                }

                override fun onUploaded(photoUri: String,photoHost: String) {
                    CommonUtils.logMessage("getPhotoUpload拿到图片上传后路径:"+photoUri,logTag)
                    // Both parts are stored so `showAvatarSaved` can reload the logo from them
                    // after `saveAvatar`.
                    this@TeamEditFragment.photoUri = photoUri
                    this@TeamEditFragment.photoHost = photoHost
                    // The save request carries only photoUri; the host is kept locally for
                    // display.
                    presenter?.saveAvatar(teamDetails.id, photoUri)
                }

                // Team photo uploads are ignored on this screen.
                override fun onTeamPhotosUploaded(photoList: ArrayList<String>) {
                }

            })
            //跑点信息
            requireView().findViewById<LinearLayout>(R.id.layout_team_point).setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    // Request code 0 pairs with the result code 200 check in onActivityResult; the
                    // current point is sent so the editor opens at it.
                    startActivityForResult(Intent(activity,RunPointEditActivity::class.java)
                            .putExtra("team_change_point",true)
                            .putExtra("latitude",latitude)
                            .putExtra("longitude",longitude)
                            .putExtra("address",address)
                            .putExtra("place",place),0)
                }
            })
            //服装申请信息
            requireView().findViewById<LinearLayout>(R.id.layout_cloth_manager).setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    startActivity(Intent(activity,TeamClothApplyActivity::class.java))
                }

            })
            //跑队成员
            requireView().findViewById<LinearLayout>(R.id.layout_team_member).setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    // Passes the whole teamDetails under the Serializable "detail" key, the same
                    // key this fragment reads its own argument from.
                    val intent = Intent(activity, TeamMemberNewActivity::class.java)
                    val bundle = Bundle()
                    bundle.putSerializable("detail", teamDetails)
                    intent.putExtras(bundle)
                    startActivity(intent)
                }
            })

        }else{ //普通用户显示
            //邀请好友加入
            requireView().findViewById<LinearLayout>(R.id.layout_invite_friend).setOnClickListener(object : View.OnClickListener{
                // Requires a TeamEditActivity host, a narrower type than the BaseActivity the
                // other handlers assume.
                override fun onClick(v: View?) {
                    (activity as TeamEditActivity).showQrDialog(teamDetails)
                }

            })
            //跑队成员
            requireView().findViewById<LinearLayout>(R.id.layout_normal_member).setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    // Same member-list launch as the captain branch, bound to the member layout's
                    // row.
                    val intent = Intent(activity, TeamMemberNewActivity::class.java)
                    val bundle = Bundle()
                    bundle.putSerializable("detail", teamDetails)
                    intent.putExtras(bundle)
                    startActivity(intent)
                }
            })
        }

    }



    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Stores the info and attaches the role's cloth-apply listener; each call replaces the
     * previously attached listener.
     */
    override fun showApplyInfo(data: UnionApplayInfo) {
        unionApplyInfo = data
        // requireActivity throws if the fragment is detached, so this callback must arrive while
        // it is attached.
        if (!requireActivity().isFinishing){
            if(isCaptain){          //队长
                requireView().findViewById<LinearLayout>(R.id.layout_cloth_apply).setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View?) {
                        // apply_state 0 and 1 open MineClothActivity; 2 opens the message screen
                        // with TYPE 2; 3 uses TYPE 4 when type is 1 and TYPE 3 otherwise. Any
                        // other state, or null info, does nothing on click.
                        when(unionApplyInfo?.apply_state) {
                            0 -> {
                                startActivity(
                                        Intent(activity, MineClothActivity::class.java)
                                )
                            }
                            1 -> {
                                startActivity(
                                        Intent(activity, MineClothActivity::class.java)
                                )
                            }
                            2 -> {
                                val intent = Intent(activity, MineClothMessageActivity::class.java)
                                intent.putExtra("TYPE", 2)
                                intent.putExtra("UNION_DETAIL", unionApplyInfo)
                                startActivity(intent)
                            }
                            3 -> {
                                if (unionApplyInfo?.type == 1) {
                                    val intent = Intent(activity, MineClothMessageActivity::class.java)
                                    intent.putExtra("TYPE", 4)
                                    intent.putExtra("UNION_DETAIL", unionApplyInfo)
                                    startActivity(intent)
                                } else {
                                    val intent = Intent(activity, MineClothMessageActivity::class.java)
                                    intent.putExtra("TYPE", 3)
                                    intent.putExtra("UNION_DETAIL", unionApplyInfo)
                                    startActivity(intent)
                                }
                            }
                        }
                    }
                })
            }else{          //普通成员
                //点击某一项进入服装申请信息
                requireView().findViewById<LinearLayout>(R.id.normal_cloth_apply).setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View?) {
                        // Same routing as the captain listener; only the clicked row,
                        // normal_cloth_apply, differs.
                        when(unionApplyInfo?.apply_state) {
                            0 -> {
                                startActivity(
                                        Intent(activity, MineClothActivity::class.java)
                                )
                            }
                            1 -> {
                                startActivity(
                                        Intent(activity, MineClothActivity::class.java)
                                )
                            }
                            2 -> {
                                val intent = Intent(activity, MineClothMessageActivity::class.java)
                                intent.putExtra("TYPE", 2)
                                intent.putExtra("UNION_DETAIL", unionApplyInfo)
                                startActivity(intent)
                            }
                            3 -> {
                                if (unionApplyInfo?.type == 1) {
                                    val intent = Intent(activity, MineClothMessageActivity::class.java)
                                    intent.putExtra("TYPE", 4)
                                    intent.putExtra("UNION_DETAIL", unionApplyInfo)
                                    startActivity(intent)
                                } else {
                                    val intent = Intent(activity, MineClothMessageActivity::class.java)
                                    intent.putExtra("TYPE", 3)
                                    intent.putExtra("UNION_DETAIL", unionApplyInfo)
                                    startActivity(intent)
                                }
                            }
                        }
                    }
                })

            }
        }

    }

    /**
     * Hides progress and redisplays teamDetails.dsc, which onActivityResult set to the edited text
     * before saving.
     */
    override fun showDescriptionSaved(body: Resp<Team.Evict>) {
        val activity = requireActivity()
        if (activity.isFinishing) return
        (activity as BaseActivity).showProgress(false)
        requireView().findViewById<TextView>(R.id.txt_team_desc).setText(teamDetails.dsc,TextView.BufferType.EDITABLE)
    }

    override fun showAvatarSaved() {
        val activity = requireActivity()
        if (activity.isFinishing) return
        (activity as BaseActivity).showProgress(false)
        // Reloads the logo from the host and uri stored in onUploaded, after hiding the progress
        // shown elsewhere.
        Glide.with(getActivity()).load(photoHost + photoUri).into(requireView().findViewById<ImageView>(R.id.img_team_logo))
    }

    /**
     * Shows the generic API error string as a toast.
     */
    override fun showApiError() {
        val activity = requireActivity()
        if (activity.isFinishing) return
        (activity as BaseActivity).showToast(getString(R.string.txt_api_error))
    }

    /**
     * Logs the quit, shows the response in a result dialog, then asks the host to refetch the
     * profile with an empty callback.
     */
    override fun showTeamQuit(resp: Resp<Team.Evict>) {
        CommonUtils.logMessage("退出跑队成功",logTag)
        val activity = requireActivity()
        if (activity.isFinishing) return
        (activity as BaseActivity).showResultDialog(resp)
        // The `as BaseActivity` cast on the previous line smart-casts the local val, which is why
        // `fetchProfile`, `handleApiError` and `showToast` resolve on it here and in `showFailure`
        // and `showAvatarSaveFailed`.
        activity.fetchProfile { }
    }

    /**
     * Hides progress and passes the response, which may be null, to the host's handleApiError.
     */
    override fun showFailure(resp: Resp<*>?) {
        val activity = requireActivity()
        if (activity.isFinishing) return
        (activity as BaseActivity).showProgress(false)
        activity.handleApiError(resp)
    }

    /**
     * Hides progress and shows the same generic error text as showApiError.
     */
    override fun showAvatarSaveFailed() {
        val activity = requireActivity()
        if (activity.isFinishing) return
        (activity as BaseActivity).showProgress(false)
        activity.showToast(getString(R.string.txt_api_error))
    }

    override fun onResume() {
        super.onResume()
        // Requests apply info each time the fragment resumes, including after returning from
        // screens it launched; it is skipped while the presenter is null.
        presenter?.loadApplyInfo()
    }

    override fun setPresenter(presenter:TeamApplyContract.Presenter){
        // Must run before the first onResume for the initial apply-info request to be made.
        this.presenter = presenter
    }
    /**
     * Handles the two requests launched from the captain listeners: 904 for the description and 0
     * for the run point.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        CommonUtils.logMessage("onResult Fragment: requestCode=${requestCode},resultCode=${resultCode}","222222")
        if (requestCode == 904){
            if (Activity.RESULT_OK == resultCode){
                // A `RESULT_OK` result must carry the "r" extra, or the `!!` throws.
                // `teamDetails.dsc` is updated before submitting, so `showDescriptionSaved` can
                // show the new text.
                val dsc = data?.getStringExtra("r")!!
                teamDetails.dsc = dsc
                (this.activity as BaseActivity).showProgress(true, false)
                presenter?.saveDescription(teamDetails.id, dsc)

                CommonUtils.logMessage(dsc,logTag)
            }
        }else if(requestCode == 0){
            // The run point editor signals success with result code 200 rather than RESULT_OK; any
            // other code, or null data, keeps the old point.
            if(200 == resultCode && data != null){       //更改跑点成功
                latitude = data.getDoubleExtra("latitude",0.0)
                longitude = data.getDoubleExtra("longitude",0.0)
                address = data.getStringExtra("address")
                place = data.getStringExtra("place")
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
