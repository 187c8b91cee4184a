/*
 * Groups the permission helpers the dialogs use: opening the first request dialog, checking
 * whether anything is still denied, and running a runtime request that opens the second-chance
 * dialog when refused. Instances hold no state, so create simply returns a new one. The shared
 * state is BuildUtils' flag, which a refusal sets and the dialog providers read.
 */
package com.bralefen.dialog.popup.permission

import android.Manifest
import android.app.Activity
import android.content.Context

import android.support.v4.app.FragmentActivity

import com.bralefen.base.permission.PermissionManager
import com.bralefen.dialog.popup.core.Generator
import com.bralefen.dialog.popup.core.Popup
import com.bralefen.utils.rx.permission.RxPermissions
import com.prinono.zego.uitl.PlayViewUtil

import selnetor.com.permission.util.BuildUtils

class PermMgr {

    companion object {

        val permissions = arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE
        )

        @JvmStatic
        fun create(): PermMgr {
            return PermMgr()
        }
    }

    /**
     * Receives whether the request was granted. After a refusal it is called only after the
     * second-chance dialog has been opened.
     */
    interface Result {
        fun permission(granted: Boolean)
    }

    /**
     * Opens PermApplyDialogProvider with the given permissions as its data. The listener runs when
     * that dialog is dismissed.
     */
    fun showPermissionApplyDialog(activity: Activity, permissions: Array<String>, listener: Generator.OnPopupDismissListener) {
        Popup.with(activity)
                .windowWidth(PlayViewUtil.dp2px(308f))
                .windowHeight(PlayViewUtil.dp2px(352f))
                .data(permissions)
                .clz(PermApplyDialogProvider::class.java)
                .asDialog()
                .apply()
                .showPopupView(listener)
    }

    /**
     * Returns true for a null context. Otherwise it returns true only when getDeniedPermissions
     * gives a non-null, empty result, so a null result counts as not fully granted.
     */
    fun checkPermissionFull(context: Context?): Boolean {
        if (context == null) return true
        var value = PermissionManager().getDeniedPermissions(context)
        if (value != null && value.isEmpty()) {
            return true
        }
        return false
    }

    fun requestStartPermission(activity: FragmentActivity, permissions: Array<String>, listener: Result, dismissListener: Generator.OnPopupDismissListener) {
        // An empty array returns early and calls neither listener nor dismissListener.
        if (permissions.isEmpty()) return
        RxPermissions(activity)
                .request(*permissions)
                .subscribe({ permission ->
                    if (!permission.granted) {
                        // The flag is set just before it is tested, so every refusal opens the
                        // second-chance dialog with the same permissions.
                        BuildUtils.setFlag(true)
                        if (BuildUtils.flag) {
                            Popup.with(activity)
                                    .windowWidth(PlayViewUtil.dp2px(266f))
                                    .windowHeight(PlayViewUtil.dp2px(332f))
                                    .data(permissions)
                                    .clz(PermAgainConfirmDialogProvider::class.java)
                                    .asDialog()
                                    .apply()
                                    .showPopupView(dismissListener)
                        }
                    }
                    // This runs for grants and refusals alike, after any follow-up dialog has been
                    // shown. PermApplyDialogProvider relies on the flag already being true at this
                    // point.
                    listener.permission(permission.granted)
                }) { }
    }
}
