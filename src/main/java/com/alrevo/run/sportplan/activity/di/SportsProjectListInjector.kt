package com.alrevo.run.sportplan.activity.di

import com.alrevo.run.sportplan.activity.impl.PlanCalendarModule
import com.alrevo.run.sportplan.ui.fragment.SportsProjectTableFragment
import dagger.Component

/**
 * The fragment is injected with PlanCalendarModule, which must be passed to the builder.
 */
@Component(modules = [(PlanCalendarModule::class)])
interface SportsProjectListInjector {
    fun inject(fragment: SportsProjectTableFragment)
}
