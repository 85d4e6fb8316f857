package com.alrevo.run.iot.model

/**
 * The shoe steps kept for one day: the day ("yyyy-MM-dd") and the steps synced for it.
 */
class IotBleSaveData {
    var date: String = ""
    var step: Int = 0
}
