/*
 * Sends a FastGift to the current anchor through one GiftSendManager, which init creates, gives
 * the send callbacks and asks to refresh the wallet balance. sendGift checks the payment against
 * the cached balance, then either sends at once or first shows a confirmation dialog whose choices
 * are stored per gift id and amount. The activity, anchor, room id and extra are read from
 * listener at send time, so listener must be set before sendGift. Successful sends are reported
 * back through listener.onGiftSent. Call release when finished.
 */
package com.bralefen.detail.refactor.livefeature.actionbar

import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.bean.AuchorBean
import com.bralefen.bean.chat.ChatGift
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.detail.gift.GiftSendManager
import com.bralefen.detail.gift.model.GiftModel
import com.bralefen.dialog.CustomDialogWithNotShowAgain
import com.bralefen.manager.PreferenceManager
import com.bralefen.user.UserUtils
import com.bralefen.utils.NumberUtils
import com.bralefen.utils.StringUtils
import com.bralefen.utils.ToastUtils
import com.bralefen.wallet.MyWalletCache
import org.json.JSONException
import org.json.JSONObject

/**
 * 快速礼物发送工具类
 */
class FastGiftSendHelper {
    /**
     * Assigned once in init and never cleared; release frees its resources but keeps the
     * reference.
     */
    private var giftSendManager: GiftSendManager? = null
    var listener: IFastSendListener? = null

    private val sendListener: GiftSendManager.OnSendListener

    /**
     * Read once from a dimension resource and passed to listener with every successful send.
     */
    val iconSize: Int

    init {
        val context = BaseApplication.getContext()
        iconSize = context.resources.getDimensionPixelSize(R.dimen.play_bottom_fastgift_size)
        sendListener = object : GiftSendManager.OnSendListener {
            override fun onGiftSent(type: Int, gift: ChatGift?, giftModel: GiftModel?, count: Long, extraInfo: JSONObject?) {

            }

            override fun onGiftSentWithFeed(type: Int, giftModel: GiftModel?, count: Long, extraInfo: JSONObject?, totalCoins: String?, feed: BaseFocusFeed?) {

            }

            // Within sendListener this is the only success callback that reaches listener, so only
            // sends reported through this path animate the icon.
            override fun onGiftSentWithVoucher(type: Int, gift: ChatGift?, giftModel: GiftModel?, count: Long, extraInfo: JSONObject?, useVoucher: Boolean, buff: Boolean) {
                if (listener != null) {
                    listener!!.onGiftSent(giftModel?.icon, iconSize)
                }
            }

            // Failures show errorMsg as a toast; nothing is shown when it is null.
            override fun onGiftSendFailed(type: Int, giftModel: GiftModel?, code: Int, errorMsg: String?, extraInfo: JSONObject?, useVoucher: Boolean, buff: Boolean) {
                if (errorMsg != null) {
                    ToastUtils.showToast(BaseApplication.getContext(), errorMsg)
                }
            }

            override fun onBalanceUpdated(bralefenBalance: Long, bralefenBuff: Long) {

            }

            override fun onAllBalancesUpdated(bralefenBalance: Long, bralefenBuff: Long, bralefenVoucher: Long, bralefenHongbao: Long) {

            }

            override fun onGiftSentWithExtra(type: Int, gift: ChatGift?, giftModel: GiftModel?, count: Long, extraInfo: JSONObject?, useVoucher: Boolean, buff: Boolean, extra: JSONObject?) {
                TODO("not implemented")
            }

        }
        giftSendManager = GiftSendManager()
        giftSendManager?.setSendListener(sendListener)
        giftSendManager?.refreshWalletBalance()
    }

    fun release() {
        giftSendManager?.release()
    }

    /**
     * A payment strictly above the cached balance opens the no-balance dialog, and only when
     * listener is set. With a balance of 10, pay 10 proceeds and pay 11 opens the dialog. Vouchers
     * are never used from here.
     */
    fun sendGift(gift: FastGift, pay: Long) {
        if (pay > MyWalletCache.getBalance()) { // 余额不足弹框
            if (listener != null && giftSendManager != null) {
                giftSendManager?.showNoEnoughBalanceDialog(listener!!.getActivity(), null)
            }
        } else {
            sendGiftWithConfirm(gift, pay, false)
        }
    }

    /**
     * When no confirmation is needed, it sends straight away with the same steps as the dialog's
     * confirm. It returns silently if listener is null. buff is always false.
     */
    private fun sendGiftWithConfirm(gift: FastGift, pay: Long, useVoucher: Boolean) {
        val needConfirm = PreferenceManager.isFastGiftConfirmEnabled(gift.giftid, gift.amount)
        if (!needConfirm) {
            if (listener == null) {
                return
            }
            val giftModel = gift.toGiftModel(pay)
            val anchor = listener!!.getAnchor()
            val liveId = listener!!.getRoomId()
            val platform = NumberUtils.parseIntOr(gift.platform, 1)
            dispatchSend(giftModel, anchor, liveId, platform, useVoucher, false, listener!!.getExtra())
            return
        }
        // The checkbox starts from the last saved choice read on the next line, so the dialog
        // remembers it between gifts.
        val dialog = CustomDialogWithNotShowAgain(listener?.getActivity())
        // E.g. pay 10 without voucher puts "10" followed by the bralefen dou text into the title.
        dialog.setTitleText(StringUtils.getString(R.string.fast_gift_confirm_title, gift.giftname, pay.toString() + if (useVoucher) StringUtils.getString(R.string.voucher_dou) else StringUtils.getString(R.string.bralefen_dou)))
        val msg = StringUtils.getString(R.string.fast_gift_confirm_again)
        dialog.setCheckBoxText(msg)
        dialog.setCheckBoxChecked(PreferenceManager.isFastGiftNotShowAgainChecked())
        dialog.setDismissListener(object : CustomDialogWithNotShowAgain.DismissListener() {
            // A checked box records this gift id and amount. The checkbox state is saved either
            // way to prefill the next dialog, and only then is the gift sent.
            override fun onConfirm(checked: Boolean) {
                if (checked) {
                    PreferenceManager.setFastGiftConfirmed(gift.giftid, gift.amount)
                }
                PreferenceManager.setFastGiftNotShowAgainChecked(checked)
                if (listener == null) {
                    return
                }
                val giftModel = gift.toGiftModel(pay)
                val anchor = listener!!.getAnchor()
                val liveId = listener!!.getRoomId()
                val platform = NumberUtils.parseIntOr(gift.platform, 1)
                dispatchSend(giftModel, anchor, liveId, platform, useVoucher, false, listener!!.getExtra())
            }

            // Cancel stores the same preferences as confirm but sends nothing.
            override fun onCancel(checked: Boolean) {
                if (checked) {
                    PreferenceManager.setFastGiftConfirmed(gift.giftid, gift.amount)
                }
                PreferenceManager.setFastGiftNotShowAgainChecked(checked)
            }

            override fun onDismiss(data: Any?) {
            }

        })
        dialog.show()
    }

    // 调用giftSendManager发送礼物
    private fun dispatchSend(giftModel: GiftModel, anchor: AuchorBean?, liveId: String?, platform: Int, useVoucher: Boolean, buff: Boolean, extra: String? = null) {
        // A missing anchor or room id drops the send without any callback or toast.
        if (anchor == null || liveId == null) {
            return
        }
        val extraInfo = JSONObject()
        // Only repeat-capable gifts get a repeatId and repeatNum 1; otherwise extraInfo is sent as
        // an empty object.
        if (giftModel.isSupportRepeatSendGift()) { // 连送礼物
            try {
                extraInfo.put("repeatId", buildRepeatId(anchor.uid, liveId))
                extraInfo.put("repeatNum", 1)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        // The platform is stored on the model as text and also passed separately as an int.
        giftModel.platform = platform.toString() + ""
        giftSendManager?.sendGiftWithDot(giftModel, platform, anchor, liveId, extraInfo.toString(), useVoucher, buff, extra)
    }


    /**
     * Builds "@" + current user id + anchor uid + liveId + current millis + four random digits.
     * The range 0..3 gives four loop passes, each adding 0 to 9, so digits 3, 0, 7, 1 append
     * "3071".
     */
    private fun buildRepeatId(uid: String, liveId: String): String {
        val sb = StringBuilder()
        for (i in 0..3) {
            sb.append((Math.random() * 10).toInt())
        }
        return "@" + UserUtils.getUserId() + uid + liveId + System.currentTimeMillis() + sb.toString()
    }
}
