package com.alrevo.run.model

/**
 * Answer of the WeChat Pay result query; no screen reads its fields.
 */
class RespWxPayResult
