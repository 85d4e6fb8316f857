/*
 * Dagger module that supplies the SportsTableBottomView given at construction, which is the
 * activity passed as this in onCreate.
 */
package com.alrevo.run.sportplan.activity.impl

import com.alrevo.run.sportplan.contract.SportsTableBottomContract
import dagger.Module
import dagger.Provides

@Module
class SportsProjectTableModule(private val view: SportsTableBottomContract.SportsTableBottomView) {
    @Provides
    fun getView(): SportsTableBottomContract.SportsTableBottomView {
        return view
    }
}
