/*
 * Hands out small integer positions from a fixed pool of nine slots, where a released slot can be
 * handed out again.
 */
package com.bralefen.proom

/**
 * 位置池，最多分配 SIZE 个位置
 */
class PosGenerater {

    private val slots = Array(SIZE) { false }

    companion object {
        const val SIZE = 9
        const val NONE = -1
    }

    /**
     * Scans from index 0, so the lowest free slot wins; returns NONE once all nine are taken.
     */
    fun acquire(): Int {
        for (i in 0 until SIZE) {
            if (!slots[i]) {
                slots[i] = true
                return i
            }
        }
        return NONE
    }

    fun release(pos: Int) {
        if (pos in 0 until SIZE) {
            slots[pos] = false
        }
    }

    fun releaseAll() {
        for (i in 0 until SIZE) {
            slots[i] = false
        }
    }

}
