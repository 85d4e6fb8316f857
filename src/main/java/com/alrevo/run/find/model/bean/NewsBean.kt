/*
 * Pairs a list of news title entries, each an id with a nullable name, with one page of News
 * items; both start empty and are Serializable.
 */
package com.alrevo.run.find.model.bean

import com.alrevo.run.model.News
import com.alrevo.run.model.OfficialEventList
import java.io.Serializable

open class NewsBean : Serializable{
    var newsTitles: ArrayList<Titles> = ArrayList()
    var PageInfos: OfficialEventList<News> = OfficialEventList<News>()

    data class Titles(var id: Int = 0, var name: String? = "") : Serializable
}
