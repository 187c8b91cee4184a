package com.bralefen.nearby.live

class Counter(var count: Int) {
    // Returns the value held before decrementing
    fun decrement() = count--
    val isZero: Boolean
        get() = count == 0

    /**
     * True only when the count lands exactly on zero: 1 gives true, 0 gives false at -1.
     */
    fun decrementAndCheckZero(): Boolean {
        decrement()
        return isZero
    }
}
