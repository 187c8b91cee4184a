/*
 * A parcelable feed item holding a section heading, a flag for more content and two optional tag
 * strings. The Parcel constructor reads title, hasMore, tag and tagName in the same order that
 * writeToParcel writes them, so changing one order without the other would misread the parcel.
 */
package com.bralefen.staggeredfeed

import android.os.Parcel
import android.os.Parcelable

data class SectionTitle(val title: String,
                        val hasMore: Boolean = false,
                        val tag: String? = null,
                        val tagName: String? = null) : StaggeredFeedItem(), Parcelable {
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readByte() != 0.toByte(),
            parcel.readString(),
            parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        // Stored as one byte, 1 or 0. On reading, any nonzero byte means true.
        parcel.writeByte(if (hasMore) 1 else 0)
        parcel.writeString(tag)
        parcel.writeString(tagName)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SectionTitle> {
        override fun createFromParcel(parcel: Parcel): SectionTitle {
            return SectionTitle(parcel)
        }

        override fun newArray(size: Int): Array<SectionTitle?> {
            return arrayOfNulls(size)
        }
    }

}
