/*
 * Serializable achievement record, with an obtained flag and an obtained time.
 */
package com.alrevo.run.model

import java.io.Serializable

class Achieve : Serializable {
    var id = 0
    var name = ""
    var dsc = ""
    var icon = ""
    var unicon = ""
    var get = false
    var get_time = ""
}
