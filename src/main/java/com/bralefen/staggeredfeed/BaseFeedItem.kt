/*
 * Holds the display data of one staggered-feed entry and makes it parcelable. writeToParcel writes
 * every property in declaration order, the Parcel constructor reads them back in that same order,
 * and CREATOR sends unparcelling to that constructor. The trailing nullable and mutable properties
 * can be changed after construction.
 */
package com.bralefen.staggeredfeed

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField

data class BaseFeedItem(
        val relatedId: String,
        val coverImage: String,
        val corner_full: String,
        val watchCount: Long,
        val authorName: String,
        val cornerImage: String,
        val cornerText: String,
        val title: String,
        val useBottomTitle: Boolean = false,
        val rtop: String,
        val width: Int = 0,
        val height: Int = 0,
        val authorId: String,
        var sn: String? = null,
        var channel: String? = null,
        var usign: String? = null,
        var tjdot: String? = null,
        var isGame: Boolean = false) : StaggeredFeedItem(), Parcelable {
    /**
     * Reads values in exactly the order writeToParcel writes them, so reordering either side
     * shifts every later value. A boolean comes back true only when its stored int is 1.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            source.readString(),
            source.readLong(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            1 == source.readInt(),
            source.readString(),
            source.readInt(),
            source.readInt(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            1 == source.readInt()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(relatedId)
        writeString(coverImage)
        writeString(corner_full)
        writeLong(watchCount)
        writeString(authorName)
        writeString(cornerImage)
        writeString(cornerText)
        writeString(title)
        // The boolean is stored as 1 or 0, which matches the 1 == readInt() check in the Parcel
        // constructor.
        writeInt((if (useBottomTitle) 1 else 0))
        writeString(rtop)
        writeInt(width)
        writeInt(height)
        writeString(authorId)
        writeString(sn)
        writeString(channel)
        writeString(usign)
        writeString(tjdot)
        // isGame is written last, which mirrors the final readInt in the constructor.
        writeInt((if (isGame) 1 else 0))
    }

    /**
     * Returning 0 declares that the contents hold no file descriptors.
     */
    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BaseFeedItem> = object : Parcelable.Creator<BaseFeedItem> {
            override fun createFromParcel(source: Parcel): BaseFeedItem = BaseFeedItem(source)
            // The returned array is filled with nulls for the framework to populate.
            override fun newArray(size: Int): Array<BaseFeedItem?> = arrayOfNulls(size)
        }
    }
}
