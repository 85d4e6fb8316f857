package com.alrevo.run.sportplan.activity.di

import com.alrevo.run.sportplan.activity.SportsProjectCreatedActivity
import com.alrevo.run.sportplan.activity.impl.PlanStatModule
import dagger.Component

/**
 * PlanStatModule has no default constructor, so the builder needs an instance.
 */
@Component(modules = [(PlanStatModule::class)])
interface SportsProjectCreatedInjector {
    fun inject(activty: SportsProjectCreatedActivity)
}
