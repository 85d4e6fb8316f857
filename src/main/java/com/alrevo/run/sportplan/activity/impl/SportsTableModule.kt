/*
 * Dagger module that hands the SportsTableView given at construction to the component's injection
 * targets.
 */
package com.alrevo.run.sportplan.activity.impl

import com.alrevo.run.sportplan.contract.SportsTableContract
import dagger.Module
import dagger.Provides

@Module
class SportsTableModule(private val view: SportsTableContract.SportsTableView) {
    @Provides
    fun getView(): SportsTableContract.SportsTableView {
        return view
    }
}
