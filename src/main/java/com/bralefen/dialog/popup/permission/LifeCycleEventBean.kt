/*
 * Holds one lifecycle event name, which PermAgainConfirmDialogProvider compares with "onStart" and
 * "onStop".
 */
package com.bralefen.dialog.popup.permission

data class LifeCycleEventBean(var event: String)
