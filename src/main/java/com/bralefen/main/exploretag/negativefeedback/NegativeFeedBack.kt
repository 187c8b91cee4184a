/*
 * Runs the block on the receiver only when the condition holds, and returns the receiver for
 * chaining.
 */
package com.bralefen.main.exploretag.negativefeedback

inline fun <T> T.applyIf(condition: Boolean, block: T.() -> Unit): T {
    if (condition) {
        block()
    }
    return this
}
