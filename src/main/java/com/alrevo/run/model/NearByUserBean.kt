/*
 * Holds one nearby user's profile, with the attention and distance values in numeric and string
 * forms.
 */
package com.alrevo.run.model

data class NearByUserBean(
        var user_id:Int,
        var avatar:String,
        var nick_name:String,
        var sex:Int,
        var attention:Int,
        var attentionStr:String,
        var distance:Double,
        var distanceStr:String
) {
    /**
     * The no-arg constructor fills zeros and empty strings, but sets both string fields to "0.0".
     */
    constructor() : this(0,"","",0,0,"0.0",0.0,"0.0")
}
