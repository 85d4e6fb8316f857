/*
 * Holds one equipment record made of an id, three text fields, an image string and three integers,
 * and lets Android pass it through a Parcel: writeToParcel flattens the fields, and CREATOR
 * rebuilds them through the Parcel constructor.
 */
package com.alrevo.run.model

import android.os.Parcel
import android.os.Parcelable

data class EquipFromVO(
    val id: Int,
    val name: String,
    val dsc: String,
    val image: String,
    val index: Int,
    val couts: Int,
    val get_equip_count: Int
) : Parcelable {
    /**
     * Reads the fields in exactly the order writeToParcel writes them, so changing one order
     * without the other shifts every later value.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(dsc)
        parcel.writeString(image)
        parcel.writeInt(index)
        parcel.writeInt(couts)
        parcel.writeInt(get_equip_count)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<EquipFromVO> {
        override fun createFromParcel(parcel: Parcel): EquipFromVO {
            return EquipFromVO(parcel)
        }

        override fun newArray(size: Int): Array<EquipFromVO?> {
            return arrayOfNulls(size)
        }
    }

}
