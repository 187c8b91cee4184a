/*
 * Lets the user edit one-to-one broadcast settings: a price and an on/off status. onCreate wires
 * the views, disables the save button and calls loadSetting, which fetches the current P2PSetBean.
 * On success it fills the price text and toggle; on failure the status layout shows an error, and
 * its retry reloads. Clicking the price row or the toggle edits setBean in place and enables save.
 * Save sends status and price through syncSetting behind a loading dialog and finishes the screen
 * on success. setBean is the shared state, and clicks do nothing until it has loaded.
 */
package com.bralefen.p2pvideo

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.base.BaseFragmentActivity
import com.bralefen.base.permission.PermissionManager
import com.bralefen.live.commnet.ViewStatusLayout
import com.bralefen.live.commnet.bean.P2PSetBean
import com.bralefen.p2pvideo.view.SelectPriceFragment
import com.bralefen.party.dialog.LoadingDialog
import com.bralefen.utils.StringUtils
import com.bralefen.utils.ToastUtils
import com.bralefen.views.TopBarView
import com.lidroid.xutils.BaseBean
import com.qihoo.utils.NetworkUtils

class P2PSettingActivity : BaseFragmentActivity(), View.OnClickListener {
    var topBar: TopBarView? = null
    var select_bean: View? = null
    var beansText: TextView? = null
    var toggleView: ImageView? = null

    lateinit var mP2PVideoHTTPManager: P2PVideoHTTPManager
    var content: View? = null
    var statusLayout: ViewStatusLayout? = null

    var setBean: P2PSetBean? = null
    private var loadingDialog: LoadingDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_p2p_setting)
        mP2PVideoHTTPManager = P2PVideoHTTPManager()
        content = findViewById<View>(R.id.content)
        statusLayout = findViewById<ViewStatusLayout>(R.id.view_state_layout)

        topBar = findViewById(R.id.list_topbar)
        beansText = findViewById(R.id.beans)
        select_bean = findViewById(R.id.select_bean)
        toggleView = findViewById(R.id.toggle)

        // The top bar's left button acts as the save button, not as a back button.
        topBar?.leftButton?.text = "保存"
        topBar?.leftButton?.setTextColor(this.resources.getColorStateList(R.color.btn_color_dialog_user_selector))
        topBar?.titleText?.text="1对1开播设置"
        topBar?.leftButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The network is checked before the loading dialog is shown, so no dialog appears
                // while offline.
                if (!NetworkUtils.isNetworkConnected(BaseApplication.getContext())) {
                    ToastUtils.showToast(this@P2PSettingActivity, StringUtils.getString(R.string.world_rpkg_tip_noline));
                    return
                }
                showLoading()
                // Both values are force-unwrapped from setBean. This relies on save only being
                // enabled by onClick, which returns early while setBean is still null.
                mP2PVideoHTTPManager.syncSetting(setBean?.status!!, setBean?.price!!, object : P2PVideoHTTPManager.P2PRequestCallBack<BaseBean>() {
                    override fun onFailure(errmsg: String?, errno: Int) {
                        hideLoading()
                        if (!errmsg.isNullOrBlank()) {
                            ToastUtils.showToast(this@P2PSettingActivity, errmsg!!)
                        } else {
                            ToastUtils.showToast(this@P2PSettingActivity, "保存失败")
                        }
                    }

                    override fun onSuccess(result: BaseBean) {
                        hideLoading()
                        this@P2PSettingActivity.finish()
                    }
                })
            }

        })

        // Save stays disabled until the first price-row or toggle click after the settings load.
        topBar?.leftButton?.isEnabled = false

        statusLayout?.setmViewStateLayoutCallBack(object : ViewStatusLayout.ViewStateLayoutCallBack {
            override fun onRetry() {
                loadSetting()
            }
        })

        select_bean?.setOnClickListener(this)
        toggleView?.setOnClickListener(this)

        loadSetting()
    }

    private fun loadSetting() {
        // The content is hidden on every load, including a retry, so only the status layout is
        // visible until a result arrives.
        content?.visibility = View.GONE
        statusLayout?.showLoading();
        mP2PVideoHTTPManager.getSetting(object : P2PVideoHTTPManager.P2PRequestCallBack<P2PSetBean>() {
            override fun onFailure(errmsg: String?, errno: Int) {
                statusLayout?.showError()
            }

            override fun onSuccess(result: P2PSetBean) {
                statusLayout?.hide()
                content?.visibility = View.VISIBLE
                setBean = result
                beansText?.text = result.price
                // A status of 2 means on; the toggle handler writes 0 for off and 2 for on.
                toggleView?.isSelected = result.status == 2
            }
        })
    }

    override fun onClick(v: View) {
        if (setBean == null) {
            return
        }
        // Save is enabled before any change is made, so opening the price dialog and leaving it,
        // or a denied permission, still enables save.
        topBar?.leftButton?.isEnabled = true
        when (v.id) {
            R.id.select_bean -> {
                val fragmentTransaction = supportFragmentManager.beginTransaction()
                // Any earlier dialog with the same tag is removed in the same transaction, so
                // repeated clicks do not stack price dialogs.
                val prev = supportFragmentManager.findFragmentByTag("selected_birthday")
                if (prev != null) {
                    fragmentTransaction.remove(prev)
                }
                val arrayList = ArrayList<String>(setBean?.choice_price)
                val selectPriceDialog = SelectPriceFragment.newInstance(arrayList, setBean?.price)
                selectPriceDialog.setOkListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // selectedIndex indexes choice_price, whose order matches the copied list
                        // given to the dialog. For example, index 1 of ["10","20"] sets the price
                        // to "20".
                        setBean?.price = setBean?.choice_price?.get(selectPriceDialog.selectedIndex)
                        beansText?.text = setBean?.price
                        selectPriceDialog.dismiss()
                    }
                })
                selectPriceDialog.show(fragmentTransaction, "selected_birthday")
            }
            R.id.toggle -> {
                // Turning off takes effect at once. Turning on waits for the permission grant, and
                // a denial leaves the toggle and status unchanged.
                if (toggleView?.isSelected!!) {
                    toggleView?.isSelected = false
                    setBean?.status = 0
                } else {
                    PermissionManager().requestP2PVideoPermission(this, object : PermissionManager.PermissionRequstCallBack() {
                        override fun onGranted() {
                            toggleView?.isSelected = true
                            setBean?.status = 2
                        }

                        override fun onDenied() {

                        }
                    })
                }
            }
        }
    }

    /**
     * Creates the dialog lazily on the first call. If it is already showing, it is dismissed and
     * shown again rather than doubled.
     */
    private fun showLoading() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(this)
            loadingDialog?.setLoadingText(StringUtils.getString(R.string.finish_loading))
        }
        if (loadingDialog?.isShowing!!) {
            hideLoading()
        }
        loadingDialog?.show()
    }

    private fun hideLoading() {
        if (loadingDialog != null) {
            if (loadingDialog?.isShowing!!) {
                loadingDialog?.dismiss()
            }
        }
    }

    companion object {
        /**
         * JvmStatic lets Java callers write P2PSettingActivity.launch(activity) without going
         * through Companion.
         */
        @JvmStatic
        fun launch(activity: Activity) {
            val intent = Intent(activity, P2PSettingActivity::class.java)
            activity.startActivity(intent)
        }
    }
}
