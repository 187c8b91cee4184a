/*
 * Carries one boolean through a Parcel, packed as a single byte (1 for true, 0 for false). The
 * protected constructor reads it back through CREATOR.
 */
package com.bralefen.proom.bean

import android.os.Parcel
import android.os.Parcelable

open class ProomSetting protected constructor(source: Parcel) : Parcelable {
    /**
     * 隐藏连麦按钮.
     */
    var hide_link_btn = false
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeByte((if (hide_link_btn) 1 else 0).toByte())
    }

    override fun toString(): String {
        return "[hide_link_btn=$hide_link_btn]"
    }

    /**
     * Runs after the field initializer, so the parcel value replaces the default false.
     */
    init {
        // Any non-zero byte reads as true, which matches the 1 that writeToParcel writes.
        hide_link_btn = source.readByte().toInt() != 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ProomSetting> = object : Parcelable.Creator<ProomSetting> {
            override fun createFromParcel(source: Parcel): ProomSetting {
                return ProomSetting(source)
            }

            override fun newArray(size: Int): Array<ProomSetting?> {
                return arrayOfNulls(size)
            }
        }
    }
}
