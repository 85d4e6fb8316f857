package com.alrevo.run.mine.model.http

//身份证详细信息
data class IdentityCardInfoEntity(
        var front_success: Boolean = false,
        var back_success: Boolean = false,
        var name: String = "",
        var nationality: String = "",
        var num: String = "",
        var sex: String = "",
        var birth: String = "",
        var start_date: String = "",
        var end_date: String = "",
        var issue: String = "",
        var address: String = "")
