package com.alrevo.run.sportplan.activity.di

import com.alrevo.run.sportplan.activity.SportsProjectDetailActivity
import com.alrevo.run.sportplan.activity.impl.PlanDetailModule
import dagger.Component

/**
 * The builder must be given a PlanDetailModule, or build() throws.
 */
@Component(modules = [(PlanDetailModule::class)])
interface SportsProjectDetailInjector {
    fun inject(activity: SportsProjectDetailActivity)
}
