package com.bralefen.kotlin

import android.os.Parcel
import android.os.Parcelable

interface KParcelable : Parcelable {
    /**
     * Zero: no special contents such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int)

}
