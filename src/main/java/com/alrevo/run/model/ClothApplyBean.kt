/*
 * Holds one clothing-application batch with its uniforms and makes it Parcelable. writeToParcel
 * and the Parcel constructor must handle the fields in the same order, and CREATOR joins the two
 * for Android.
 */
package com.alrevo.run.model

import android.os.Parcel
import android.os.Parcelable

/**
 * 衣服申领批次
 */
data class ClothApplyBean(
    var batch_id:Int,var apply_state:Int, val day_str:String, val year:String,
    val month:String, val apply_counts:Int,var  delivery_id:Int, val uniforms: List<Uniform>): Parcelable {
    /**
     * Reads the fields in exactly the order writeToParcel writes them; a null string or list
     * throws at !!.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.createTypedArrayList(Uniform.CREATOR)!!) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(batch_id)
        parcel.writeInt(apply_state)
        parcel.writeString(day_str)
        parcel.writeString(year)
        parcel.writeString(month)
        parcel.writeInt(apply_counts)
        parcel.writeInt(delivery_id)
        // Written last, so the constructor reads the uniforms last through Uniform.CREATOR.
        parcel.writeTypedList(uniforms)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ClothApplyBean> {
        override fun createFromParcel(parcel: Parcel): ClothApplyBean {
            return ClothApplyBean(parcel)
        }

        override fun newArray(size: Int): Array<ClothApplyBean?> {
            return arrayOfNulls(size)
        }
    }


}
