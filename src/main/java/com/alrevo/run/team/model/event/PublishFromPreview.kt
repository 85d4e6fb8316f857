package com.alrevo.run.team.model.event

//从预览界面发布
class PublishFromPreview
