package com.alrevo.run.mine.contract

import com.alrevo.run.mine.listener.ValueCallback2
import com.alrevo.run.model.Moment
import com.alrevo.run.model.Resp

interface MomentUploadContract{

    interface Presenter{

        fun uploadImage(selectePath:String , get:String)

        /**
         * Unlike uploadImage, this variant also carries string fields plus numeric type and id.
         */
        fun uploadImageWithParams(body:Map<String, String>, type: Int, selectePath: String, id: Int)

    }

    interface View2: ValueCallback2<Presenter> {

        /**
         * key and id come with each progress value, so updates for different uploads can be told
         * apart.
         */
        fun showUploadProgress(percent:Int, key:String, id:Int)

        fun showUploadImageResult(resp: Resp<Moment.UploadImageResult>)

        fun showUploadError(resp: Resp<*>?)

    }

}
