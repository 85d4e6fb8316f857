/*
 * Shows one team action to a manager. It reads the action id, team id and role from the launching
 * intent and builds a two-page ViewPager whose fragments get those values as arguments. A toolbar
 * option deletes the action after a confirm dialog. The delete goes through the team API; on
 * success the screen shows a toast, posts a DelAction event on the default EventBus and schedules
 * finishRunnable on the shared handler one second later. onDestroy removes that pending callback.
 */
package com.alrevo.run.team.activity

import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.content.res.ResourcesCompat
import android.view.View
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.model.Resp
import com.alrevo.run.team.model.event.DelAction
import com.alrevo.run.team.view.action.TeamActionPreviewFragment
import com.alrevo.run.team.view.action.TeamMemberFragment
import com.alrevo.run.util.StatusBarUtil
import kotlinx.android.synthetic.main.activity_team_action.*
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TeamActionCaptainDetailActivity : BaseActivity() {
    private var actionId: Int = 0
    private var teamId: Int = 0
    private var teamRole: Int = 0

    private val className = this::class.java.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_team_action)

        // Missing extras fall back to 0. The fields must be set before any page is created,
        // because getItem reads them when it builds each fragment's arguments.
        actionId = intent.getIntExtra("action_detail", 0)
        teamId = intent.getIntExtra("team_id", 0)
        teamRole = intent.getIntExtra("team_role", 0)

        initToolbar()
        initViewPager()

    }

    private fun initViewPager() {
        val pagerAdapter = DetailPagerAdapter(supportFragmentManager)
        activity_team_action_viewpager.adapter = pagerAdapter
        // The tab strip takes its own title array, in the same order as the adapter's pages, so
        // tab 0 labels the preview page and tab 1 the member page.
        activity_team_action_tab.setViewPager(activity_team_action_viewpager, arrayOf("活动信息", "报名人员"))
        activity_team_action_viewpager.currentItem = 0
    }

    private fun initToolbar() {
        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayShowTitleEnabled(false)

        toolbar.navigationIcon = ResourcesCompat.getDrawable(resources, R.drawable.navbar_return, theme)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        StatusBarUtil.setLightStatusBarMode(this)

        tv_option.visibility = View.VISIBLE
        tv_option.text = "删除活动"

        // The negative button only dismisses the dialog. The positive button dismisses it first
        // and then starts the delete request, so the dialog is already gone while the call runs.
        tv_option.setOnClickListener {
            showConfirmDialog("是否删除该活动，活动内容和报名信息都将被删除，删除后不可恢复。", "否", "是",
                    View.OnClickListener { alertDialog?.dismiss() },
                    View.OnClickListener { alertDialog?.dismiss(); deleteAction() })
        }
    }


    /**
     * Each page gets a fresh Bundle built from the activity's current actionId, teamId and
     * teamRole. Both shown pages also carry is_from_manager set to true.
     */
    inner class DetailPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        private val titles = arrayOf("活动信息", "报名人员")
        override fun getItem(position: Int): Fragment {
            var fragment: Fragment? = null
            when (position) {
                0 -> {
                    val args = Bundle()
                    args.putInt("team_action_id", actionId)
                    args.putInt("team_id", teamId)
                    args.putInt("team_role", teamRole)
                    args.putBoolean("is_from_manager", true)
                    fragment = TeamActionPreviewFragment()
                    fragment.arguments = args
                }
                1 -> {
                    val args = Bundle()
                    args.putInt("team_action_id", actionId)
                    args.putInt("team_id", teamId)
                    args.putInt("team_role", teamRole)
                    args.putBoolean("is_from_manager", true)
                    fragment = TeamMemberFragment()
                    fragment.arguments = args
                }
                else -> {
                    val args = Bundle()
                    args.putInt("team_action_id", actionId)
                    args.putInt("team_id", teamId)
                    args.putInt("team_role", teamRole)
                    fragment = TeamMemberFragment()
                    fragment.arguments = args
                }
            }
            return fragment
        }

        /**
         * The count is fixed at two, so the pager asks getItem and getPageTitle only for positions
         * 0 and 1, which stay within titles.
         */
        override fun getCount(): Int {
            return 2
        }

        override fun getPageTitle(position: Int): CharSequence {
            return titles[position]
        }

    }


    /**
     * Created while the activity is constructed, so it posts to the main thread's looper. It is
     * shared by deleteAction and onDestroy.
     */
    private val handler = Handler()
    private fun deleteAction() {
        api.teamApi().delAction(actionId).enqueue(object : Callback<Resp<Resp.DeleteAction>> {
            override fun onResponse(call: Call<Resp<Resp.DeleteAction>>?, response: Response<Resp<Resp.DeleteAction>>?) {
                // A null response, a non-2xx HTTP status or an empty body all end with the generic
                // error toast, and nothing is deleted locally.
                if (response == null || !response.isSuccessful || response.body() == null) {
                    showMessageToast(getString(R.string.txt_api_error))
                    return
                }
                // Only code 1 with non-null data counts as success. Any other body goes to
                // handleApiError.
                if (response.body()!!.code != 1 || response.body()!!.data == null) {
                    handleApiError(response.body())
                    return
                }
                showMessageToast("删除活动成功")

                // Finishing waits 1000 ms, while the event is posted at once, so subscribers learn
                // of the deletion before the screen closes.
                handler.postDelayed(finishRunnable, 1000)
                EventBus.getDefault().post(DelAction())

            }

            override fun onFailure(call: Call<Resp<Resp.DeleteAction>>?, t: Throwable?) {
                showMessageToast(getString(R.string.txt_api_error))
            }

        })
    }

    /**
     * Does nothing if the activity is already finishing, for example after the user pressed back
     * during the one-second delay.
     */
    private val finishRunnable = object : Runnable {
        override fun run() {
            if (isFinishing) {
                return
            }
            finish()
        }
    }

    override fun onStart() {
        super.onStart()

    }

    override fun onStop() {
        super.onStop()

    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops a pending finish so the runnable cannot run against an activity that has already
        // been destroyed.
        handler.removeCallbacks(finishRunnable)

    }

}
