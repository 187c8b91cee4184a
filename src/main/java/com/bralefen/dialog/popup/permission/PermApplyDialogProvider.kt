/*
 * Shows the first permission request dialog. BuildUtils.flag decides whether a refusal opens the
 * second-chance dialog or simply closes this one. Clicks go through the operation built in
 * initOperation and come back into showHandleTaskUi or showCloseTaskUi. Granting makes this dialog
 * invisible and runs PermMgr.requestStartPermission. Closing may open
 * PermAgainConfirmDialogProvider with the same data, and this dialog hides when that one is
 * dismissed.
 */
package com.bralefen.dialog.popup.permission

import android.view.View
import android.widget.TextView

import android.support.v4.app.FragmentActivity

import com.bralefen.R
import com.bralefen.dialog.popup.core.AbsPopupProvider
import com.bralefen.dialog.popup.core.Popup
import com.bralefen.dialog.popup.core.PopupOperation
import com.bralefen.env.AppEnv
import com.bralefen.statistics.EventAgentWrapper
import com.prinono.zego.uitl.PlayViewUtil

import selnetor.com.permission.util.BuildUtils
import selnetor.com.permission.util.PermissionValue

class PermApplyDialogProvider : AbsPopupProvider<Array<String>>(), PopupOperation.PopupView<Array<String>> {

    override fun onCreateView(): View {
        return inflate(activity, R.layout.dy)
    }

    /**
     * This is lateinit and must be set by initOperation before any click.
     */
    private lateinit var operation: PermApplyDialogOperation

    private lateinit var grant: TextView

    private lateinit var close: TextView

    override fun initView(rootView: View) {
        grant = rootView.findViewById(R.id.Ef)
        grant.setOnClickListener {
            EventAgentWrapper.onEvent(AppEnv.getAppContext(), "pelmevio_authority_agree")
            // Like the second-chance dialog, this ignores the popup data and requests the
            // phone-state permission set.
            operation.handleTask(values = PermissionValue.getPhoneStatePermissions())
        }
        close = rootView.findViewById(R.id.Eg)
    }

    override fun updateView(data: Array<String>) {
        close.setOnClickListener {
            EventAgentWrapper.onEvent(AppEnv.getAppContext(), "pelmevio_authority_refuse")
            operation.closeTask(values = data)
            // This runs after closeTask has already called showCloseTaskUi. That call's flag check
            // therefore sees only a value set by an earlier refusal.
            BuildUtils.setFlag(true)
        }
    }

    override fun showCloseTaskUi(data: Array<String>) {
        // The dialog is made invisible rather than hidden, so it stays open behind the follow-up
        // dialog until that one is dismissed.
        rootView.visibility = View.INVISIBLE
        if (BuildUtils.flag) {
            Popup.with(activity)
                    .windowWidth(PlayViewUtil.dp2px(266f))
                    .windowHeight(PlayViewUtil.dp2px(332f))
                    .data(data)
                    .clz(PermAgainConfirmDialogProvider::class.java)
                    .asDialog()
                    .apply()
                    .showPopupView {
                        // Dismissing the second-chance dialog also closes this one.
                        hidePopupView()
                    }
        } else {
            hidePopupView()
        }
    }

    override fun showHandleTaskUi(values: Array<String>) {
        rootView.visibility = View.INVISIBLE
        // The activity must be a FragmentActivity or the cast throws. The trailing lambda is the
        // dismiss listener for the follow-up dialog.
        PermMgr.create().requestStartPermission((activity as FragmentActivity), values, object : PermMgr.Result {
            override fun permission(granted: Boolean) {
                // requestStartPermission sets the flag before it reports a refusal. After a
                // refusal this dialog therefore stays open until the dismiss listener below hides
                // it.
                if (granted || !BuildUtils.flag) {
                    hidePopupView()
                }
            }

        }) {
            hidePopupView()
        }
    }

    override fun initOperation() {
        operation = PermApplyDialogOperation()
        operation.setPopupView(this)
    }
}
