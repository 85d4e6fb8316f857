/*
 * Holds one cover record with its text, image paths, link, counts, shelf times, cover users and
 * praises. Only is_flower, is_praise and share_url are var, so they can change after the object is
 * built.
 */
package com.alrevo.run.model

/**
 * Equality, hashCode and copy cover all twenty fields, including the three mutable ones.
 */
data class CoverPersonBean(
        val content: String,
        val coverUsers: List<CoverDetailBean>,
        val cover_person_id: Int,
        val created_at: Any,
        val detailImgs: ArrayList<String>,
        val detail_img: String,
        val share_img: String,
        val effect: Int,
        val flower: Int,
        val home_img: String,
        val link: String,
        val on_shelf_end_time: Any,
        val on_shelf_start_time: String,
        val praise: Int,
        val thumbnail: String,
        val title: String,
        val praises: List<String>,
        var is_flower: Boolean,
        var is_praise: Boolean,
        var share_url: String

)
