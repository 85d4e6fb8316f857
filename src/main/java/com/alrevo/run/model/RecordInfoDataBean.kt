/*
 * Holds one period's running summary (year, week or month span, mileage, time, pace, calories,
 * steps and points) with a list of per-day entries; both classes are Serializable.
 */
package com.alrevo.run.model

import com.alrevo.run.sportplan.model.bean.SportsTable
import java.io.Serializable

//历史跑步个人详情信息纪录
class RecordInfoDataBean : Serializable {


    /**
     * Reads the lateinit list, so it throws if list has not been assigned yet; month, monthZone,
     * step and step_integral are left out.
     */
    override fun toString(): String {
        return "RecordInfoDataBean(year=$year, week=$week, weekZone='$weekZone', totalMileage=$totalMileage, totalTime='$totalTime', pace='$pace', kcal=$kcal, integral=$integral, list=$list)"
    }
    var integral = 0f
    var year = 0
    var week = 1
    var month = 1
    var weekZone = ""
    var monthZone = ""
    var totalMileage = 0.000f
    var totalTime = "00:00:00"
    var pace = "00'00''"
    var kcal = 0
    var step = 0
    var step_integral = 0f
    /**
     * Has no default, unlike DataList.list, so it must be set before any read.
     */
    lateinit var list : ArrayList<DataList>
    /**
     * One day's record inside the period, carrying its own sports-project list.
     */
    class DataList():Serializable{
        var day = 0
        var item = 1f
        var mileage = 0f
        var step = 0
        var app_step = 0
        var shoe_step = 0
        var step_integral = 0f
        var month = 0
        var year = 0
        var runPlan_mil = 0
        var runPlan_time = 0
        var list = ArrayList<SportsTable.SportsProject>()//记录运动项目列表
    }

}
