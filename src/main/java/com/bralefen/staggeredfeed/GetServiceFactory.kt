/*
 * Creates GetService instances for parameter type P and result type E; implemented here for cards
 * and live data.
 */
package com.bralefen.staggeredfeed

import com.bralefen.kotlin.GetService

interface GetServiceFactory<P, E> {
    fun createService(): GetService<P, E>
}
