/*
 * Renders an error response as readable text from the code, tips, msg and message values it
 * inherits.
 */
package com.alrevo.run.model

class RespError : Resp<Any>() {

    override fun toString(): String {
        return "RespError{" +
                "code=" + code +
                ", tips=" + tips +
                ", msg=" + msg +
                ", message='" + message + "'}"
    }

}
