package com.alrevo.run.util

import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.model.RespError
import retrofit2.Response

object ResponseErrorParser {
    /**
     * Returns a new RespError from its no-argument constructor on every call.
     */
    fun parseError(response: Response<*>): RespError {
        val converter = ServiceGenerator.getRetrofit().responseBodyConverter<RespError>(RespError::class.java, arrayOfNulls<Annotation>(0))
        return response.errorBody()?.let { converter.convert(it) } ?: RespError()
    }
}
