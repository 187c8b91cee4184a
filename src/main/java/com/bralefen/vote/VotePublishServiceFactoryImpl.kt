/*
 * Returns a new VotePublishServiceImpl on each createService call.
 */
package com.bralefen.vote

class VotePublishServiceFactoryImpl : VotePublishServiceFactory {
    override fun createService(): VotePublishService {
        return VotePublishServiceImpl()
    }
}
