package com.alrevo.run.mine.model.event

/**
 * 绑卡
 */
class BindCardResult
