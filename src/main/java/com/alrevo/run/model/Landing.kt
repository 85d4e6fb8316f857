/*
 * Mutable Serializable holder of title, link, image, timing and share fields, each defaulting to
 * an empty string, zero or false.
 */
package com.alrevo.run.model

import java.io.Serializable

class Landing : Serializable {
  var id = 0
  var title = ""
  var url = ""
  var photo = ""
  var show_time = 0
  var start_time = ""
  var end_time = ""
  var version = ""
  var show_type = ""
  var is_share = false
  var image = ""
  var default_image = ""
  var is_redirect = false
  var redirect_type = ""
  var token_valid = false
  var share_title = ""
  var share_image = ""
  var share_content = ""
}
