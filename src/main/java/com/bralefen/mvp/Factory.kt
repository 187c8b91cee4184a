/*
 * Supplies a P from create(); covariant P allows use as a factory of supertypes.
 */
package com.bralefen.mvp

interface Factory<out P> {
    fun create(): P
}
