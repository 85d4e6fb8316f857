/*
 * Serializable holder of a shared post, which TimeLine stores as one serialized column.
 */
package com.alrevo.run.model.moment

import java.io.Serializable

class Retweet : Serializable {
    var id:String = ""
    var content:String = ""
    var nick_name:String = ""
    var image_urls:ArrayList<String> = arrayListOf()
}
