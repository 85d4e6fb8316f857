/*
 * Hosts a PointEditFragment and keeps the location and mode values passed in the intent. onCreate
 * copies each extra into a field, falling back to false, 0.0, 0 or an empty string when the key is
 * absent. It then reuses or adds the fragment and builds a Dagger component around it to inject
 * the presenter. The getters at the end return those copied values and do not change them.
 */
package com.alrevo.run.team.activity

import android.os.Bundle
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.mine.fragment.FragmentUtils
import com.alrevo.run.team.activity.component.RunPointEditActivityComponent
import com.alrevo.run.team.activity.factory.TeamEvictModule
import com.alrevo.run.team.presenter.TeamPointPresenter
import com.alrevo.run.team.view.action.PointEditFragment
import com.alrevo.run.util.StatusBarUtil
import javax.inject.Inject

class RunPointEditActivity : BaseActivity() {

    @Inject
    lateinit var presenter: TeamPointPresenter

    private var infoFragment: PointEditFragment? = null

    private var changePoint = false
    private var latitude = 0.0
    private var longitude = 0.0
    private var actionType = 0
    private var place = ""
    private var address = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_run_point_edit)
        StatusBarUtil.setLightStatusBarMode(this)
        // Each hasExtra check makes an absent key yield the same default as the getter's fallback,
        // so a missing extra gives false here and 0.0 for both coordinates.
        changePoint = if (intent.hasExtra("team_change_point")){
            intent.getBooleanExtra("team_change_point",false)
        }else false
        latitude = if (intent.hasExtra("latitude")){
            intent.getDoubleExtra("latitude",0.0)
        }else 0.0
        longitude = if (intent.hasExtra("longitude")){
            intent.getDoubleExtra("longitude",0.0)
        }else 0.0

        place = if(intent.hasExtra("place")){
            intent.getStringExtra("place")
        }else ""

        address = if(intent.hasExtra("address")){
            intent.getStringExtra("address")
        }else ""



        // With no TYPE_ACTION extra the mode is 0.
        actionType = if(intent.hasExtra("TYPE_ACTION")){
            intent.getIntExtra("TYPE_ACTION",0)
        }else 0

        // If the system restored the fragment after recreation it is reused; otherwise a new one
        // is added, so the container never holds two.
        val fragment = supportFragmentManager.findFragmentById(R.id.fragment_container)
        if (fragment != null) {
            infoFragment = fragment as PointEditFragment
        }
        if (infoFragment == null) {
            infoFragment = PointEditFragment()
            FragmentUtils.addFragment(supportFragmentManager, infoFragment!!, R.id.fragment_container)
        }

        // Needs infoFragment to be non-null; the block above ensures it is, and the module is
        // built around that fragment before the presenter is injected.
        val component = RunPointEditActivityComponent.builder()
                .teamEvictModule(TeamEvictModule(infoFragment!!))
                .build()
        component.inject(this)


    }

    /**
     * These getters return the values captured in onCreate; the fields are not changed anywhere
     * else in this class.
     */
    fun isChangePoint() = changePoint

    fun getLatitude() = latitude

    fun getLongitude() = longitude

    fun getPlace() = place

    fun getAddress() = address

    fun getActionType() = actionType

}
