/*
 * Serializable, mutable holder of preview fields; nested PreviewImage and SignUpInfo are
 * Serializable too, so cover, pictureList and signUpList serialize along with it.
 */
package com.alrevo.run.team.model.http

import java.io.Serializable

class PreviewData :Serializable{
    var cover:PreviewImage ?=null
    var startTime: Long = 0
    var endTime: Long = 0
    var deadLine: Long = 0
    var teamID: Int = 0
    /**
     * Defaults to -1, a value no list index can take.
     */
    var tagPosition: Int = -1

    var tagType: String=""//类型

    var provinceId: String= ""
    var cityId: String= ""
    var districtId: String= ""


    var theme: String=""
    var des: String=""

    var signUpList=ArrayList<SignUpInfo>()

    var mAddress=""
    var lat=""
    var lon=""

    var pictureList=ArrayList<PreviewImage>()


    class PreviewImage(var image:String,var image_path:String) :Serializable
}
