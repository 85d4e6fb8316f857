/*
 * Holds plain data classes for ranking and team reports. RankTeam rows are shared by the city
 * ranking and by the top and bottom lists. DetailReport serves both as a captain's overview and as
 * each detail row.
 */
package com.alrevo.run.model

import java.util.ArrayList

class Report {

    data class RankReport(
            var city:String,
            var teams: ArrayList<RankTeam>){}

    /**
     * Every value is kept as a String, rank and mileage included, so sorting or comparing
     * numerically needs parsing first.
     */
    data class RankTeam(
            var id:String,
            var rank:String,
            var synthetical_value:String,
            var name:String,
            var avg_mileage:String,
            var avatar:String,
            var district:String,
            var rank_index:String
    ){}


    data class RankMemberReport(
            var top_teams: ArrayList<RankTeam>,
            var bottom_teams: ArrayList<RankTeam>){}


    data class MemberReport(var member_num:Int){}

    data class CaptainReport(
            var overview: DetailReport,
            var detail: ArrayList<DetailReport>){

        /**
         * The week and month fields pair up with their growth fields.
         */
        data class DetailReport(var name:String,
                                var avatar:String,
                                var last_week:String,
                                var now:String,
                                var week_growth:String,
                                var last_month:String,
                                var two_monthes_ago:String,
                                var month_growth:String){}
    }
}
