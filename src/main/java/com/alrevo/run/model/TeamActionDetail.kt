package com.alrevo.run.model

import java.io.Serializable

/**
 * A team activity as the detail answer gives it: text, place, times (millis), the sign-up form
 * with its answers, the members' avatars and the photo wall.
 */
class TeamActionDetail : Serializable {
    var id: String? = ""
    var team_activity_id: Int = 0
    var team_id: Int = 0
    var title: String? = ""
    var des: String? = ""
    var address: String? = ""
    var lon: Double = 0.0
    var lat: Double = 0.0
    var province_id: Int = 0
    var city_id: Int = 0
    var district_id: Int = 0
    var image: String? = ""
    var imagev2: String? = ""
    var cover_image: String? = ""
    var share_url: String? = ""
    var start_time: String? = ""
    var startTime: Long = 0
    var endTime: Long = 0
    var signupEndTime: Long = 0
    var activity_state: Int = 0
    var activity_type_id: Int = 0
    var activity_type_name: String? = ""
    var is_apply: Boolean = false
    var is_sign: Boolean = false
    var signup_cout: Int = 0
    var avatars: ArrayList<String>? = ArrayList()
    var team_photos: ArrayList<TeamActionDetailPhoto>? = ArrayList()
    var signUpInfos: ArrayList<SignUpInfo>? = ArrayList()

    class TeamActionDetailPhoto : Serializable {
        var team_photo_id: Int = 0
        var image: String? = ""
        var imagev2: String? = ""
        var thumbnail: String? = ""
    }

    // One field of the sign-up form: its name, the member's answer, and state 1 when it is asked.
    class SignUpInfo : Serializable {
        var input_type: Int = 0
        var signUp_name: String = ""
        var signUp_value: String = ""
        var state: Int = 0
    }
}
