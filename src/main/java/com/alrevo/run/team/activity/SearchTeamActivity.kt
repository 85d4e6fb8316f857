/*
 * Shows the team search screen: it sets the layout and toolbar, makes sure exactly one
 * SearchTeamFragment sits in the team fragment container, then injects TeamPresenter through a
 * component whose module is built from that fragment. The fragment lookup runs before injection,
 * so the module always gets the live fragment, including one the FragmentManager restored.
 */
package com.alrevo.run.team.activity

import android.os.Bundle
import android.widget.FrameLayout
import com.alrevo.run.R
import com.alrevo.run.base.BaseTeamActivity
import com.alrevo.run.util.ToolbarHelper
import com.alrevo.run.team.activity.component.SearchTeamComponent
import com.alrevo.run.team.activity.module.SearchTeamModule
import com.alrevo.run.team.presenter.TeamPresenter
import com.alrevo.run.team.util.FragmentHelper
import com.alrevo.run.team.ui.fragment.SearchTeamFragment
import javax.inject.Inject

class SearchTeamActivity : BaseTeamActivity() {

    /**
     * Set by inject at the end of onCreate; since it is lateinit, reading it before that throws.
     */
    @Inject
    lateinit var presenter: TeamPresenter
    /**
     * Holds the found or newly added fragment; after the lookup block it is never null, which the
     * later !! relies on.
     */
    private var searchFragment: SearchTeamFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_team)
        ToolbarHelper.bindToolbar(findViewById(R.id.fragment_container) as FrameLayout, this, null)
        // Reuse the fragment kept by the FragmentManager, otherwise add a new one
        searchFragment = supportFragmentManager.findFragmentById(R.id.team_fragment_container) as SearchTeamFragment?
        if (searchFragment == null) {
            searchFragment = SearchTeamFragment()
            FragmentHelper.addFragment(supportFragmentManager, searchFragment!!, R.id
                    .team_fragment_container)
        }
        // Injection must come after the fragment lookup because the module is built from the
        // fragment.
        SearchTeamComponent.builder().module(SearchTeamModule(searchFragment!!)).build().inject(this)
    }
}
