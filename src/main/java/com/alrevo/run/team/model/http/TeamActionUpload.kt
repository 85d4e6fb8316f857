/*
 * Gathers the fields for a team activity: place, description, start, end and sign-up times, region
 * ids, cover image, photo wall and sign-up entries.
 */
package com.alrevo.run.team.model.http

import com.alrevo.run.model.ActivityPhoto

/**
 * Times are Long except signup_start_time, which is a String, and coordinates are Strings;
 * nullable fields start as null and numbers start at zero.
 */
data class TeamActionUpload(
    var activity_type_id: Int = 0,
    var address: String? = null,
    var des: String? = null,
    var startTime: Long = 0, //      活动开始时间
    var endTime: Long = 0, //        活动结束时间
    var image: String? = null,
    var lat: String? = null,//       纬度
    var lon: String? = null,//       经度

    var signUpInfos: ArrayList<SignUpInfo>? = null,
    var signupEndTime: Long = 0,//    	报名截止时间
    var team_id: Int = 0,//          活动所在团队

    var province_id: Int = 0,
    var city_id: Int = 0,
    var district_id: Int = 0,
    var title: String? = null,
    var team_photos: ArrayList<ActivityPhoto>? = null,//      	照片墙
    var signup_start_time: String? = null//	报名开始时间
)
