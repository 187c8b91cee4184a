/*
 * Fetches welcome videos through WelcomeVideoService, turning the response into a list with
 * parseVideoList, and keeps a separate list in the companion that any code can read or replace.
 */
package com.bralefen.welcome.video

import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase

class GetWelcomeVideoUseCase : UseCase<List<WelcomeVideo>, WelcomeVideoRequestParams>() {

    companion object {

        /**
         * This list is shared by every instance and starts empty, so getWelcomeVideos returns an
         * empty list until setWelcomeVideos runs.
         */
        private var welcomeVideos: List<WelcomeVideo> = listOf()

        @JvmStatic
        fun getWelcomeVideos(): List<WelcomeVideo> {
            return welcomeVideos
        }

        @JvmStatic
        fun setWelcomeVideos(value: List<WelcomeVideo>) {
            // keep a private copy of the caller's list
            val list = arrayListOf<WelcomeVideo>()
            list.addAll(value)
            welcomeVideos = list
        }
    }

    override fun run(params: WelcomeVideoRequestParams, onResult: (Either<Failure, List<WelcomeVideo>>) -> Unit) {
        WelcomeVideoService.fetchWelcomeVideos(params, onResult, ::parseVideoList)
    }
}
