package com.alrevo.run.sportplan.activity.di

import com.alrevo.run.sportplan.activity.SportsMonthCalendarActivity
import com.alrevo.run.sportplan.activity.impl.PlanListModule
import dagger.Component

/**
 * PlanListModule takes a constructor argument, so it must be passed to the builder.
 */
@Component(modules = [(PlanListModule::class)])
interface SportsMonthCalendarInjector {
    fun inject(activity: SportsMonthCalendarActivity)
}
