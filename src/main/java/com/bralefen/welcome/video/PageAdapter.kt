/*
 * Gives the loading adapter each video's videoBg as its URL and its authorId as its title; a
 * position outside the list throws IndexOutOfBoundsException.
 */
package com.bralefen.welcome.video

import com.bralefen.video.adapter.BaseLoadingsAdapter

class PageAdapter(private val videos: List<WelcomeVideo>) : BaseLoadingsAdapter<WelcomeVideo>() {

    fun getVideos(): List<WelcomeVideo> {
        return videos
    }

    override fun getItemUrl(position: Int): String {
        val video = videos[position]
        return video.videoBg
    }

    override fun getItemTitle(position: Int): String {
        val video = videos[position]
        return video.authorId
    }
}
