/*
 * Lets a ranking page ask for week, month or year rankings, each optionally narrowed by a nullable
 * province id, and get back a CountryRank, an error response, or a failure with no body.
 */
package com.alrevo.run.find.contract

import com.alrevo.run.find.model.bean.CountryRank
import com.alrevo.run.model.Resp
import com.alrevo.run.mine.listener.ValueCallback2

/**
 * Country ranking screen contract.
 */
interface CountryRankContract {

    interface CountryRankPresenter {
        fun loadWeekRank(provinceId: Int?)
        fun loadMonthRank(provinceId: Int?)
        fun loadYearRank(provinceId: Int?)
    }

    interface CountryRankView : ValueCallback2<CountryRankPresenter> {

        fun showCountryRank(rank: CountryRank)

        fun showError(error: Resp<*>?)

        fun showLoadFailure()
    }
}
