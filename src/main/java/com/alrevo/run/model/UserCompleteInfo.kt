/*
 * Serializable holder for a user's height and weight as Short values, both zero by default.
 */
package com.alrevo.run.model

import java.io.Serializable

class UserCompleteInfo : Serializable {
    var height: Short = 0
    var weight: Short = 0
}
