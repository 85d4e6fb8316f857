/*
 * Lists a team's members through a hosted MemberListFragment. For callers that pass a nonzero
 * role, it adds a toolbar popup menu that leads to the manager-setting and member-removal screens.
 * onCreate reads the team id and attaches or reuses the fragment. It then injects the presenter
 * through a component built around that fragment and wires the toolbar. The popup is built on the
 * first menu tap and kept for later taps. Both menu screens start for result with request code 0,
 * and a result code of 200 from either one makes the fragment refresh its list.
 */
package com.alrevo.run.team.activity

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.util.StatusBarUtil
import com.alrevo.run.team.activity.factory.TeamMemberListModule
import com.alrevo.run.team.activity.component.TeamMembersComponentImpl
import com.alrevo.run.team.presenter.TeamMemberPresenter2
import com.alrevo.run.team.util.FragmentHelper
import com.alrevo.run.team.view.action.MemberListFragment
import com.alrevo.run.util.CommonUtils
import kotlinx.android.synthetic.main.activity_team_members.*

class TeamMembersActivity : BaseActivity(){

    // Assigned by inject in onCreate; not usable before that call.
    lateinit var presenter: TeamMemberPresenter2

    // Simple class name, used as the log tag in onActivityResult.
    private var tag = this::class.java.simpleName

    // Starts as "0" and is replaced by the "team_id" extra; it is forwarded to both menu screens.
    var teamId = "0"
        private set

    private var membersFragment :MemberListFragment?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_team_members)
        StatusBarUtil.setTranslucentWithPadding(header_normal,this, null)
        teamId =intent.getStringExtra("team_id")

        // Reusing a fragment already in the container avoids adding a duplicate after recreation.
        membersFragment = supportFragmentManager.findFragmentById(R.id.fragment_container) as MemberListFragment?
        if (membersFragment == null) {
            membersFragment = MemberListFragment()
            FragmentHelper.addFragment(
                supportFragmentManager, membersFragment!!,
                R.id.fragment_container
            )
        }
        // Must follow the fragment block, because the module dereferences membersFragment!!.
        TeamMembersComponentImpl
            .builder()
            .module(TeamMemberListModule(membersFragment!!))
            .build()
            .inject(this)

        //左上角返回
        toolbar_back.setOnClickListener { finish() }

        //右上角菜单
        if (intent.hasExtra("team_role")){
            // Without a "team_role" extra, the menu button keeps its layout visibility and gets no
            // listener. Role 0 hides it; any other value, such as 1 or 3, shows it and binds that
            // role into the click listener.
            val role = intent.getIntExtra("team_role",0)
            if (role ==0){
                toolbar_menu.visibility = View.GONE
            }else{
                toolbar_menu.visibility =View.VISIBLE
                //点击菜单安钮
               toolbar_menu.setOnClickListener { showMenu(role) }
            }
        }
    }

    override fun onResume() {
        super.onResume()
    }

    // Null until the first showMenu call; after that the same window, with its entry visibility
    // and listeners, is reused.
    private  var menuWindow: PopupWindow? = null

    /**
     * 显示菜单窗口
     * role 为 1 时才显示设置管理员入口
     */
    private fun showMenu(role :Int){

        // On reuse, the window is shown again and nothing is rebuilt, so the entries keep the
        // visibility set on first build.
        if (menuWindow!=null){
            menuWindow?.showAsDropDown(toolbar_menu)
            return
        }



        val view = View.inflate(this, R.layout.dialog_team_members_menu,null)
        // The last argument makes the window focusable; together with the background drawable and
        // outside-touch flag below, a tap outside the window closes it.
        menuWindow = PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,  ViewGroup.LayoutParams.WRAP_CONTENT, true)

        menuWindow!!.run {
            isFocusable = true
            setBackgroundDrawable(BitmapDrawable())
            isOutsideTouchable = true
            showAsDropDown(toolbar_menu)
            // Only role 1 shows the set-manager entry and its divider. For example, role 5 hides
            // both and leaves only the remove entry.
            val maybe = if (role ==1){ View.VISIBLE }else{ View.GONE }
            view.findViewById<View>(R.id.dialog_team_members_menu_set).visibility = maybe
            view.findViewById<View>(R.id.dialog_team_members_menu_divider).visibility = maybe
        }

        // Both entries close the popup after launching their screen, so returning from the screen
        // does not show a stale menu.
        view.findViewById<View>(R.id.dialog_team_members_menu_set).setOnClickListener {
            startActivityForResult(Intent(this,SetTeamManagerActivity::class.java)
                .putExtra("team_id",teamId),0)
            menuWindow?.dismiss()
        }

        view.findViewById<View>(R.id.dialog_team_members_menu_remove).setOnClickListener {
            // The removal screen also receives the caller's role, unlike the set-manager screen.
            startActivityForResult(Intent(this,RemoveTeamMembersActivity::class.java)
                .putExtra("team_id",teamId)
                .putExtra("team_role",role),0)
            menuWindow?.dismiss()
        }

    }

    // The request code is not checked, so a result of 200 from either menu screen triggers the
    // refresh, and any other result code is ignored.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == 200){
            CommonUtils.logMessage("onActivityResult activity",tag)
            membersFragment?.refresh()
        }

    }
}
