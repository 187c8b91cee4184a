package com.bralefen.vote

/**
 * Makes the VotePublishService that InjectHelper hands to the publish use case.
 */
interface VotePublishServiceFactory {
    fun createService(): VotePublishService
}
