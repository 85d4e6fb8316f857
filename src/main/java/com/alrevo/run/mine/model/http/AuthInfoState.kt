/*
 * Wraps an integer authentication state that defaults to 0.
 */
package com.alrevo.run.mine.model.http

data class AuthInfoState( var state:Int=0)
