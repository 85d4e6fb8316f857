/*
 * Holds the data for the personal "me" profile page: one UserInfoEntity groups basic user info,
 * medals, follow counts, running totals, teams, points and run-team union data in nested data
 * classes. Every property has a default, so an instance built with no arguments has zero counts,
 * false flags, blank strings and empty lists rather than nulls.
 */
package com.alrevo.run.mine.model.http

/**
 * 描述: 个人主页 我
 */
class UserInfoEntity{
    var uinfo :UInfo= UInfo()
    /**
     * moment_count and medal_count are stored on their own and are not computed from any list
     * here, so medal_count can differ from medals.size.
     */
    var moment_count = 0
    var medal_count = 0
    var medals = arrayListOf<Medal>()
    var attention = Attention()
    var run = Run()
    var label = arrayListOf<String>()
    var team = arrayListOf<Team>()
    var is_friend = false  /*是否为好友关系（true、是，false、不是）*/
    var inviteCount = 0
    var integral = Integral() /*累计与昨日积分: */
    var teamUnionMap = TeamUnionMap() /*跑团联盟信息*/

    /**
     *  'dsc' (个人简介)
     *  'bg' (背景)
     *  'signature' (签名)
     */
    data class UInfo(
            var charm: Int = 0,
            var dsc: String = "",
            var bg: String = "",
            var signature: String = "",
            var level: Int = 0,
            var sex: Int = 0,
            var location: String = "",
            var nick_name: String = "",
            var infoComplete: Boolean = false,
            var avatar: String = "")

    /**
     * The get flag marks whether the medal is lit; get_time is kept as a plain string and stays
     * empty by default.
     */
    data class Medal(var id: Int = 0,
                     var name: String = "",
                     var num: Int = 0,
                     var medal_type: Int = 0,
                     var icon: String = "",
                     var dsc: String = "",
                     var unicon: String = "",
                     var get: Boolean = false,   /*true 已点亮 false 未点亮*/
                     var get_time: String = "")

    /**
     * 粉丝数
     * 是否关注
     * 关注数
     */
    data class Attention(
            var fan :Int = 0,
            var is_attention: Boolean = false ,
            var attention : Int = 0)

    /**
     *     累计总里程 =》 total_mileage
     *     累计总时长 =》 total_time
     *     累计消耗卡路里 =》 total_kcal
     *     跑步次数 =》 run_times
     */
    data class Run(
            var total_mileage : Double = 0.0,
            var total_time :Double  = 0.0,
            var total_kcal : Int = 0,
            var run_times : Int = 0)

    /**
     * total_mileage and distance are separate Double fields; neither is derived from the other.
     */
    data class Team(
            var membercount :Int = 0,
            var total_mileage :Double= 0.0,
            var distance : Double = 0.0,
            var dsc :String = "",
            var is_auth : Boolean = false,
            var name  : String = "",
            var team_id : Int = 0,
            var location : String = "",
            var avatar  :String = "")

    /**
     * 累计积分
     * 昨日积分
     */
    data class Integral(
            var month :Int = 0,
            var yestoday : Int = 0)

    /**
     * The defaults mean no union data: a distance of 0.0 and getTeamUnion false.
     */
    data class TeamUnionMap(
            var teamUnionDis :Double = 0.0,
            var getTeamUnion : Boolean = false)
}
