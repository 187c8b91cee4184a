/*
 * Parcelable value holding a category title plus request and banner tag strings. The Parcel
 * constructor must read fields in the same order writeToParcel writes them: title, requestTag,
 * bannerTag.
 */
package com.bralefen.staggeredfeed

import android.os.Parcel
import android.os.Parcelable

import com.bralefen.kotlin.KParcelable

data class FeedCategory(
    val title: String,
    val requestTag: String,
    val bannerTag: String
) : KParcelable {
    companion object {
        /**
         * JvmField exposes CREATOR as a static Java field, which is where Android's Parcelable
         * machinery looks it up.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<FeedCategory> = object : Parcelable.Creator<FeedCategory> {
            override fun createFromParcel(source: Parcel): FeedCategory = FeedCategory(source)

            override fun newArray(size: Int): Array<FeedCategory?> = arrayOfNulls(size)
        }
    }

    /**
     * Each read uses !!, so a null string in the parcel throws instead of producing a category.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        dest.writeString(requestTag)
        dest.writeString(bannerTag)
    }
}
