package com.alrevo.run.model

import java.io.Serializable

/**
 * No serialVersionUID is declared, so changing fields changes the computed one.
 */
class UserMedals : Serializable {
    var get: Boolean = false
    var id = 0
    var medal_type = 0 //1:爬坡高手 2：骑行达人 3：团骑达人
    var num = 0 //勋章数额
    var name = ""//勋章名字
    var dsc = "" //勋章描述
    var icon = "" //勋章图片
    var get_time = ""
    var create_time = ""
    var unicon = "" //灰色图标
}
