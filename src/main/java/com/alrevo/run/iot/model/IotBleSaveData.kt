package com.alrevo.run.iot.model

/**
 * The shoe's step count of one day, kept in PreferenceManager ("iotBleSaveData"); date is the
 * formatted day it was read.
 */
class IotBleSaveData {
    var date: String = ""
    var step: Int = 0
}
