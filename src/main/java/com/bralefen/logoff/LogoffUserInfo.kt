/*
 * Holds a uid, nickname and avatar read from a Parcel. The properties are set in declaration order
 * after the superclass constructor gets the parcel. writeToParcel writes the superclass part and
 * then the same three fields in that order, so reads and writes stay aligned.
 */
package com.bralefen.logoff

import android.os.Parcel
import android.os.Parcelable
import com.lidroid.xutils.BaseBean

data class LogoffUserInfo(@Transient var `in`: Parcel) : BaseBean(`in`) {
    var uid: Int = `in`.readInt()
    var nickname: String = `in`.readString()
    var avatar: String = `in`.readString()
    /**
     * The parcel code neither reads nor writes this field, so it is always null after
     * unparcelling.
     */
    var balance_hint: List<String>? = null

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(uid)
        dest.writeString(nickname)
        dest.writeString(avatar)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LogoffUserInfo?> =
            object : Parcelable.Creator<LogoffUserInfo?> {
                override fun createFromParcel(source: Parcel): LogoffUserInfo? {
                    return LogoffUserInfo(source)
                }

                override fun newArray(size: Int): Array<LogoffUserInfo?> {
                    return arrayOfNulls(size)
                }
            }

    }

}
