/*
 * Two callbacks taking a Context: a Boolean check and an action.
 */
package com.bralefen.fansgroup.target

import android.content.Context

interface TargetInterface{
    fun isEnabled(context: Context): Boolean
    fun onClick2(context: Context)
}
