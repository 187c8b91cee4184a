/*
 * Shows the dialog that follows a refused permission request: it sends the user to the app
 * settings screen and closes itself once the user comes back. initView wires the grant click and
 * subscribes to the event bus. updateView wires the close click with the popup data. Both clicks
 * pass through the operation built in initOperation, which calls back into showHandleTaskUi or
 * showCloseTaskUi. On each "onStart" event while showing, the dialog rechecks permissions and then
 * hides, which also drops the bus subscription.
 */
package com.bralefen.dialog.popup.permission

import android.view.View
import android.widget.TextView

import com.bralefen.R
import com.bralefen.base.permission.PermissionManager
import com.bralefen.dialog.popup.core.AbsPopupProvider
import com.bralefen.dialog.popup.core.PopupOperation
import com.bralefen.env.AppEnv
import com.bralefen.main.MainActivity
import com.bralefen.manager.EventBusManager
import com.bralefen.statistics.EventAgentWrapper
import com.bralefen.utils.rx.permission.RxPermissions

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import selnetor.com.permission.util.PermissionValue

/**
 * @des 获取权限失败，然后引导用户到权限页面需要调用
 */
class PermAgainConfirmDialogProvider : AbsPopupProvider<Array<String>>(), PopupOperation.PopupView<Array<String>> {

    override fun onCreateView(): View {
        return inflate(activity, R.layout.dx)
    }

    /**
     * This is lateinit, so a click handled before initOperation has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var operation: PermAgainConfirmDialogOperation
    private lateinit var grant: TextView
    private lateinit var close: TextView

    override fun initView(rootView: View) {
        grant = rootView.findViewById(R.id.Ef)
        grant.setOnClickListener {
            EventAgentWrapper.onEvent(AppEnv.getAppContext(), "pelmevio_authority_second_agree")
            // The grant click ignores the popup data and always asks for PermissionValue's
            // phone-state permission set.
            operation.handleTask(values = PermissionValue.getPhoneStatePermissions())
        }
        close = rootView.findViewById(R.id.Eg)
        // This registration is what lets onEventMainThread receive lifecycle events. In this class
        // only hidePopupView unregisters.
        EventBusManager.getInstance().eventBus.register(this)
    }

    override fun updateView(data: Array<String>) {
        // The close listener is set here and not in initView because it needs the popup data,
        // which only updateView receives.
        close.setOnClickListener {
            EventAgentWrapper.onEvent(AppEnv.getAppContext(), "pelmevio_authority_second_refuse")
            operation.closeTask(values = data)
        }
    }

    override fun showCloseTaskUi(data: Array<String>) {
        hidePopupView()
    }

    override fun showHandleTaskUi(values: Array<String>) {
        // This only opens the settings screen and leaves the dialog showing. Closing is left to
        // the "onStart" handling below.
        PermissionManager.openAppSettings(activity)
    }

    override fun initOperation() {
        operation = PermAgainConfirmDialogOperation()
        operation.setPopupView(this)
    }

    override fun hidePopupView() {
        super.hidePopupView()
        // Unregistering after the base hide means no further lifecycle events reach a dismissed
        // dialog.
        EventBusManager.getInstance().eventBus.unregister(this)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(bean: LifeCycleEventBean) {
        var event = bean.event
        when (event) {
            "onStart" -> {
                // Events that arrive while the dialog is not showing are ignored.
                if (this.isShowing()) {
                    // checkPermissionFull treats a null activity as fully granted, so the dialog
                    // hides in that case too.
                    if (PermMgr.create().checkPermissionFull(this.activity)) {
                        hidePopupView()
                    } else {
                        // The activity must be a MainActivity or the cast throws. The dialog hides
                        // as soon as a result is emitted, whether it was granted or not.
                        RxPermissions((activity as MainActivity)).requestEach(*PermissionValue.getPhoneStatePermissions()).subscribe({ permission ->
                            hidePopupView()
                        }) { }
                    }
                }
            }
            "onStop" -> {
                // Only the root view is hidden here and hidePopupView is not called, so the bus
                // registration stays for the next "onStart".
                rootView.visibility = View.INVISIBLE
            }
        }
    }
}
