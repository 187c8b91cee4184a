/*
 * A full-screen dialog that sends a red packet: the user types an amount and an optional message,
 * and the amount is checked against limits taken from a rule object in the fragment arguments. The
 * dialog then posts a send request. A local balance is seeded from WalletManager on every resume
 * and on each ChargeResult event, and wallet-cache callbacks overwrite it later. A send subtracts
 * the amount from it before the request and adds it back on failure. On success the reduced
 * balance is stored, a ChargeResult is posted, the returned data is forwarded to ImRedPacketHelper
 * and the dialog closes. Arguments are read in onCreate, views are bound in onViewCreated, and
 * listeners are registered in onActivityCreated and removed in onDestroyView.
 */
package com.bralefen.imchat.redpacket;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.engine.logfile.LogManagerLite;
import com.bralefen.bean.wallet.WalletBean;
import com.bralefen.detail.gift.GiftConstant;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.env.AppEnvLite;
import com.bralefen.im.ActivityJumpHelper;
import com.bralefen.im.R;
import com.bralefen.imchat.imchathelper.ImRedPacketHelper;
import com.bralefen.imchat.model.ImRedPacketRuleBean;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.network.Request.SecurityPostJsonRequest;
import com.bralefen.network.Request.SecurityPostModelRequest;
import com.bralefen.payment.bean.ChargeResult;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.wallet.MyWalletCache;
import com.bralefen.wallet.WalletManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Serves as the click handler for the send, close and recharge ids, and as a MyWalletCache
 * listener so that wallet fetches push fresh balances into it.
 */
public class PublishRedPacketView extends DialogFragment implements View.OnClickListener, MyWalletCache.GetMyWalletListener {

    public static final String TAG = "PublishRedPacketView";

    /**
     * Bundle key under which newInstance stores the rule parcelable; onCreate reads it back with
     * the same key.
     */
    private static final String PACKET_RULE_KEY = "packet_rule";

    private EditText moneyInput;//红包金额

    private EditText contentInput;

    private Button sendButton;

    private TextView ruleTipView;

    private TextView moneyText;

    private TextView topTipView;//显示错误文案

    private View loadingView;

    private String receiverUid;

    /**
     * Stays -1 when no arguments were given; the value 2 makes recharge show a confirmation dialog
     * before opening payment.
     */
    private int type = -1;

    /**
     * Local view of the balance, written by refreshBalance, by the wallet callback, and by
     * sendRedPacket and its failure path; the sufficiency check in onClick reads WalletManager
     * instead.
     */
    private AtomicLong balance = new AtomicLong(0);

    /**
     * Defaults that stay in force until applyRule copies rule.limit_min and rule.limit_max over
     * them; with a null rule they remain 0 and 5000000.
     */
    private int minLimit = 0;

    private int maxLimit = 5000000;

    private ImRedPacketRuleBean rule;

    /**
     * Packs the values into the arguments Bundle so Android can restore them when it recreates the
     * fragment; the keys must match those read in onCreate.
     */
    public static PublishRedPacketView newInstance(String receiverUid, int type, ImRedPacketRuleBean rule) {
        PublishRedPacketView fragment = new PublishRedPacketView();
        Bundle bundle = new Bundle();
        bundle.putString("receiverUid", receiverUid);
        bundle.putInt("type", type);
        bundle.putParcelable(PACKET_RULE_KEY, rule);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set here, before the dialog is built, for the theme to apply.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.MMTheme_DataSheet);

        // Without arguments, receiverUid stays null, which makes sendRedPacket return before
        // sending anything.
        Bundle data = getArguments();
        if (data != null) {
            receiverUid = data.getString("receiverUid");
            type = data.getInt("type");
            rule = data.getParcelable(PACKET_RULE_KEY);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_publishredpacketview, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView colseTextView = (TextView) view.findViewById(R.id.redpacket_text_close);
        moneyInput = (EditText) view.findViewById(R.id.redpacket_edittext_money);
        ruleTipView = (TextView) view.findViewById(R.id.redpacket_text_tishi);
        contentInput = (EditText) view.findViewById(R.id.redpacket_edittext_content);
        sendButton = (Button) view.findViewById(R.id.redpacket_btn_send);
        moneyText = (TextView) view.findViewById(R.id.redpacket_text_money);
        topTipView = (TextView) view.findViewById(R.id.redpacket_texttop_tishi);
        loadingView = view.findViewById(R.id.progress_loading);

        // Returning true swallows every touch on the loading overlay, so while a send is running
        // the user cannot edit or tap send again.
        loadingView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                //消费这个事件，阻止事件继续传递
                return true;
            }
        });

        sendButton.setOnClickListener(this);
        // Kept disabled until the watcher sees an amount within limits under an enabled rule.
        sendButton.setEnabled(false);
        colseTextView.setOnClickListener(this);

        // Re-checks the amount on every edit, updates the preview and the top tip, and decides
        // whether send is enabled.
        moneyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                LivingLog.d(TAG, "beforeTextChanged");
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                LivingLog.d(TAG, "onTextChanged");
                String str = moneyInput.getText().toString();
                if (!TextUtils.isEmpty(str)) {
                    moneyText.setText(str);
                    // Example with minLimit 10: typing "5" shows the minimum tip and disables
                    // send, and typing "50" clears the tip and enables it.
                    int moneyNum = Integer.parseInt(str);
                    if (moneyNum < minLimit) {
                        showTip(StringUtilsLite.getAppString(R.string.im_redpack_minlimit, minLimit));
                        sendButton.setEnabled(false);
                    } else if (moneyNum > maxLimit) {
                        showTip(StringUtilsLite.getAppString(R.string.im_redpack_maxlimit, maxLimit));
                        sendButton.setEnabled(false);
                    } else {
                        showTip("");
                        sendButton.setEnabled(true);
                    }
                } else {
                    // An emptied field resets the preview to "0" and leaves the button state from
                    // the previous check.
                    moneyText.setText("0");
                }
                // Runs after the range check so that a missing or switched-off rule overrides any
                // enabling done above.
                if (rule == null || !rule.is_on) {
                    sendButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                LivingLog.d(TAG, "afterTextChanged");
            }
        });
        // Applied once the watcher is installed; new limits affect only later edits, and applyRule
        // itself can disable send but never enables it.
        applyRule(rule);
    }

    /**
     * A null rule is ignored, leaving the default limits and the layout's tip text in place.
     */
    private void applyRule(ImRedPacketRuleBean rule) {
        if (rule == null) {
            return;
        }
        ruleTipView.setText(rule.toast);
        minLimit = rule.limit_min;
        maxLimit = rule.limit_max;
        if (!rule.is_on) {
            sendButton.setEnabled(false);
        }
    }

    private void showTip(String text) {
        topTipView.setText(text);
        // "#00000000" is fully transparent in ARGB, so an empty tip also hides its coloured band.
        topTipView.setBackgroundColor(Color.parseColor(TextUtils.isEmpty(text)?"#00000000":"#823026"));
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Done in onStart because the dialog window exists by then; it stretches the dialog to
            // the full screen.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager
                    .LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the payment screen refreshes the balance.
        refreshBalance();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registration here is paired with unregistration in onDestroyView, so events and wallet
        // callbacks stop once the view is gone.
        EventBusManager.getInstance().register(this);
        MyWalletCache.getInstance().addListener(this);
    }

    @Override
    public void onDestroyView() {
        EventBusManager.getInstance().unregister(this);
        MyWalletCache.getInstance().removeListener(this);
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChargeResult result) {
        refreshBalance();
    }

    private void refreshBalance() {
        // Skips the refresh when the host activity is gone or finishing.
        if (isActivityInvalid()) {
            return;
        }
        // Takes the stored balance at once, then asks the cache for a fresh one. The wallet
        // callback onGetMyWalletSuccess later overwrites it.
        balance.set(WalletManager.getBalance(UserUtils.getUserId()));
        requestWalletRefresh();
    }

    private void requestWalletRefresh() {
        MyWalletCache.getInstance().fetchWallet();
    }

    /**
     * Type 2 routes through showCloseLivingDialog so that the user confirms first; every other
     * type opens payment directly.
     */
    private void onRechargeClicked() {//充值
        EventAgentWrapper.onEvent(getActivity(), "payment_btn_click");
        if (type == 2) {
            showCloseLivingDialog();
        } else {
            ActivityJumpHelper.openPaymentActivity(getContext());
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_recharge) {
            onRechargeClicked();
        } else if (id == R.id.redpacket_btn_send) {
            // Checks run in order: network, rule switch, empty amount, maximum, minimum, message
            // length, balance. The first one that fails shows a toast and returns, and only an
            // amount that passes all of them reaches the confirm dialog.
            EventAgentWrapper.onEvent(getActivity(), "redpacket_send_for_group");
            //检测是否有网络
            if (!isNetworkAvailable(getContext())) {
                ToastUtils.showToastText(getContext(), StringUtilsLite.getAppString(R.string.im_redpack_network_failure_retry));
                return;
            }
            // The watcher keeps send disabled while rule is null or off, so this branch mainly
            // shows the rule's own error text.
            if (!rule.is_on) {//是否可以发红包
                ToastUtils.showToastText(AppEnvLite.getAppContext(), rule.error_dialog);
                return;
            }
            if (TextUtils.isEmpty(moneyInput.getText())) {//不能为空
                ToastUtils.showToastText(AppEnvLite.getAppContext(), StringUtilsLite.getAppString(R.string.imchat_input_huajiaodou_num));
                return;
            }
            final long amount = Long.parseLong(moneyInput.getText().toString());
            if (amount > maxLimit) {//判断金额是否大于最大限制
                ToastUtils.showToastText(AppEnvLite.getAppContext(), "红包单次金额不可高于500W豆");
                return;
            }
            if (amount < minLimit) {//判断金额是否小于最小限制
                ToastUtils.showToastText(AppEnvLite.getAppContext(), StringUtilsLite.getAppString(R.string.im_redpack_minlimit, minLimit));
                return;
            }
            //可以发红包 检查留言
            String message = contentInput.getText().toString();
            // A message of only spaces becomes empty here, so "   " passes the 30-character check;
            // sendRedPacket later replaces it with the default comment.
            if (!TextUtils.isEmpty(message)) {
                //只有空格的话当作空留言
                if (TextUtils.isEmpty(message.trim())) {
                    message = "";
                }
            }
            if (!TextUtils.isEmpty(message) && message.length() > 30) {
                ToastUtils.showToastText(AppEnvLite.getAppContext(), StringUtilsLite.getAppString(R.string.imchat_input_max_lengh_30));
                return;
            }

            // Compares against the stored WalletManager balance rather than the local field; for
            // example, amount 300 with a stored 200 opens the recharge prompt.
            if (amount > WalletManager.getBalance(UserUtils.getUserId())) {//余额不足
                EventAgentWrapper.onEvent(getActivity(), "redpacket_send_for_group_no_enough");
                LogManagerLite.getInstance().e("gift send hongbao result balance = " + amount);
                showBalanceNotEnoughDialog();
                return;
            }
            // The send itself waits for the user to confirm in this dialog.
            showConfirmSendDialog(amount);
        } else if (id == R.id.redpacket_text_close) {
            closeDialog();
        }
    }

    /**
     * Subtracts the amount from the local balance before the request and relies on onFailure to
     * add it back; it returns early if the activity is gone or no receiver is known.
     */
    private void sendRedPacket(final long redAmount) {
        if (isActivityInvalid() || TextUtils.isEmpty(receiverUid)) {
            return;
        }
        // Example: a balance of 1000 and an amount of 300 leave 700 here; a failed response
        // restores 1000.
        long newBalance = balance.get() - redAmount;
        balance.set(newBalance);
        showLoading();
        String url = null;
        Map<String, String> map = new HashMap<>();
        map.put("f", "android_new");
        url = HttpUtils.appendQueryParams(HttpConstant.WALLET.SEND_RED_PACKET, map);
        SecurityPostJsonRequest request = new SecurityPostJsonRequest(url, new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (isActivityInvalid()) {
                    return;
                }
                hideLoading();
                // Starts at -1 so that a null body or a parse exception reaches onFailure with
                // errno -1.
                int errno = -1;
                String errmsg = "";
                if (jsonObject != null) {
                    try {
                        errno = jsonObject.getInt("errno");
                        errmsg = jsonObject.getString("errmsg");
                        if (errno == 0) {//成功
                            // Stores the reduced local balance as the user's wallet balance once
                            // the server reports errno 0.
                            WalletManager.setBalance(UserUtils.getUserId(), balance.get());
                            //余额有变动，通知刷新
                            EventBusManager.getInstance().getEventBus().post(new ChargeResult());

                            if (jsonObject.has("data")) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                // Forwards the raw data object as text to ImRedPacketHelper as the
                                // chat message payload for the receiver.
                                if (data != null && !TextUtils.isEmpty(data.toString())) {
                                    ImRedPacketHelper.getInstance().sendRedPacketMessage(receiverUid, data.toString());
                                }
                            }
                            // Returning here keeps a successful response from falling through to
                            // the failure path.
                            closeDialog();
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // A non-zero errno, a null body or an exception all end here, so the balance is
                // restored and a toast is shown.
                onFailure(null, errno, errmsg, jsonObject);
            }

            @Override
            public void onFailure(HttpError httpError, int errno, String error, JSONObject jsonObject) {
                LivingLog.d(TAG, "error-msg=" + error);
                if (isActivityInvalid()) {
                    return;
                }
                hideLoading();
                // Adds back the amount subtracted before the request.
                balance.set(balance.get() + redAmount);
                // GiftConstant turns the errno and server text into the toast message.
                String errorMsg = GiftConstant.getErrorMessage(errno, error);
                ToastUtils.showToastText(AppEnvLite.getAppContext(), errorMsg);
            }
        });

        request.addPostParameter("receiver", (Object) receiverUid);
        request.addPostParameter("amount", Long.valueOf(redAmount));
        request.addPostParameter("sender", (Object) UserUtils.getUserId());

        // Reads the field again at send time; an empty or whitespace-only message is replaced by
        // the default comment from resources.
        String message = contentInput.getText().toString();
        if (TextUtils.isEmpty(message)) {
            message = AppEnvLite.getAppContext().getString(R.string.red_packet_default_comment);
        } else {
            //只有空格的话用默认留言
            if (TextUtils.isEmpty(message.trim())) {
                message = AppEnvLite.getAppContext().getString(R.string.red_packet_default_comment);
            }
        }
        request.addPostParameter("comment", (Object) message);
        // Built from the sender id, the receiver id and the current time in milliseconds, joined
        // as text.
        request.addPostParameter("dcsn", (Object) (UserUtils.getUserId() + receiverUid + System.currentTimeMillis()));
        HttpClient.addRequest(request);

        map.put("comment", message);
        map.put("dcsn", UserUtils.getUserId() + receiverUid + System.currentTimeMillis());
    }


    /**
     * True when the fragment is detached or its activity is finishing; each async callback checks
     * this before touching views.
     */
    private boolean isActivityInvalid() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return true;
        }
        return false;
    }

    private void closeDialog() {
        // Hides the keyboard using the amount field's window token before dismissing, so the
        // keyboard does not outlive the dialog.
        Utils.hideSoftInput(getActivity(), moneyInput.getWindowToken());//隐藏输入法
        dismiss();
    }

    /**
     * 显示是否去充值
     */
    private void showBalanceNotEnoughDialog() {
        // Confirming calls onRechargeClicked, so for type 2 a second dialog follows this one.
        CustomDialogNew customDialogNew = new CustomDialogNew(getActivity());

        customDialogNew.setTitle(R.string.imchat_balance_not_enough);
        customDialogNew.setMessageText(StringUtilsLite.getAppString(R.string.imchat_balance_not_enough_goto_charge));
        customDialogNew.setOkText(StringUtilsLite.getAppString(R.string.imchat_charge));
        customDialogNew.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void onCLickOk() {
                //点击充值
                onRechargeClicked();
            }

            @Override
            public void Trigger(Object obj) {

            }

            @Override
            public void onClickCancel() {

            }
        });
        customDialogNew.show();
    }

    private void showCloseLivingDialog() {
        // Asks for confirmation before opening payment; the OK handler checks the activity again
        // because it may have finished while the dialog was showing.
        CustomDialogNew customDialogNew = new CustomDialogNew(getActivity());
        customDialogNew.setMessageText(StringUtilsLite.getAppString(R.string.imchat_charge_will_close_living));

        customDialogNew.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void onCLickOk() {
                //点击充值
                if (isActivityInvalid()) {
                    return;
                }
                ActivityJumpHelper.openPaymentActivity(getContext());
            }

            @Override
            public void Trigger(Object obj) {

            }

            @Override
            public void onClickCancel() {

            }
        });
        customDialogNew.show();
    }

    private void showConfirmSendDialog(long redAmount) {
        CustomDialogNew customDialogNew = new CustomDialogNew(getActivity());

        // A final copy so that the anonymous listener can capture the amount.
        final long amount = redAmount;
        customDialogNew.setMessageText(StringUtilsLite.getAppString(R.string.imchat_confirm_send_huajiaodou_redpacket,String
                .valueOf(amount)));

        customDialogNew.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void onCLickOk() {
                //点击确定发红包
                if (isActivityInvalid()) {
                    return;
                }
                sendRedPacket(amount);
            }

            @Override
            public void Trigger(Object obj) {

            }

            @Override
            public void onClickCancel() {

            }
        });

        customDialogNew.show();

    }

    @Override
    public void onGetMyWalletSuccess(WalletBean walletBean) {
        // A missing wallet or account leaves the previous balance unchanged.
        if (walletBean == null || walletBean.account == null) {
            return;
        }
        //同步钱包
        balance.set(walletBean.account.balance);
    }

    @Override
    public void onGetMyWalletFailed(int errno, String error) {

    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Returns false when the connectivity service is missing, when there is no active network, or
     * when any exception is thrown.
     */
    private boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
            return info != null && info.isConnected();
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Builds a rule request to the rule endpoint with the user token as a post parameter. A
     * non-null rule from onResponse replaces the field and is applied to the views; a null rule
     * goes to handleFailure, whose body is empty.
     */
    private void loadRedPacketRule() {
        String requestUrl = "";
        ModelRequestListener<ImRedPacketRuleBean> modelRequestListener;
        modelRequestListener = new ModelRequestListener<ImRedPacketRuleBean>() {
            @Override
            public void onFailure(HttpError httpError, int errno, String error, ImRedPacketRuleBean object) {
                handleFailure(httpError, errno, error, object);
            }

            @Override
            public void onResponse(ImRedPacketRuleBean object) {
                handleRule(object);
            }

            @Override
            public void onAsyncResponse(ImRedPacketRuleBean object) {
                handleAsyncRule(object);
            }

            public void handleRule(ImRedPacketRuleBean rule) {
                if (rule == null) {
                    // Treats a null model as a failure with errno -1 and an empty message.
                    handleFailure(null, -1, "", null);
                    return;
                }
                PublishRedPacketView.this.rule = rule;
                applyRule(rule);
            }

            public void handleFailure(HttpError httpError, int errno, String error, ImRedPacketRuleBean object) {

            }

            public void handleAsyncRule(ImRedPacketRuleBean rule) {

            }
        };

        Map<String, String> params = new HashMap<>();
        params.put("f", "android_new");
        requestUrl = HttpUtils.appendQueryParams(HttpConstant.WALLET.RED_PACKET_RULE, params);

        SecurityPostModelRequest<ImRedPacketRuleBean> request = new SecurityPostModelRequest<ImRedPacketRuleBean>(requestUrl, modelRequestListener);
        request.addPostParameter("token", (Object) UserUtils.getToken());
    }

}
