/*
 * Walks the user through four floating-window screens about Huawei permission settings, opening a
 * matching system screen alongside two of them. buildSteps must run before start: it captures the
 * current activity, rebuilds the four controllers and wires their buttons to showStep with indices
 * 0 to 3. showStep hides every screen before it shows one. The last screen's done button dismisses
 * all screens, opens the app's own permission activity and drops the stored context. One shared
 * instance keeps the steps and the context between calls.
 */
package com.alrevo.run.find.ui

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import com.alrevo.run.R
import com.alrevo.run.base.app.BaseApplication
import com.alrevo.run.running.RunPermissionActivity as HwSettingActivity

class PermissionGuide {

    /**
     * Holds the four controllers in display order, so index i is the screen that showStep(i)
     * shows.
     */
    private var steps: ArrayList<FloatingWindowController>? = null
    private var context: Context? = null

    /**
     * These are indices into steps, so stepOne (1) shows the second screen, not the first.
     */
    private val stepOne = 1
    private val stepTwo = 2
    private val stepThree = 3
    /**
     * Stays 0 within this class, so a button calling showStep(currentStep) goes back to the first
     * screen.
     */
    private var currentStep = 0

    companion object {
        /**
         * One shared instance holds the activity that was current when its steps were last built,
         * hence the lint suppression.
         */
        @SuppressLint("StaticFieldLeak")
        private var instance: PermissionGuide = PermissionGuide()

        fun getInstance() = instance
    }

    init {
        // Captured again on each buildSteps. If no activity is current at that point, every
        // context!! in buildSteps throws.
        context = BaseApplication.getCurrentActivity()
        steps = ArrayList()
    }

    fun buildSteps() {
        val step1 = FloatingWindowController()
        val step2 = FloatingWindowController()
        val step3 = FloatingWindowController()
        val step4 = FloatingWindowController()
        context = BaseApplication.getCurrentActivity()
        // Clearing first keeps repeated builds at exactly four entries instead of appending
        // another four.
        steps!!.clear()
        step1.initViews(context!!,
                R.string.huawei_permission_setting_1,
                -1, R.drawable.pedometer_huawei_popup_auto_start,
                -1, R.string.txt_next, object : FloatingWindowController.OnButtonClickListener {
            override fun onLeftClick() {
            }

            override fun onRightClick() {
                showStep(stepOne)
            }
        })

        step2.initViews(context!!,
                R.string.huawei_permission_setting_2,
                R.string.huawei_permission_setting_2_detail,
                R.drawable.pedometer_huawei_popup_recent_task, R.string.txt_pre, R.string.txt_next, object : FloatingWindowController.OnButtonClickListener {
            override fun onLeftClick() {
                showStep(currentStep)
            }

            override fun onRightClick() {
                showStep(stepTwo)
            }
        })

        step3.initViews(context!!,
                R.string.huawei_permission_setting_3,
                -1,
                R.drawable.pedometer_huawei_popup_battery_1,
                R.string.txt_pre,
                R.string.txt_next,
                object : FloatingWindowController.OnButtonClickListener {
                    override fun onLeftClick() {
                        showStep(stepOne)
                    }

                    override fun onRightClick() {
                        showStep(stepThree)
                    }
                })

        step4.initViews(context!!,
                R.string.huawei_permission_setting_4,
                -1,
                R.drawable.pedometer_huawei_popup_battery_2,
                R.string.txt_pre,
                R.string.txt_done,
                object : FloatingWindowController.OnButtonClickListener {
                    override fun onLeftClick() {
                        showStep(stepTwo)
                    }

                    override fun onRightClick() {
                        // Order matters: openSettings still needs the context, so the context is
                        // nulled only after it runs.
                        dismissSteps()
                        // open settings
                        openSettings()
                        context = null
                    }
                })
        steps!!.add(step1)
        steps!!.add(step2)
        steps!!.add(step3)
        steps!!.add(step4)
    }

    fun start() {
        // Without a prior buildSteps the list is empty and steps!![0] throws.
        showStep(0)
    }

    /**
     * Every screen is hidden before the range check, so an index outside 0..3 leaves none visible;
     * e.g. showStep(4) only hides all four.
     */
    fun showStep(i: Int) {
        steps!!.forEach {
            it.hide()
        }
        if (i < 0 || i > 3) return
        steps!![i].show()
        // Screen 0 also opens Huawei's startup manager, and screen 2 opens the
        // HighPowerApplicationsActivity settings screen next to the floating guide.
        when (i) {
            0 -> openStartupManager()
            2 -> startComponent("com.android.settings", "com.android.settings.Settings\$HighPowerApplicationsActivity")
            else -> {
            }
        }
    }

    fun dismissSteps() {
        if (steps != null) {
            for (step in steps!!) {
                step.dismiss()
            }
        }
    }

    private fun openStartupManager() {
        try {
            startComponent("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity")
        } catch (e: Exception) {
            startComponent("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.bootstart.BootStartActivity")
        }

    }

    private fun startComponent(packageName: String, className: String) {
        try {
            val intent = Intent()
            intent.component = ComponentName(packageName, className)
            // NEW_TASK lets the start succeed even when the stored context is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // With no stored context nothing starts, and a failed start, e.g. a component absent
            // on the device, is swallowed without notice.
            context?.startActivity(intent)
        } catch (e: Exception) {
        }

    }

    fun openSettings() {
        val intent = Intent(context, HwSettingActivity::class.java)
        intent.putExtra("source", "popup")
        context?.startActivity(intent)
    }
}
