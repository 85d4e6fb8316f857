package com.alrevo.run.model.moment

import com.b.a.d.d_2
import com.b.a.d.e_2
import com.b.a.i.a_2
import com.alrevo.run.model.News
import com.alrevo.run.model.OfficialEventData

@a_2(a = "timeline")
class TimeLine {
    @field:e_2(f = true)
    var id: String = ""

    @field:e_2
    var content: String = ""

    @field:e_2(b = d_2.SERIALIZABLE)
    var image_urls: ArrayList<String> = arrayListOf()

    @field:e_2
    var created_at: String = ""

    @field:e_2
    var nick_name: String = ""

    @field:e_2
    var user_id: String = ""

    @field:e_2(b = d_2.SERIALIZABLE)
    var retweet: Retweet ?= null

    @field:e_2(b = d_2.SERIALIZABLE)
    var official_news: News ?= null

    @field:e_2(b = d_2.SERIALIZABLE)
    var official_event: OfficialEventData ?=null

    @field:e_2
    var mtype: String = ""

    @field:e_2
    var title: String = ""

    @field:e_2
    var cover_url: String = ""

    @field:e_2
    var share_url: String = ""

    @field:e_2
    var share_content: String = ""
}
