/*
 * Dagger module that supplies the SportsProjectView given at construction to objects built by its
 * component.
 */
package com.alrevo.run.sportplan.activity.impl

import com.alrevo.run.sportplan.contract.SportsProjectContract
import dagger.Module
import dagger.Provides

@Module
class SportsProjectModule(private val view: SportsProjectContract.SportsProjectView) {
    @Provides
    fun getView(): SportsProjectContract.SportsProjectView {
        return view
    }
}
