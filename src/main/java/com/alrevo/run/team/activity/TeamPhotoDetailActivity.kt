/*
 * Shows one team photo in detail and lets the user share it. onCreate reads four intent extras:
 * the chosen photo, the whole photo list, the team Details and the starting position. It keeps
 * them and passes the same four values, under the same keys, to a PhotoDetailFragment as
 * arguments. It then injects the presenter through a module built from that fragment. Weibo share
 * results come back through onNewIntent to the fragment's share handler, which reports to this
 * activity's WbShareCallback methods as toasts. When going back, the fragment's deleted flag
 * decides whether the caller receives RESULT_OK.
 */
package com.alrevo.run.team.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.res.ResourcesCompat
import android.view.View
import com.sina.weibo.sdk.share.WbShareCallback
import com.alrevo.run.R
import com.alrevo.run.base.PhotoPickerActivity
import com.alrevo.run.model.Team
import com.alrevo.run.model.TeamPhotoDownload
import com.alrevo.run.team.activity.component.TeamPhotoDetailComponentImpl
import com.alrevo.run.team.activity.factory.TeamStatusModule
import com.alrevo.run.team.presenter.TeamSettingPresenter
import com.alrevo.run.team.util.FragmentHelper
import com.alrevo.run.team.view.action.PhotoDetailFragment
import com.alrevo.run.util.StatusBarUtil
import kotlinx.android.synthetic.main.activity_team_base.*
import java.util.ArrayList

class TeamPhotoDetailActivity : PhotoPickerActivity(), WbShareCallback {
    /**
     * This is the index of the photo first shown within photoList; it is only passed on to the
     * fragment.
     */
    private var position = 0

    private val className = javaClass.simpleName
    private var detailFragment: PhotoDetailFragment? = null
    lateinit var detailPresenter: TeamSettingPresenter

    /**
     * These three are assigned in onCreate, and ensureFragment copies them into the fragment's
     * arguments, so they must be set before it runs.
     */
    private lateinit var detailDownload: TeamPhotoDownload
    private lateinit var photoList: ArrayList<TeamPhotoDownload>
    private lateinit var teamDetail: Team.Details


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        val detail = intent.getSerializableExtra("photo_detail") as TeamPhotoDownload?
        if (detail == null) {
            showToast("队伍照片信息错误") {
                setResult(Activity.RESULT_CANCELED)
                onBackPressed()
            }
        }

        val photoList = intent.getSerializableExtra("team_photo_List") as ArrayList<TeamPhotoDownload>?
        if (photoList == null) {
            showToast("队伍照片信息错误") {
                setResult(Activity.RESULT_CANCELED)
                onBackPressed()
            }
        }
        val detailTeam = intent.getSerializableExtra("detail") as Team.Details?
        if (detailTeam == null) {
            showToast("队伍信息错误") {
                setResult(Activity.RESULT_CANCELED)
                onBackPressed()
            }
        }

        // The cast is to a non-null Int, so this extra has to be present; an Integer 3 put into
        // the intent reads back here as position 3.
        val position = intent.getSerializableExtra("team_photo_position") as Int

        this.teamDetail = detailTeam!!
        this.detailDownload = detail!!
        this.photoList = photoList!!
        this.position = position

        // The layout is inflated after the extras are read but before initToolbar, which uses the
        // synthetic toolbar, tv_title, tv_option and tv_text views from this layout.
        setContentView(R.layout.activity_team_base)

        initToolbar()
        ensureFragment()

        TeamPhotoDetailComponentImpl.builder()
                .module(TeamStatusModule(detailFragment!!))
                .build()
                .inject(this)
    }


    /**
     * A fragment already held by the container after recreation is reused; only a new one receives
     * the four arguments.
     */
    private fun ensureFragment() {
        val fragment = supportFragmentManager.findFragmentById(R.id.activity_team_container)
        if (fragment != null) {
            detailFragment = fragment as PhotoDetailFragment
        }
        if (detailFragment == null) {
            detailFragment = PhotoDetailFragment.obtain()
            val bundle = Bundle()
            bundle.putSerializable("photo_detail", detailDownload)
            bundle.putSerializable("detail", teamDetail)
            bundle.putSerializable("team_photo_List", photoList)
            // The Int is boxed and stored as Serializable, matching how onCreate reads the same
            // key back with getSerializableExtra.
            bundle.putSerializable("team_photo_position", position)
            detailFragment!!.arguments = bundle
            FragmentHelper.addFragment(supportFragmentManager, detailFragment!!, R.id.activity_team_container)
        }
    }


    private fun initToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        toolbar.navigationIcon = ResourcesCompat.getDrawable(resources, R.drawable.navbar_return, theme)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        toolbar.setBackgroundColor(resources.getColor(R.color.bg_main_v2))
        StatusBarUtil.setLightStatusBarMode(this)
        tv_title.text = "照片详情"

        // The share click goes through a safe call because detailFragment is still null while
        // initToolbar runs; ensureFragment is called afterwards.
        tv_option.setOnClickListener {
            detailFragment?.showShareDialog()
        }
        tv_option.visibility = View.VISIBLE
        tv_text.visibility = View.GONE
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onBackPressed() {
        // The result has to be set before super.onBackPressed finishes the activity, so the caller
        // learns that the photo was deleted.
        if (detailFragment?.isDeleted()!!) {
            setResult(Activity.RESULT_OK)
        }
        super.onBackPressed()
    }

    /**
     * 从微博分享返回本应用时，把返回的数据交给分享处理器，结果回调到本 Activity。
     * @param intent 微博返回的数据
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        detailFragment?.shareHandler?.doResultIntent(intent,this)
    }

    /**
     * These three callbacks receive the outcome that doResultIntent reports, because onNewIntent
     * passes this activity to it as the callback.
     */
    override fun onWbShareFail() {
        showToast("分享失败")
    }

    override fun onWbShareCancel() {
        showToast("取消分享")
    }

    override fun onWbShareSuccess() {
        showToast("分享成功")
    }
}
