/*
 * Declares updating profile fields from a string map.
 */
package com.alrevo.run.mine.contract

import com.alrevo.run.mine.listener.ValueCallback2
import com.alrevo.run.model.Resp

interface ProfileUpdateContract{

    interface Presenter{

        /**
         * id defaults to 0, so callers may omit it.
         */
        fun updateProfileFields(body:Map<String, String>, type:Int, selectePath:String, id: Int = 0)

    }

    /**
     * View2 only renames View.
     */
    interface View2 : View
    interface View: ValueCallback2<Presenter> {


        fun showProfileUpdateFailed(resp: Resp<*>?)

        fun showProfileUpdated(type:Int, res:String, value:Int)

    }

}
