/*
 * Plain serializable data holder for a personal card's contact, size and recipient fields; every
 * property has a default value.
 */
package com.alrevo.run.mine.model.http

import java.io.Serializable

data class PersonalEventsCard(var state:Int = 0, var uname:String = "", var sex:Int = 0, var phone:String = "", var size:String = "", var recipients:String = "",
                              var recipients_phone:String = "", var recipients_address:String = "" ):Serializable
