/*
 * Data class holding one mutable sign flag as a result.
 */
package com.bralefen.yuewan.appsign

data class AppSignResult(var sign: Boolean)
