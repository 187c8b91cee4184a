/*
 * Gives a VotePublishFragment its use case, built from the service that the current serviceFactory
 * creates.
 */
package com.bralefen.vote

object InjectHelper {

    /**
     * Can be replaced before injectInto runs, because each call reads the factory that is set at
     * that moment.
     */
    var serviceFactory: VotePublishServiceFactory = VotePublishServiceFactoryImpl()

    fun injectInto(fragment: VotePublishFragment) {
        fragment.publishUseCase = VotePublishUseCase(
                serviceFactory.createService()
        )
    }
}
