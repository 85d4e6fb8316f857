package com.alrevo.run.team.model.event

//从编辑界面发布

class PublishFromEdit
