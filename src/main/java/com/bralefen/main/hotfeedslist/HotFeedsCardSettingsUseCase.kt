/*
 * Requests the card list and settings from the banner page endpoint with the given position.
 * HttpGetHelper carries out the call, CardSettingParser reads the response, and the outcome goes
 * to onResult as an Either of failure or result.
 */
package com.bralefen.main.hotfeedslist

import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.HttpGetHelper
import com.bralefen.kotlin.UseCase
import com.bralefen.network.HttpConstant

class HotFeedsCardSettingsUseCase : UseCase<CardsWithSettings, CardParams>() {
    companion object {
        @JvmStatic
        val url  = "http://${HttpConstant.HOST}/banner/page"
    }

    override fun run(params:CardParams, onResult:(Either<Failure,CardsWithSettings>) -> Unit) {

        HttpGetHelper.request(
            url,
            params,
            CardSettingParser,
            onResult,
            {it},
            CardsWithSettings::class.java
        )
    }
}
