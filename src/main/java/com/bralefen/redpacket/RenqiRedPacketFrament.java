package com.bralefen.redpacket;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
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

import com.bralefen.base.BaseFragment;
import com.bralefen.bean.AuchorBean;
import com.bralefen.detail.gift.GiftConstant;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.dialog.DialogWheelSelectFragment;
import com.bralefen.dialog.ProgressDialog;
import com.bralefen.env.AppEnvLite;
import com.bralefen.im.ActivityJumpHelper;
import com.bralefen.im.R;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManagerIM;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.SecurityPostJsonRequest;
import com.bralefen.payment.bean.ChargeResult;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.bralefen.wallet.WalletManager;
import com.prinono.zego.NobleInvisibleHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

public class RenqiRedPacketFrament extends BaseFragment
        implements View.OnClickListener, UpdateAccountListener {
    /**
     * Bounds for the packet count field, inclusive, checked both in the watcher and on send.
     */
    private static final int MIN_PACKET_NUM = 20;
    private static final int MAX_PACKET_NUM = 100;
    /**
     * Absolute floor on the total; the effective floor can be higher, five per person.
     */
    private static final int MIN_TOTAL_AMOUNT = 100;
    private EditText packetNumEdit;
    private EditText amountEdit;
    private Button sendBtn;
    private TextView rechargeTv;
    private TextView accountTv;
    private TextView packetLimitTip;
    private LinearLayout packetNumLayout;
    private LinearLayout accountLayout;
    private TextView moneyTip;
    private TextView peopleNumTv;
    private TextView periodNumTv;
    /**
     * Local copy of the wallet balance that the send flow adjusts ahead of the server response.
     */
    private AtomicLong balance = new AtomicLong(0);
    private ProgressDialog progressDialog = null;
    private AuchorBean anchor;
    private String liveId;
    /**
     * Read once when the fragment is constructed; later preference changes are not seen by this
     * instance.
     */
    private int[] peopleOptions = PreferenceManagerIM.getRedPacketPeopleNums();
    /**
     * Minutes offered on the period wheel; periodIndex points into this array.
     */
    private int[] periodOptions = new int[]{5, 10, 20, 30};
    private int peopleIndex = 2;
    private int peopleCount;
    private int periodIndex = 1;
    /**
     * Set only by packetNumWatcher; false while the field is empty or out of range.
     */
    private boolean packetNumValid = false;
    /**
     * Set only by amountWatcher; false while the field is empty or below the floor.
     */
    private boolean amountValid = false;
    private String lastError = null;
    private int type;
    private NobleInvisibleHelper.InvisibleCallBack invisibleCallBack;

    public static RenqiRedPacketFrament newInstance(AuchorBean auchor, String avid, int watchers, int type) {
        RenqiRedPacketFrament fragment = new RenqiRedPacketFrament();
        Bundle args = new Bundle();
        args.putParcelable("auchor", auchor);
        args.putString("liveId", avid);
        args.putInt("watchers", watchers);
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            anchor = args.getParcelable("auchor");
            liveId = args.getString("liveId");
            type = args.getInt("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_send_renqi_red_packet, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        packetNumEdit = (EditText) view.findViewById(R.id.edit_packet_num);
        amountEdit = (EditText) view.findViewById(R.id.edit_num);
        sendBtn = (Button) view.findViewById(R.id.btn_send);
        rechargeTv = (TextView) view.findViewById(R.id.tv_recharge);
        accountTv = (TextView) view.findViewById(R.id.tv_account);
        packetLimitTip = (TextView) view.findViewById(R.id.tv_tip_packet_limits);
        packetNumLayout = (LinearLayout) view.findViewById(R.id.layout_red_packet_number);
        accountLayout = (LinearLayout) view.findViewById(R.id.layout_account);
        moneyTip = (TextView) view.findViewById(R.id.tv_money_tip);
        peopleNumTv = (TextView) view.findViewById(R.id.people_num_tv);
        periodNumTv = (TextView) view.findViewById(R.id.period_num_tv);
        periodNumTv.setText(periodOptions[periodIndex] + StringUtilsLite.getString(R.string.redpacket_minute));
        // peopleOptions comes from preferences and may be shorter than the default index 2
        // assumes, so the index is clamped to the last entry.
        if (peopleIndex > peopleOptions.length - 1)
            peopleIndex = peopleOptions.length - 1;
        peopleCount = peopleOptions[peopleIndex];
        peopleNumTv.setText(peopleCount + StringUtilsLite.getString(R.string.redpacket_person));
        peopleNumTv.setOnClickListener(this);
        periodNumTv.setOnClickListener(this);
        rechargeTv.setOnClickListener(this);
        sendBtn.setOnClickListener(this);
        amountEdit.addTextChangedListener(amountWatcher);
        packetNumEdit.addTextChangedListener(packetNumWatcher);
        sendBtn.setEnabled(false);
        packetNumLayout.setSelected(false);
        moneyTip.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on resume picks up a balance changed on the payment screen.
        refreshBalance();
    }

    @Override
    public String getTitle() {
        return StringUtilsLite.getString(R.string.redpacket_renqi);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Focus is requested here rather than in onViewCreated so the view is attached to its
        // activity first.
        packetNumEdit.requestFocus();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void refreshBalance() {
        if (isActivityInvalid())
            return;
        // WalletManager may hold a negative value; the label is only updated for zero or more, and
        // showBalance itself prints 0 for negatives.
        balance.set(WalletManager.getBalance(UserUtils.getUserId()));
        if (balance.get() >= 0)
            showBalance(balance.get());
    }

    public void showBalance(long value) {
        if (accountTv != null) {
            if (value < 0)
                accountTv.setText(StringUtilsLite.getString(R.string.redpacket_current_huajiaodou_count, 0));
            else
                accountTv.setText(StringUtilsLite.getString(R.string.redpacket_current_huajiaodou_count, value));
        }
    }

    private TextWatcher amountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // An empty field maps to -1, so -1 means "nothing typed" in both watchers, never a
            // real amount or count.
            Long total = TextUtils.isEmpty(amountEdit.getText()
                    .toString()) ? -1L : Long.parseLong(amountEdit.getText()
                    .toString());
            Long num = TextUtils.isEmpty(packetNumEdit.getText()
                    .toString()) ? -1L : Long.parseLong(packetNumEdit.getText()
                    .toString());
            // The minimum total is the larger of MIN_TOTAL_AMOUNT and five per person. With 30
            // people the floor is 150, so 120 is rejected with the people-based message; with 10
            // people five per person gives 50, so the plain 100 floor and its generic message
            // apply.
            if (total > -1 && (total < MIN_TOTAL_AMOUNT || total < peopleCount * 5)) {
                int limitMoney = peopleCount * 5;
                accountLayout.setSelected(true);
                moneyTip.setVisibility(View.VISIBLE);
                if (limitMoney < MIN_TOTAL_AMOUNT) {
                    moneyTip.setText(R.string.red_packet_limit_min);
                } else {
                    moneyTip.setText(getString(R.string.red_packet_limit_with_people_min,
                            limitMoney));
                }
                amountValid = false;
            } else if (total == -1L) {
                amountValid = false;
            } else {
                amountValid = true;
                moneyTip.setVisibility(View.INVISIBLE);
                // The amount row is highlighted when there are fewer beans than packets, but only
                // while the packet count is typed and not above MAX_PACKET_NUM.
                if (num <= -1 || num > MAX_PACKET_NUM) {
                    accountLayout.setSelected(false);
                } else if (total < num && total != -1L) {
                    accountLayout.setSelected(true);
                } else {
                    accountLayout.setSelected(false);
                }
            }
            // Each watcher sets only its own flag but recomputes total >= num on every keystroke,
            // because either field can break that rule.
            if (packetNumValid && amountValid && total >= num) {
                sendBtn.setEnabled(true);
            } else {
                sendBtn.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private TextWatcher packetNumWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Long total = TextUtils.isEmpty(amountEdit.getText()
                    .toString()) ? -1L : Long.parseLong(amountEdit.getText()
                    .toString());
            Long num = TextUtils.isEmpty(packetNumEdit.getText()
                    .toString()) ? -1L : Long.parseLong(packetNumEdit.getText()
                    .toString());
            // The upper bound is checked first, and the lower bound excludes -1, so an empty field
            // lands in its own branch and leaves any earlier tip showing.
            if (num > MAX_PACKET_NUM) {
                packetNumLayout.setSelected(true);
                packetLimitTip.setVisibility(View.VISIBLE);
                packetLimitTip.setText(StringUtilsLite.getString(R.string.redpacket_once_send_max_100));
                packetNumValid = false;
            } else if (num > -1 && num < MIN_PACKET_NUM) {
                packetNumLayout.setSelected(true);
                packetLimitTip.setVisibility(View.VISIBLE);
                packetLimitTip.setText(StringUtilsLite.getString(R.string.redpacket_once_send_min_num, MIN_PACKET_NUM));
                packetNumValid = false;
            } else if (num == -1L) {
                packetNumValid = false;
            } else {
                packetNumValid = true;
                packetNumLayout.setSelected(false);
                packetLimitTip.setVisibility(View.INVISIBLE);
            }
            if (packetNumValid && amountValid && total >= num) {
                sendBtn.setEnabled(true);
            } else {
                sendBtn.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private void onRechargeClick() {
        EventAgentWrapper.onEvent(mContext, "payment_btn_click");
        // Type 2 shows a warning that charging will close the live session before opening payment;
        // other types open payment directly.
        if (type == 2) {
            showCloseLivingDialog();
        } else {
            ActivityJumpHelper.openPaymentActivity(mContext);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_recharge) {
            onRechargeClick();
        } else if (id == R.id.people_num_tv) {
            showPeopleWheel(v);
        } else if (id == R.id.period_num_tv) {
            showPeriodWheel(v);
        } else if (id == R.id.btn_send) {
            // The send click repeats the count, amount and 100 floor checks in this order and
            // stops at the first failure; the five-per-person floor is not repeated here and only
            // gates the button through amountWatcher.
            EventAgentWrapper.onEvent(getActivity(), "redpacket_send_for_renqi");
            if (TextUtils.isEmpty(packetNumEdit.getText())) {
                ToastUtils.showToast(AppEnvLite.getContext(), StringUtilsLite.getString(R.string.redpacket_input_count));
                return;
            }
            if (TextUtils.isEmpty(amountEdit.getText())) {
                ToastUtils.showToast(AppEnvLite.getContext(), StringUtilsLite.getString(R.string.imchat_input_huajiaodou_num));
                return;
            }
            int num = Integer.parseInt(packetNumEdit.getText()
                    .toString());
            long money = Long.parseLong(amountEdit.getText()
                    .toString());
            if (num > MAX_PACKET_NUM) {
                ToastUtils.showToast(AppEnvLite.getContext(), StringUtilsLite.getString(R.string.redpacket_number_cannot_exceed_100));
                return;
            }
            if (num < MIN_PACKET_NUM) {
                ToastUtils.showToast(AppEnvLite.getContext(), StringUtilsLite.getString(R.string.redpacket_number_cannot_less_20));
                return;
            }
            if (money < num) {
                ToastUtils.showToast(AppEnvLite.getContext(), StringUtilsLite.getString(R.string.redpacket_huajiaodou_too_little));
                return;
            }
            if (money < MIN_TOTAL_AMOUNT) {
                ToastUtils.showToast(AppEnvLite.getContext(), StringUtilsLite.getString(R.string.redpacket_total_amount_less_than_100));
                return;
            }
            if (peopleIndex < 0) {
                ToastUtils.showToast(AppEnvLite.getContext(), StringUtilsLite.getString(R.string.redpacket_please_choose_rob_redpacket_person_num));
                return;
            }
            // Compares against a fresh WalletManager read, not the local balance field.
            if (money > WalletManager.getBalance(UserUtils.getUserId())) {
                EventAgentWrapper.onEvent(getActivity(), "redpacket_send_for_renqi_no_enough");
                showNotEnoughDialog();
            } else {
                confirmSend(money, num);
            }
        }
    }

    /**
     * Sends the packet with the local balance as the source of truth: it is lowered before the
     * request, written to WalletManager on success and raised back on failure, so a second send
     * before the response sees the reduced figure.
     */
    private void sendRedPacket(final long amount, final int num) {
        if (isActivityInvalid())
            return;
        // Deduct locally first; the amount is restored if the request fails.
        balance.set(balance.get() - amount);
        showBalance(balance.get());
        // Created on first send and reused for later sends from this fragment.
        if (progressDialog == null)
            progressDialog = new ProgressDialog(getActivity());
        progressDialog.showProgress();
        JsonRequestListener listener = new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject json) {
                // Returning here skips every step below, including dismissing the progress dialog
                // and writing the reduced balance to WalletManager.
                if (isActivityInvalid())
                    return;
                progressDialog.dismissProgress();
                // On success the already-reduced local balance becomes the stored wallet balance;
                // nothing from the response is used to correct it.
                WalletManager.setBalance(UserUtils.getUserId(), (balance.get()));
                ToastUtils.showToast(AppEnvLite.getContext(), StringUtilsLite.getString(R.string.redpacket_send_success));
                ChargeResult result = new ChargeResult();
                EventBusManager.getInstance()
                        .getBus()
                        .post(result);
                // The ts_id is read only to notify the parent; a JSON error is logged and the
                // parent is still dismissed and the success event still posted.
                if (json != null) {
                    try {
                        JSONObject data = json.getJSONObject("data");
                        if (data != null) {
                            String tsid = data.getString("ts_id");
                            notifyParentSent(amount, tsid, num);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The parent dialog is dismissed before the success bean is posted on the bus.
                dismissParentDialog();
                SendRedPacketResultBean bean = new SendRedPacketResultBean();
                bean.success = true;
                EventBusManager.getInstance()
                        .getBus()
                        .post(bean);
                EventAgentWrapper.onEvent(AppEnvLite.getContext(), "share_red_packet_set_success", "type", String.valueOf(type));
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, JSONObject json) {
                if (isActivityInvalid())
                    return;
                progressDialog.dismissProgress();
                if (errmsg != null)
                    LivingLog.e("RenqiRedPacket", "error-msg=" + errmsg);
                balance.set(balance.get() + amount);
                showBalance(balance.get());
                String prompter = GiftConstant.getErrorMessage(errno, errmsg);
                ToastUtils.showToast(AppEnvLite.getContext(), prompter);

            }
        };
        // The dcsn value is the sender id, anchor uid and current time in milliseconds joined with
        // no separator, e.g. "12" + "34" + "5678" gives "12345678"; only the timestamp changes
        // between attempts for the same pair.
        String code = UserUtils.getUserId() + anchor.uid + System.currentTimeMillis();
        String uid = anchor.uid;
        int ttl = periodOptions[periodIndex];
        // The wheel holds minutes and the server takes seconds, e.g. the default index 1 picks 10
        // minutes and sends 600.
        int seconds = ttl * 60;
        String limitVal = peopleOptions[peopleIndex] + "";
        Map<String, String> params = new HashMap<>();
        params.put("f", "android_new");
        String url = HttpUtils.buildUrl(HttpConstant.WALLET.SEND_RED_PACKET, params);
        SecurityPostJsonRequest request = new SecurityPostJsonRequest(url, listener);
        request.addPostParameter("hostuid", uid);
        request.addPostParameter("feedid", liveId);
        request.addPostParameter("amount", amount);
        request.addPostParameter("shares", num);
        // Both values are fixed and do not follow this fragment's own type field, which only
        // changes recharge and noble checks.
        request.addPostParameter("type", 2);
        request.addPostParameter("comment", UserUtils.getComment());
        request.addPostParameter("dcsn", code);
        request.addPostParameter("istohost", 2);
        request.addPostParameter("expire_seconds", seconds);
        request.addPostParameter("rp_limit_type", "1");
        request.addPostParameter("rp_limit_val", limitVal); //表示抢红包的人数。
        HttpClient.addRequest(request);
    }

    /**
     * Checked before any UI work in callbacks, since the request and dialogs can outlive the
     * hosting activity.
     */
    private boolean isActivityInvalid() {
        return getActivity() == null || getActivity()
                .isFinishing() || isDestoryed();
    }

    private void dismissParentDialog() {
        Fragment fragment = getParentFragment();
        // instanceof is already false for null, so the first test only repeats it.
        if (fragment != null && fragment instanceof SendRedPacketDialogFragment) {
            ((SendRedPacketDialogFragment) fragment).dismiss();
        }
    }

    private void notifyParentSent(long amount, String tsid, int num) {
        Fragment fragment = getParentFragment();
        if (fragment != null && fragment instanceof SendRedPacketDialogFragment) {
            SendRedPacketDialogFragment dialogFragment = (SendRedPacketDialogFragment) fragment;
            dialogFragment.onRedPacketSent();
        }
    }

    private void showNotEnoughDialog() {
        CustomDialogNew dialog = new CustomDialogNew(mContext);
        dialog.setTitleText(StringUtilsLite.getString(R.string.imchat_balance_not_enough));
        dialog.setContentText(StringUtilsLite.getString(R.string.imchat_balance_not_enough_goto_charge));
        dialog.setConfirmText(StringUtilsLite.getString(R.string.imchat_charge));
        dialog.setDismissListener(new CustomDialogNew.DismissListener() {

            @Override
            public void onCancel() {
            }

            @Override
            public void onResult(Object value) {
            }

            @Override
            public void onConfirm() {
                onRechargeClick();
            }
        });
        dialog.show();
    }

    private void showCloseLivingDialog() {
        CustomDialogNew dialog = new CustomDialogNew(mContext);
        dialog.setContentText(StringUtilsLite.getString(R.string.imchat_charge_will_close_living));
        dialog.setDismissListener(new CustomDialogNew.DismissListener() {

            @Override
            public void onCancel() {
            }

            @Override
            public void onResult(Object value) {
            }

            @Override
            public void onConfirm() {
                if (isActivityInvalid())
                    return;
                ActivityJumpHelper.openPaymentActivity(mContext);
            }
        });
        dialog.show();

    }

    private void confirmSend(final long amount, final int num) {
        CustomDialogNew dialog = new CustomDialogNew(mContext);
        dialog.setContentText(StringUtilsLite.getString(R.string.redpacket_delivery_comfirm, amount));
        dialog.setDismissListener(new CustomDialogNew.DismissListener() {

            @Override
            public void onCancel() {
            }

            @Override
            public void onResult(Object value) {
            }

            @Override
            public void onConfirm() {
                if (isActivityInvalid()) {
                    return;
                }
                // Type 1 goes through the noble invisibility check first: both outcomes send,
                // cancelling sends nothing, and invisibleCallBack is notified only when the state
                // changed.
                if (type == 1) {
                    NobleInvisibleHelper.getInstance().checkAndShow(getContext(), new NobleInvisibleHelper.InvisibleDialogCallBack() {
                        @Override
                        public void onStateChanged() {
                            sendRedPacket(amount, num);
                            if (invisibleCallBack != null) {
                                invisibleCallBack.onInvisibleChanged();
                            }
                        }

                        @Override
                        public void onStateKept() {
                            sendRedPacket(amount, num);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                } else {
                    sendRedPacket(amount, num);
                }
            }
        });
        dialog.show();
    }

    public void showPeopleWheel(View clicked) {
        FragmentActivity mainActivity = getActivity();
        if (mainActivity == null) {
            return;
        }
        FragmentTransaction ft = mainActivity.getSupportFragmentManager()
                .beginTransaction();
        Fragment prev = mainActivity.getSupportFragmentManager()
                .findFragmentByTag(
                        "selected_people");
        // Any wheel already shown under the same tag is removed in the same transaction, so at
        // most one is attached.
        if (prev != null) {
            ft.remove(prev);
        }
        String[] nums = new String[peopleOptions.length];
        for (int i = 0; i < nums.length; i++) {
            nums[i] = peopleOptions[i] + StringUtilsLite.getString(R.string.redpacket_person);
        }
        // An index of -1 falls back to the default position 2 on the wheel.
        int selectedIndex = peopleIndex == -1 ? 2 : peopleIndex;
        DialogWheelSelectFragment frag = DialogWheelSelectFragment
                .newInstance
                        (nums, selectedIndex);
        frag.setOnOkClickListener(new DialogWheelSelectFragment.OnOkClickListener() {
                                      @Override
                                      public void onOkClick(int index, String value) {
                                          int num = peopleOptions[index];
                                          // A new people count changes the amount floor, so both
                                          // inputs are cleared; setText fires the watchers, which
                                          // set both flags false and disable the send button.
                                          // peopleCount is updated only after this, which is
                                          // harmless because the fields are then empty.
                                          if (peopleIndex != index) {
                                              packetNumEdit.setText("");
                                              amountEdit.setText("");
                                              packetLimitTip.setVisibility(View.INVISIBLE);
                                              packetNumLayout.setSelected(false);
                                              moneyTip.setVisibility(View.INVISIBLE);
                                          }
                                          peopleIndex = index;
                                          peopleCount = num;
                                          if (peopleNumTv != null) {
                                              peopleNumTv.setText(value);
                                          }
                                      }
                                  }
        );
        frag.show(ft, "selected_people");
    }

    public void showPeriodWheel(View clicked) {
        FragmentActivity mainActivity = getActivity();
        if (mainActivity == null) {
            return;
        }
        FragmentTransaction ft = mainActivity.getSupportFragmentManager()
                .beginTransaction();
        Fragment prev = mainActivity.getSupportFragmentManager()
                .findFragmentByTag(
                        "selected_period");
        if (prev != null) {
            ft.remove(prev);
        }
        String[] nums = new String[periodOptions.length];
        for (int i = 0; i < nums.length; i++) {
            nums[i] = periodOptions[i] + StringUtilsLite.getString(R.string.redpacket_minute);
        }
        int selectedIndex = periodIndex;
        DialogWheelSelectFragment frag = DialogWheelSelectFragment.newInstance(nums, selectedIndex);
        frag.setOnOkClickListener(new DialogWheelSelectFragment.OnOkClickListener() {
                                      @Override
                                      public void onOkClick(int index, String value) {
                                          // Period changes reset nothing, since no input rule
                                          // depends on the period.
                                          periodIndex = index;
                                          if (periodNumTv != null) {
                                              periodNumTv.setText(value);
                                          }
                                      }
                                  }
        );
        frag.show(ft, "selected_period");
    }

    /**
     * The callback is only invoked after a type 1 send that changed the invisibility state.
     */
    public void setInvisibleCallBack(NobleInvisibleHelper.InvisibleCallBack callBack) {
        this.invisibleCallBack = callBack;
    }
}
