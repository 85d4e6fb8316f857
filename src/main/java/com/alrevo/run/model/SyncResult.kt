/*
 * Groups sync response values, such as totals, medals, completed competitions and shoe-money
 * sharing details, into one data class with no behaviour.
 */
package com.alrevo.run.model

import java.util.ArrayList

/**
 * All eighteen parameters are required and non-null. Counts such as total_mileage are Strings, and
 * only newYearTicket is an Int.
 */
data class SyncResult(
        var total_mileage:String,
        var medals: ArrayList<RunRecords.Medal>,
        var total_run_times:String,
        var integral: String,
        var share_url:String ,
        var uuid:String,
        var newYearTicket:Int,
        var complete_competion: ArrayList<RunRecords.Competition>,
        var shoe_money: String,
        var show_cash: String,
        var shoe_red_package:String,
        var shoe_money_tip: String,
        var shoe_money_share_content: String,
        var shoe_money_share_icon: String,
        var shoe_money_share_title: String,
        var shoe_money_share_url: String,
        var luck_image: String,
        var activity_code:String
)
