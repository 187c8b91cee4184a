/*
 * Sends gifts to the server through several endpoint variants and keeps the locally cached wallet
 * balances in step with each successful send. Each send method builds a JsonRequestListener, posts
 * a SecurityPostJsonRequest carrying sender, receiver, platform, feed and gift fields through
 * HttpClient, and on success subtracts the gift's tempPay from a balance chosen by the voucher and
 * noble flags before reporting to the single OnSendListener. Failures go to that same listener and
 * leave balances untouched. The refresh methods first report cached totals, then register this
 * object with MyWalletCache so onGetMyWalletSuccess pushes fresh ones; release drops the listener
 * and the registration. Reusable dialogs cover low balances, and a small state object counts
 * repeat-send bursts.
 */
package com.bralefen.detail.gift;

import android.content.Context;
import android.text.TextUtils;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.CreateAuthorBeanHelper;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.wallet.WalletBean;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.imchat.api.ImApi;
import com.bralefen.lashou.view.buff.BuffGiftManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.SecurityPostJsonRequest;
import com.bralefen.payment.PaymentDialogActivity;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.wallet.MyWalletCache;
import com.bralefen.wallet.WalletManager;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 礼物发送管理器
 * 统一管理礼物发送、余额查询、各种礼物类型的发送
 */
public class GiftSendManager implements MyWalletCache.GetMyWalletListener {

    /**
     * Only one send listener is held, and every send callback below reads this field when the
     * response arrives, so whatever listener is set at that moment gets the result.
     */
    private OnSendListener sendListener;
    /**
     * Read at click time by the sunshine dialog's OK button, so setting it after that dialog was
     * built still takes effect.
     */
    public OnBalanceListener balanceListener;
    /**
     * Each dialog is created on first use and then reused, keeping the Context and the arguments
     * it was first built with.
     */
    private CustomDialogNew noEnoughBalanceDialog, sunshineDialog, nobleBeanDialog, missBeanDialog;


    public GiftSendManager() {

    }

    /**
     * Reads the four totals from MyWalletCache's static getters rather than from the walletBean
     * argument, and reports them only when a send listener is set.
     */
    @Override
    public void onGetMyWalletSuccess(WalletBean walletBean) {

        if (sendListener != null)
            sendListener.onAllBalancesUpdated(MyWalletCache.getBalance(), MyWalletCache.getSunBalance(), MyWalletCache.getNobleBeanBalance(), MyWalletCache.getMissBeanBalance());
    }

    /**
     * Fetch failures are ignored, so the listener keeps the cached values that the refresh methods
     * already reported.
     */
    @Override
    public void onGetMyWalletFailed(int errno, String error) {

    }

    /**
     * onGiftSent is used by sendGiftWithTag and sendSunGift. onGiftSentWithVoucher is used by the
     * tuya, dot, payment-check and PK sends. onGiftSentWithExtra is used by sendGiftWithExtra and
     * its quanmai branch. onGiftSentWithFeed is used by sendGiftWithFeed. Every send reports
     * errors through onGiftSendFailed.
     */
    public interface OnSendListener {
        void onGiftSent(int platform, ChatGift gift, GiftModel giftModel, long earnvotes, JSONObject json);

        void onGiftSentWithVoucher(int platform, ChatGift gift, GiftModel giftModel, long earnvotes, JSONObject json, boolean isVoucher, boolean isNoble);

        void onGiftSentWithExtra(int platform, ChatGift gift, GiftModel giftModel, long earnvotes, JSONObject json, boolean isVoucher, boolean isNoble, JSONObject extraJson);

        void onGiftSendFailed(int platform, GiftModel giftModel, int error, String msg, JSONObject json, boolean isVoucher, boolean isNoble);

        void onGiftSentWithFeed(int platform, GiftModel gift, long earnvotes, JSONObject json, String token, BaseFocusFeed feed);

        void onAllBalancesUpdated(long gold, long sun, long noble, long bean);
        void onBalanceUpdated(long gold, long sun);
    }

    /**
     * Invoked only from the OK button of the sunshine dialog.
     */
    public interface OnBalanceListener {
        void onBalanceConfirm();
    }

    /**
     * Invoked after the payment page has been started from the low-balance dialog.
     */
    public interface NoEnoughBalanceDialogListener {
        void onRecharge();
    }

    /**
     * Replaces any earlier listener. Responses that arrive after it is set to null still change
     * the cached balances; only the callback is skipped.
     */
    public void setSendListener(OnSendListener listener) {
        this.sendListener = listener;
    }

    /**
     * Shared burst state that survives between buildRepeatExtras calls: the last send time, the
     * running count and the current repeat id.
     */
    private GiftBurstsBean repeatBursts = new GiftBurstsBean();

    /**
     * Milliseconds. A repeat-capable gift sent within this gap after the previous one continues
     * the same burst instead of starting a new one.
     */
    public static final int REPEAT_SEND_INTERVAL = 3000; //重复发送礼物时间间隔

    /**
     * Every caller in this class passes 30 as the type and fills earnVotes with the sender's
     * balance after the send, not with a vote count. The sender is always built from the current
     * user.
     */
    public ChatGift buildChatGift(int currencyType, AuchorBean receiver, long earnVotes, String feedId) {
        ChatGift gift = new ChatGift();
        gift.type = currencyType;// 礼物
        gift.mAuthorBean = CreateAuthorBeanHelper.createFromUser(true);
        gift.mReceiver = receiver;
        gift.receiverBalance = earnVotes;
        gift.mRelateId = feedId;

        return gift;
    }

	/**
	 * Picks the wallet by flag, and voucher is checked first, so when both flags are true only the
	 * noble bean balance changes. Voucher sends reduce the noble bean balance, noble sends reduce
	 * the miss bean balance, and all other sends reduce gold. The new value is written to the
	 * cache, persisted through WalletManager for the current user, and returned. Example: noble
	 * bean 500 and tempPay 120 give 380. Nothing clamps the result, so a cache of 50 and a tempPay
	 * of 120 leave -70.
	 */
	private long deductBalance(boolean isVoucher, boolean isNoble, long tempPay) {
		long balance = 0;
		if (isVoucher) {
			MyWalletCache.setNobleBeanBalance(MyWalletCache.getNobleBeanBalance() - tempPay);
			WalletManager.saveNobleBeanBalance(UserUtils.getUserId(), MyWalletCache.getNobleBeanBalance());
			balance = MyWalletCache.getNobleBeanBalance();
		} else if (isNoble){
			MyWalletCache.setMissBeanBalance(MyWalletCache.getMissBeanBalance() - tempPay);
			WalletManager.saveMissBeanBalance(UserUtils.getUserId(), MyWalletCache.getMissBeanBalance());
			balance = MyWalletCache.getMissBeanBalance();
		} else {
			MyWalletCache.setBalance(MyWalletCache.getBalance() - tempPay);
			WalletManager.setBalance(UserUtils.getUserId(), MyWalletCache.getBalance());
			balance = MyWalletCache.getBalance();
		}

		return balance;
	}

    /**
     * 涂鸦礼物发送接口
     *
     * @param gift
     * @param giftId
     * @param platform
     * @param receiver
     * @param feedId
     * @param giftJson
     */
    public void sendTuyaGift(final GiftModel gift, final String giftId, final int platform, final AuchorBean receiver, final String feedId, final String giftJson, final boolean isVoucher, final boolean isNoble) {

        // The callbacks run only after the server answers, so the local balance is never reduced
        // for a request that fails.
        JsonRequestListener listener = new com.bralefen.network.Request.JsonRequestListener() {

            @Override
            public void onResponse(JSONObject json) {

                LivingLog.log("http", "beginSendTuyaGift onResponse");
				// Deducts a single tempPay for this one gift and passes the new balance both into
				// the ChatGift and to the listener.
				long balance = deductBalance(isVoucher, isNoble, gift.tempPay);

                ChatGift chatGift = buildChatGift(30, receiver, balance, feedId);
                if (sendListener != null) {
                    sendListener.onGiftSentWithVoucher(platform, chatGift, gift, balance, json, isVoucher, isNoble);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, JSONObject json) {
                if (sendListener != null) {
                    sendListener.onGiftSendFailed(platform, gift, errno, errmsg, json, isVoucher, false);
                }
            }
        };

        // Every endpoint in this class receives the same f=android_new query parameter.
        HashMap<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("f", "android_new");
        // Voucher sends go to the voucher endpoint and all others go to the regular send-gift
        // endpoint. The post fields are the same for both.
        String url = isVoucher ? HttpUtils.buildUrl(HttpConstant.WALLET.VOUCHER_SEND_GIFT, urlParams) : HttpUtils.buildUrl(HttpConstant.WALLET.SEND_GIFT, urlParams);
        com.bralefen.network.Request.SecurityPostJsonRequest request = new com.bralefen.network.Request.SecurityPostJsonRequest(url, listener);

        request.addPostParameter("sender", (Object) UserUtils.getUserId());
        request.addPostParameter("platform", Integer.valueOf(platform));
        request.addPostParameter("receiver", (Object) receiver.uid);
        request.addPostParameter("feedid", (Object) feedId);
        // Unlike the other send methods, the gift id comes from the giftId argument rather than
        // from gift.giftid.
        request.addPostParameter("giftid", (Object) giftId);
        // Built by concatenating the sender id, the receiver uid and the current time in
        // milliseconds. Example: sender "100", receiver "200" and time 5000 give "1002005000".
        request.addPostParameter("dcsn", (Object) (UserUtils.getUserId() + receiver.uid + System.currentTimeMillis()));
        request.addPostParameter("giftjson", (Object) giftJson);
        // The reward_method field is present only for voucher sends.
        if (isVoucher) {
            request.addPostParameter("reward_method", (Object) "VoucherSendGift");
        }

        LivingLog.log("http", "beginSendTuyaGift -isVoucher:" + isVoucher + ",gPGiftId=" + giftId + ",giftjson:" + giftJson);

        HttpClient.addRequest(request);
    }

    /**
     * 普通送礼物接口
     */
    public void sendGift(final GiftModel gift, final int platform, final AuchorBean receiver, final String feedId, final String giftJson, final boolean isVoucher, final boolean isNoble) {
        // Passing a null tjdot skips both the giftjson merge and the separate tjdot field.
        sendGiftWithDot(gift, platform, receiver, feedId, giftJson, isVoucher, isNoble, (String) null);
    }

    /**
     * 普通送礼物接口
     */
    public void sendGiftWithDot(final GiftModel gift, final int platform, final AuchorBean receiver, final String feedId, final String giftJson, final boolean isVoucher, final boolean isNoble, final String tjdot) {

        JsonRequestListener listener = new JsonRequestListener() {

            @Override
            public void onResponse(JSONObject json) {

				long balance = deductBalance(isVoucher, isNoble, gift.tempPay);

                ChatGift chatGift = buildChatGift(30, receiver, balance, feedId);
                if (sendListener != null) {
                    sendListener.onGiftSentWithVoucher(platform, chatGift, gift, balance, json, isVoucher, isNoble);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, JSONObject json) {
                if (sendListener != null) {
                    sendListener.onGiftSendFailed(platform, gift, errno, errmsg, json, isVoucher, false);
                }
            }

        };

        HashMap<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("f", "android_new");
        String url = isVoucher ? HttpUtils.buildUrl(HttpConstant.WALLET.VOUCHER_SEND_GIFT, urlParams) : HttpUtils.buildUrl(HttpConstant.WALLET.SEND_GIFT, urlParams);
        com.bralefen.network.Request.SecurityPostJsonRequest request = new com.bralefen.network.Request.SecurityPostJsonRequest(url, listener);

        request.addPostParameter("sender", (Object) UserUtils.getUserId());
        request.addPostParameter("platform", Integer.valueOf(platform));
        request.addPostParameter("receiver", (Object) receiver.uid);
        request.addPostParameter("feedid", (Object) feedId);
        request.addPostParameter("giftid", (Object) gift.giftid);
        request.addPostParameter("dcsn", (Object) (UserUtils.getUserId() + receiver.uid + System.currentTimeMillis()));
        // Stays equal to the caller's string unless tjdot is set and the string parses as JSON.
        String finalGiftJson = giftJson;
        if(!TextUtils.isEmpty(tjdot)) {
            // Example: giftJson {"a":1} with tjdot "x" becomes {"a":1,"tjdot":"x"}. If parsing
            // throws JSONException, the stack trace is printed and the original string is sent
            // unchanged.
            try {
                JSONObject json = new JSONObject(giftJson);
                json.put("tjdot", tjdot);
                finalGiftJson = json.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        request.addPostParameter("giftjson", (Object) finalGiftJson);
        // The tag travels twice: inside giftjson and as its own post field.
        if(!TextUtils.isEmpty(tjdot)) {
            request.addPostParameter("tjdot", (Object) tjdot);
        }
        if (isVoucher) {
            request.addPostParameter("reward_method", (Object) "VoucherSendGift");
        }
        // buff_type=price is added only when the gift has a property, BuffGiftManager holds a
        // "price" gift, and the gift is not buff-eligible. Eligibility is tested against
        // gift.platform, not the platform argument.
        if (gift.property != null && BuffGiftManager.getInstance().hasGift("price") && !BuffGiftManager.isBuffEligible(Integer.valueOf(gift.platform), gift)) {
            request.addPostParameter("buff_type", (Object) "price");
        }

        HttpClient.addRequest(request);
    }

    /**
     * 周边送礼物接口
     */
    public void sendGiftWithExtra(final GiftModel gift, final int platform, final AuchorBean receiver, final String feedId, final JSONObject giftJson, final boolean isVoucher, final String token, final boolean isNoble) {
        //区分是否是音曼的全麦发送
        if(receiver != null
                && receiver.quanmaiType
                && !TextUtils.isEmpty(receiver.receverUids)) {
            // Quanmai sends go to a separate method and return at once, so none of the code below
            // runs for them.
            sendQuanmaiGift(gift, platform, receiver, feedId, giftJson, isVoucher, isNoble, token);
            return ;
        }


        // Both callbacks pass isNoble through, and on success the listener receives the same
        // giftJson object that was posted, including any tjdot added below.
        JsonRequestListener listener = new JsonRequestListener() {

            @Override
            public void onResponse(JSONObject json) {

				long balance = deductBalance(isVoucher, isNoble, gift.tempPay);

                ChatGift chatGift = buildChatGift(30, receiver, balance, feedId);
                if (sendListener != null) {
                    sendListener.onGiftSentWithExtra(platform, chatGift, gift, balance, json, isVoucher, isNoble, giftJson);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, JSONObject json) {
                if (sendListener != null) {
                    sendListener.onGiftSendFailed(platform, gift, errno, errmsg, json, isVoucher, isNoble);
                }
            }
        };

        HashMap<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("f", "android_new");
        String url;

        // Voucher takes priority over the Proom check, so a voucher send on a Proom platform still
        // uses the voucher endpoint.
        if(isVoucher) {
            url = HttpUtils.buildUrl(HttpConstant.WALLET.VOUCHER_SEND_GIFT, urlParams);
        }
        else {
            //区分是否是个人直播印象礼物发送
            if(GiftBaseCache.isProomType(platform)) {
                url = HttpUtils.buildUrl(HttpConstant.Proom.sendGiftUrl, urlParams);
            }
            else {
                url = HttpUtils.buildUrl(HttpConstant.WALLET.SEND_GIFT, urlParams);
            }
        }

        com.bralefen.network.Request.SecurityPostJsonRequest request = new com.bralefen.network.Request.SecurityPostJsonRequest(url, listener);

        request.addPostParameter("sender", (Object) UserUtils.getUserId());
        request.addPostParameter("platform", Integer.valueOf(platform));
        request.addPostParameter("receiver", (Object) receiver.uid);
        request.addPostParameter("feedid", (Object) feedId);
        request.addPostParameter("giftid", (Object) gift.giftid);
        request.addPostParameter("dcsn", (Object) (UserUtils.getUserId() + receiver.uid + System.currentTimeMillis()));
        // Writes the token into the caller's JSONObject itself rather than into a copy, so the
        // caller sees the added tjdot key after this method returns.
        if(!TextUtils.isEmpty(token)) {
            try {
                giftJson.put("tjdot", token);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Serialized after the token merge, so the posted giftjson includes tjdot whenever a token
        // was given.
        request.addPostParameter("giftjson", (Object) giftJson.toString());
        if (isVoucher) {
            request.addPostParameter("reward_method", (Object) "VoucherSendGift");
        }
        if(!TextUtils.isEmpty(token)) {
            request.addPostParameter("tjdot", (Object) token);
        }
        if (gift.property != null && BuffGiftManager.getInstance().hasGift("price") && !BuffGiftManager.isBuffEligible(Integer.valueOf(gift.platform), gift)) {
            request.addPostParameter("buff_type", (Object) "price");
        }
        // On Proom platforms the request also carries virtual_money_type 30 and reward_method
        // PRSendGift.
        if(GiftBaseCache.isProomType(platform)) {
            request.addPostParameter("virtual_money_type", Integer.valueOf(30));
            request.addPostParameter("reward_method", (Object) "PRSendGift");
        }

        HttpClient.addRequest(request);
    }


    //发送全麦送礼物
    private void sendQuanmaiGift(final GiftModel gift, final int platform, final AuchorBean receiver, final String feedId, final JSONObject giftJson, final boolean isVoucher, final boolean isNoble, final String token) {
        // Handles sends in which one gift goes to every uid listed in receiver.receverUids.
        JsonRequestListener listener = new JsonRequestListener() {

            @Override
            public void onResponse(JSONObject json) {

                //解析出接受礼物的人数
                int receiverNum = countReceivers(receiver.receverUids);
				// The charge scales with the number of receivers. Example: tempPay 100 and
				// receverUids "11,22,33" count 3, so 300 is deducted.
				long balance = deductBalance(isVoucher, isNoble, gift.tempPay * receiverNum);

                ChatGift chatGift = buildChatGift(30, receiver, balance, feedId);
                if (sendListener != null) {
                    sendListener.onGiftSentWithExtra(platform, chatGift, gift, balance, json, isVoucher, isNoble, giftJson);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, JSONObject json) {
                if (sendListener != null) {
                    sendListener.onGiftSendFailed(platform, gift, errno, errmsg, json, isVoucher, isNoble);
                }
            }
        };

        HashMap<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("f", "android_new");
        // The Proom endpoint is used whatever the voucher flag, because only Proom-style receivers
        // reach this method.
        String url = HttpUtils.buildUrl(HttpConstant.Proom.sendGiftUrl, urlParams);

        com.bralefen.network.Request.SecurityPostJsonRequest request = new com.bralefen.network.Request.SecurityPostJsonRequest(url, listener);

        request.addPostParameter("sender", (Object) UserUtils.getUserId());
        request.addPostParameter("platform", Integer.valueOf(platform));
        // The comma-separated uid list is posted verbatim as the receiver.
        request.addPostParameter("receiver", (Object) receiver.receverUids);
        request.addPostParameter("feedid", (Object) feedId);
        request.addPostParameter("giftid", (Object) gift.giftid);
        // Uses the single receiver.uid, not the list, when building dcsn.
        request.addPostParameter("dcsn", (Object) (UserUtils.getUserId() + receiver.uid + System.currentTimeMillis()));
        if(!TextUtils.isEmpty(token)) {
            try {
                giftJson.put("tjdot", token);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        request.addPostParameter("giftjson", (Object) giftJson.toString());
        if (isVoucher) {
            request.addPostParameter("reward_method", (Object) "VoucherSendGift");
        }
        if(!TextUtils.isEmpty(token)) {
            request.addPostParameter("tjdot", (Object) token);
        }
        if (gift.property != null && BuffGiftManager.getInstance().hasGift("price") && !BuffGiftManager.isBuffEligible(Integer.valueOf(gift.platform), gift)) {
            request.addPostParameter("buff_type", (Object) "price");
        }
        // On Proom platforms reward_method is PRSendToAllGift, which separates this request from
        // the single-receiver PRSendGift.
        if(GiftBaseCache.isProomType(platform)) {
            request.addPostParameter("virtual_money_type", Integer.valueOf(30));
            request.addPostParameter("reward_method", (Object) "PRSendToAllGift");
        }

        HttpClient.addRequest(request);
    }

    private String formatReceivers(String receverUids) {
        if(TextUtils.isEmpty(receverUids)) {
            return "";
        }
        String[] receivers = receverUids.split(",");
        if(receivers != null && receivers.length != 0) {
            return receivers.toString();
        }
        return "";
    }

    /**
     * Returns 0 for null or empty input. String.split drops trailing empty pieces, so "11,22,"
     * counts 2, and ",," splits to an empty array and counts 0. Example: "11,22,33" counts 3.
     */
    public static int countReceivers(String receiverUids) {
        if(TextUtils.isEmpty(receiverUids)) {
            return 0;
        }
        String[] receivers = receiverUids.split(",");
        if(receivers != null && receivers.length != 0) {
            return receivers.length;
        }
        return 0;
    }

    /**
     * 送普通礼物，不带打点参数
     */
    public void sendGiftSimple(GiftModel gift, int platform, AuchorBean receiver, String feedId, String giftJson) {
        // Same as sendGiftWithTag with no tag, so no tjdot appears in giftjson or among the post
        // fields.
        sendGiftWithTag(gift, platform, receiver, feedId, giftJson, null);
    }

    /**
     * 送礼物
     *
     * @param gift
     * @param platform
     * @param receiver
     * @param feedId
     * @param giftJson
     * @param tjdot    打点
     */
    public void sendGiftWithTag(final GiftModel gift, final int platform, final AuchorBean receiver, final String feedId, String giftJson, String tjdot) {

        JsonRequestListener listener = new JsonRequestListener() {

            @Override
            public void onResponse(JSONObject json) {
                // Nothing is deducted here. The ChatGift and the listener both get the gold
                // balance as it already stands in the cache.
                ChatGift chatGift = buildChatGift(30, receiver, MyWalletCache.getBalance(), feedId);
                if (sendListener != null) {
                    sendListener.onGiftSent(platform, chatGift, gift, MyWalletCache.getBalance(), json);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, JSONObject json) {
                if (sendListener != null) {
                    // This path never uses vouchers or noble beans, so both flags are reported as
                    // false.
                    sendListener.onGiftSendFailed(platform, gift, errno, errmsg, json, false, false);
                }
            }

        };

        HashMap<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("f", "android_new");
        // Always the regular send-gift endpoint; this method has no voucher or Proom branch.
        String url = HttpUtils.buildUrl(HttpConstant.WALLET.SEND_GIFT, urlParams);

        com.bralefen.network.Request.SecurityPostJsonRequest request = new com.bralefen.network.Request.SecurityPostJsonRequest(url, listener);

        request.addPostParameter("sender", (Object) UserUtils.getUserId());
        request.addPostParameter("platform", Integer.valueOf(platform));
        request.addPostParameter("receiver", (Object) receiver.uid);
        request.addPostParameter("feedid", (Object) feedId);
        request.addPostParameter("giftid", (Object) gift.giftid);
        request.addPostParameter("dcsn", (Object) (UserUtils.getUserId() + receiver.uid + System.currentTimeMillis()));
        String finalGiftJson = giftJson;
        if (!TextUtils.isEmpty(tjdot)) {
            try {
                JSONObject json = new JSONObject(giftJson);
                json.put("tjdot", tjdot);
                finalGiftJson = json.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        request.addPostParameter("giftjson", (Object) finalGiftJson);
        if (!TextUtils.isEmpty(tjdot)) {
            request.addPostParameter("tjdot", (Object) tjdot);
        }
        HttpClient.addRequest(request);
    }

    /**
     * 校验支付方式后送礼物
     */
    public void sendGiftWithPaymentCheck(final GiftModel gift, final int platform, final AuchorBean receiver, final String feedId, String giftJson, final boolean isVoucher, final boolean isNoble) {
        // If PaymentMethod.checkPayment rejects the gift, the method returns without sending
        // anything and without calling any listener.
        if (!PaymentMethod.checkPayment(gift, isVoucher)) {
            return;
        }

        JsonRequestListener listener = new JsonRequestListener() {

            @Override
            public void onResponse(JSONObject json) {

				long balance = deductBalance(isVoucher, isNoble, gift.tempPay);

                ChatGift chatGift = buildChatGift(30, receiver, balance, feedId);
                if (sendListener != null) {
                    sendListener.onGiftSentWithVoucher(platform, chatGift, gift, balance, json, isVoucher, isNoble);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, JSONObject json) {
                if (sendListener != null) {
                    sendListener.onGiftSendFailed(platform, gift, errno, errmsg, json, isVoucher, isNoble);
                }
            }
        };

        HashMap<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("f", "android_new");
        // Non-voucher sends use the payment endpoint here instead of the regular send-gift
        // endpoint. No tjdot or buff fields are added.
        String url = isVoucher ? HttpUtils.buildUrl(HttpConstant.WALLET.VOUCHER_SEND_GIFT, urlParams) : HttpUtils.buildUrl(HttpConstant.WALLET.PAYMENT_SEND_GIFT, urlParams);
        com.bralefen.network.Request.SecurityPostJsonRequest request = new com.bralefen.network.Request.SecurityPostJsonRequest(url, listener);

        request.addPostParameter("sender", (Object) UserUtils.getUserId());
        request.addPostParameter("platform", Integer.valueOf(platform));
        request.addPostParameter("receiver", (Object) receiver.uid);
        request.addPostParameter("feedid", (Object) feedId);
        request.addPostParameter("giftid", (Object) gift.giftid);
        request.addPostParameter("dcsn", (Object) (UserUtils.getUserId() + receiver.uid + System.currentTimeMillis()));
        request.addPostParameter("giftjson", (Object) giftJson);
        if (isVoucher) {
            request.addPostParameter("reward_method", (Object) "VoucherSendGift");
        }

        HttpClient.addRequest(request);
    }

    /**
     * PK中送礼物
     *
     * @param sendToOther 为true时礼物发给receiverUid，否则发给pkInfo中的主播
     */
    public void sendPkGift(final GiftModel gift, final int platform, final String feedId, String giftJson, String pkId, final LinkPkGetPkInfoBean.ContextBean.PkinfoBean pkInfo,
            boolean sendToOther, String receiverUid, final boolean isVoucher, final boolean isNoble, String tjdot) {

        JsonRequestListener listener = new JsonRequestListener() {

            @Override
            public void onResponse(JSONObject json) {
                long balance;
                // Only gifts for which isGift() is true are charged. Otherwise the reported
                // balance is 0, not the cached value.
                if (gift.isGift()) {
                    balance = deductBalance(isVoucher, isNoble, gift.tempPay);
                } else {
                    balance = 0L;
                }

                // The ChatGift receiver is always pkInfo's anchor, even when sendToOther sends the
                // gift to receiverUid.
                ChatGift chatGift = buildChatGift(30, pkInfo.getAuchorBean(), balance, feedId);
                if (sendListener != null) {
                    sendListener.onGiftSentWithVoucher(platform, chatGift, gift, balance, json, isVoucher, isNoble);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, JSONObject json) {
                if (sendListener != null) {
                    sendListener.onGiftSendFailed(platform, gift, errno, errmsg, json, isVoucher, isNoble);
                }
            }
        };

        HashMap<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("f", "android_new");
        String url = isVoucher ? HttpUtils.buildUrl(HttpConstant.WALLET.VOUCHER_SEND_GIFT, urlParams) : HttpUtils.buildUrl(HttpConstant.WALLET.PK_SEND_GIFT, urlParams);
        com.bralefen.network.Request.SecurityPostJsonRequest request = new com.bralefen.network.Request.SecurityPostJsonRequest(url, listener);

        request.addPostParameter("sender", (Object) UserUtils.getUserId());
        request.addPostParameter("platform", Integer.valueOf(platform));
        // With sendToOther true the receiver field is receiverUid. Otherwise it is pkInfo's uid.
        String uid = pkInfo.getUid();
        if (sendToOther) {
            request.addPostParameter("receiver", (Object) receiverUid);
        } else {
            request.addPostParameter("receiver", (Object) uid);
        }
        request.addPostParameter("feedid", (Object) feedId);
        request.addPostParameter("giftid", (Object) gift.giftid);
        // dcsn is built from pkInfo's uid in both cases, not from the receiver actually posted.
        request.addPostParameter("dcsn", (Object) (UserUtils.getUserId() + uid + System.currentTimeMillis()));
        String finalGiftJson = giftJson;
        if (!TextUtils.isEmpty(tjdot)) {
            try {
                JSONObject json = new JSONObject(giftJson);
                json.put("tjdot", tjdot);
                finalGiftJson = json.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        request.addPostParameter("giftjson", (Object) finalGiftJson);
        request.addPostParameter("pkid", (Object) pkId);
        // The player field is always pkInfo's uid, whichever receiver was chosen.
        request.addPostParameter("player", (Object) pkInfo.getUid());
        if (isVoucher) {
            // PK voucher sends use their own reward_method value, PkVoucherSendGift.
            request.addPostParameter("reward_method", (Object) "PkVoucherSendGift");
        }
        if (!TextUtils.isEmpty(tjdot)) {
            request.addPostParameter("tjdot", (Object) tjdot);
        }

        HttpClient.addRequest(request);
    }

    /**
     * 送阳光礼物
     */
    public void sendSunGift(final GiftModel gift, final int platform, final AuchorBean receiver, final String feedId, String giftJson) {

        JsonRequestListener listener = new JsonRequestListener() {

            @Override
            public void onResponse(JSONObject json) {
                // Deducts from the sun balance only when isSunGift() holds. Otherwise the sun
                // balance is reported unchanged.
                if (gift.isSunGift()) {
                    MyWalletCache.setSunBalance(MyWalletCache.getSunBalance() - gift.tempPay);
                    WalletManager.setSunBalance(UserUtils.getUserId(), MyWalletCache.getSunBalance());
                }
                ChatGift chatGift = buildChatGift(30, receiver, MyWalletCache.getSunBalance(), feedId);
                if (sendListener != null) {
                    sendListener.onGiftSent(platform, chatGift, gift, MyWalletCache.getSunBalance(), json);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, JSONObject json) {
                if (sendListener != null) {
                    // Sun sends have no voucher or noble path, so both flags are false.
                    sendListener.onGiftSendFailed(platform, gift, errno, errmsg, json, false, false);
                }
            }
        };

        HashMap<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("f", "android_new");
        // Posts to the sun endpoint with no voucher, tjdot or buff fields.
        String url = HttpUtils.buildUrl(HttpConstant.WALLET.SUN_SEND_GIFT, urlParams);
        com.bralefen.network.Request.SecurityPostJsonRequest request = new com.bralefen.network.Request.SecurityPostJsonRequest(url, listener);

        request.addPostParameter("sender", (Object) UserUtils.getUserId());
        request.addPostParameter("receiver", (Object) receiver.uid);
        request.addPostParameter("platform", Integer.valueOf(platform));
        request.addPostParameter("feedid", (Object) feedId);
        request.addPostParameter("giftid", (Object) gift.giftid);
        request.addPostParameter("dcsn", (Object) (UserUtils.getUserId() + receiver.uid + System.currentTimeMillis()));
        request.addPostParameter("giftjson", (Object) giftJson.toString());

        HttpClient.addRequest(request);
    }

    /**
     * 送礼物并回调动态信息
     */
    public void sendGiftWithFeed(final GiftModel gift, final int platform, final AuchorBean receiver, final String feedId, String giftJson, final String token, final BaseFocusFeed feed) {

        JsonRequestListener listener = new JsonRequestListener() {

            @Override
            public void onResponse(JSONObject json) {
                // Saves the receiver as a contact on every successful response, before any balance
                // changes.
                ImApi.getInstance().saveContact(receiver);
                // The two checks are independent: the gold branch reports the gold balance and the
                // sun branch the sun balance. A gift that passes both would be charged twice and
                // reported twice.
                if (gift.isGift()) {
                    MyWalletCache.setBalance(MyWalletCache.getBalance() - gift.tempPay);
                    WalletManager.setBalance(UserUtils.getUserId(), MyWalletCache.getBalance());
                    if (sendListener != null) {
                        sendListener.onGiftSentWithFeed(platform, gift, MyWalletCache.getBalance(), json, token, feed);
                    }
                }
                if (gift.isSunGift()) {
                    MyWalletCache.setSunBalance(MyWalletCache.getSunBalance() - gift.tempPay);
                    WalletManager.setSunBalance(UserUtils.getUserId(), MyWalletCache.getSunBalance());
                    if (sendListener != null) {
                        sendListener.onGiftSentWithFeed(platform, gift, MyWalletCache.getSunBalance(), json, token, feed);
                    }
                }

                // Shown on every successful response, even when neither branch charged or notified
                // the listener.
                ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.gift_send_success));
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, JSONObject json) {
                if (sendListener != null) {
                    sendListener.onGiftSendFailed(platform, gift, errno, errmsg, json, false, false);
                }
            }
        };
        HashMap<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("f", "android_new");
        // Uses the feed endpoint; this method has no voucher or tjdot handling.
        String url = HttpUtils.buildUrl(HttpConstant.WALLET.FEED_SEND_GIFT, urlParams);
        com.bralefen.network.Request.SecurityPostJsonRequest request = new com.bralefen.network.Request.SecurityPostJsonRequest(url, listener);

        request.addPostParameter("sender", (Object) UserUtils.getUserId());
        request.addPostParameter("receiver", (Object) receiver.uid);
        request.addPostParameter("platform", Integer.valueOf(platform));
        request.addPostParameter("feedid", (Object) feedId);
        request.addPostParameter("giftid", (Object) gift.giftid);
        request.addPostParameter("dcsn", (Object) (UserUtils.getUserId() + receiver.uid + System.currentTimeMillis()));
        request.addPostParameter("giftjson", (Object) giftJson.toString());

        HttpClient.addRequest(request);
        LivingLog.log("", "receiver.uid==" + receiver.uid + "   ");

    }


    /**
     * Call this when the owner goes away. Requests still in flight will change cached balances
     * when they finish but will not reach any listener.
     */
    public void release() {
        sendListener = null;
        MyWalletCache.getInstance().removeListener(this);
    }

    /**
     * 刷新钱包余额，先回调缓存中的各项余额
     */
    public void refreshWalletBalance() {

        // Negative cached values are reported as 0. Example: a gold cache of -70 is reported as 0,
        // while 380 is reported as 380.
        long currentBalence = 0;
        long sunBalence = 0;
        long nobleBeanBalance = 0;
        long missBeanBalance = 0;
        if (MyWalletCache.getBalance() >= 0) {
            currentBalence = MyWalletCache.getBalance();
        }

        if (MyWalletCache.getSunBalance() >= 0) {
            sunBalence = MyWalletCache.getSunBalance();
        }
        if (MyWalletCache.getNobleBeanBalance() >= 0) {
            nobleBeanBalance = MyWalletCache.getNobleBeanBalance();
        }
        if (MyWalletCache.getMissBeanBalance() >= 0) {
            missBeanBalance = MyWalletCache.getMissBeanBalance();
        }
        // The cached figures are sent first so the UI can show something at once; the later fetch
        // result arrives through onGetMyWalletSuccess.
        if (sendListener != null) {
            sendListener.onAllBalancesUpdated(currentBalence, sunBalence, nobleBeanBalance, missBeanBalance);
        }

        // addListener returns the cache instance, which lets the registration and the fetch happen
        // in one chained call.
        MyWalletCache.getInstance().addListener(this).fetchWallet();
    }

    /**
     * 刷新一次钱包余额，先回调缓存中的各项余额
     */
    public void refreshWalletBalanceOnce() {

        // Works like refreshWalletBalance, including the clamp of negatives to 0, but finishes by
        // calling refresh() instead of fetchWallet().
        long currentBalence = 0;
        long sunBalence = 0;
        // 获取贵族豆的余额
        long nobleBeanBalance = 0;
        long missBeanBalance = 0;
        if (MyWalletCache.getBalance() >= 0) {
            currentBalence = MyWalletCache.getBalance();
        }

        if (MyWalletCache.getSunBalance() >= 0) {
            sunBalence = MyWalletCache.getSunBalance();
        }

        if (MyWalletCache.getNobleBeanBalance() >= 0) {
            nobleBeanBalance = MyWalletCache.getNobleBeanBalance();
        }
        if (MyWalletCache.getMissBeanBalance() >= 0) {
            missBeanBalance = MyWalletCache.getMissBeanBalance();
        }

        if (sendListener != null) {
            sendListener.onAllBalancesUpdated(currentBalence, sunBalence, nobleBeanBalance, missBeanBalance);
        }

        // Registers this object before refreshing so the result comes back through
        // onGetMyWalletSuccess.
        MyWalletCache.getInstance().addListener(this).refresh();
    }

    public void showNoEnoughBalanceDialog(final Context context, final NoEnoughBalanceDialogListener listener) {
        // Supplies the default low-balance message resource.
        showNoEnoughBalanceDialogWithMessage(context,
                listener,
                R.string.gift_need_money_content);
    }

    /**
     * 余额不足dialog
     */
    public void showNoEnoughBalanceDialogWithMessage(final Context context, final NoEnoughBalanceDialogListener listener, int resId) {
        // The resId, listener and Context are captured only when the dialog is first built. Later
        // calls reuse them and only show the dialog again if it is hidden. The show event is
        // logged only on that first build.
        if (noEnoughBalanceDialog == null) {
            EventAgentWrapper.onEvent(BaseApplication.getContext(), "audience_gift_show_no_enough_dialog");
            noEnoughBalanceDialog = new CustomDialogNew(context);
            noEnoughBalanceDialog.setCanceledOnTouchOutside(false);
            noEnoughBalanceDialog.setTitleText(StringUtils.getString(R.string.gift_need_money));
            noEnoughBalanceDialog.setContent(StringUtils.getString(resId));
            noEnoughBalanceDialog.setOkText(StringUtils.getString(R.string.gift_recharge));
            noEnoughBalanceDialog.setDismissListener(new CustomDialogNew.DismissListener() {
                @Override
                public void onClickCancel() {
                    EventAgentWrapper.onEvent(BaseApplication.getContext(), "payment_no_enough_dialog_cancel_click");
                }

                @Override
                public void onCLickOk() {
                    EventAgentWrapper.onEvent(BaseApplication.getContext(), "payment_no_enough_dialog_recharge_click");
                    // The payment page is started before the caller's onRecharge runs.
                    openPaymentPage(context);
                    if (listener != null) {
                        listener.onRecharge();
                    }
                }

                @Override
                public void Trigger(Object obj) {

                }
            });
            noEnoughBalanceDialog.show();
        } else if (!noEnoughBalanceDialog.isShowing()) {
            noEnoughBalanceDialog.show();
        }
    }

    /**
     * On OK, the payment-switch icon is clicked only if giftView is non-null and
     * PaymentMethod.isAlternatePayment() holds. The giftView checked is the one captured on first
     * creation.
     */
    public void showMissBeanDialog(final Context context, final GiftView giftView) {
        if (missBeanDialog == null) {
            missBeanDialog = new CustomDialogNew(context);
            missBeanDialog.setCanceledOnTouchOutside(false);
            missBeanDialog.setTitleText(StringUtils.getString(R.string.gift_need_miss_bean_title));
            missBeanDialog.setContent(StringUtils.getString(R.string.gift_need_miss_bean_content));
            missBeanDialog.setOkText(StringUtils.getString(R.string.gift_conform2));
            missBeanDialog.setDismissListener(new CustomDialogNew.DismissListener() {
                @Override
                public void onClickCancel() {
                }

                @Override
                public void onCLickOk() {
                    if (giftView == null)
                        return;
                    if (PaymentMethod.isAlternatePayment()) {
                        giftView.changePaymentIcon.performClick();
                    }
                }

                @Override
                public void Trigger(Object obj) {

                }
            });
            missBeanDialog.show();
        } else if (!missBeanDialog.isShowing()) {
            missBeanDialog.show();
        }
    }

    /**
     * Same pattern as the miss bean dialog, except that the switch happens only when
     * PaymentMethod.isVoucherPayment() holds.
     */
    public void showNobleBeanDialog(final Context context, final GiftView giftView) {
        if (nobleBeanDialog == null) {
            nobleBeanDialog = new CustomDialogNew(context);
            nobleBeanDialog.setCanceledOnTouchOutside(false);
            nobleBeanDialog.setTitleText(StringUtils.getString(R.string.gift_need_noble_bean_title));
            nobleBeanDialog.setContent(StringUtils.getString(R.string.gift_need_noble_bean_content));
            nobleBeanDialog.setOkText(StringUtils.getString(R.string.gift_conform2));
            nobleBeanDialog.setDismissListener(new CustomDialogNew.DismissListener() {
                @Override
                public void onClickCancel() {
                }

                @Override
                public void onCLickOk() {
                    if (giftView == null)
                        return;
                    if (PaymentMethod.isVoucherPayment()) {
                        giftView.changePaymentIcon.performClick();
                    }
                }

                @Override
                public void Trigger(Object obj) {

                }
            });
            nobleBeanDialog.show();
        } else if (!nobleBeanDialog.isShowing()) {
            nobleBeanDialog.show();
        }
    }

    /**
     * The OK button forwards to whatever balanceListener holds at click time. Cancel does nothing.
     */
    public void showSunshineDialog(final Context context) {
        if (sunshineDialog == null) {
            EventAgentWrapper.onEvent(BaseApplication.getContext(), "audience_gift_show_no_enough_dialog");
            sunshineDialog = new CustomDialogNew(context);
            sunshineDialog.setCanceledOnTouchOutside(false);
            sunshineDialog.setTitleText(StringUtils.getString(R.string.gift_need_money));
            sunshineDialog.setContent(StringUtils.getString(R.string.gift_need_sunshine_title));
            sunshineDialog.setOkText(StringUtils.getString(R.string.gift_conform));
            sunshineDialog.setDismissListener(new CustomDialogNew.DismissListener() {
                @Override
                public void onClickCancel() {

                }

                @Override
                public void onCLickOk() {
                    if (balanceListener != null) balanceListener.onBalanceConfirm();
                }

                @Override
                public void Trigger(Object obj) {

                }
            });
            sunshineDialog.show();
        } else if (!sunshineDialog.isShowing()) {
            sunshineDialog.show();
        }
    }

    /**
     * 处理用户充值交互
     */
    public void openPaymentPage(Context context) {
        PaymentDialogActivity.start(context);
    }

    public void setBalanceListener(OnBalanceListener listener) {
        this.balanceListener = listener;
    }

    /**
     * For a repeat-capable gift, a gap longer than REPEAT_SEND_INTERVAL since the last send starts
     * a new burst with count 1 and a new id; otherwise the count grows. Example: sends at 10000,
     * 12000 and 16000 ms give counts 1, 2 and 1, because the gaps are 2000 and 4000. Gifts that
     * cannot repeat get an empty object and leave the count and time unchanged.
     */
    private JSONObject buildRepeatExtras(GiftModel gift, String feedid, String tjdot) {
        JSONObject extras = new JSONObject();
        repeatBursts.giftModel = gift;
        try {
            if ((gift.isSupportRepeatSendGift())) {
                if (System.currentTimeMillis() - repeatBursts.lastSendTime > REPEAT_SEND_INTERVAL) {
                    repeatBursts.repeatNum = 1;
                    repeatBursts.repeatId = generateRepeatId(feedid, tjdot);
                } else {
                    repeatBursts.repeatNum++;
                }
                extras.put("repeatId", repeatBursts.repeatId);
                extras.put("repeatNum", repeatBursts.repeatNum);
                // The clock resets on every counted send, so a chain of sends each within 3000 ms
                // of the last keeps one burst going however long it lasts.
                repeatBursts.lastSendTime = System.currentTimeMillis();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return extras;
    }

    public String generateRepeatId(String feedid, String tjdot) {
        //生成四位随机数
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            int digit = (int) (Math.random() * (10));
            builder.append(digit);
        }
        return "@" + UserUtils.getUserId() + feedid + tjdot + System.currentTimeMillis() + builder.toString();
    }

}
