package com.alrevo.run.model

import android.os.Parcel
import android.os.Parcelable

/**
 * One size line of a uniform batch: the size and how many pieces of it.
 */
data class Uniform(var size: String, var couts: Int) : Parcelable {
    constructor(parcel: Parcel) : this(parcel.readString()!!, parcel.readInt())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(size)
        parcel.writeInt(couts)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Uniform> {
        override fun createFromParcel(parcel: Parcel): Uniform {
            return Uniform(parcel)
        }

        override fun newArray(size: Int): Array<Uniform?> {
            return arrayOfNulls(size)
        }
    }
}
