/*
 * Holds the team data types, nested under one outer class. Most of them have defaults, so an empty
 * one can be built and then filled one field at a time. Only Details and the types nested in it
 * are declared Serializable.
 */
package com.alrevo.run.model

import com.alrevo.run.find.model.bean.TeamRank
import java.io.Serializable

class Team {

    /**
     * Its Coordinates is a separate class from Details.Coordinates, and it is not Serializable.
     */
    class NearBy {
        var id = 0 //团id
        var is_auth = false //是否认证

        var name: String = "" //团名
        var district: String = "" //团区
        var avatar: String = ""//团头像
        var coordinates = Coordinates() //经纬度
        var dsc: String = "" //团简介
        var member_num = 0 // 团成员数
        var avg_mileage = 0f//团平均里程
        var total_mileage = 0f//团总里程
        var synthetical_value = 0//团综合值

        data class Coordinates(
                var lat: Double = 0.0,
                var lon: Double = 0.0
        )
    }

    class Valid {
        /**
         * It is a val with a default of false, so Kotlin code can read it but never set it.
         */
        val valid = false
    }

    /**
     * It has no fields or methods.
     */
    class Evict

    class Details:Serializable {
        var id = ""
        var team_uuid = ""
        var name = ""
        var is_auth = false
        /**
         * Mileage is stored as a String here, while NearBy stores it as a Float.
         */
        var total_mileage = ""
        var total_mileages = ""
        var total_photo_num = 0
        var medals_num = 0
        var photo_list = arrayListOf<String>()
        var team_notice_content = ""
        var team_notice_num = 0
        var homePhotoVOs = arrayListOf<TeamPhoto>()
        var photo_num = 0
        var place = ""
        var repertory_count = 0
        var team_activity_count = 0

        var dsc = ""
        var fund = 0
        var created_at = ""
        var avatar = ""
        var member_num = 0
        var member_avatars = arrayListOf<String>()
        var province = ""
        var city = ""
        var district = ""
        var address = ""//地址
        var captain_id = ""//队长
        var coordinates = Coordinates()
        var invite_url = ""//邀请链接
        var avg_mileage = 0.0
        var synthetical_value = 0
        var popular_value = 0
        var level = 0
        var medalsVOs = arrayListOf<MedalsAvatars>()
        /**
         * It defaults to null. TeamActivity has no default values, so all ten fields must be given
         * to build one.
         */
        var teamActivity: TeamActivity? = null //团活动
        var rankList = arrayListOf<TeamRank.MemberRank>() //成员排行
        var role = 0
        var rank = 0

        class MedalsAvatars : Serializable {
            var id = 0
            var name = "" //勋章名字
            var des = "" //勋章描述
            var created_at = "" //获得时间
            var icon = "" //图标地址
        }

        /**
         * As a data class, two photos are equal when both image and thumbnail match, and copy()
         * can change either one.
         */
        data class TeamPhoto(
                var image: String = "",
                var thumbnail: String = ""
        ) : Serializable

        data class TeamActivity(
                var title: String,
                var start_time: String,
                var end_time: String,
                var is_apply: Boolean,
                var thumbnail: String,
                var activity_state: Int,
                var applyCount: Int,
                var type_name: String,
                var activityCount: Int,
                var id: Int
        ) : Serializable

        /**
         * It is Serializable, unlike NearBy.Coordinates, so the two cannot be swapped even though
         * their fields match.
         */
        class Coordinates : Serializable {
            var lat = 0.0
            var lon = 0.0
        }
    }

    data class CreateResult(
            var id: Int,
            var chat_id: String
    )

    data class Join(
            var chat_id: String
    )

    class RunMomentMine {
        var lat = 0.0
        var lon = 0.0
    }
}
