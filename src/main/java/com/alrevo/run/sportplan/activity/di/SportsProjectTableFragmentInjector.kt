package com.alrevo.run.sportplan.activity.di

import com.alrevo.run.sportplan.activity.impl.SportsTableModule
import com.alrevo.run.sportplan.ui.fragment.SportsProjectTableFragment
import dagger.Component

/**
 * The fragment is injected with SportsTableModule, which must be passed to the builder.
 */
@Component(modules = [(SportsTableModule::class)])
interface SportsProjectTableFragmentInjector {
    fun inject(fragment: SportsProjectTableFragment)
}
