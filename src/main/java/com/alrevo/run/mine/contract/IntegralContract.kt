/*
 * Declares loading a page of integral records in a given direction plus the user score, shown as
 * IntegralList and User.Content.
 */
package com.alrevo.run.mine.contract

import com.alrevo.run.mine.listener.ValueCallback2
import com.alrevo.run.model.IntegralList
import com.alrevo.run.model.User

interface IntegralContract{

    interface Presenter{
        fun loadIntegral(page: Int, pageSize: Int, direction: Int)
        fun loadScore()

    }

    interface View2: ValueCallback2<Presenter> {


        fun showIntegralUser(data: User.Content)

        fun showIntegralList(list: IntegralList)

    }

}
