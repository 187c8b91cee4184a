package com.bralefen.nearby.live.voicelive

import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase
import com.bralefen.nearby.live.GetPublicRoomParams
import com.bralefen.nearby.live.GetVoiceLiveService

/**
 * A single shared instance. It loads named lives and maps the response into a titled feed list
 * with toVoiceLiveFeedWithTitle.
 */
object GetAllVoiceLiveUseCase : UseCase<VoiceLiveFeedWithTitle, GetPublicRoomParams>() {

    override fun run(params: GetPublicRoomParams,
                     onResult: (Either<Failure, VoiceLiveFeedWithTitle>) -> Unit
    ) = GetVoiceLiveService.loadNamedLives(params, onResult) { toVoiceLiveFeedWithTitle() }

}
