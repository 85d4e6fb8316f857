/*
 * Declares loading a string list; the success and error callbacks both carry
 * Resp<ArrayList<String>>, and the error one is nullable.
 */
package com.alrevo.run.mine.contract

import com.alrevo.run.mine.listener.ValueCallback2
import com.alrevo.run.model.Resp

interface StringListContract{

    interface Presenter{

        fun loadStringList()

    }

    interface View2: ValueCallback2<Presenter> {

        fun showStringList(resp:Resp<ArrayList<String>>)

        fun showStringListError(resp:Resp<ArrayList<String>>?)

    }

}
