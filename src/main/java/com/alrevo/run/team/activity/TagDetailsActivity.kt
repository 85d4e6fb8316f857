/*
 * Lets the user pick one tag from a flow layout and hands the choice back to the caller through
 * setResult. The "TYPE" extra picks the mode: 0 loads activity types through the presenter and
 * returns a type name and id, while any other value loads roles, adds a trailing add entry and
 * returns a role id and name. Presenter callbacks rebuild tagNames and its parallel list, and then
 * install a fresh adapter whose click listener updates selectedPosition. Adding a role opens
 * AddTagActivity, sends its result to the presenter, and refetches the list on success.
 */
package com.alrevo.run.team.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.widget.Toolbar
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.model.Resp
import com.alrevo.run.team.activity.component.TagDetailsActivityComponent
import com.alrevo.run.team.activity.factory.TeamRoleListModule
import com.alrevo.run.team.contract.TeamRoleListContract
import com.alrevo.run.team.model.http.ActionTypePackage
import com.alrevo.run.team.model.http.RoleMsg
import com.alrevo.run.team.presenter.RolePresenter
import com.alrevo.run.util.CommonUtils
import com.alrevo.run.util.StatusBarUtil
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout
import java.util.HashSet

class TagDetailsActivity : BaseActivity(), TeamRoleListContract.View2 {
    /**
     * After the presenter reports a delete, the whole role list is fetched again so the adapter is
     * rebuilt, and the isFinishing guard skips UI work once the screen is closing.
     */
    override fun showRoleDeleted() {
        if (isFinishing) {
            return
        }
        requestRoles()
    }

    /**
     * Same refetch as after a delete, so a newly added role appears with the server's id and
     * state.
     */
    override fun showRoleAdded() {
        if (isFinishing) {
            return
        }
        requestRoles()
    }

    /**
     * Filled by the injection in onCreate or by setPresenter, and any use before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var presenter: RolePresenter
    /**
     * Index into tagNames and the matching list; -1 means nothing is selected in role mode, and
     * the default 0 preselects the first type when no id matches.
     */
    private var selectedPosition: Int = 0
    private var nameAdapter: TagNameAdapter? = null
    private var teamId: Int = 0
    private var teamRole: Int = 0
    private var roleAdapter: RoleTagAdapter? = null
    private val className = this.javaClass.simpleName
    /**
     * A value of 0 selects activity-type mode, and every other value, including the -1 default,
     * takes the role branches.
     */
    private var type: Int = -1
    /**
     * Index-aligned with activityTypes or roleList; in role mode it holds one extra trailing add
     * label, so its size is roleList.size + 1.
     */
    private var tagNames: ArrayList<String> = ArrayList()
    private val addTagRequestCode = 0x65
    /**
     * Stays -1 unless passed in as ROLE_ID or set by tapping a role, and the confirm button
     * refuses to return a role while it is -1.
     */
    private var roleId: Int = -1
    /**
     * Name of the chosen tag; role mode uses it to find the initial selection by matching names
     * and returns it as "event_type".
     */
    private var eventType: String = ""
    private var actionType: Int = -1
    private var activityTypes: ArrayList<ActionTypePackage.ActivityTypes> = ArrayList()
    private var roleList: ArrayList<RoleMsg> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tag_detail)
        initToolbar()
        type = intent.getIntExtra("TYPE", -1)
        actionType = intent.getIntExtra("ACTION_TYPE", -1)
        teamId = intent.getIntExtra("team_id", -1)
        teamRole = intent.getIntExtra("team_role", -1)
        // The hasExtra check keeps the empty-string default when the caller sends no event type.
        if (this.intent.hasExtra("event_type")) {
            this.eventType = this.intent.getStringExtra("event_type")
        }
        roleId = intent.getIntExtra("ROLE_ID", -1)

        // Injection has to run before the presenter is used just below, or the lateinit field
        // throws.
        TagDetailsActivityComponent.builder()
                .module(TeamRoleListModule(this))
                .build()
                .inject(this)

        if (type == 0) {
            presenter.loadActionTypes()
        } else {
            requestRoles()
        }

        updateTitleVisibility()


        setupConfirmButton()
    }

    private fun requestRoles() {
        presenter.loadActionRoles(2)
    }

    /**
     * Rebuilds the names and the type objects in step. The selection becomes the index of the type
     * whose id equals the ACTION_TYPE extra; for ids [3, 7, 9] and actionType 7 that index is 1.
     * With no match the previous value stays, and an empty list installs no adapter at all.
     */
    override fun showActionTypes(atp: ActionTypePackage) {
        if (isFinishing) {
            return
        }
        activityTypes.clear()
        tagNames.clear()
        if (atp?.activityTypes!!.isNotEmpty()) {
            for (types in atp.activityTypes) {
                tagNames.add(types.activity_type_name)
                activityTypes.add(types)

                if (actionType == types.activity_type_id) {
                    // indexOf looks the element up by equality and returns the first match.
                    this.selectedPosition = atp?.activityTypes!!.indexOf(types)
                }
            }

            setupNameTags(tagNames)

        }


    }

    override fun showApiError() {
        if (isFinishing) {
            return
        }
        showMessageToast(getString(R.string.txt_api_error))
    }

    override fun showErrorDialog(body: Resp<*>) {
        if (isFinishing) {
            return
        }
        handleApiError(body)
    }

    override fun setPresenter(presenter: TeamRoleListContract.Presenter) {
        // Only a RolePresenter is accepted, and any other implementation throws ClassCastException
        // here.
        this.presenter = presenter as RolePresenter
    }

    private fun setupConfirmButton() {
        findViewById<TextView>(R.id.tv_text).setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                if (type == 0) {
                    // Covers an empty type list or a stale index by returning RESULT_CANCELED, so
                    // the indexing below cannot throw.
                    if (selectedPosition !in activityTypes.indices) {
                        setResult(Activity.RESULT_CANCELED, Intent())
                        finish()
                        return
                    }
                    val intent = Intent()
                    // The caller gets the type name under "event_type" and its id under the
                    // "POSITION" key.
                    intent.putExtra("event_type", activityTypes[selectedPosition].activity_type_name)
                    intent.putExtra("POSITION", activityTypes[selectedPosition].activity_type_id)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                } else {

                    // tagNames is empty only before showRoles has run, because a loaded list
                    // always holds at least the add label.
                    if (tagNames.isEmpty()) {
                        val intent = Intent()
                        setResult(Activity.RESULT_CANCELED, intent)
                        finish()
                        return
                    }else{
                        // Shows a toast and keeps the screen open until a role is chosen.
                        if (roleId==-1){
                            showMessageToast("请选择一个头衔")
                            return
                        }
                        val intent = Intent()
                        intent.putExtra("event_type", eventType)
                                .putExtra("ROLE_ID", roleId)
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }
                }
            }


        })
    }

    /**
     * Sets the containers and title for the two known modes, and any other type value leaves the
     * layout defaults.
     */
    private fun updateTitleVisibility() {
        when (type) {
            0 -> {
                findViewById<LinearLayout>(R.id.activity_tag_detail_history_container)?.visibility = View.GONE
                findViewById<LinearLayout>(R.id.activity_tag_detail_role_container)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_title).text = "活动类型"
            }
            1 -> {
                findViewById<LinearLayout>(R.id.activity_tag_detail_history_container)?.visibility = View.GONE
                findViewById<LinearLayout>(R.id.activity_tag_detail_role_container)?.visibility = View.GONE
                findViewById<TextView>(R.id.tv_title).text = "活动头衔"
            }
        }
    }

    /**
     * role_name!! throws if the server sends a role without a name. The add label is appended
     * last, so the final tag position always means "add".
     */
    override fun showRoles(roleVOs: ArrayList<RoleMsg>) {
        if (isFinishing) {
            return
        }
        roleList.clear()
        tagNames.clear()

        roleVOs.forEach {
            tagNames.add(it.role_name!!)
            roleList.add(it)
        }
        tagNames.add("+添加")

        setupRoleTags()
    }


    /**
     * A new adapter is built on every refresh, and the selection is restored by name. For tags
     * ["A", "B", add] and eventType "B" the selection is 1, while an unknown name gives -1 and no
     * highlight.
     */
    private fun setupRoleTags() {
        roleAdapter = RoleTagAdapter(this, tagNames)
        findViewById<TagFlowLayout>(R.id.activity_tag_detail_select).adapter = roleAdapter
        this.selectedPosition = if (tagNames.contains(eventType)) {
            tagNames.indexOf(eventType)
        } else {
            -1
        }

        if (selectedPosition != -1) {
            roleAdapter!!.setSelectedList(this.selectedPosition)
        }



        findViewById<TagFlowLayout>(R.id.activity_tag_detail_select).setOnTagClickListener(object : TagFlowLayout.OnTagClickListener {
            override fun onTagClick(view: View?, position: Int, flowParent: FlowLayout?): Boolean {
                if (type != 0) {
                    // The last position is the add entry, so the previous highlight is reapplied,
                    // or cleared when it was -1, to keep the add tag from looking selected before
                    // AddTagActivity opens.
                    if (position == roleAdapter!!.getCount() - 1) {
                        if (selectedPosition == -1) {
                            roleAdapter!!.setSelectedList(HashSet())
                        } else {
                            roleAdapter!!.setSelectedList(selectedPosition)
                        }

                        startActivityForResult(Intent(this@TagDetailsActivity, AddTagActivity::class.java)
                                .putExtra("team_role", teamRole)
                                .putExtra("team_id", teamId)
                                .putExtra("TYPE", type), addTagRequestCode)
                        return true
                    }
                }

                // Every other position is below roleList.size, so the tap maps straight onto a
                // role and records its id and name for the confirm button.
                roleId = roleList[position].role_id
                eventType = roleList[position].role_name!!
                selectedPosition = position
                roleAdapter!!.setSelectedList(selectedPosition)
                return true
            }

        })
    }

    /**
     * Preselects the current selectedPosition, and a tap only moves the highlight and the index
     * that the confirm button reads.
     */
    private fun setupNameTags(list: java.util.ArrayList<String>) {
        nameAdapter = TagNameAdapter(this, list)

        findViewById<TagFlowLayout>(R.id.activity_tag_detail_select).adapter = nameAdapter
        nameAdapter!!.setSelectedList(selectedPosition)

        findViewById<TagFlowLayout>(R.id.activity_tag_detail_select).setOnTagClickListener(object : TagFlowLayout.OnTagClickListener {
            override fun onTagClick(view: View?, position: Int, flowParent: FlowLayout?): Boolean {
                if (type != 0) {
                    if (position == nameAdapter!!.getCount() - 1) {
                        nameAdapter!!.setSelectedList(this@TagDetailsActivity.selectedPosition)
                        startActivityForResult(Intent(this@TagDetailsActivity, AddTagActivity::class.java)
                                .putExtra("team_role", teamRole)
                                .putExtra("team_id", teamId)
                                .putExtra("TYPE", type), addTagRequestCode)
                        return true
                    }
                }
                selectedPosition = position
                nameAdapter!!.setSelectedList(selectedPosition)
                return true
            }

        })


    }

    /**
     * Handles only a successful AddTagActivity result, and a name already in tagNames is rejected
     * with a toast.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == addTagRequestCode && resultCode == Activity.RESULT_OK) {
            // data!! throws if AddTagActivity returns RESULT_OK without an intent.
            val tagName = data!!.getStringExtra("TAG")
            if (tagNames.contains(tagName)) {
                showMessageToast("标签已存在")
                return
            } else {
                if (type == 0) {
                    // Removes the last entry, appends the new name, then appends the add label, so
                    // the new name always sits directly before that label.
                    tagNames.removeAt(tagNames.size - 1)
                    tagNames.add(tagName)
                    tagNames.add("+添加")

                    setupNameTags(tagNames)
                } else {
                    // The new role is only sent to the presenter here, and the list changes later
                    // through showRoleAdded and a refetch.
                    val p = RoleMsg().apply {
                        role_name = tagName
                        team_id = this@TagDetailsActivity.teamId
                    }
                    presenter.addActionRole(p)


                }


            }

        }
    }


    /**
     * Positions at or past roleList.size, that is the add entry, get a plain view. Roles with
     * state 1 get a deletable view with a touch listener, and all other roles get the plain view.
     */
    inner class RoleTagAdapter(private val context: Context, data: java.util.ArrayList<String>) : TagAdapter<String>(data) {
        override fun getView(parent: FlowLayout?, position: Int, t: String): View {

            if (position >= roleList.size) {
                return (View.inflate(context, R.layout.item_tag_role_select, null) as TextView)
                        .apply {
                            text = t
                        }
            } else {
                val role = roleList[position]
                return when (role.state) {
                    1 -> {
                        //显示删除
                        (View.inflate(context, R.layout.item_tag_team_role_del, null) as TextView)
                                .apply {
                                    text = t
                                    // The drawable is used only for its intrinsic size, which
                                    // marks out the delete hit area.
                                    val drawable = this@TagDetailsActivity.resources.getDrawable(R.drawable.icon_label_delete)
                                    this@apply.setOnTouchListener(object : View.OnTouchListener {
                                        override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                                            //当触摸的是右边图片时
                                            if (event != null && event.action == MotionEvent.ACTION_DOWN) {
                                                // The hit area is the top-right box of the view with
                                                // the icon's size; for a width of 200 and a 40x40
                                                // icon, a press with x > 160 and y < 40 deletes the
                                                // role.
                                                if (event.getX(0) > this@apply.width - drawable.intrinsicWidth) {
                                                    if (event.getY(0) < drawable.intrinsicHeight) {
                                                        CommonUtils.logMessage("触摸图标")

                                                        presenter.deleteActionRole(role.role_id)

                                                        // Returning true consumes the touch, so the tag click
                                                        // does not reach the flow layout.
                                                        return true

                                                    }
                                                }
                                                CommonUtils.logMessage("触摸textview")

                                            }
                                            // Returning false lets the flow layout treat the touch
                                            // as an ordinary tag click and selection.
                                            return false

                                        }

                                    })

                                }


                    }
                    else -> {
                        (View.inflate(context, R.layout.item_tag_role_select, null) as TextView).apply {
                            text = t
                        }
                    }
                }


            }
        }
    }

    /**
     * Plain text tags with no delete control, used for the activity-type list.
     */
    inner class TagNameAdapter(private val context: Context, data: java.util.ArrayList<String>) : TagAdapter<String>(data) {
        override fun getView(parent: FlowLayout?, position: Int, t: String): View {
            return (View.inflate(context, R.layout.item_tag_role_select, null) as TextView)
                    .apply {
                        text = t
                    }
        }
    }


    private fun initToolbar() {
        // Set a Toolbar to replace the ActionBar.
        setSupportActionBar(findViewById(R.id.toolbar))
        // Get a support ActionBar corresponding to this toolbar
        supportActionBar?.setDisplayShowTitleEnabled(false)
        // The navigation icon goes through onBackPressed, the same path as the system back button.
        findViewById<Toolbar>(R.id.toolbar).navigationIcon = ResourcesCompat.getDrawable(resources, R.drawable.navbar_return, theme)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            onBackPressed()

        }
        StatusBarUtil.setLightStatusBarMode(this)

    }


    override fun onStart() {
        super.onStart()
    }

    /**
     * Marks the result as RESULT_CANCELED when the user leaves with back.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        setResult(Activity.RESULT_CANCELED)
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
