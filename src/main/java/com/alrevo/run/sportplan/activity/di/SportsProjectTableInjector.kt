/*
 * Dagger component that injects SportsProjectTableActivity using SportsProjectTableModule, which
 * needs a view given to the builder.
 */
package com.alrevo.run.sportplan.activity.di

import com.alrevo.run.sportplan.activity.SportsProjectTableActivity
import com.alrevo.run.sportplan.activity.impl.SportsProjectTableModule
import dagger.Component

@Component(modules = [(SportsProjectTableModule::class)])
interface SportsProjectTableInjector {
    fun inject(activity: SportsProjectTableActivity)
}
