/*
 * Gives Parcelable a default describeContents of 0 and leaves writeToParcel abstract. It also
 * builds a Parcelable.Creator whose createFromParcel hands the parcel to a supplied function.
 */
package com.bralefen.kotlin

import android.os.Parcel
import android.os.Parcelable

interface KParcelable : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int)

}

/** A Parcelable.Creator that makes each object from its parcel by create. */
inline fun <reified T> genericCreator(crossinline create: (Parcel) -> T): Parcelable.Creator<T> =
    object : Parcelable.Creator<T> {
        override fun createFromParcel(source: Parcel): T = create(source)

        // Every slot starts as null until it is filled.
        override fun newArray(size: Int): Array<T?> = arrayOfNulls(size)
    }
