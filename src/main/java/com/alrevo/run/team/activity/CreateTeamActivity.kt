/*
 * Hosts the team-creation screen: it places a CreateTeamFragment in the fragment container, builds
 * the injection component around that same fragment, and wires the header and create buttons to
 * it. The create button only forwards to the fragment's validateAndSubmit, so validation and
 * submission happen there. Photos for the team background come through an avatar dialog that
 * checks camera or storage permission first, then uses the inherited takePhoto or openGallery. A
 * camera result is passed back to the fragment by file path. A global layout listener watches for
 * the soft keyboard and collapses the create button while it is up.
 */
package com.alrevo.run.team.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Rect
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.view.Gravity
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import com.alrevo.run.R
import com.alrevo.run.base.PhotoPickerActivity
import com.alrevo.run.more.HelpActivity
import com.alrevo.run.team.activity.component.CreateTeamActivityComponent
import com.alrevo.run.team.activity.factory.TeamCreateModule
import com.alrevo.run.team.presenter.TeamCreatePresenter
import com.alrevo.run.team.util.FragmentHelper
import com.alrevo.run.team.view.action.CreateTeamFragment
import com.alrevo.run.util.CommonUtils
import com.alrevo.run.util.StatusBarUtil
import com.alrevo.run.util.UiUtils
import com.alrevo.run.widget.CommonDialog
import com.alrevo.run.widget.DialogBuilder
import com.alrevo.run.widget.ViewAction
import com.alrevo.run.widget.ViewHolder
import kotlinx.android.synthetic.main.activity_create_team.*

class CreateTeamActivity : PhotoPickerActivity() {
    // Lateinit, so reading it before inject(this) in onCreate throws
    // UninitializedPropertyAccessException.
    lateinit var presenter: TeamCreatePresenter
    private var teamFragment: CreateTeamFragment? = null

    // The order matters: the fragment must be found or created before the injection module is
    // built, because the module is handed that non-null instance.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_team)
        StatusBarUtil.setLightStatusBarMode(this)

        // Fragment 初始化
        teamFragment = supportFragmentManager
            .findFragmentById(R.id.fragment_container) as CreateTeamFragment?

        if (teamFragment == null) {
            // A fragment is only created when none is found; after the activity is recreated, the
            // fragment manager returns the existing one, so no duplicate is added.
            teamFragment = CreateTeamFragment()
            FragmentHelper.addFragment(supportFragmentManager, teamFragment!!, R.id.fragment_container)
        }

        // 依赖注入
        CreateTeamActivityComponent.builder()
            .teamCreateModule(TeamCreateModule(teamFragment!!))
            .build()
            .inject(this)

        // 设置点击监听
        setClickListeners()

        // 设置键盘监听
        setupKeyboardListener()
    }

    private fun setClickListeners() {
        // Rule 页面
        header_rule.setOnClickListener {
            startActivity(
                Intent(this, HelpActivity::class.java)
                    .putExtra("url", "http://appv2.running-team.example//rules/create_team.html")
                    .putExtra("type", 7)
            )
        }

        // 创建队伍按钮
        btn_create_team.setOnClickListener {
            teamFragment?.validateAndSubmit()
        }

        // 返回按钮
        header_back.setOnClickListener {
            onBackPressed()
        }
    }

    // Only a camera capture that returns RESULT_OK is handled here; every other request code or
    // result is only logged.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        CommonUtils.logMessage("onActivityResult requestCode=$requestCode,resultCode=$resultCode", "DataSetActivity")
        if (requestCode == requestCamera
            && resultCode == Activity.RESULT_OK
        ) {
            // cameraFile is the inherited capture target; the !! throws if it is null when this
            // result arrives.
            CommonUtils.logMessage(cameraFile!!.path, "DataSetActivity")
            // The path goes to the fragment only if the camera actually wrote the file.
            if (cameraFile!!.exists() && teamFragment != null) {
                teamFragment?.loadProfileBackground(cameraFile!!.path)
            }
        }
    }

    // 显示头像选择 Dialog
    fun showAvatarDialog() {
        DialogBuilder.create()
            .layout(R.layout.dialog_update_avatar)
            .action(object : ViewAction() {
                // In each branch the dialog is dismissed whether or not permission was granted;
                // without permission, only the request is sent (with requestCamera or
                // requestPermission as the code), and no photo is taken or picked yet.
                override fun performAction(holder: ViewHolder?, dialog1: CommonDialog?) {
                    holder?.getView<android.view.View>(R.id.camera)?.setOnClickListener {
                        if (ContextCompat.checkSelfPermission(
                                this@CreateTeamActivity,
                                Manifest.permission.CAMERA
                            )
                            != PackageManager.PERMISSION_GRANTED
                        ) {
                            ActivityCompat.requestPermissions(
                                this@CreateTeamActivity,
                                arrayOf(Manifest.permission.CAMERA),
                                requestCamera
                            )
                        } else {
                            takePhoto()
                        }
                        dialog1?.dismiss()
                        dialog1?.onDestroy()
                    }
                    holder?.getView<android.view.View>(R.id.photos)?.setOnClickListener {
                        if (ContextCompat.checkSelfPermission(
                                this@CreateTeamActivity,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                            )
                            != PackageManager.PERMISSION_GRANTED
                        ) {
                            ActivityCompat.requestPermissions(
                                this@CreateTeamActivity,
                                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                                requestPermission
                            )
                        } else {
                            openGallery()
                        }
                        dialog1?.dismiss()
                        dialog1?.onDestroy()
                    }
                    holder?.getView<android.view.View>(R.id.cancel_btn)?.setOnClickListener {
                        dialog1?.dismiss()
                        dialog1?.onDestroy()
                    }
                }
            })
            .cancelable(true)
            .show(supportFragmentManager)
    }

    /**
     * 根据根视图高度与可见区域高度之差判断键盘状态：
     * 差值超过根视图高度的 1/3 视为键盘弹起，
     * keyboardHeight 记录上一次的差值，未变化时不处理，
     * setLayoutParams 方式动态改变 btn_create_team 大小
     */
    var keyboardHeight: Int = 0
    // Reassigning layoutParams requests a new layout, which fires this listener again; the
    // keyboardHeight check stops it from reassigning them on every pass.
    private fun setupKeyboardListener() {
        root_view.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val rect = Rect()
                root_view.getWindowVisibleDisplayFrame(rect)
                // The difference is the screen height hidden from the window; for example, a 1920
                // px root with a visible frame of 1000 px gives 920.
                val heightDiff = root_view.rootView.height - (rect.bottom - rect.top)

                if (heightDiff == keyboardHeight) return

                keyboardHeight = heightDiff
                // The threshold is one third of the root height; for 1920 px that is 640, so 920
                // counts as the keyboard being up and the button height becomes 0, while a small
                // gap such as 75 px keeps the 60 dp button.
                if (heightDiff > root_view.rootView.height / 3) {
                    // 键盘弹起
                    val layoutParams = LinearLayout.LayoutParams(
                        -1,
                        0  // 高度设为0
                    )
                    layoutParams.gravity = Gravity.BOTTOM
                    // The width -1 is MATCH_PARENT, so only the height changes between the two
                    // branches.
                    btn_create_team.layoutParams = layoutParams
                } else {
                    // 键盘隐藏
                    val layoutParams = LinearLayout.LayoutParams(
                        -1,
                        UiUtils.dpToPx(60f)
                    )
                    layoutParams.gravity = Gravity.BOTTOM
                    btn_create_team.layoutParams = layoutParams
                }
            }
        })
    }
}
