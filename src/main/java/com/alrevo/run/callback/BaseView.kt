/*
 * Only setPresenter, onResponse2, onError2 and onWarning need an implementation. The other six
 * methods forward to one of these, so overriding a target also changes every alias that calls it.
 */
package com.alrevo.run.callback

import com.alrevo.run.model.Resp

//回调接口  处理返回结果
interface BaseView<T> {
    fun setPresenter(presenter: T)

    fun onSuccess(data: T) = setPresenter(data)

    fun setView(presenter: T) = setPresenter(presenter)

    fun attachView(presenter: T) = setPresenter(presenter)

    fun onResponse2(code: Int, resp: Resp<*>?)

    fun onError2(code: Int, message: String)

    fun onWarning(code: Int, message: String)

    fun showResult(code: Int, resp: Resp<*>?) = onResponse2(code, resp)

    fun showResponse(code: Int, resp: Resp<*>?) = onResponse2(code, resp)

    fun showWarning(code: Int, message: String) = onWarning(code, message)
}
