/*
 * Counts down a mutable integer; decrementAndCheckZero is true only when that decrement lands
 * exactly on zero, so starting from 0 gives -1 and false.
 */
package com.bralefen.network

internal class Counter(var count: Int) {
    fun getAndDecrement() = count--

    fun isZero() = (count == 0)

    fun decrementAndCheckZero(): Boolean {
        getAndDecrement()
        return isZero()
    }
}
