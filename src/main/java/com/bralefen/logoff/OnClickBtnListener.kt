/*
 * Declares two callbacks, onConfirm and onCancel, for implementers.
 */
package com.bralefen.logoff

interface OnClickBtnListener {
    /** 确认 */
    fun onConfirm()

    fun onCancel()
}
