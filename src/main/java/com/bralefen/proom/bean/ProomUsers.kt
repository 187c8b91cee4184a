/*
 * Wraps a list of ProomUser for Parcel transport. Its only constructor is protected and takes a
 * Parcel, so outside code gets instances through CREATOR.
 */
package com.bralefen.proom.bean

import android.os.Parcel
import android.os.Parcelable

import kotlin.jvm.JvmField

open class ProomUsers : Parcelable {
    var users: List<ProomUser>? = null

    protected constructor(source: Parcel) {
        // Elements are rebuilt with ProomUser.CREATOR to match writeTypedList, and a null list
        // written comes back as null.
        users = source.createTypedArrayList(ProomUser.CREATOR)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeTypedList(users)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ProomUsers> = object : Parcelable.Creator<ProomUsers> {
            override fun createFromParcel(source: Parcel): ProomUsers {
                return ProomUsers(source)
            }

            override fun newArray(size: Int): Array<ProomUsers?> {
                return arrayOfNulls(size)
            }
        }
    }
}
