/*
 * Lets the user send a red packet of coins to the current anchor, using the anchor and live id
 * taken from the fragment's arguments. A TextWatcher on the amount field enables the send button
 * only for values from 100 to 5000. On click the same limits are checked again, along with a
 * comment of at most 20 characters and the cached WalletManager balance, before either an
 * insufficient-funds dialog or a confirm dialog is shown. Confirming calls sendRedPacket, which
 * deducts the amount on screen at once and posts a signed request. On success it stores the new
 * balance, posts ChargeResult and a SendRedPacketResultBean, notifies and dismisses a parent
 * SendRedPacketDialogFragment; on failure it restores the deducted amount.
 */
package com.bralefen.redpacket;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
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

import com.engine.imageloader.FrescoImageLoader;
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
import com.bralefen.views.RoundedImageView;
import com.bralefen.wallet.WalletManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

public class SingleRedPacketFragment extends BaseFragment implements View.OnClickListener, UpdateAccountListener {
    private RoundedImageView avatarView;
    private TextView nameView;
    private TextView accountView;
    private TextView rechargeView;
    private EditText contentEdit;
    private EditText numEdit;
    private Button sendButton;
    private LinearLayout accountLayout;
    private TextView moneyTipView;
    private AuchorBean anchor;
    private String liveId;
    /**
     * Working copy of the balance: set from the WalletManager cache, lowered before a send and
     * raised back if the send fails.
     */
    private AtomicLong balance = new AtomicLong(0);
    private ProgressDialog progressDialog=null;
    private Handler handler=new Handler();
    private String pendingId=null;
    /**
     * Stores the live id under "liveId", the key onCreate reads here; the dialog fragment uses a
     * different casing for its own argument.
     */
    public static SingleRedPacketFragment newInstance(AuchorBean auchor,String liveId){
        SingleRedPacketFragment fragment=new SingleRedPacketFragment();
        Bundle bundle=new Bundle();
        bundle.putParcelable("auchor",auchor);
        bundle.putString("liveId",liveId);
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle=getArguments();
        if (bundle!=null){
             anchor=bundle.getParcelable("auchor");
             liveId=bundle.getString("liveId");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.fragment_send_single_red_packet,container,false);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        avatarView=(RoundedImageView) view.findViewById(R.id.img_header);
        nameView=(TextView) view.findViewById(R.id.tv_name);
        accountView=(TextView) view.findViewById(R.id.tv_account);
        rechargeView=(TextView) view.findViewById(R.id.tv_recharge);
        contentEdit=(EditText) view.findViewById(R.id.edit_content);
        contentEdit.setHint(StringUtils.getString(R.string.redpacket_content_hint));
        numEdit=(EditText) view.findViewById(R.id.edit_num);
        sendButton=(Button) view.findViewById(R.id.btn_send);
        accountLayout=(LinearLayout) view.findViewById(R.id.layout_account);
        moneyTipView=(TextView) view.findViewById(R.id.tv_money_tip);
        sendButton.setOnClickListener(this);
        rechargeView.setOnClickListener(this);
        // Send starts disabled and stays so until the watcher sees an amount in range.
        numEdit.addTextChangedListener(amountWatcher);
        sendButton.setEnabled(false);
        moneyTipView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Requires the anchor argument to be present, since its fields are read directly.
        FrescoImageLoader.getInstance().loadImage(avatarView,anchor.avatar);
        nameView.setText(anchor.getVerifiedName());
        avatarView.setVerified(anchor.getVerifiedType(),anchor.getTuHaoMedal());
        scheduleFocus();
    }

    @Override
    public String getTitle() {
        // Supplies the tab label when this page is placed in the dialog's pager.
        return StringUtils.getString(R.string.redpacket_send_anchor,new Object[0]);
    }

    @Override
    public void onResume() {
        super.onResume();
        LivingLog.e("dev","single-red-onResume");
        refreshBalance();
    }

    private void scheduleFocus() {
        Runnable task = new Runnable() {

            @Override
            public void run() {
                if (isUnavailable()) {
                    return;
                }
                if(numEdit!=null){
                    numEdit.requestFocus();
                }

            }
        };

        // Focus is requested 200 ms later, after the page has settled; the runnable re-checks
        // availability because the fragment may be gone by then.
        handler.postDelayed(task, 200);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void refreshBalance() {
        if (isUnavailable()) {
            return;
        }

        this.balance
                .set(WalletManager.getBalance(UserUtils.getUserId()));
        if (balance.get() >= 0) {
            showBalance(balance.get());
        }
    }
    public void showBalance(long balance) {
        if (accountView != null) {
            // Negative amounts display as 0 rather than a minus figure.
            if (balance < 0) {
                accountView.setText(StringUtils.getString(R.string.redpacket_current_huajiaodou_count,0));
            } else {
                accountView.setText(StringUtils.getString(R.string.redpacket_current_huajiaodou_count, balance));
            }
        }
    }
    private void openPayment() {
        if (isUnavailable()) {
            return;
        }

        EventAgentWrapper.onEvent(mContext, "payment_btn_click");

        // Opens the payment screen; returning to this page fires onResume, which refreshes the
        // balance.
        Intent intent = new Intent(mContext, PaymentActivity.class);
        mContext.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_send:
                EventAgentWrapper.onEvent(getActivity(), "redpacket_send_for_anchor");
                // Checks run in order, so only the first failing rule is reported. Text that is
                // not all digits passes the empty check but fails isDigitsOnly and falls through
                // with no message. Example: "050" parses to 50, passes the zero, 5000 and comment
                // checks, then shows the under-100 message.
                if (TextUtils.isEmpty(numEdit.getText().toString())) {
                    ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.redpacket_input_huajiaodou,new Object[0]));
                    return;
                }
                if(TextUtils.isDigitsOnly(numEdit.getText().toString())){
                    long amount = Long.parseLong(numEdit.getText().toString());
                    if (amount == 0) {
                        ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.redpacket_0_huajiaodou,new Object[0]));
                        return;
                    }
                    if(amount>5000L){
                        ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.redpacket_huajiaodou_most_send_5000,new Object[0]));
                        return;
                    }
                    String content = contentEdit.getText().toString();
                    if (!TextUtils.isEmpty(content) && content.length() > 20) {
                        ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.redpacket_only_input_20_words_most,new Object[0]));
                        return;
                    }

                    if(amount < 100){
                        ToastUtils.showToast(BaseApplication.getContext(),StringUtils.getString(R.string.redpacket_total_amount_less_than_100,new Object[0]));
                        return;
                    }

                    // Compares against the WalletManager cache rather than the balance field, so a
                    // pending optimistic deduction does not count here.
                    if(amount > WalletManager.getBalance(UserUtils.getUserId())){
                        EventAgentWrapper.onEvent(getActivity(), "redpacket_send_for_anchor_no_enough");
                        showInsufficientDialog();
                    }else {
                        showConfirmDialog(amount);
                    }

                }
                break;
            case R.id.tv_recharge:
                openPayment();
                break;
        }
    }
    private boolean isUnavailable() {
        return getActivity() == null || getActivity().isFinishing() || isDetached();
    }
    private void sendRedPacket(final long amount){
        if (isUnavailable()) {
            return;
        }

        // Optimistic deduction. Example: balance 1000 and amount 300 shows 700 at once; success
        // stores 700 in the cache, failure adds 300 back to show 1000.
        balance.set(balance.get() - amount);
        showBalance(balance.get());
        // Created once and reused for later sends.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
        }
        progressDialog.showProgress();
        JsonRequestListener listener = new JsonRequestListener() {

            @Override
            public void onResponse(JSONObject json) {
                if (isUnavailable()) {
                    return;
                }
                progressDialog.hideProgress();
                // Writes the deducted figure to the shared cache so other readers see it before
                // the server refresh that ChargeResult triggers.
                WalletManager.setBalance(UserUtils.getUserId(), balance.get());
                ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.redpacket_send_success,new Object[0]));
                ChargeResult result = new ChargeResult();
                EventBusManager.getInstance().getEventBus()
                        .post(result);
                if(json!=null){

                    try {
                        // A missing "data" object or "ts_id" throws, and the catch skips
                        // onRedPacketSent; the dismissal and result event below still run.
                        JSONObject data = json.getJSONObject("data");
                       if(data!=null){
                          String billid = data.getString("ts_id");
                           onRedPacketSent(amount,billid);
                       }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Runs after the parent has been notified, so its callback hears onSendSuccess
                // before the dismissal's onSendClose.
                dismissParentDialog();
                SendRedPacketResultBean resultBean = new SendRedPacketResultBean();
                resultBean.success = true;
                // Tells other event-bus subscribers that a send went through, with success set to
                // true.
                EventBusManager
                        .getInstance().getEventBus().post(resultBean);
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg,
                    JSONObject json) {
                if (isUnavailable()) {
                    return;
                }
                progressDialog.hideProgress();
                if(msg != null) {
                    LivingLog.e("dev","error-msg="+msg);
                }
                // Undoes the deduction made before the request so the screen matches the cache
                // again.
                balance.set(balance.get() + amount);
                showBalance(balance.get());
                // The toast text is chosen from the errno and server message.
                String content = GiftConstant.getErrorMessage(errno, msg);
                ToastUtils.showToast(BaseApplication.getContext(), content);
            }

        };
        // Built by joining the user id, the anchor uid and the current time in milliseconds as one
        // string, so each send carries a different value unless two sends fall in the same
        // millisecond.
        String dcsn = UserUtils.getUserId() + anchor.uid + System.currentTimeMillis();
        String hostId=anchor.uid;
        // An empty comment is replaced by the default comment string before sending.
        String content = TextUtils.isEmpty(contentEdit.getText().toString())?BaseApplication.getContext().getString(R.string.red_packet_default_comment):contentEdit.getText().toString();
        Map<String, String> map = new HashMap<>();
        map.put("f", "android_new");
        String url = HttpUtils.buildUrl(HttpConstant.WALLET.SEND_RED_PACKET, map);
        SecurityPostJsonRequest request = new SecurityPostJsonRequest(url, listener);
        request.addPostParameter("hostuid", hostId);
        request.addPostParameter("feedid", liveId);
        request.addPostParameter("amount", amount);
        request.addPostParameter("comment", content);
        request.addPostParameter("dcsn", dcsn);
        HttpClient.addRequest(request);

    }
    /**
     * Only acts when the parent is the send dialog; under any other parent the page stays open.
     */
    private void dismissParentDialog(){
        Fragment fragment=getParentFragment();
        if (fragment!=null&&fragment instanceof SendRedPacketDialogFragment){
            ((SendRedPacketDialogFragment) fragment).dismiss();
        }
    }
    /**
     * Neither the amount nor the bill id reaches the parent; it only gets notifySendSuccess.
     */
    private void onRedPacketSent(long amount, String billid){
        Fragment fragment=getParentFragment();
        if (fragment!=null&&fragment instanceof SendRedPacketDialogFragment){
            SendRedPacketDialogFragment sendRedPacketDialogFragment = (SendRedPacketDialogFragment)fragment;
            sendRedPacketDialogFragment.notifySendSuccess();
        }
    }
    private TextWatcher amountWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String content=s.toString();
            // Strips leading zeros but always keeps one character. Example: "0070" becomes "70"
            // and disables send with the minimum tip; "0" stays "0", parses to 0 and also shows
            // the minimum tip.
            while(content.startsWith("0") && content.length()>1) {
                content=content.substring(1, content.length());
            }
            if(!TextUtils.isEmpty(content)){
                Long contentLong = Long.parseLong(content);
                // Out-of-range amounts mark the account row as selected so its appearance flags
                // the error; 100 to 5000 inclusive enables send.
                if(contentLong < 100){
                    sendButton.setEnabled(false);
                    accountLayout.setSelected(true);
                    moneyTipView.setVisibility(View.VISIBLE);
                    moneyTipView.setText(R.string.red_packet_limit_min);
                }else if(contentLong > 5000){
                    sendButton.setEnabled(false);
                    accountLayout.setSelected(true);
                    moneyTipView.setVisibility(View.VISIBLE);
                    moneyTipView.setText(R.string.red_packet_limit_max);
                }else {
                    accountLayout.setSelected(false);
                    sendButton.setEnabled(true);
                    moneyTipView.setVisibility(View.INVISIBLE);
                }
            }else {
                accountLayout.setSelected(false);
                sendButton.setEnabled(false);
                moneyTipView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    /**
     * Confirming opens payment, and only while the page is still attached; cancel just closes the
     * dialog.
     */
    private void showInsufficientDialog() {
        final CustomDialogNew task = new CustomDialogNew(mContext);
        task.setTitleText(StringUtils.getString(R.string.insufficient_money));
        task.setContent(StringUtils.getString(R.string.send_gift_insufficient_money_tip));
        task.setConfirmText(StringUtils.getString(R.string.recharge));
        task.setDismissListener(new CustomDialogNew.DismissListener() {

            @Override
            public void onCLickOk() {
                if (!isUnavailable()) {
                    openPayment();
                }
            }

            @Override
            public void onClickCancel() {

            }

            @Override
            public void Trigger(Object result) {

            }
        });
        task.show();
    }
    /**
     * Shows the amount for confirmation; only the OK button sends, and only if the page is still
     * attached.
     */
    private void showConfirmDialog(final long amount) {
        final CustomDialogNew task = new CustomDialogNew(mContext);
        task.setContent(StringUtils.getString(R.string.redpacket_delivery_comfirm,amount));
        task.setDismissListener(new CustomDialogNew.DismissListener() {

            @Override
            public void onCLickOk() {
                if (!isUnavailable()) {
                    sendRedPacket(amount);
                }
            }

            @Override
            public void onClickCancel() {

            }

            @Override
            public void Trigger(Object result) {

            }
        });
        task.show();
    }
}
