/*
 * Exposes a GetService typed by P and E to whoever needs one.
 */
package com.bralefen.mvp

import com.bralefen.kotlin.GetService

interface GetServiceFactory<P, E> {
    fun getService(): GetService<P, E>
}
