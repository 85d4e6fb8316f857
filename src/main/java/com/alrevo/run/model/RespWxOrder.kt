package com.alrevo.run.model

/**
 * The prepared WeChat Pay order the server returns; its fields go into the pay request.
 */
class RespWxOrder {
    var partnerid: String? = ""
    var prepayid: String? = ""
    var packages: String? = ""
    var nonceStr: String? = ""
    var timeStamp: String? = ""
    var paySign: String? = ""
}
