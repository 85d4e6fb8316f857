/*
 * Shows step-by-step guidance for granting run permissions on one phone brand and lets the user
 * switch brands. On start, steps come from RunPermissionStepHelper.getPermissionSteps(), and their
 * type string sets platformType. Picking another brand in PlatformPermissionDialog stores the new
 * platformType and reloads the steps by that number. Both the reload and the brand label read
 * platformType. Each display scrolls back to the top and sets a new PermissionStepAdapter.
 * Pressing back sets result code 200.
 */
package com.alrevo.run.running

import android.os.Bundle
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.TextView
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.model.RunPermissionStep
import com.alrevo.run.util.StatusBarUtil
import com.alrevo.run.widget.PlatformPermissionDialog

class RunPermissionActivity : BaseActivity() {

    companion object {
        fun getPlatformType(activity: RunPermissionActivity): Int {
            return activity.platformType
        }

        fun setPlatformType(activity: RunPermissionActivity, type: Int) {
            activity.platformType = type
        }

        fun refreshSteps(activity: RunPermissionActivity) {
            activity.reloadSteps()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_run_permission)
        StatusBarUtil.setStatusBarColor(this, resources.getColor(R.color.bg_main_v2), 0)
        StatusBarUtil.setLightStatusBarMode(this)

        initData()

        initListeners()
    }

    private fun initData() {
        val llmPlatformManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        llmPlatformManager.setSmoothScrollbarEnabled(true)
        // Auto-measure and nested scrolling turned off let the list lay out at full height inside
        // the outer NestedScrollView, which does the scrolling.
        llmPlatformManager.isAutoMeasureEnabled = true

        findViewById<RecyclerView>(R.id.stepRv).layoutManager = llmPlatformManager

        findViewById<RecyclerView>(R.id.stepRv).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.stepRv).isNestedScrollingEnabled = false

        loadSteps()
    }

    private fun initListeners() {
        findViewById<TextView>(R.id.change).setOnClickListener {

            PlatformPermissionDialog(this@RunPermissionActivity, object : PlatformPermissionDialog.OnPlatformSelectedListener {
                override fun onPlatformSelected(type: Int) {
                    // Choosing the brand that is already shown does nothing, so the list and its
                    // scroll position stay as they are.
                    if (getPlatformType(this@RunPermissionActivity) == type) {
                        return
                    }

                    // The type must be stored before the refresh, because reloadSteps reads
                    // platformType to pick the steps.
                    setPlatformType(this@RunPermissionActivity, type)
                    refreshSteps(this@RunPermissionActivity)
                }

            }).show()
        }

        findViewById<ImageView>(R.id.toolbar_back).setOnClickListener {
            onBackPressed()
        }
    }

    private fun loadSteps() {

        val permissionSteps = RunPermissionStepHelper.getPermissionSteps()

        // Null or empty steps leave the screen blank and platformType at its default of 1.
        if (permissionSteps == null || permissionSteps.steps.isNullOrEmpty()) {
            return
        }

        when {
            "huawei" == permissionSteps.type -> platformType = 1
            "vivo" == permissionSteps.type -> platformType = 2
            "oppo" == permissionSteps.type -> platformType = 3
            "xiaomi" == permissionSteps.type -> platformType = 4
        }
        // An unrecognized type string keeps platformType at 1, so the label then reads 华为.
        showSteps(permissionSteps)
    }

    private fun reloadSteps() {

        // Steps are looked up here by the numeric platformType (1 to 4) rather than by a type
        // string. If none are found, the previous list stays on screen.
        val permissionSteps = RunPermissionStepHelper.getPermissionStepsByType(platformType)

        if (permissionSteps == null || permissionSteps.steps.isNullOrEmpty()) {
            return
        }
        showSteps(permissionSteps)
    }

    private fun showSteps(permissionSteps: RunPermissionStep?) {

        if (permissionSteps == null || permissionSteps.steps.isNullOrEmpty()) {
            return
        }
        // Both the outer scroll view and the list are reset, so new steps start from the top.
        findViewById<NestedScrollView>(R.id.nestedSv).scrollTo(0, 0)
        findViewById<RecyclerView>(R.id.stepRv).scrollToPosition(0)

        // The trailing lambda is empty, so the adapter's callback has no effect here.
        val permissionStepAdapter = PermissionStepAdapter(this@RunPermissionActivity, permissionSteps.steps) {
        }

        findViewById<RecyclerView>(R.id.stepRv).adapter = permissionStepAdapter

        // Any value outside 1 to 4 falls back to the 华为 label.
        findViewById<TextView>(R.id.platform).text = when (platformType) {
            1 -> "华为"
            2 -> "VIVO"
            3 -> "OPPO"
            4 -> "小米"
            else -> "华为"
        }
    }

    // 1 = huawei, 2 = vivo, 3 = oppo, 4 = xiaomi
    private var platformType = 1

    override fun onBackPressed() {
        // The result code is set before super, so the calling screen receives 200 when this one
        // closes through back.
        setResult(200)
        super.onBackPressed()
    }
}
