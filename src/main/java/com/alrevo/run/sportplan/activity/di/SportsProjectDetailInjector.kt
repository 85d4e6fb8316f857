package com.alrevo.run.sportplan.activity.di

import com.alrevo.run.sportplan.activity.SportsProjectDetailActivity
import com.alrevo.run.sportplan.activity.impl.SportsProjectModule
import dagger.Component

/**
 * The builder must be given a SportsProjectModule, or build() throws.
 */
@Component(modules = [(SportsProjectModule::class)])
interface SportsProjectDetailInjector {
    fun inject(activity: SportsProjectDetailActivity)
}
