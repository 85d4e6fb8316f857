/*
 * Holds the server response envelope and the payload shapes carried inside it. Resp<T> keeps a
 * status code, several message strings and a typed payload; the nested classes are the payload
 * types for steps, home and weather data, the region tree, third-party login tokens, upload
 * credentials, user settings and team actions. None of these types has logic; they only hold
 * values. Classes with property defaults can be built with no arguments, while data classes
 * without defaults need every constructor argument.
 */
package com.alrevo.run.model

import com.alrevo.run.sportplan.model.bean.SportsTable

/**
 * Open, so a subclass can fix T. Besides code and tips, it has three separate strings: message,
 * desc and msg.
 */
open class Resp<T> {
    /**
     * Stays null until a payload is assigned, so callers must null-check it before use.
     */
    var data: T? = null
    var code: Int = 0
    var tips: Int = 0
    var message: String = ""
    var desc: String = ""
    var msg: String = ""

    class Step {
        /**
         * Spelled shoe_Step with a capital S, unlike shoe_step in TodayStep and YesterdayStep, so
         * code that reads these classes must use each spelling as it stands.
         */
        var app_step: Int = 0
        var shoe_Step: Int = 0
        var step_add: Int = 0
        /**
         * A String, while the other step counts in this class are Int.
         */
        var step_integral: String = ""
    }

    class TodayStep(
        var app_step: Int = 0,
        var shoe_step: Int = 0,
        var time: String = ""
    )

    class TodayCompleteStep(
        var is_complete: Boolean = false,
        var time: String = ""
    )

    class YesterdayStep {
        var app_step: Int = 0
        var shoe_step: Int = 0
        /**
         * Both tip lists start empty rather than null, so they can be iterated when nothing has
         * been assigned.
         */
        var walk_tip: ArrayList<StepTip> = arrayListOf()
        var walk_tip_top: ArrayList<StepTip> = arrayListOf()
        var last_sync_time: String = ""
    }

    class StepTip {
        var showtime: Int = 0
        var tip: String = ""
    }

    /**
     * No parameter has a default, so all twelve values must be supplied; total_run_times is a
     * String, while both mileages are Float.
     */
    data class Home(
        var skycon: String, var team_rank: Int, var new_messages_num: Int
        , var has_new_moments: Boolean, var social_str: String, var integral_str: String
        , var today_mileage: Float, var total_mileage: Float, var total_run_times: String,
        var total_mileage_str: String, var is_kicked: Boolean, var member_num: Int
    )

    class AppVersion {
        var need_update = false
    }

    class Plan {
        var plan: SportsTable.SportsProject? = null
    }

    /**
     * WeatherType repeats this class's first three fields, including the spelling termp.
     */
    data class Weather(
        var termp: Float,
        var skycon: String,
        var aqi: String,
        var min_temperature: String,
        var max_temperature: String
    )

    class SqCodeUrl {
        var url: String = ""
    }

    class SignResult {
        var integral: Int = 0
        var time_day: Int = 0
    }

    /**
     * Forms a three-level tree: Province holds cities, and City holds districts; each level
     * carries an id, a name and an adcode string.
     */
    data class RegionData(
        var version: String,
        var data: ArrayList<Province>
    ) {
        data class Province(
            var id: Int,
            var name: String,
            var adcode: String,
            var cities: ArrayList<City>
        )

        data class City(
            var id: Int,
            var name: String,
            var adcode: String,
            var districts: ArrayList<District>
        )

        data class District(
            var id: Int,
            var name: String,
            var adcode: String
        )
    }

    /**
     * expires_in is a Long here, but a String in QQInformation.
     */
    data class Token(
        var errcode: String,
        var errmsg: String,
        var access_token: String,
        var openid: String,
        var expires_in: Long,
        var refresh_token: String
    )

    data class QQInformation(
        var ret: String,
        var pay_token: String,
        var pf: String,
        var expires_in: String,
        var openid: String,
        var pfkey: String,
        var msg: String,
        var access_token: String
    )

    data class AuthCode(
        var auth_code: String
    )

    data class Inviter(
        var invite_code: String,
        var total_invite_member_count: Int,
        var invite_point: Int
    )

    data class InviteBind(
        var team_id: String,
        var need_join_team: Boolean
    )

    data class UploadAuth(
        var bucket: String,
        var expiration: String,
        // field name matches the "save-key" key of the upload response
        var `save-key`: String,
        var policy: String,
        var signature: String
    )

    data class UserSetting(
        var id: Int,
        var user_id: Int,
        var voice: Int,
        var warm_before: Int,
        var warm_end: Int,
        var lock_screen: Int,
        var voice_type: Int,
        var voice_rate_type: Int,
        var voice_rate: Int,
        var msg_attent: Int,
        var msg_community: Int,
        var msg_system: Int
    )

    data class WeatherType(
        var termp: Float,
        var skycon: String,
        var aqi: String
    )

    class LoginCode {
        var msg: String = ""
    }

    class VerificationCode {
        var code: String = ""
    }

    data class UploadMap(
        var bucket: String,
        var api_key: String,
        var sign_key: String
    )

    data class UploadImage(
        var image: String
    )

    class StepTarget{
        /**
         * Keeps 7130 unless a value is assigned.
         */
        var target:Int = 7130
    }

    class Ret {
        /**
         * This class and each single-field id holder below it default to 0, so an unset value
         * cannot be told apart from a real 0.
         */
        var ret:Int = 0
    }

    class TeamID {
        var team_id:Int = 0
    }

    class TeamPhotoID {
        var team_photo_id:Int = 0
    }

    class TeamActionUserId {
        var user_id:Int = 0
    }

    class TeamActionShut {
        var activity_id:Int = 0
    }
    class TeamActionId {
        var signup_detail_id:Int = 0
    }

    class TeamActionSignId {
        var team_signup_id:Int = 0
    }
    class DeleteAction {
        var team_activity_id:Int = 0
    }

    class TeamNoticeID {
        var team_notice_id:Int = 0
    }
    class FinishCompetation {
        /**
         * Defaults to an empty string rather than null.
         */
        var img = ""
    }
}
