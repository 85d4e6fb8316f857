/*
 * Shows one team's details in a collapsing header above a TeamDetailsFragment. onCreate reuses or
 * adds that fragment, then builds the Dagger component with a TeamDetailsModule wrapping it to
 * inject mPresenter. As the fragment's listener, the activity handles two outcomes:
 * onDetailsLoaded fills the header and stores the data in `team`, and showErrorDialog swaps the
 * header for a network-error layout with a retry that calls mPresenter.loadDetails(). The overflow
 * popup is built from `team` the first time it opens, and its share and edit actions launch other
 * activities with that data.
 */
package com.alrevo.run.team.activity

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow

import com.bumptech.glide.Glide
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.model.Resp
import com.alrevo.run.model.Team
import com.alrevo.run.team.TeamShareActivity
import com.alrevo.run.team.activity.component.DaggerTeamDetailsActivityComponent
import com.alrevo.run.team.activity.factory.TeamDetailsModule
import com.alrevo.run.team.presenter.TeamDetailsPresenter
import com.alrevo.run.team.util.FragmentHelper
import com.alrevo.run.team.view.action.TeamDetailsFragment
import com.alrevo.run.util.StatusBarUtil
import kotlinx.android.synthetic.main.activity_team_details.*

import java.text.DecimalFormat
import javax.inject.Inject

class TeamDetailsActivity : BaseActivity(), TeamDetailsFragment.TeamDetailsListener {

    /**
     * Set only by the inject(this) call in onCreate, so reading it before that call throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var mPresenter: TeamDetailsPresenter

    private var detailsFragment: TeamDetailsFragment? = null

    private var menuPopup: PopupWindow? = null

    /**
     * Starts as an empty Team.Details and is replaced on each successful load. Click handlers read
     * it when tapped, but the popup's item visibility is decided only once, when the popup is
     * first built.
     */
    private var team: Team.Details = Team.Details()

    /**
     * Always two decimal places, e.g. 1234.5 becomes "1234.50".
     */
    private val mileageFormat = DecimalFormat("0.00")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_team_details)
        StatusBarUtil.setTranslucentWithPadding(layout_net_error, this, null)

        // After a configuration change the fragment manager still holds the fragment, so reusing
        // it avoids adding a second copy to fragment_container.
        detailsFragment = supportFragmentManager.findFragmentById(R.id.fragment_container) as TeamDetailsFragment?
        if (detailsFragment == null) {
            detailsFragment = TeamDetailsFragment()
            FragmentHelper.addFragment(supportFragmentManager, detailsFragment!!, R.id.fragment_container)
        }

        // The module takes the fragment, so injection has to come after the lookup or creation
        // above.
        DaggerTeamDetailsActivityComponent.builder()
                .teamDetailsModule(TeamDetailsModule(detailsFragment!!))
                .build()
                .inject(this)
        appbar_layout.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                // AppBarLayout reports 0 when fully expanded and down to -totalScrollRange when
                // fully collapsed, so the absolute value measures how far the bar has collapsed.
                val absVerticalOffset = Math.abs(verticalOffset)
                val totalScrollRange = appBarLayout.totalScrollRange
                // Up to half collapsed, the large name and city show and the toolbar title hides.
                // With totalScrollRange 400, offsets 0 to 200 land here.
                if (absVerticalOffset <= totalScrollRange / 2) {

                    toolbar_title.visibility = View.GONE
                    txt_team_details_name.visibility = View.VISIBLE
                    txt_team_details_city.visibility = View.VISIBLE

                } else if (absVerticalOffset == totalScrollRange) {

                    // Fully collapsed: the title is made fully opaque white, matching the end of
                    // the fade below.
                    toolbar_title.visibility = View.VISIBLE
                    toolbar_title.setTextColor(Color.argb(255, 255, 255, 255))
                    txt_team_details_name.visibility = View.GONE
                    txt_team_details_city.visibility = View.GONE

                } else {
                    // Between half and fully collapsed, alpha scales with the offset. With a range
                    // of 400 and an offset of 300, alpha is 300*255/400 = 191. Just past half, it
                    // starts near 128, not at 0.
                    txt_team_details_city.visibility = View.GONE
                    toolbar_title.visibility = View.VISIBLE
                    txt_team_details_name.visibility = View.GONE
                    // Fade the toolbar title in as the app bar collapses
                    toolbar_title.setTextColor(Color.argb(absVerticalOffset * 255 / totalScrollRange, 255, 255, 255))
                }
            }
        })

        toolbar_back.setOnClickListener { finish() }


        detailsFragment?.setImageLoader(this)
    }

    /**
     * Success path: it hides progress, shows the header again in case an earlier error hid it, and
     * keeps the details for the menu.
     */
    override fun onDetailsLoaded(team: Team.Details) {
        showProgress(false)

        appbar_layout.visibility = View.VISIBLE
        layout_net_error.visibility = View.GONE

        this.team = team

        if (!TextUtils.isEmpty(team.total_mileages)) {
            // For example, 8523.4 shows as "8523.40", and 25000 shows as 25000/10000, i.e. "2.50",
            // plus the suffix.
            if (team.avg_mileage.toFloat() < 10000) {
                team_per_miles.text = mileageFormat.format(team.avg_mileage.toFloat())
            } else {
                // Large values are shown in units of ten thousand
                team_per_miles.text = mileageFormat.format(team.avg_mileage.toFloat() / 10000) + "万"
            }
        }

        Glide.with(this).load(team.avatar).into(img_team_details_logo)
        txt_team_details_name.text = team.name
        // City and district are joined with no separator.
        txt_team_details_city.text = team.city + team.district

        team_cloth_count.text = team.repertory_count.toString()

        // The description is shown after a fixed label prefix.
        txt_team_details_desc.setText("跑队简介: ${team.dsc}")

        // Both branches set visibility, so a later load without auth hides a badge shown earlier.
        if (team.is_auth) {
            img_certification.visibility = View.VISIBLE
        } else {
            img_certification.visibility = View.GONE
        }

        // The handler is attached here, not in onCreate, so the menu button does nothing until
        // details have loaded once.
        toolbar_menu.setOnClickListener({ showMenuPopup() })

        layout_team_clothe.setOnClickListener { }
    }

    /**
     * Error path: the header is hidden and the error layout shown. Retry shows progress and asks
     * the presenter to load again, and the possibly null response goes to handleApiError.
     */
    override fun showErrorDialog(resp: Resp<Team.Details>?) {
        showProgress(false)

        appbar_layout.visibility = View.GONE
        layout_net_error.visibility = View.VISIBLE

        toolbar_error_back.setOnClickListener({ finish() })
        reload_refresh.setOnClickListener({
            showProgress(true, false)
            mPresenter.loadDetails()
        })

        handleApiError(resp)
    }

    /**
     * The popup is created on the first tap and reused afterwards, so the item visibility below
     * reflects `team` as it was at that first tap.
     */
    private fun showMenuPopup() {

        if(this.menuPopup != null) {
            this.menuPopup!!.showAsDropDown(toolbar_menu)
            return
        }

        val view = View.inflate(this, R.layout.dialog_team_details_menu, null)
        // A non-null background together with outside touches enabled lets a tap outside the popup
        // dismiss it.
        this.menuPopup = PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true)
        this.menuPopup!!.isFocusable = true
        this.menuPopup!!.setBackgroundDrawable(BitmapDrawable())
        this.menuPopup!!.isOutsideTouchable = true
        this.menuPopup!!.showAsDropDown(toolbar_menu)

        view.findViewById<View>(R.id.dialog_team_details_menu_search)
                .setOnClickListener {
                    this.menuPopup?.dismiss()
                }

        view.findViewById<View>(R.id.dialog_team_details_menu_share)
                .visibility = if(this.team != null && !this.team!!.id.isNullOrEmpty()) View.VISIBLE else View.GONE
        view.findViewById<View>(R.id.dialog_team_details_menu_share)
                .setOnClickListener {
                    // Passes the team name, description, avatar and id as extras under fixed keys.
                    startActivity(
                            Intent(baseContext, TeamShareActivity::class.java)
                                    .putExtra("team_name", team.name)
                                    .putExtra("team_introduce", team.dsc)
                                    .putExtra("avatar", team.avatar)
                                    .putExtra("team_id", team.id))
                    this.menuPopup?.dismiss()
                }

        view.findViewById<View>(R.id.dialog_team_details_menu_setting)
                .visibility = if(this.team != null && team.role >= 1 && !this.team.id.isNullOrEmpty()) View.VISIBLE else View.GONE
        view.findViewById<View>(R.id.divider_setting)
                .visibility = if(this.team != null && team.role >= 1 && !this.team.id.isNullOrEmpty()) View.VISIBLE else View.GONE
        view.findViewById<View>(R.id.dialog_team_details_menu_setting)
                .setOnClickListener {
                    // Hands the current `team` to the edit screen, then closes the popup.
                    startEditActivity(team)
                    this.menuPopup?.dismiss()
                }

    }

    /**
     * Sends the whole Team.Details as a Serializable under "detail" and starts TeamEditActivity
     * with request code 7.
     */
    private fun startEditActivity(team: Team.Details) {
        val intent = Intent(this@TeamDetailsActivity, TeamEditActivity::class.java)
        val bundle = Bundle()
        bundle.putSerializable("detail", team)
        intent.putExtras(bundle)
        startActivityForResult(intent, 7)
    }

}
