/*
 * Lets the user build and send a group red packet from a share count, a total amount and an
 * optional message. A text watcher re-checks amount and count on every edit to set error
 * highlights, limit tips and the send button; onClick repeats the checks with toasts, checks the
 * wallet balance and asks for confirmation before sendPacket posts the request. The balance field
 * holds a local copy of the wallet balance: it is re-read on each resume, debited before the
 * request, restored on failure, and written back to WalletManager on success. After a successful
 * send the enclosing SendRedPacketDialogFragment, if there is one, is notified and dismissed, and
 * a result bean is posted on the event bus.
 */
package com.bralefen.redpacket;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.BaseFragment;
import com.bralefen.bean.AuchorBean;
import com.bralefen.detail.gift.GiftConstant;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.dialog.ProgressDialog;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.SecurityPostJsonRequest;
import com.bralefen.payment.PaymentActivity;
import com.bralefen.payment.bean.ChargeResult;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.wallet.WalletManager;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * As an UpdateAccountListener it can be asked from outside to run refreshBalance, which re-reads
 * the wallet and redraws the balance label.
 */
public class GroupRedPacketFrament extends BaseFragment implements View.OnClickListener, UpdateAccountListener {
    /**
     * Local balance read by the UI code and by the request callbacks; it starts at 0 and only
     * reflects the wallet after refreshBalance has run, which onResume does every time.
     */
    private AtomicLong balance;

    private AuchorBean anchor;
    private String liveId;
    /**
     * Taken from the arguments; a value of 2 makes the recharge link show the paused-live dialog
     * instead of opening payment directly. sendPacket does not read this field.
     */
    private int type;
    private ProgressDialog progressDialog;
    private EditText packetNumInput;
    private EditText amountInput;
    private EditText contentInput;
    private Button sendButton;
    private TextView rechargeView;
    private TextView accountView;
    private String pendingData = null;
    private TextView limitTipView;
    private LinearLayout packetNumberLayout;
    private TextView liveHourPeopleNumView;
    /**
     * Viewer count from the arguments, formatted into the people-count label, which onViewCreated
     * then hides.
     */
    private int watchers;
    private LinearLayout accountLayout;
    private TextView moneyTipView;

    /**
     * Packs the arguments into a Bundle so they survive fragment re-creation; onCreate reads them
     * back by the same key strings, so the keys here and there must stay identical.
     */
    public static GroupRedPacketFrament newInstance(AuchorBean anchor, String liveId, int watchers, int type) {
        GroupRedPacketFrament sendPacketFragment = new GroupRedPacketFrament();
        Bundle bundle = new Bundle();
        bundle.putParcelable("auchor", anchor);
        bundle.putString("liveId", liveId);
        bundle.putInt("watchers", watchers);
        bundle.putInt("type", type);
        sendPacketFragment.setArguments(bundle);
        return sendPacketFragment;
    }

    public GroupRedPacketFrament() {
        this.balance = new AtomicLong(0);
        this.progressDialog = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults: anchor and liveId stay null, watchers
        // and type stay 0.
        Bundle args = getArguments();
        if (args != null) {
            this.anchor = (AuchorBean) args.getParcelable("auchor");
            this.liveId = args.getString("liveId");
            this.watchers = args.getInt("watchers");
            this.type = args.getInt("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_send_group_red_packet, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.packetNumInput = (EditText) view.findViewById(R.id.edit_packet_num);
        this.amountInput = (EditText) view.findViewById(R.id.edit_num);
        this.contentInput = (EditText) view.findViewById(R.id.edit_content);
        this.contentInput.setHint(StringUtils.getString(R.string.redpacket_content_hint, new Object[0]));
        this.sendButton = (Button) view.findViewById(R.id.btn_send);
        this.rechargeView = (TextView) view.findViewById(R.id.tv_recharge);
        this.accountView = (TextView) view.findViewById(R.id.tv_account);
        this.limitTipView = (TextView) view.findViewById(R.id.tv_tip_packet_limits);
        this.packetNumberLayout = (LinearLayout) view.findViewById(R.id.layout_red_packet_number);
        this.liveHourPeopleNumView = (TextView) view.findViewById(R.id.tv_live_hour_people_num);
        this.accountLayout = (LinearLayout) view.findViewById(R.id.layout_account);
        this.moneyTipView = (TextView) view.findViewById(R.id.tv_money_tip);
        this.rechargeView.setOnClickListener(this);
        this.sendButton.setOnClickListener(this);
        // Amount and count share one watcher because its checks compare the two values, so an edit
        // in either field must re-run the whole evaluation.
        this.amountInput.addTextChangedListener(this.textWatcher);
        this.packetNumInput.addTextChangedListener(this.textWatcher);
        // Send starts disabled and only the watcher enables it, once the amount and count pass its
        // range checks.
        this.sendButton.setEnabled(false);
        this.packetNumberLayout.setSelected(false);
        this.liveHourPeopleNumView.setText(StringUtils.getString(R.string.redpacket_live_house_people_count, Integer.valueOf(this.watchers)));
        // The money tip is INVISIBLE rather than GONE, so it keeps its layout space while hidden.
        this.liveHourPeopleNumView.setVisibility(View.GONE);
        this.moneyTipView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        LivingLog.e("ywl", "group-red-onResume");
        // Re-reading on every resume makes a recharge done in PaymentActivity show up when the
        // user comes back.
        refreshBalance();
    }

    @Override
    public String getTitle() {
        return StringUtils.getString(R.string.redpacket_group, new Object[0]);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.packetNumInput.requestFocus();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void refreshBalance() {
        // Skipped once detached, because the label may be gone; a negative wallet value is still
        // stored in the field but leaves the shown text unchanged.
        if (!isDetachedOrFinishing()) {
            this.balance.set(WalletManager.getBalance(UserUtils.getUserId()));
            if (this.balance.get() >= 0) {
                updateAccountView(this.balance.get());
            }
        }
    }

    /**
     * Shows a negative balance as 0 and does nothing while accountView is still null, before
     * onViewCreated has run.
     */
    public void updateAccountView(long currentBalance) {
        if (this.accountView != null) {
            if (currentBalance < 0) {
                this.accountView.setText(StringUtils.getString(R.string.redpacket_current_huajiaodou_count, 0));
            } else {
                this.accountView.setText(StringUtils.getString(R.string.redpacket_current_huajiaodou_count, Long.valueOf(currentBalance)));
            }
        }
    }

    private void goToRecharge() {
        EventAgentWrapper.onEvent(this.mContext, "payment_btn_click");
        // With type 2 the dialog comes first, and its OK button still leads to PaymentActivity.
        if (this.type == 2) {
            showLivingPausedDialog();
        } else {
            this.mContext.startActivity(new Intent(this.mContext, PaymentActivity.class));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_send:
                EventAgentWrapper.onEvent(getActivity(), "redpacket_send_for_group");
                // The checks run in a fixed order and the first failure shows one toast and stops;
                // for example count 150 with amount 50 reports the share limit, not the low
                // amount.
                if (TextUtils.isEmpty(this.packetNumInput.getText())) {
                    ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.redpacket_input_count, new Object[0]));
                    return;
                } else if (TextUtils.isEmpty(this.amountInput.getText())) {
                    ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.redpacket_input_huajiaodou_count, new Object[0]));
                    return;
                } else {
                    // Both fields are parsed only after the emptiness checks above, so parse never
                    // sees an empty string.
                    int num = Integer.parseInt(this.packetNumInput.getText().toString());
                    long amount = Long.parseLong(this.amountInput.getText().toString());
                    if (num > 100) {
                        ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.redpacket_number_cannot_exceed_100, new Object[0]));
                        return;
                    } else if (num == 0) {
                        ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.redpacket_number_cannot_be_0, new Object[0]));
                        return;
                    } else if (amount > 5000) {
                        ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.redpacket_huajiaodou_most_send_5000, new Object[0]));
                        return;
                    } else if (amount < ((long) num)) {
                        ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.redpacket_huajiaodou_too_little, new Object[0]));
                        return;
                    } else {
                        String content = this.contentInput.getText().toString();
                        // A message over 20 characters is rejected; an empty one is allowed and
                        // replaced by a default comment in sendPacket.
                        if (!TextUtils.isEmpty(content) && content.length() > 20) {
                            ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.redpacket_only_input_20_words_most, new Object[0]));
                            return;
                        } else if (amount < 100) {
                            ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.redpacket_total_amount_less_than_100, new Object[0]));
                            return;
                        } else if (amount > WalletManager.getBalance(UserUtils.getUserId())) {
                            EventAgentWrapper.onEvent(getActivity(), "redpacket_send_for_group_no_enough");
                            showInsufficientDialog();
                            return;
                        } else {
                            // Input that passes every check goes through a confirmation dialog;
                            // nothing is sent until the user presses OK there.
                            confirmSend(amount, num);
                            return;
                        }
                    }
                }
            case R.id.tv_recharge:
                goToRecharge();
                return;
            default:
                return;
        }
    }

    /**
     * Reached only from the confirm dialog's OK. The label changes at once, while the wallet store
     * is written only in onResponse; for example balance 1000 and amount 300 shows 700, success
     * stores 700, and failure adds 300 back to show 1000.
     */
    private void sendPacket(final long amount, final int shares) {
        if (!isDetachedOrFinishing()) {
            // Deduct locally first; restored if the request fails
            this.balance.set(this.balance.get() - amount);
            updateAccountView(this.balance.get());

            // The progress dialog is created on the first send and reused by later sends.
            if (this.progressDialog == null) {
                this.progressDialog = new ProgressDialog(getActivity());
            }
            this.progressDialog.showProgress();
            JsonRequestListener listener = new JsonRequestListener() {
                @Override
                public void onResponse(JSONObject json) {
                    if (!GroupRedPacketFrament.this.isDetachedOrFinishing()) {
                        GroupRedPacketFrament.this.progressDialog.hideProgress();
                        // Stores the already-debited local value in the wallet; the response body
                        // is not used for the balance.
                        WalletManager.setBalance(UserUtils.getUserId(), GroupRedPacketFrament.this.balance.get());
                        ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.redpacket_send_success, new Object[0]));
                        EventBusManager.getInstance().getBus().post(new ChargeResult());
                        String ts_id = "";
                        if (json != null) {
                            try {
                                // A missing data object or ts_id throws JSONException, caught
                                // below: onPacketSent is then skipped, but the dialog is still
                                // dismissed and the success bean still posted.
                                JSONObject data = json.getJSONObject("data");
                                if (data != null) {
                                    ts_id = data.getString("ts_id");
                                    GroupRedPacketFrament.this.onPacketSent(amount, ts_id, shares);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Runs after onPacketSent, so the host dialog is notified before it is
                        // closed.
                        GroupRedPacketFrament.this.dismissParentDialog();
                        SendRedPacketResultBean bean = new SendRedPacketResultBean();
                        bean.success = true;
                        EventBusManager.getInstance().getBus().post(bean);
                    }
                }

                @Override
                public void onFailure(HttpError error, int errno, String errmsg, JSONObject json) {
                    if (!GroupRedPacketFrament.this.isDetachedOrFinishing()) {
                        GroupRedPacketFrament.this.progressDialog.hideProgress();
                        if (errmsg != null) {
                            LivingLog.e("ywl", "error-msg=" + errmsg);
                        }
                        // Adds back the same amount that was debited before the request, so the
                        // label returns to its earlier value.
                        GroupRedPacketFrament.this.balance.set(GroupRedPacketFrament.this.balance.get() + amount);
                        GroupRedPacketFrament.this.updateAccountView(GroupRedPacketFrament.this.balance.get());

                        // The toast text comes from the gift error mapping, built from the
                        // server's errno and errmsg.
                        String tip = GiftConstant.getErrorMessage(errno, errmsg);
                        ToastUtils.showToast(BaseApplication.getContext(), tip);
                    }
                }
            };
            String uid = UserUtils.getUserId();
            long timestamp = System.currentTimeMillis();
            // Joins sender uid, host uid and the current milliseconds into one string; for example
            // uid "12", host "34" and timestamp 5000 give "12345000".
            String dcsn = uid + this.anchor.uid + timestamp;
            String hostuid = this.anchor.uid;
            String feedid = this.liveId;

            String comment;
            // An empty message field sends the default comment string from resources instead.
            if (TextUtils.isEmpty(contentInput.getText().toString())) {
                comment = BaseApplication.getContext().getString(R.string.red_packet_default_comment);
            } else {
                comment = contentInput.getText().toString();
            }

            // This local type, fixed at 2, is what the request sends; it hides the fragment's type
            // field inside this method.
            int type = 2;

            HashMap<String, String> paramMap = new HashMap<>();
            paramMap.put("f", "android_new");
            // Only f goes into the URL query; every other value below is sent as a POST parameter
            // of the secured request.
            String url = HttpUtils.buildUrl(HttpConstant.WALLET.SEND_RED_PACKET, paramMap);
            SecurityPostJsonRequest request = new SecurityPostJsonRequest(url, listener);
            request.addPostParameter("hostuid", hostuid);
            request.addPostParameter("feedid", feedid);
            request.addPostParameter("amount", amount);
            request.addPostParameter("shares", shares);
            request.addPostParameter("type", type);
            request.addPostParameter("comment", comment);
            request.addPostParameter("dcsn", dcsn);
            request.addPostParameter("istohost", 1);
            HttpClient.addRequest(request);
        }
    }

    /**
     * True when the activity is gone or finishing or this fragment is destroyed; code running
     * after a request or a dialog checks it before touching views.
     */
    private boolean isDetachedOrFinishing() {
        return getActivity() == null || getActivity().isFinishing() || isDestoryed();
    }

    /**
     * Closes the enclosing dialog only when this fragment is hosted in a
     * SendRedPacketDialogFragment; otherwise nothing happens.
     */
    private void dismissParentDialog() {
        Fragment parent = getParentFragment();
        if (parent != null && (parent instanceof SendRedPacketDialogFragment)) {
            ((SendRedPacketDialogFragment) parent).dismiss();
        }
    }

    /**
     * Tells the host dialog that sending succeeded; onResponse calls it only when data and ts_id
     * were read without error.
     */
    private void onPacketSent(long amount, String ts_id, int shares) {
        Fragment parent = getParentFragment();
        if (parent != null && (parent instanceof SendRedPacketDialogFragment)) {
            ((SendRedPacketDialogFragment) parent).notifySendSuccess();
        }
    }

    /**
     * OK leads to goToRecharge, so with type 2 the user still sees the paused-live dialog before
     * payment.
     */
    private void showInsufficientDialog() {
        CustomDialogNew cd = new CustomDialogNew(this.mContext);
        cd.setTitleText(StringUtils.getString(R.string.insufficient_money, new Object[0]));
        cd.setContentText(StringUtils.getString(R.string.send_gift_insufficient_money_tip, new Object[0]));
        cd.setOkText(StringUtils.getString(R.string.recharge, new Object[0]));
        cd.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void onCLickOk() {
                GroupRedPacketFrament.this.goToRecharge();
            }

            @Override
            public void onClickCancel() {
            }

            @Override
            public void Trigger(Object object) {
            }
        });
        cd.show();
    }

    /**
     * OK opens payment only if the fragment is still attached when the button is pressed.
     */
    private void showLivingPausedDialog() {
        CustomDialogNew cd = new CustomDialogNew(this.mContext);
        cd.setContentText(StringUtils.getString(R.string.gift_pause_by_living, new Object[0]));
        cd.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void onCLickOk() {
                if (!GroupRedPacketFrament.this.isDetachedOrFinishing()) {
                    GroupRedPacketFrament.this.mContext.startActivity(new Intent(GroupRedPacketFrament.this.mContext, PaymentActivity.class));
                }
            }

            @Override
            public void onClickCancel() {
            }

            @Override
            public void Trigger(Object object) {
            }
        });
        cd.show();
    }

    /**
     * amount and shares are captured as finals so the OK callback sends exactly the values that
     * onClick checked.
     */
    private void confirmSend(final long amount, final int shares) {
        CustomDialogNew cd = new CustomDialogNew(this.mContext);
        cd.setContentText(StringUtils.getString(R.string.redpacket_delivery_comfirm, Long.valueOf(amount)));
        cd.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void onCLickOk() {
                if (!GroupRedPacketFrament.this.isDetachedOrFinishing()) {
                    GroupRedPacketFrament.this.sendPacket(amount, shares);
                }
            }

            @Override
            public void onClickCancel() {
            }

            @Override
            public void Trigger(Object object) {
            }
        });
        cd.show();
    }

    /**
     * Being a field initializer, the watcher exists from construction onward, so it is ready when
     * onViewCreated registers it.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // -1 marks an empty field, so the checks below can tell an empty field from an entered
            // 0.
            Long longTipAmount = -1L;
            Long longTipNum = -1L;
            if (!TextUtils.isEmpty(GroupRedPacketFrament.this.amountInput.getText().toString())) {
                longTipAmount = Long.parseLong(GroupRedPacketFrament.this.amountInput.getText().toString());
            }
            if (!TextUtils.isEmpty(GroupRedPacketFrament.this.packetNumInput.getText().toString())) {
                longTipNum = Long.parseLong(GroupRedPacketFrament.this.packetNumInput.getText().toString());
            }
            // Amounts from 0 to 99 highlight the amount row with the minimum tip; an empty field,
            // held as -1, does not.
            if (longTipAmount.longValue() < 100 && longTipAmount.longValue() > -1) {
                GroupRedPacketFrament.this.accountLayout.setSelected(true);
                GroupRedPacketFrament.this.moneyTipView.setVisibility(View.VISIBLE);
                GroupRedPacketFrament.this.moneyTipView.setText(R.string.red_packet_limit_min);
            } else if (longTipAmount.longValue() > 5000) {
                GroupRedPacketFrament.this.accountLayout.setSelected(true);
                GroupRedPacketFrament.this.moneyTipView.setVisibility(View.VISIBLE);
                GroupRedPacketFrament.this.moneyTipView.setText(R.string.red_packet_limit_max);
            } else {
                // Inside the amount range the tip is hidden but keeps its space; the highlight is
                // cleared when the count is empty or above 100.
                GroupRedPacketFrament.this.moneyTipView.setVisibility(View.INVISIBLE);
                if (longTipNum.longValue() <= -1 || longTipNum.longValue() > 100) {
                    GroupRedPacketFrament.this.accountLayout.setSelected(false);
                } else if (longTipAmount.longValue() < longTipNum.longValue() && longTipAmount.longValue() != -1) {
                    GroupRedPacketFrament.this.accountLayout.setSelected(true);
                } else {
                    GroupRedPacketFrament.this.accountLayout.setSelected(false);
                }
            }
            // A count above 100 highlights the count row and shows the limit tip; any other count,
            // empty included, hides it.
            if (longTipNum.longValue() > 100) {
                GroupRedPacketFrament.this.packetNumberLayout.setSelected(true);
                GroupRedPacketFrament.this.limitTipView.setVisibility(View.VISIBLE);
            } else {
                GroupRedPacketFrament.this.packetNumberLayout.setSelected(false);
                GroupRedPacketFrament.this.limitTipView.setVisibility(View.INVISIBLE);
            }
            // Enables send for amount 100 to 5000 and count up to 100 not above the amount; for
            // example amount 500 with count 10 enables, amount 80 disables. An empty count (-1) or
            // a count of 0 passes here, and onClick rejects both.
            if (longTipAmount.longValue() >= 100 && longTipAmount.longValue() <= 5000 && longTipNum.longValue() <= 100 && longTipAmount.longValue() >= longTipNum.longValue()) {
                GroupRedPacketFrament.this.sendButton.setEnabled(true);
            } else {
                GroupRedPacketFrament.this.sendButton.setEnabled(false);
            }
        }
    };
}
