/*
 * Holds one long value that travels through an Android Parcel: writeToParcel writes it and the
 * init block reads it back, so the two must stay in step.
 */
package com.bralefen.proom.bean

import android.os.Parcel
import android.os.Parcelable

open class ProomIncome protected constructor(source: Parcel) : Parcelable {

    /**
     * 连麦主播土豪值.
     */
    var income: Long = 0

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(income)
    }

    init {
        // Runs after the property initializer, so the parcel value replaces the default 0.
        income = source.readLong()
    }

    companion object CREATOR : Parcelable.Creator<ProomIncome>{
        override fun createFromParcel(source: Parcel): ProomIncome {
            return ProomIncome(source)
        }

        override fun newArray(size: Int): Array<ProomIncome?> {
            return arrayOfNulls(size)
        }
    }
}
