package com.alrevo.run.model

/**
 * Groups the badge list with the text and image used for sharing.
 */
data class EquipmentBean(
    //勋章列表
    val equipFromVOs: List<EquipFromVO>,
    //分享内容
    val share_content: String,
    //是否拥有新勋章
    val is_generate: Boolean,
    //title
    val share_title: String,
    //分享链接
    val share_img: String
)
