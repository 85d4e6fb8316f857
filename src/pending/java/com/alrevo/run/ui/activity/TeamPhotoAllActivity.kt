package com.alrevo.run.ui.activity

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.View
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.team.view.adapter.TeamPhotoAdapter2
import com.alrevo.run.util.StatusBarUtil
import com.alrevo.run.widget.GridSpacingItemDecoration
import kotlinx.android.synthetic.main.activity_team_photo_all.*

class TeamPhotoAllActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.alrevo.run.R.layout.activity_team_photo_all)
        setupToolbar()
        StatusBarUtil.setLightStatusBarMode(this)
        activity_team_photo_all_recylerview.layoutManager=
            GridLayoutManager(this,3)
       // The spacing of 8 spans 3 columns. The second argument must match the GridLayoutManager
       // span count.
       activity_team_photo_all_recylerview.addItemDecoration(
           GridSpacingItemDecoration(8,3))
        // The click lambda is empty, so tapping a photo does nothing.
        val  teamPhotoAdapter2 = TeamPhotoAdapter2(this) { view, position, mData ->

            }
        // Inflated with no parent, so the root's layout params in XML are not applied.
        val  photoHeader=View.inflate(this,com.alrevo.run.R.layout.item_team_details_photo_footer,null)
        teamPhotoAdapter2.addFooterView(photoHeader)
        activity_team_photo_all_recylerview.adapter=teamPhotoAdapter2

    }
}
