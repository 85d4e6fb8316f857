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
     * Load and save failures arrive through separate callbacks, each typed Resp<*>.
     */
    interface View2 : View
    interface View: ValueCallback2<Presenter> {

        fun showUserTags(resp:Resp<UserTagsEntity>)

        /**
         * The saved message comes as plain text, not a Resp.
         */
        fun showTagsSaved(msg:String)

        fun showTagsLoadFailed(resp:Resp<*>?)

        fun showTagsSaveFailed(resp:Resp<*>?)

    }

}
