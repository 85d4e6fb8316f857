package com.alrevo.run.sportplan.activity.di

import com.alrevo.run.sportplan.activity.SportsMonthCalendarActivity
import com.alrevo.run.sportplan.activity.impl.SportsPlanModule
import dagger.Component

/**
 * SportsPlanModule takes a constructor argument, so it must be passed to the builder.
 */
@Component(modules = [(SportsPlanModule::class)])
interface SportsMonthCalendarInjector {
    fun inject(activity: SportsMonthCalendarActivity)
}
