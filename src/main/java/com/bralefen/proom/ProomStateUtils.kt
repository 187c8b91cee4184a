/*
 * Tests whether an int state has given flag bits set, where the Alt masks equal 0x01 and 0x02, so
 * each Alt check returns the same result as its plain counterpart.
 */
package com.bralefen.proom

object ProomStateUtils {
    private val bitOne = 0x01
    private val bitTwo = 0x02

    private val bitFour = 0x04
    private val bitEight = 0x08

    private val bitOneAlt = 1 shl 0
    private val bitTwoAlt = 1 shl 1

    fun hasBitEight(state: Int): Boolean {
        return hasAllBits(state, bitEight)
    }

    fun hasBitFour(state: Int): Boolean {
        return hasAllBits(state, bitFour)
    }

    fun hasBitTwo(state: Int): Boolean {
        return hasAllBits(state, bitTwo)
    }

    fun hasBitOne(state: Int): Boolean {
        return hasAllBits(state, bitOne)
    }
    fun hasBitOneAlt(state: Int): Boolean {
        return hasAllBits(state, bitOneAlt)
    }

    fun hasBitTwoAlt(state: Int): Boolean {
        return hasAllBits(state, bitTwoAlt)
    }

    /**
     * True only if every bit of the mask is set: a state of 0x0A has bits 8 and 2 but not 4.
     */
    private fun hasAllBits(state: Int, branch: Int): Boolean {
        return (state and branch) == branch
    }
}
