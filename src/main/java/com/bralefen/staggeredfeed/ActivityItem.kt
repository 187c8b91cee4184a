/*
 * Holds a feed entry's cover image URL and target URL and can be passed in a Parcel through
 * CREATOR.
 */
package com.bralefen.staggeredfeed

import android.os.Parcel
import android.os.Parcelable

data class ActivityItem(
    val coverUrl: String,
    val targetUrl: String
) : StaggeredFeedItem(), Parcelable {

    /**
     * Reads the strings in the order writeToParcel writes them, coverUrl then targetUrl, so
     * reordering either side swaps the two URLs.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(coverUrl)
        writeString(targetUrl)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ActivityItem> = object : Parcelable.Creator<ActivityItem> {
            override fun createFromParcel(source: Parcel): ActivityItem = ActivityItem(source)
            override fun newArray(size: Int): Array<ActivityItem?> = arrayOfNulls(size)
        }
    }
}
