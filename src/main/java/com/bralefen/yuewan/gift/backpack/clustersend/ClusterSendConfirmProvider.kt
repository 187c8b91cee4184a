/*
 * Shows a confirmation popup before several backpack items are sent together. updateView builds a
 * "name×count" summary, wires cancel to operation.closeTask, and wires confirm to
 * operation.handleTask. ClusterSendConfirmOperation reports back through the ConfirmPopupView
 * callbacks. Success posts a ClusterSendEvent, a verify result opens a second dialog that resends
 * the same list with a verify code, and an error shows a toast. initBundle runs inside initView,
 * so anchor, feed and channel are set before updateView; several outcomes also hide this popup and
 * post "hide_dialog".
 */
package com.bralefen.yuewan.gift.backpack.clustersend

import android.text.TextUtils
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.bralefen.R
import com.bralefen.base.NoDoubleClickListener
import com.bralefen.bean.AuchorBean
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.detail.gift.model.backpack.BackpackItem
import com.bralefen.dialog.popup.core.AbsPopupProvider
import com.bralefen.manager.EventBusManager
import com.bralefen.proom.view.ItemCardConfirmDialog
import com.bralefen.proom.view.OnClickBtnListener
import com.bralefen.utils.ToastUtils
import com.bralefen.yuewan.gift.backpack.clustersend.bean.ClusterSendEvent
import com.bralefen.yuewan.gift.backpack.clustersend.bean.MultiItemBean
import com.bralefen.yuewan.gift.backpack.clustersend.bean.MultiItemResultBean

/**
 * 批量送二次确认弹窗
 *
 */

class ClusterSendConfirmProvider : AbsPopupProvider<List<BackpackItem>>(),ClusterSendConfirmOperation.ConfirmPopupView<List<BackpackItem>> {
    /**
     * Created in initOperation; the confirm click copies room, anchor and channel values onto it
     * just before each handleTask call.
     */
    private lateinit var operation: ClusterSendConfirmOperation
    private lateinit var root: LinearLayout
    private lateinit var content : TextView
    private lateinit var cancel : TextView
    private lateinit var confirm : TextView
    /**
     * anchor, liveFeed and receive_channel come only from initBundle and stay null when the popup
     * has no bundle.
     */
    private var anchor : AuchorBean? = null
    private var liveFeed : LiveFeed? = null
    private var receive_channel : String? = null
    /**
     * Built on the first verify result and reused after that, so its listener is registered only
     * once.
     */
    private var mConfirmDialog : ItemCardConfirmDialog? = null
    /**
     * Set in updateView and read again by the verify dialog's OK button to resend the same list.
     */
    private lateinit var mRequestData : List<BackpackItem>
    private lateinit var mVerifyResult : MultiItemResultBean

    override fun onCreateView(): View {
        return inflate(activity, R.layout.bF)
    }

    override fun initOperation() {
        operation = ClusterSendConfirmOperation()
        operation.setPopupView(this)
    }

    override fun initView(v: View) {
        initBundle()
        root = v.findViewById(R.id.Lm)
        content = v.findViewById(R.id.kl)
        cancel = v.findViewById(R.id.kh)
        confirm = v.findViewById(R.id.kk)
        // The cast assumes root sits inside a FrameLayout; the popup width is then forced to a
        // fixed dimension.
        val params: FrameLayout.LayoutParams = root.layoutParams as FrameLayout.LayoutParams
        params.width = activity.resources.getDimensionPixelSize(R.dimen.aC)
    }

    private fun initBundle() {
        // With no bundle, receive_channel stays null instead of taking the "microphone" default.
        popupOptions.bundle?.run {
            anchor = getParcelable("AuchorBean")
            liveFeed = getParcelable("LiveFeed")
            receive_channel = getString("receive_channel", "microphone")
        }
    }

    override fun updateView(data: List<BackpackItem>) {
        mRequestData = data
        val giftInfo = processContent(data)
        // An empty list makes processContent return null, so the summary text is hidden.
        if (TextUtils.isEmpty(giftInfo)) {
            content.visibility = View.GONE
        } else {
            // Only the first item's type picks the template; type 2 omits the anchor nickname, and
            // the other template receives a nickname that may be null.
            if (data[0].type == 2) {
                content.text = String.format(activity.getString(R.string.aC), giftInfo)
            } else {
                content.text = String.format(activity.getString(R.string.aB), giftInfo, anchor?.nickname)
            }
            content.movementMethod = ScrollingMovementMethod.getInstance()
            content.visibility = View.VISIBLE
        }

        cancel.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                operation.closeTask(data)
            }
        })

        confirm.setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View?) {
                // The operation fields are filled at click time, so the request carries the values
                // read in initBundle.
                operation.liveId = liveFeed?.relateid
                operation.anchorUid = anchor?.uid
                operation.publicRoomId = liveFeed?.publicroom
                operation.mReceiveChannel = receive_channel
                operation.handleTask(data)
                hidePopupView()
                EventBusManager.getInstance().getEventBus().post("hide_dialog")
            }
        })
    }

    /**
     * Example: items Rose with count 3 and Cup with count 1 give "Rose×3、Cup×1"; no separator
     * follows the last item.
     */
    fun processContent(list: List<BackpackItem>?): String? {
        if (list == null || list.isEmpty()) return null
        val sb = StringBuilder()
        list.forEachIndexed { index, backpackItem ->
            sb.append(backpackItem.name)
            sb.append("×")
            sb.append(backpackItem.clusterSendCount)
            if (index != list.size - 1) {
                sb.append("、")
            }
        }
        return sb.toString()
    }

    override fun showCloseTaskUi(data: List<BackpackItem>) {
        hidePopupView()
    }

    override fun showHandleTaskUi(data: List<BackpackItem>) {

    }

    override fun handleMultiSendSuccess(backpackItemDatas: MutableList<MultiItemBean>, itemIdsList : MutableList<String>) {
        hidePopupView()
        // The payload lists and the anchor uid go out with a first argument of 0; this path does
        // not post "hide_dialog".
        EventBusManager.getInstance().getEventBus().post(ClusterSendEvent(0, backpackItemDatas,
                itemIdsList, anchor?.uid))
    }

    override fun handleMultiSendVerify(multiItemResultBean: MultiItemResultBean) {
        mVerifyResult = multiItemResultBean
        if (mConfirmDialog == null) {
            mConfirmDialog  = ItemCardConfirmDialog(activity, R.style.kI)
            // The listener reads the field mVerifyResult rather than the parameter, because it is
            // created once but must use the latest result.
            mConfirmDialog?.setOnClickBtnListener(object : OnClickBtnListener{
                override fun onClickOk() {
                    // The same mRequestData is sent again, now carrying the verify code from the
                    // latest result.
                    operation.mVerifyCode = mVerifyResult.verify_code
                    operation.handleTask(mRequestData)
                }

                override fun onClickCheck(isCheck: Boolean) {
                    // The checkbox state is passed to the operation as the string "1" or "0".
                    operation.mIsShowConfirmDialog = if (isCheck) "1" else "0"
                }

                override fun onClickCancel() {

                }
            })
        }
        // The checkbox is set back to checked each time the dialog is shown.
        mConfirmDialog?.setCheckBoxState(true)
        mConfirmDialog?.setMessage(multiItemResultBean.dialog.msg)
        mConfirmDialog?.show()
        hidePopupView()
        EventBusManager.getInstance().getEventBus().post("hide_dialog")
    }

    override fun handleMultiSendError(errno: Int, error: String?) {
        // When error is null or empty, fixed fallback text is shown instead.
        ToastUtils.showToastText(activity, error.takeIf { !TextUtils.isEmpty(it) } ?: "发送失败")
        hidePopupView()
        EventBusManager.getInstance().getEventBus().post("hide_dialog")
        // Errno 2202 also posts "show_not_enough_pocket_dialog", after the popup is already
        // hidden.
        if (errno == 2202) {
            EventBusManager.getInstance().getEventBus().post("show_not_enough_pocket_dialog")
        }
    }

}
