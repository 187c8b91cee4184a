package com.bralefen.proom.bean

import android.os.Parcel
import android.os.Parcelable

import com.bralefen.bean.AuchorBean

/**
 * The Parcel constructor reads the AuchorBean fields through the AuchorBean Parcel constructor,
 * then the fields declared here.
 */
class NamingUser : AuchorBean {
    var start_at: String? = ""
    var expired_at: String? = ""
    var image: String? = ""

    var user: AuchorBean? = null
    var in_room: Boolean? = false

    constructor()

    constructor(parcel: Parcel) : super(parcel) {
        start_at = parcel.readString()
        expired_at = parcel.readString()
        image = parcel.readString()
        user = parcel.readParcelable(AuchorBean::class.java.classLoader)
        // writeValue tags the type, so a null in_room reads back as null rather than false.
        in_room = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
    }

    /**
     * Both times are epoch seconds as decimal text. A null, empty or non-numeric start counts as 0,
     * so it has always started. A null, empty or non-numeric expiry counts as 0, so it is never
     * active. The window is half-open: start 100 and expiry 200 is true at 150 and false
     * at 200.
     */
    fun isNaming(): Boolean {
        val current = System.currentTimeMillis() / 1000
        return (start_at?.toLongOrNull() ?: 0L) <= current
                && current < (expired_at?.toLongOrNull() ?: 0L)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(start_at)
        parcel.writeString(expired_at)
        parcel.writeString(image)
        parcel.writeParcelable(user, flags)
        parcel.writeValue(in_room)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<NamingUser> {
        override fun createFromParcel(parcel: Parcel): NamingUser {
            return NamingUser(parcel)
        }

        override fun newArray(size: Int): Array<NamingUser?> {
            return arrayOfNulls(size)
        }
    }
}
