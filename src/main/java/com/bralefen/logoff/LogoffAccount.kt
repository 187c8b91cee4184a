/*
 * Carries one toast string across a Parcel. The superclass constructor receives the parcel first
 * and the init block then reads the string. writeToParcel mirrors this by writing the superclass
 * part before the string, and CREATOR rebuilds instances through the same constructor, so both
 * sides must keep this order.
 */
package com.bralefen.logoff

import android.os.Parcel
import android.os.Parcelable
import com.lidroid.xutils.BaseBean

class LogoffAccount(`in`: Parcel) : BaseBean(`in`) {

    @Transient var `in`: Parcel
    val toast: String

    init {
        this.`in` = `in`
        toast = this.`in`.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(toast)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<LogoffAccount?> =
            object : Parcelable.Creator<LogoffAccount?> {
                override fun createFromParcel(source: Parcel): LogoffAccount? {
                    return LogoffAccount(source)
                }

                override fun newArray(size: Int): Array<LogoffAccount?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
