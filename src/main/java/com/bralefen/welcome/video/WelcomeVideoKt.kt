/*
 * Turns the `FocusData` feed list into welcome items and checks whether the first feed entry is a
 * live broadcast.
 */
@file:JvmName("WelcomeVideoKt")

package com.bralefen.welcome.video

import com.bralefen.bean.feed.FocusData
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.bean.feed.VideoFeed

/**
 * A null feed list gives an empty list, and entries that are not `VideoFeed` are dropped.
 */
fun parseVideoList(focusData: FocusData): List<WelcomeVideo> {
    return (focusData.feeds?.filterIsInstance<VideoFeed>()?.map { it.toWelcomeVideo() } ?: emptyList())
}

/**
 * Each missing field becomes an empty string; the tag is the first label, or empty if there are no
 * labels.
 */
fun VideoFeed.toWelcomeVideo(): WelcomeVideo {
    return WelcomeVideo(
        authorId = author?.getDisplayUidOrUid() ?: "",
        authorName = author?.getVerifiedName() ?: "",
        authorAvatar = author?.avatar ?: "",
        videoDesc = title ?: "",
        videoTag = labels?.let { if (it.isNotEmpty()) it[0] else "" } ?: "",
        videoUrl = mp4 ?: "",
        videoBg = image ?: "",
        uid = author?.uid ?: ""
    )
}

/**
 * Only the first entry is checked: [VideoFeed, LiveFeed] gives false with a null feed.
 */
fun checkUserIsLiving(focusData: FocusData): CheckUserIsLivingResult {
    focusData.feeds?.let {
        if (it.isNotEmpty()) {
            if (it[0] is LiveFeed) {
                return CheckUserIsLivingResult(true, it[0] as LiveFeed)
            }
        }
    }
    return CheckUserIsLivingResult(false, null)
}
