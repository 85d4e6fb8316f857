/*
 * Holds identity-card authentication fields as strings, each defaulting to empty so it can be
 * built with no arguments.
 */
package com.alrevo.run.mine.model.http

/**
 * Every field is a mutable var, so callers can fill it in piece by piece after construction.
 */
data class AuthInfoEntity(var name:String="",
                          var num:String="",
                          var end_date:String="",
                          var front_image:String="",
                          var back_image:String="",
                          var sex:String="",
                          var birth:String="",
                          var address:String="",
                          var issue:String="",
                          var nationality:String="",
                          var start_date:String="")
