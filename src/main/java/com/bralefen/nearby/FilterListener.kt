/*
 * Single-method callback that signals a filter changed, without passing any details.
 */
package com.bralefen.nearby

interface FilterListener {
    fun onFilterChanged()
}
