/*
 * Requests the public room live list from one endpoint, with the caller choosing the parsed
 * response type before its transForm runs.
 */
package com.bralefen.nearby.live

import com.bralefen.bean.feed.FocusData
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.network.HttpConstant

object GetVoiceLiveService {

    private val liveListUrl = "http://" + HttpConstant.HOST + "/publicRoomV2/getLives"

    /**
     * Parses into NamedFocusData, which carries a name next to the FocusData; loadFocusLives
     * parses the same URL into plain FocusData instead.
     */
    fun <T : Any> loadNamedLives(params: GetPublicRoomParams, onResult: (result: Either<Failure, T>) -> Unit, transForm: NamedFocusData.() -> T) {
        HttpGetHelper.request(liveListUrl, params, NamedFocusDataParser, onResult, transForm, NamedFocusData::class.java)
    }

    fun <T : Any> loadFocusLives(params: GetPublicRoomParams, onResult: (result: Either<Failure, T>) -> Unit, transForm: FocusData.() -> T) {
        HttpGetHelper.request(liveListUrl, params, FocusDataParser, onResult, transForm, FocusData::class.java)
    }

}
