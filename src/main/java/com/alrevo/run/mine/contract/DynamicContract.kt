/*
 * Declares publishing a dynamic from a DynamicEntity and requesting an image key for a save key,
 * with view callbacks for the Moment, the image upload result and errors.
 */
package com.alrevo.run.mine.contract

import com.alrevo.run.mine.listener.ValueCallback2
import com.alrevo.run.mine.model.http.DynamicEntity
import com.alrevo.run.model.Moment
import com.alrevo.run.model.Resp

interface DynamicContract{

    interface Presenter{

        fun publishDynamic(params: DynamicEntity)

        fun requestImageKey(saveKey:String)

    }

    interface View2: ValueCallback2<Presenter> {

        fun showDynamicError(resp:Resp<*>?)

        fun showDynamic(resp: Resp<Moment>)

        fun showDynamicImageResult(resp:Resp<Moment.UploadImageResult>)

    }

}
