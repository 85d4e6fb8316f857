package com.alrevo.run.mine.model.http

import java.io.Serializable

//缩略图宫格对象
data class NineImageInfo(var thumbnailUrl: String,//宫格缩略图
                         var bigImageUrl: String,//宫格大图
                         var imageViewHeight: Int = 0,//图片高度
                         var imageViewWidth: Int = 0,//图片宽度
                         var imageViewX: Int = 0,
                         var imageViewY: Int = 0
) : Serializable
