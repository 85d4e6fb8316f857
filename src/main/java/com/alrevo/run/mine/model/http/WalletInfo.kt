package com.alrevo.run.mine.model.http

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor. Amounts are
 * kept as strings, and unset values stay as empty strings or 0.
 */
data class WalletInfo (

        //潜在会员
        var red_package:String ="",
        //可提现余额
        var cash:String ="",
        //去兑换页面
        var dsc_h5:String = "",
        //提示
        var withdrawTip: String ="",
        //1 1已提交但未实名认证 0 已实名认证
        var id_auth :Int = 0,
        //绑定账户信息 0-未绑定 非0-已绑定
        var bind_state : Int = 0,
        //可提现余额 int
        var drawings_open : Int = 0,
        //使用跳转 tip
        var use_tip : String = "",
        //使用跳转 title
        var use_jump_title : String = "",
        //是否可分享 1=可分享 0=不可分享
        var use_jump_share : Int = 0,
        //跳转类型 0-无跳转 1-H5
        var use_jump_type : Int = 0,
        //跳转链接 空-无跳转
        var use_jump_url : String = "",
        //跳转icon
        var use_jump_icon : String = "",
        //跳转描述
        var use_jump_content : String = "",
        //现金余额
        var money : String = "",
        //冻结中余额
        var freeze_cash : String = ""
)
