/*
 * Dagger module that hands the SportsPlanView given at construction to the component's injection
 * targets.
 */
package com.alrevo.run.sportplan.activity.impl

import com.alrevo.run.sportplan.contract.SportsPlanContract
import dagger.Module
import dagger.Provides

@Module
class SportsPlanModule(private val view: SportsPlanContract.SportsPlanView) {
    @Provides
    fun getView(): SportsPlanContract.SportsPlanView {
        return view
    }
}
