package com.alrevo.run.model

import android.os.Parcel
import android.os.Parcelable

/**
 * The nearby search filter: type (0 people, 1 teams), the person and team ranges (0 means no
 * limit) and the chosen area; passed between the filter screens as a Parcelable.
 */
class ConditionBean(
    var type: Int,
    var personCondition: PersonBean,
    var teamConditionBean: TeamBean,
    var location: LocationBean
) : Parcelable {

    class PersonBean(
        var personType: Int, var minAge: Int, var maxAge: Int,
        var minHeight: Int, var maxHeight: Int, var minWeight: Int, var maxWeight: Int
    )

    class TeamBean(
        var teamType: Int, var minKilometer: Int, var maxKilometer: Int,
        var minPersonCount: Int, var maxPersonCount: Int
    )

    class LocationBean(
        var proviceId: Int, var city_id: Int, var district: Int,
        var proviceName: String, var cityName: String, var districtName: String
    )

    // Fields are read back in the order writeToParcel writes them.
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        PersonBean(parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readInt(),
            parcel.readInt(), parcel.readInt(), parcel.readInt()),
        TeamBean(parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readInt()),
        LocationBean(parcel.readInt(), parcel.readInt(), parcel.readInt(),
            parcel.readString() ?: "", parcel.readString() ?: "", parcel.readString() ?: "")
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(type)
        with(personCondition) {
            intArrayOf(personType, minAge, maxAge, minHeight, maxHeight, minWeight, maxWeight).forEach { parcel.writeInt(it) }
        }
        with(teamConditionBean) {
            intArrayOf(teamType, minKilometer, maxKilometer, minPersonCount, maxPersonCount).forEach { parcel.writeInt(it) }
        }
        with(location) {
            intArrayOf(proviceId, city_id, district).forEach { parcel.writeInt(it) }
            parcel.writeString(proviceName)
            parcel.writeString(cityName)
            parcel.writeString(districtName)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ConditionBean> {
        override fun createFromParcel(parcel: Parcel): ConditionBean {
            return ConditionBean(parcel)
        }

        override fun newArray(size: Int): Array<ConditionBean?> {
            return arrayOfNulls(size)
        }
    }
}
