/*
 * Pairs a swipe host Activity, which gives access to items and the current position and can reload
 * and toggle dispatch, with a Fragment that is told of each selected page.
 */
package com.bralefen.welcome.video

interface VerticalSwipeContract {

    interface Activity<T> {

        fun enableDispatch()

        fun disableDispatch()

        fun getItem(position: Int): T

        fun reload()

        fun getCurrentPosition(): Int
    }

    interface Fragment {

        fun onPageSelected(position: Int)
    }
}
