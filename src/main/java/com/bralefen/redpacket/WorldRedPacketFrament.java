/*
 * Lets the user pick one of three world red packet tiers, enter a password and optional comment,
 * and post the packet for the current anchor and live id. Tier settings come from
 * loadPacketConfigs when the view is created, and the first tier is preselected; item clicks move
 * the selection, and the password watcher gates the send button. A send click checks the wallet
 * balance, then a confirmation dialog and NobleInvisibleHelper decide whether sendRedPacket runs.
 * sendRedPacket debits a local balance copy before the request, persists it and dismisses the
 * parent dialog on success, and adds the amount back on failure.
 */
package com.bralefen.redpacket;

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

import com.bralefen.base.BaseFragment;
import com.bralefen.bean.AuchorBean;
import com.bralefen.detail.gift.GiftConstant;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.dialog.ProgressDialog;
import com.bralefen.env.AppEnvLite;
import com.bralefen.im.ActivityJumpHelper;
import com.bralefen.im.R;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.SecurityPostJsonRequest;
import com.bralefen.payment.bean.ChargeResult;
import com.bralefen.redpacket.request.WorldRedPackageManager;
import com.bralefen.redpacket.ui.WorldRedPacketItemView;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.bralefen.wallet.WalletManager;
import com.prinono.zego.NobleInvisibleHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorldRedPacketFrament extends BaseFragment implements View.OnClickListener, UpdateAccountListener {
    /**
     * Tier list stored as a JSON array of objects with amount, packet, level, show_time and
     * live_count keys; loadPacketConfigs uses it when the "world_red_packet_config" preference is
     * absent.
     */
    private static final String DEFAULT_CONFIG_JSON = "[{\"amount\":60000,\"packet\":4000,\"level\":1,\"show_time\":30,\"live_count\":2},{\"amount\":180000,\"packet\":6000,\"level\":2,\"show_time\":120,\"live_count\":5},{\"amount\":1000000,\"packet\":10000,\"level\":3,\"show_time\":180,\"live_count\":8}]";

    private WorldRedPacketItemView firstPacketItem;
    private WorldRedPacketItemView secondPacketItem;
    private WorldRedPacketItemView thirdPacketItem;
    private EditText commentEdit;
    private EditText passwordEdit;
    private Button sendButton;
    private TextView rechargeText;
    private TextView passwordTipText;

    private WorldPacketConfig selectedConfig;
    private WorldRedPacketItemView selectedItem;
    /**
     * Local copy of the wallet balance: refreshBalance loads it, sendRedPacket subtracts the
     * amount before the request, success writes it back to WalletManager and failure adds the
     * amount again.
     */
    private AtomicLong balance = new AtomicLong(0);
    /**
     * 进度HUD
     */
    private ProgressDialog progressDialog = null;
    private AuchorBean anchor;
    private String liveId;

    /**
     * Read from the "type" argument; 0 when no arguments were given. A value of 2 makes recharge
     * go through a confirmation dialog first.
     */
    private int sendType;

    /**
     * Invoked only on the onRejected path of the invisibility check, right after the send starts.
     */
    private NobleInvisibleHelper.InvisibleCallBack invisibleCallBack;

    //密码只能由数字或StringUtilsLite允许的字符组成
    private TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        // Send is enabled only if every character is a digit or a CJK character. Empty text
        // disables send without showing the tip.
        @Override
        public void afterTextChanged(Editable editable) {
            String password = passwordEdit.getText().toString();
            if (!TextUtils.isEmpty(password)) {
                char[] chars = password.toCharArray();
                boolean correct = true;
                for (int i = 0; i < chars.length; i++) {
                    if (!Character.isDigit(chars[i]) && !StringUtilsLite.isCjkChar(chars[i])) {
                        correct = false;
                        break;
                    }
                }
                if (correct) {
                    passwordTipText.setVisibility(View.INVISIBLE);
                    passwordEdit.setSelected(false);
                    sendButton.setEnabled(true);
                } else {
                    passwordTipText.setVisibility(View.VISIBLE);
                    passwordEdit.setSelected(true);
                    sendButton.setEnabled(false);
                }
            } else {
                passwordTipText.setVisibility(View.INVISIBLE);
                passwordEdit.setSelected(false);
                sendButton.setEnabled(false);
            }

        }
    };

    /**
     * Packs its arguments under the keys that onCreate reads back ("auchor", "liveId", "type").
     */
    public static WorldRedPacketFrament newInstance(AuchorBean auchor, String liveId, int watchers, int type) {
        WorldRedPacketFrament fragment = new WorldRedPacketFrament();
        Bundle args = new Bundle();
        args.putParcelable("auchor", auchor);
        args.putString("liveId", liveId);
        args.putInt("watchers", watchers);
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments anchor and liveId stay null and sendType stays 0.
        if (args != null) {
            anchor = args.getParcelable("auchor");
            liveId = args.getString("liveId");
            sendType = args.getInt("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_send_world_red_packet, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        firstPacketItem = (WorldRedPacketItemView) view.findViewById(R.id.packet_item_1);
        secondPacketItem = (WorldRedPacketItemView) view.findViewById(R.id.packet_item_2);
        thirdPacketItem = (WorldRedPacketItemView) view.findViewById(R.id.packet_item_3);
        commentEdit = (EditText) view.findViewById(R.id.edit_content);
        passwordEdit = (EditText) view.findViewById(R.id.edit_password);
        sendButton = (Button) view.findViewById(R.id.btn_send);
        rechargeText = (TextView) view.findViewById(R.id.tv_recharge);
        passwordTipText = (TextView) view.findViewById(R.id.tv_password_tip);

        // Three equal items share the screen width minus the margin total, and each is 20/17 as
        // tall as wide; e.g. a 1080px screen with a 162px marginSum gives width (1080 - 162) / 3 =
        // 306 and height 306 * 20 / 17 = 360.
        int marginSum = DisplayUtils.dip2px(18.0F * 3);
        int itemWidth = (DisplayUtils.getScreenWidth() - marginSum) / 3;
        int itemHeight = itemWidth * 20 / 17;
        layoutItem(firstPacketItem, itemWidth, itemHeight);
        layoutItem(secondPacketItem, itemWidth, itemHeight);
        layoutItem(thirdPacketItem, itemWidth, itemHeight);

        // loadPacketConfigs returns at least three entries, so indices 0 to 2 exist; any entry
        // past the third is not shown.
        List<WorldPacketConfig> configs = loadPacketConfigs();
        firstPacketItem.setConfig(configs.get(0));
        secondPacketItem.setConfig(configs.get(1));
        thirdPacketItem.setConfig(configs.get(2));
        // Preselecting the first tier means selectedConfig is set before any send click can read
        // it.
        selectedItem = firstPacketItem;
        selectedConfig = firstPacketItem.getConfig();
        selectedItem.setSelected(true);

        passwordEdit.addTextChangedListener(passwordWatcher);

        firstPacketItem.setOnClickListener(this);
        secondPacketItem.setOnClickListener(this);
        thirdPacketItem.setOnClickListener(this);
        rechargeText.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        // Send stays disabled until the password watcher sees a non-empty, valid password.
        sendButton.setEnabled(false);
    }

    /**
     * Reuses the item's existing params, which must be LinearLayout.LayoutParams or the cast
     * throws; new params are created only when the item has none yet.
     */
    private void layoutItem(WorldRedPacketItemView item, int width, int height) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) item.getLayoutParams();
        if (null != params) {
            params.width = width;
            params.height = height;
        } else {
            params = new LinearLayout.LayoutParams(width, height);
        }
        item.setLayoutParams(params);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up a balance changed elsewhere, such as after returning
        // from the payment screen.
        refreshBalance();
    }

    @Override
    public String getTitle() {
        return AppEnvLite.getContext().getResources().getString(R.string.world_rpkg_title);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void refreshBalance() {
        if (isActivityInvalid()) {
            return;
        }
        balance.set(WalletManager.getBalance(UserUtils.getUserId()));
    }

    private void goToRecharge() {
        EventAgentWrapper.onEvent(mContext, "payment_btn_click");
        // For type 2 the payment screen opens only after the user confirms the dialog; every other
        // type opens it at once.
        if (sendType == 2) {
            showLivingCloseDialog();
        } else {
            ActivityJumpHelper.openPaymentActivity(mContext);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_recharge) {
            goToRecharge();
        } else if (id == R.id.packet_item_1) {
            selectItem(firstPacketItem);
        } else if (id == R.id.packet_item_2) {
            selectItem(secondPacketItem);
        } else if (id == R.id.packet_item_3) {
            selectItem(thirdPacketItem);
        } else if (id == R.id.btn_send) {
            EventAgentWrapper.onEvent(getActivity(), "redpacket_send_for_world");
            // Guards the click even though the watcher already disables send for empty text.
            if (TextUtils.isEmpty(passwordEdit.getText())) {
                ToastUtils.showToast(AppEnvLite.getContext(), StringUtilsLite.getString(R.string.redpacket_setting_password, new Object[0]));
                return;
            }
            // Compares against WalletManager's stored balance, not the local copy; e.g. a 180000
            // tier with a stored balance of 100000 shows the recharge dialog, while 60000 goes on
            // to confirmation.
            if (selectedConfig.amount > WalletManager.getBalance(UserUtils.getUserId())) {
                EventAgentWrapper.onEvent(getActivity(), "redpacket_send_for_world_no_enough");
                showInsufficientBalanceDialog();
            } else {
                showConfirmDialog();
            }
        }
    }

    /**
     * Clears the old item's selected state only when it differs, so tapping the current item keeps
     * it selected; selectedConfig always follows selectedItem.
     */
    private void selectItem(WorldRedPacketItemView item) {
        if (selectedItem != null && selectedItem != item) {
            selectedItem.setSelected(false);
        }
        selectedItem = item;
        selectedItem.setSelected(true);
        selectedConfig = selectedItem.getConfig();
    }


    /**
     * Amount and count are copied into finals so the callbacks adjust the balance by exactly what
     * was sent, even if the selection changes while the request is in flight.
     */
    private void sendRedPacket() {
        if (isActivityInvalid()) {
            return;
        }
        final long finalAmount = selectedConfig.amount;
        final int finalCount = selectedConfig.packetCount;
        // Optimistic debit: with a local balance of 200000 and a 60000 tier it becomes 140000;
        // success stores 140000 and failure restores 200000.
        balance.set(balance.get() - finalAmount);
        // Created on the first send and reused for later ones.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
        }
        progressDialog.showProgress();
        JsonRequestListener listener = new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject json) {
                if (isActivityInvalid()) {
                    return;
                }
                //关闭进度HUD
                progressDialog.hideProgress();
                // Persists the already debited local balance as the wallet's new balance.
                WalletManager.setBalance(UserUtils.getUserId(), balance.get());

                ToastUtils.showToast(AppEnvLite.getContext(), StringUtilsLite.getString(R.string.redpacket_send_success, new Object[0]));
                ChargeResult payMentResult = new ChargeResult();
                EventBusManager.getInstance().getBus().post(payMentResult);
                if (null != json) {
                    // optLong gives 0 when the response has no "time" field.
                    WorldRedPackageManager.updateMaxTime(json.optLong("time"));
                    try {
                        // A missing "data" object or "ts_id" throws JSONException, which skips
                        // only onPacketSent; the dismissal and success event below still run.
                        JSONObject data = json.getJSONObject("data");
                        if (null != data) {
                            String tsId = data.getString("ts_id");
                            onPacketSent(finalAmount, tsId, finalCount);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The parent dialog is dismissed before the success bean is posted on the event
                // bus.
                dismissParentDialog();
                SendRedPacketResultBean resultBean = new SendRedPacketResultBean();
                resultBean.success = true;
                EventBusManager.getInstance().getBus().post(resultBean);

                EventAgentWrapper.onEvent(AppEnvLite.getContext(), "world_red_packet_set_success", "type", String.valueOf(sendType));
            }

            @Override
            public void onFailure(HttpError error,
                          int errno,
                          String msg,
                          JSONObject response) {
                if (isActivityInvalid()) {
                    return;
                }
                progressDialog.hideProgress();
                if (msg != null) {
                    LivingLog.e("rpk", "error-msg=" + msg);
                }
                // Reverses the debit made before the request, so the local copy matches the wallet
                // again.
                balance.set(balance.get() + finalAmount);
                // Maps errno to a display message, with msg passed along to
                // GiftConstant.getErrorMessage.
                msg = GiftConstant.getErrorMessage(errno, msg);
                ToastUtils.showToast(AppEnvLite.getContext(), msg);
            }
        };
        String password = passwordEdit.getText().toString().trim();
        // Joins user id, anchor uid and current milliseconds with no separator; e.g. "12" + "34" +
        // 1000 gives "12341000". It is sent as the "dcsn" parameter.
        String dsn = UserUtils.getUserId() + anchor.uid + System.currentTimeMillis();
        String hostuid = anchor.uid;
        // Falls back to the default comment string when the comment box is empty.
        String comment = TextUtils.isEmpty(commentEdit.getText().toString()) ?
                AppEnvLite.getContext().getString(R.string.red_packet_default_comment) : commentEdit.getText().toString();

        Map<String, String> postpamas = new HashMap<>();
        // The "f" value goes into the URL query; all the fields below go in the POST body.
        postpamas.put("f", "android_new");
        String url = HttpUtils.appendParams(HttpConstant.WorldRedPackage.SEND_PACKET, postpamas);
        SecurityPostJsonRequest request = new SecurityPostJsonRequest(url, listener);
        request.addPostParameter("hostuid", (Object) hostuid);
        request.addPostParameter("feedid", (Object) liveId);
        request.addPostParameter("amount", Long.valueOf(finalAmount));
        request.addPostParameter("shares", Integer.valueOf(finalCount));
        request.addPostParameter("comment", (Object) comment);
        request.addPostParameter("dcsn", (Object) dsn);
        request.addPostParameter("password", (Object) password);
        // Built from selectedConfig within the same call that captured finalAmount, so ext
        // describes the same tier as the amount.
        request.addPostParameter("ext", new WorldRedExt(selectedConfig.level, selectedConfig.showTime, selectedConfig.liveCount));
        HttpClient.addRequest(request);
    }

    private boolean isActivityInvalid() {
        // True when the fragment has no activity, the activity is finishing, or isDestoryed
        // reports so. Callbacks return early in that case.
        return getActivity() == null || getActivity().isFinishing() || isDestoryed();
    }

    /**
     * Does nothing unless the parent is a SendRedPacketDialogFragment; dismissAllowingStateLoss
     * lets it close even after state has been saved.
     */
    private void dismissParentDialog() {
        Fragment fragment = getParentFragment();
        if (null != fragment && fragment instanceof SendRedPacketDialogFragment) {
            SendRedPacketDialogFragment dialogFragment = (SendRedPacketDialogFragment) fragment;
            dialogFragment.dismissAllowingStateLoss();
        }
    }

    /**
     * Tells a parent SendRedPacketDialogFragment that the send succeeded; any other parent gets no
     * notice.
     */
    private void onPacketSent(long amount, String pkId, int packetCount) {
        Fragment fragment = getParentFragment();
        if (null != fragment && fragment instanceof SendRedPacketDialogFragment) {
            SendRedPacketDialogFragment dialogFragment = (SendRedPacketDialogFragment) fragment;
            dialogFragment.notifySendSuccess();
        }
    }

    /**
     * OK leads into goToRecharge, which for type 2 opens a second dialog before the payment
     * screen.
     */
    private void showInsufficientBalanceDialog() {
        CustomDialogNew dialog = new CustomDialogNew(mContext);
        dialog.setTitleText(StringUtilsLite.getString(R.string.imchat_balance_not_enough, new Object[0]));
        dialog.setContentText(StringUtilsLite.getString(R.string.imchat_balance_not_enough_goto_charge, new Object[0]));
        dialog.setOkText(StringUtilsLite.getString(R.string.imchat_charge, new Object[0]));
        dialog.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void Trigger(Object result) {

            }

            @Override
            public void onCLickOk() {
                goToRecharge();
            }

            @Override
            public void onClickCancel() {

            }
        });
        dialog.show();
    }

    private void showLivingCloseDialog() {
        CustomDialogNew dialog = new CustomDialogNew(mContext);
        dialog.setContentText(StringUtilsLite.getString(R.string.imchat_charge_will_close_living, new Object[0]));
        dialog.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void Trigger(Object result) {

            }

            @Override
            public void onCLickOk() {
                // Rechecks the activity because OK can be tapped well after the dialog was shown.
                if (!isActivityInvalid()) {
                    ActivityJumpHelper.openPaymentActivity(mContext);
                }
            }

            @Override
            public void onClickCancel() {

            }
        });
        dialog.show();
    }

    /**
     * Asks the user to confirm the selected tier's amount, formatted by WorldRedPacketItemView.
     */
    private void showConfirmDialog() {
        CustomDialogNew dialog = new CustomDialogNew(mContext);
        String amountStr = WorldRedPacketItemView.formatAmount(selectedConfig.amount);
        dialog.setContentText(StringUtilsLite.getString(R.string.redpacket_is_confirm_send_x_huajiaodou, new Object[]{amountStr}));
        dialog.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void Trigger(Object result) {

            }

            @Override
            public void onCLickOk() {
                if (isActivityInvalid()) {
                    return;
                }
                // Only onRejected and onSkipped start the send; onAllowed leaves the packet
                // unsent.
                NobleInvisibleHelper.getInstance().checkAndShow(mContext, new NobleInvisibleHelper.InvisibleDialogCallBack() {
                    @Override
                    public void onAllowed() {

                    }

                    @Override
                    public void onRejected() {
                        sendRedPacket();
                        if (null != invisibleCallBack) {
                            invisibleCallBack.onCallback();
                        }
                    }

                    @Override
                    public void onSkipped() {
                        sendRedPacket();
                    }
                });
            }

            @Override
            public void onClickCancel() {

            }
        });
        dialog.show();
    }

    /**
     * Reads the tier list from preferences, falling back to DEFAULT_CONFIG_JSON. Missing keys
     * become 0 through optLong and optInt. Any parse error is swallowed and keeps the entries read
     * so far. A result with fewer than three entries is replaced by the built-in three tiers; e.g.
     * a stored array with two entries is dropped, while one with four keeps all four.
     */
    private List<WorldPacketConfig> loadPacketConfigs() {
        String configJson = PreferenceManagerLite.getString("world_red_packet_config", DEFAULT_CONFIG_JSON);
        List<WorldPacketConfig> result = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(configJson);
            JSONObject config;
            for (int i = 0, length = array.length(); i < length; i++) {
                // An element that is not a JSON object throws ClassCastException, which the catch
                // below also absorbs, ending the loop.
                config = (JSONObject) array.get(i);
                WorldPacketConfig packetConfig = new WorldPacketConfig(config.optLong("amount"), config.optInt("packet")).
                        withLevel(config.optInt("level")).withShowTime(config.optInt("show_time")).withLiveCount(config.optInt("live_count"));
                result.add(packetConfig);
            }
        } catch (Exception e) {
        }
        // The built-in tiers repeat the values of DEFAULT_CONFIG_JSON, so a bad preference gives
        // the same three tiers as no preference.
        if (result.size() < 3) {
            result.clear();
            result.add(new WorldPacketConfig(60000, 4000).withLevel(1)
                    .withShowTime(30).withLiveCount(2));
            result.add(new WorldPacketConfig(180000, 6000).withLevel(2)
                    .withShowTime(120).withLiveCount(5));
            result.add(new WorldPacketConfig(1000000, 10000).withLevel(3)
                    .withShowTime(180).withLiveCount(8));
        }
        return result;
    }

    /**
     * Mutable tier settings; the with methods set one field each and return this so they can be
     * chained after the constructor.
     */
    public class WorldPacketConfig {

        public WorldPacketConfig(long amount, int packetCount) {
            this.amount = amount;
            this.packetCount = packetCount;
        }

        public WorldPacketConfig withLevel(int level) {
            this.level = level;
            return this;
        }

        public WorldPacketConfig withShowTime(int time) {
            this.showTime = time;
            return this;
        }

        public WorldPacketConfig withLiveCount(int count) {
            this.liveCount = count;
            return this;
        }

        public long amount;
        public int packetCount;
        public int level;
        public int showTime;
        public int liveCount;
    }

    /**
     * Stores the callback that showConfirmDialog invokes after the onRejected path of the
     * invisibility check.
     */
    public void setInvisibleCallBack(NobleInvisibleHelper.InvisibleCallBack callBack) {
        invisibleCallBack = callBack;
    }
}
