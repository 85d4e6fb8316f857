package com.alrevo.run.iot.model

/** Shoe steps of one day (date as DateUtils.formatDate), kept in PreferenceManager. */
class IotBleSaveData {
    var date: String = ""
    var step: Int = 0
}
