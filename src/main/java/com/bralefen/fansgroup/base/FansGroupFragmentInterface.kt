/*
 * Contract for screens that show or hide loading and refresh their data; the optional flags
 * default to false.
 */
package com.bralefen.fansgroup.base

interface FansGroupFragmentInterface {
    fun showLoading(show: Boolean? = false)

    fun refreshData(refresh: Boolean? = false)

    fun hideLoading()
}
