/*
 * Holds one welcome video's author, description, tag, URL, background and uid, and can be passed
 * through an Android Parcel. writeToParcel writes the eight strings in declaration order, and the
 * Parcel constructor, reached through CREATOR, reads them back in that same order.
 */
package com.bralefen.welcome.video

import android.os.Parcel
import android.os.Parcelable
import com.bralefen.kotlin.KParcelable

data class WelcomeVideo(
    val authorId: String, //作者Id
    val authorName: String, //作者名称
    val authorAvatar: String,//作者头像
    val videoDesc: String, //视频描述
    val videoTag: String, //视频标签
    val videoUrl: String, //视频url
    val videoBg: String, //视频背景
    val uid: String
) : KParcelable {

    /**
     * Reads must follow writeToParcel's order exactly; a null string read here makes the !! throw,
     * so no field may be null when written.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(authorId)
        dest.writeString(authorName)
        dest.writeString(authorAvatar)
        dest.writeString(videoDesc)
        dest.writeString(videoTag)
        dest.writeString(videoUrl)
        dest.writeString(videoBg)
        dest.writeString(uid)
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<WelcomeVideo> {
            override fun createFromParcel(source: Parcel): WelcomeVideo {
                return WelcomeVideo(source)
            }

            override fun newArray(size: Int): Array<WelcomeVideo?> {
                return arrayOfNulls(size)
            }
        }

    }
}
