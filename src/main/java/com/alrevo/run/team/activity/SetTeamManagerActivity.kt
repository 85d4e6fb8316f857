/*
 * Hosts a SetTeamManagerFragment for the team named by the "team_id" extra and injects a
 * TeamManagerPresenter through a component built around that fragment. It also relays toolbar edit
 * toggles to one registered EditModeListener. Other code calls setResultChanged(true) so that
 * leaving by back returns result code 200 to the caller. When a screen started from here returns
 * 200, a success toast is shown. As in a plain activity, onCreate finds or creates the fragment
 * before injection, because the module needs it non-null.
 */
package com.alrevo.run.team.activity

import android.content.Intent
import android.os.Bundle
import com.alrevo.run.R
import com.alrevo.run.team.activity.component.SetTeamManagerActivityComponent
import com.alrevo.run.team.activity.factory.TeamManagerSearchModule
import com.alrevo.run.team.util.FragmentHelper
import com.alrevo.run.team.photo.CachedViewActivity
import com.alrevo.run.team.presenter.TeamManagerPresenter
import com.alrevo.run.team.view.action.SetTeamManagerFragment
import com.alrevo.run.util.LogUtil
import com.alrevo.run.util.StatusBarUtil
import kotlinx.android.synthetic.main.activity_team_set_manager.*

class SetTeamManagerActivity : CachedViewActivity() {

    private val tag = "SetTeamManagerActivity"

    lateinit var presenter: TeamManagerPresenter

    private var managerFragment: SetTeamManagerFragment? = null

    private var teamId = ""

    interface EditModeListener {
        fun onEditStart()
        fun onEditEnd()
    }

    // Starts false, so the first tap on toolbar_edit enters edit mode and calls onEditStart, and
    // the second calls onEditEnd.
    private var editMode = false

    private var editListener: EditModeListener? = null

    // Unless set true, back leaves without calling setResult, so the caller gets the activity's
    // default result, RESULT_CANCELED.
    private var resultChanged = false

    fun getTeamId(): String = teamId

    fun setResultChanged(changed: Boolean) {
        resultChanged = changed
    }

    // Only one listener is held, and a later call replaces the earlier one. Until one is set,
    // toggles change only the label.
    fun setEditListener(lis: EditModeListener) {
        editListener = lis
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_team_set_manager)
        StatusBarUtil.setTranslucentWithPadding(header_normal, this, null)
        StatusBarUtil.setLightStatusBarMode(this)

        teamId = intent.getStringExtra("team_id")

        managerFragment = supportFragmentManager.findFragmentById(R.id.fragment_container) as SetTeamManagerFragment?
        if (managerFragment == null) {
            managerFragment = SetTeamManagerFragment()
            FragmentHelper.addFragment(supportFragmentManager, managerFragment!!, R.id.fragment_container)
        }

        SetTeamManagerActivityComponent.builder()
                .teamManagerSearchModule(TeamManagerSearchModule(managerFragment!!))
                .build()
                .inject(this)

        // Goes through onBackPressed rather than finish so the toolbar arrow also applies the
        // result-code check.
        toolbar_back
                .setOnClickListener { onBackPressed() }
        // Toggles edit mode and updates the toolbar label accordingly
        toolbar_edit.setOnClickListener({
            editMode = !editMode
            if (editMode) {
                editListener?.onEditStart()
                toolbar_edit.text = "完成"
            } else {
                editListener?.onEditEnd()
                toolbar_edit.text = "编辑"
            }

        })
    }

    override fun onBackPressed() {
        if (resultChanged) {
            // Must come before super.onBackPressed, which finishes the activity and delivers
            // whatever result is set at that moment.
            setResult(200)
        }
        super.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtil.log("onActivityResult", tag)

        // Any other result code, including a cancel, shows nothing.
        if (resultCode == 200) {
            mSubmitToast.apply {
                showResult("恭喜您，添加成功", 2000, R.drawable.true_icon, {})
            }
        }
    }


}
