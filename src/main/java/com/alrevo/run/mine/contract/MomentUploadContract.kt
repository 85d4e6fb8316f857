package com.alrevo.run.mine.contract

import com.alrevo.run.mine.listener.ValueCallback2
import com.alrevo.run.model.Moment
import com.alrevo.run.model.Resp

interface MomentUploadContract{

    interface Presenter{

        fun requestImageKey(type:String , saveKey:String)

        fun updateProfile(body:Map<String, String>, type: Int, res: String, value: Int)

    }

    interface View2: ValueCallback2<Presenter> {

        /**
         * type, res and value come back unchanged from updateProfile, so the view can tell which
         * field was updated.
         */
        fun showProfileUpdated(type:Int, res:String, value:Int)

        fun showUploadImageResult(resp: Resp<Moment.UploadImageResult>)

        fun showUploadError(resp: Resp<*>?)

    }

}
