/*
 * Wraps a list of NamingUser for Parcel transport: writeTypedList writes it, and
 * NamingUser.CREATOR rebuilds each element on read.
 */
package com.bralefen.proom.bean

import android.os.Parcel
import android.os.Parcelable

class ProomNaming : Parcelable {
    var users: List<NamingUser>? = null

    constructor()

    constructor(parcel: Parcel) : this() {
        // A null list written by writeTypedList comes back as null here, so users stays null
        // rather than becoming an empty list.
        users = parcel.createTypedArrayList(NamingUser.CREATOR)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(users)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ProomNaming> {
        override fun createFromParcel(parcel: Parcel): ProomNaming {
            return ProomNaming(parcel)
        }

        override fun newArray(size: Int): Array<ProomNaming?> {
            return arrayOfNulls(size)
        }
    }
}
