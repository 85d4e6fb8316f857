/*
 * Holds a member's account details for withdrawal; every field defaults to an empty string or
 * zero, so the object can be built with no arguments.
 */
package com.alrevo.run.mine.model.http

data class WithdrawalInfo (
        //	手机号
        var phone :String = "",
        var open_id:String = "",
        var user_id:Int = 0,
        var nick_name:String = "",
        var avatar:String = "",
        //1已提交但未实名认证 0已实名认证 2已实名提现
        var is_mitigate:Int = 0,
        var profit:Int = 0,
        //该会员上次提现金额
        var cash:String = ""
)
