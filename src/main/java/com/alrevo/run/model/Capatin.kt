/*
 * Holds seven immutable strings, with equality, hashing and copy generated by the data class.
 */
package com.alrevo.run.model

data class Capatin(val phone:String, val nick_name:String,val apply_time:String,
                   val avatar:String,val logistic_no:String,val logistic_company:String,
                   val address:String)
