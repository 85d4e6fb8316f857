/*
 * Mutable user profile model in which every field has a default, so a new instance is already
 * filled with empty strings, zeros, a placeholder team and placeholder invite info. Nested types
 * hold team details, invite flags, bound login providers and monthly history score data.
 * isNotEmpty decides whether the profile counts as present by looking only at the nickname.
 */
package com.alrevo.run.model

class User {
    var nick_name = ""
    var avatar = ""
    var info_complete = false
    var sex = 0
    var dsc = ""
    var city = ""
    //0-8小白 1-8骑手 2-10管理者 3-8v学员 4-协助教官 5执行教官 6主任教官 7-10跑团队长 8-10骑手 9-10跑团副队长 10跑团副团长 11-12跑团团长 12协会理事长 13-16协会秘书处长（会长）
    var role = 0
    //好友数量
    var friends_num = 0
    //是否需要向用户提示绑定摩友团
    var need_team = true
    //是否需要向用户提示填写信息
    var need_complete = true
    //环信id
    var chat_id = ""
    var id = ""
    var token = ""

    var birthday = ""
    var wmchat_id = ""
    var address = ""

    /**
     * The placeholder team has "-1.0" as latitude and longitude and -1 as province_id, so
     * team_info is never null even when no team is set.
     */
    var team_info = TeamInfo("", "", "-1.0", "-1.0", "", "", "", -1)

    /**
     * social and integral are decimal strings such as "0.0", not numbers.
     */
    var social:String = "0.0"
    var integral:String = "0.0"

    var size = "M"
    //体重单位公斤
    var weight:Int = 60
    //身高单位厘米
    var height:Int = 175

    var post_name = ""

    var phone = ""

    var migrate_message = ""
    var is_migrate_user = false

    var login_times = 0

    /**
     * Starts as an empty array rather than null.
     */
    var providers = arrayOf<BindProvider>()
    var wechat_number = ""
    var invite_code = ""
    var obind = false

    var invite_info = InviteInfo(false, false, "", false)

    var user_id = 0

    var bg = ""

    /**
     * Returns true when nick_name has at least one character, so a single space still counts; all
     * other fields are ignored.
     */
    fun isNotEmpty(): Boolean{

        if(nick_name.length > 0) return true
        return false

    }

    /**
     * Lists only some fields; info_complete, phone, providers, invite_info, user_id and bg, among
     * others, are left out.
     */
    override fun toString(): String {
        return "User(nick_name='$nick_name', avatar='$avatar', sex=$sex, dsc='$dsc', city='$city', role=$role, friends_num=$friends_num, need_team=$need_team, need_complete=$need_complete, chat_id='$chat_id', id='$id', token='$token', birthday='$birthday', wmchat_id='$wmchat_id', address='$address', team_info=$team_info, social=$social, integral=$integral, size=$size, weight='$weight', height='$height', post_name='$post_name')"
    }

    /**
     * An inner class, so each instance keeps a reference to its enclosing User; its avatar is
     * nullable, unlike User.avatar.
     */
    inner class Avatar{
        var avatar: String? = null
    }


    data class InviteInfo(
            var need_show_invite: Boolean,
            var need_join_team: Boolean,
            var team_id: String,
            var is_registing: Boolean)

    data class TeamInfo(
            var id: String,
            var name: String,
            var lat: String,
            var lon: String,
            var avatar: String,
            var dsc: String,
            var uuid: String,
            var province_id: Int)


    class Content{

        class History{
            var id = -1//获得月度课程提分资格的id
            var target_month = ""//月份
            var integral_str = "0.0"//提分分数
            var social_str = "0.0"//社交营分数
        }

        /**
         * Both arrays are null until assigned, and each plot_data entry may itself be null.
         */
        var history_data: (Array<History>)? = null
        var plot_data:(Array<Int?>)? = null

    }

    class BindProvider{
        var provider: String = ""
        var avatar_url = ""
    }

}
