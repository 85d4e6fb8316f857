package com.alrevo.run.model

import kotlin.math.abs

class SoundPoint(time: Long, distance: Float) {
    var time: Long = 0
    var distance = 0f

    init {
        this.time = time
        this.distance = distance
    }

    override fun toString(): String {
        return "SoundPoint(time=$time, distance=$distance)"
    }

    // Points within 500 ms of each other with the same distance count as equal
    override fun equals(other: Any?): Boolean {
        if (other == null) return false
        other as SoundPoint
        // Times 1000 and 1500 match, 1000 and 1501 do not; distances must be exactly equal.
        return abs(this.time - other.time) <= 500 && this.distance == other.distance
    }
}
