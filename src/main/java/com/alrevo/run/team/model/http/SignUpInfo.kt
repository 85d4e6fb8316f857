/*
 * Serializable data class holding one sign-up entry's input type, name and state.
 */
package com.alrevo.run.team.model.http

import java.io.Serializable

data class SignUpInfo(
        var input_type: Int=0,
        var signUp_name: String="",
        var state: Int=0

) : Serializable
