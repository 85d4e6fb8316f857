/*
 * Declares one inject method taking a CountryRankFragment; implementers supply the behavior.
 */
package com.alrevo.run.find.activity.component

import com.alrevo.run.find.ui.action.CountryRankFragment

/**
 * 国家省份排行页面
 */

interface CountryRankFragmentInjector {
    fun inject(fragment: CountryRankFragment)
}
