package com.alrevo.run.mine.contract

import com.alrevo.run.mine.listener.ValueCallback2
import com.alrevo.run.mine.model.http.UserTagsEntity
import com.alrevo.run.model.Resp

interface UserTagsContract{

    interface Presenter{

        fun loadUserTags()

        fun saveUserTag(tag: String)

    }

    /**
     * Update and delete outcomes arrive through separate callbacks, each typed Resp<*>.
     */
    interface View2 : View
    interface View: ValueCallback2<Presenter> {

        fun showUserTags(resp:Resp<UserTagsEntity>)

        /**
         * Tag errors come as a plain message, not a Resp.
         */
        fun showTagError(msg:String)

        fun showTagUpdate(resp:Resp<*>?)

        fun showTagDelete(resp:Resp<*>?)

    }

}
