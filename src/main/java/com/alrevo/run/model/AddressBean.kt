/*
 * Parcelable address record. The Parcel constructor reads fields in exactly the order
 * writeToParcel writes them, so adding or reordering a field needs matching changes in both.
 */
package com.alrevo.run.model

import android.os.Parcel
import android.os.Parcelable

data class AddressBean(
    var addressPost: String,
    var city: String,
    var id: Int,
    var isDefault: Boolean,
    var phoneNumber: String,
    var province: String,
    var userName: String, var adcode: Int, var district: String
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<AddressBean> {
        override fun createFromParcel(parcel: Parcel): AddressBean {
            return AddressBean(parcel)

        }

        override fun newArray(size: Int): Array<AddressBean?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Each readString()!! throws if the parcel holds a null string at that position.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readByte() != 0.toByte(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(addressPost)
        parcel.writeString(city)
        parcel.writeInt(id)
        // Stored as one byte; the reader treats any nonzero byte as true.
        parcel.writeByte(if (isDefault) 1 else 0)
        parcel.writeString(phoneNumber)
        parcel.writeString(province)
        parcel.writeString(userName)
        parcel.writeInt(adcode)
        parcel.writeString(district)
    }

    override fun describeContents(): Int {
        // Zero means the parcel carries no special objects such as file descriptors.
        return 0
    }
}
