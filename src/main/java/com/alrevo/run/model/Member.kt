/*
 * Mutable holder of profile, mileage, team and role fields with non-null defaults; social_str and
 * integral_str start as the text "0.0", not as numbers.
 */
package com.alrevo.run.model

class Member{
  var id = ""
  var nick_name = ""
  var pinyin = ""
  var avatar = ""
  var sex = 0
  var social_str = "0.0"
  var integral_str = "0.0"
  var friends_num = ""
  var birthday = ""
  var dec = ""
  var total_mileage = 0.0
  var enqueue_time = ""
  var created_at = ""
  var userId = ""
  var wmchat_id = ""
  var captain_id = ""
  var is_gag = false
  var status = ""
  var is_captain = false

  var team_avatar = ""
  var team_id = ""
  var team_name = ""
  var select = false

  var role = 0
}
