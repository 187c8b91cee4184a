package com.bralefen.proom.manage;

import android.content.Context;
import android.text.TextUtils;

import com.bralefen.R;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.detail.gift.GiftBurstsBean;
import com.bralefen.detail.gift.model.GiftCustomRepeatBean;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.live.layout.bean.ContentsBean;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.SecurityPostJsonRequest;
import com.bralefen.payment.PaymentDialogActivity;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.StringUtils;

import org.json.JSONObject;

import java.util.List;

/**
 * Sends a gift of the room's gift panel to the selected seats' users, and shows the dialogs the
 * panel needs when the balance, the pets or the pocket run short.
 */
public class ProomSendManage {

    public interface OnProomSendListener {
        void onSendResult(boolean sendSuccess);

        void onSendSuccess(GiftModel giftModel, long number, GiftModel selectedGift, int rightCount);

        void onSendFailed(String type, int code, String msg, String extra, JSONObject data);
    }

    public interface NoEnoughBalanceDialogListener {
        void onClickPay();
    }

    private OnProomSendListener listener;

    public ProomSendManage() {
    }

    public ProomSendManage(OnProomSendListener listener) {
        this.listener = listener;
    }

    /**
     * Sends the bursts' gift, repeat's number of times (once without one), to the authors of the
     * selected contents. The answer's balance reaches onSendSuccess.
     */
    public void sendGift(GiftCustomRepeatBean repeatBean, LiveFeed liveFeed, GiftBurstsBean burstsBean, List<ContentsBean> contents, int contentsIndex, int pageSize) {
        final GiftModel gift = burstsBean != null ? burstsBean.giftModel : null;
        if (gift == null || liveFeed == null) {
            return;
        }
        final long number = repeatBean != null && repeatBean.number > 0 ? repeatBean.number : 1;
        StringBuilder receivers = new StringBuilder();
        if (contents != null) {
            for (ContentsBean bean : contents) {
                if (bean != null && bean.getContent() != null && bean.getContent().getAuthor() != null) {
                    if (receivers.length() > 0) {
                        receivers.append(",");
                    }
                    receivers.append(bean.getContent().getAuthor().uid);
                }
            }
        }
        if (TextUtils.isEmpty(receivers)) {
            return;
        }
        SecurityPostJsonRequest request = new SecurityPostJsonRequest(HttpConstant.Proom.SEND_GIFT, new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject json) {
                JSONObject data = json != null ? json.optJSONObject("data") : null;
                long balance = data != null ? data.optLong("balance") : 0;
                if (listener != null) {
                    listener.onSendSuccess(gift, balance, gift, (int) number);
                    listener.onSendResult(true);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, JSONObject json) {
                if (listener != null) {
                    listener.onSendFailed("gift", errno, errmsg, null, json);
                    listener.onSendResult(false);
                }
            }
        });
        request.addPostParameter("sender", UserUtils.getUserId());
        request.addPostParameter("receiver", receivers.toString());
        request.addPostParameter("feedid", liveFeed.relateid);
        request.addPostParameter("giftid", gift.giftid);
        request.addPostParameter("amount", number);
        request.addPostParameter("dcsn", UserUtils.getUserId() + receivers + System.currentTimeMillis());
        request.addPostParameter("virtual_money_type", 30);
        request.addPostParameter("reward_method", "PRSendGift");
        HttpClient.addRequest(request);
    }

    public void showNoEnoughBalanceDialog(Context context, NoEnoughBalanceDialogListener listener) {
        showPayDialog(context, StringUtils.getString(R.string.gift_need_money_content), true, listener);
    }

    /**
     * The jump to get pets is the listener's; this only asks.
     */
    public void showNoEnoughPetsDialog(Context context, NoEnoughBalanceDialogListener listener) {
        showPayDialog(context, StringUtils.getString(R.string.gift_need_money_content), false, listener);
    }

    public void showPocketNotEnoughDialog(Context context, NoEnoughBalanceDialogListener listener) {
        showPayDialog(context, StringUtils.getString(R.string.gift_need_money_content), true, listener);
    }

    private void showPayDialog(final Context context, String content, final boolean openPayment, final NoEnoughBalanceDialogListener listener) {
        CustomDialogNew dialog = new CustomDialogNew(context);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitleText(StringUtils.getString(R.string.gift_need_money));
        dialog.setContent(content);
        dialog.setOkText(StringUtils.getString(R.string.gift_recharge));
        dialog.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void Trigger(Object tag) {
            }

            @Override
            public void onCLickOk() {
                if (openPayment) {
                    PaymentDialogActivity.start(context);
                }
                if (listener != null) {
                    listener.onClickPay();
                }
            }

            @Override
            public void onClickCancel() {
            }
        });
        dialog.show();
    }
}
