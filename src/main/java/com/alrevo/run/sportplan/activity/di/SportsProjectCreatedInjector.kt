package com.alrevo.run.sportplan.activity.di

import com.alrevo.run.sportplan.activity.SportsProjectCreatedActivity
import com.alrevo.run.sportplan.activity.impl.SportsDetailModule
import dagger.Component

/**
 * SportsDetailModule has no default constructor, so the builder needs an instance.
 */
@Component(modules = [(SportsDetailModule::class)])
interface SportsProjectCreatedInjector {
    fun inject(activty: SportsProjectCreatedActivity)
}
