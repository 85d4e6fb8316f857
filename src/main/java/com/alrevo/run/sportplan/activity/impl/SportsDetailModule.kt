/*
 * Dagger module that supplies the SportsDetailView passed to its constructor to whatever the
 * component injects.
 */
package com.alrevo.run.sportplan.activity.impl

import com.alrevo.run.sportplan.contract.SportsDetailContract
import dagger.Module
import dagger.Provides

@Module
class SportsDetailModule(private val view: SportsDetailContract.SportsDetailView) {
    @Provides
    fun getView(): SportsDetailContract.SportsDetailView {
        return view
    }
}
