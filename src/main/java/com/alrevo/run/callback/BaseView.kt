package com.alrevo.run.callback

import com.alrevo.run.model.Resp

//回调接口  处理返回结果
interface BaseView<T> {
    /**
     * Results arrive here: onSuccess gets data, and the others carry a numeric code.
     */
    fun setPresenter(data: T)

    fun onResponse2(code: Int, resp: Resp<*>?)

    fun onError2(code: Int, message: String)

    fun onWarning(code: Int, message: String)
}
