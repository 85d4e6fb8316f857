/*
 * Orders TrackKiolmeterPoint values by ascending pace, so sorting puts the smallest pace first;
 * equal paces compare as 0.
 */
package com.alrevo.run.running

import com.alrevo.run.model.TrackKiolmeterPoint

object PaceComparator: Comparator<TrackKiolmeterPoint> {
    override fun compare(o1: TrackKiolmeterPoint, o2: TrackKiolmeterPoint) : Int{
        if (o1.pace > o2.pace){
            return 1
        } else if (o1.pace < o2.pace){
            return -1
        } else {
            return 0
        }
    }

}
