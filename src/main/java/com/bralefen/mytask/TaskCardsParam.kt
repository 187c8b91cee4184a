/*
 * Holds a mutable position string.
 */
package com.bralefen.mytask

class TaskCardsParam(var position: String)
