/*
 * Bottom dialog that asks the user to confirm paying an order from the wallet balance. setBundler
 * stores the price and order id as arguments. bindView reads them, registers on the event bus and
 * compares the price with the current balance to offer either payment or a recharge. Clicks lead
 * to a cancel confirmation, to the pay request or to the recharge screen, and the request result
 * goes to OnPayOrderListener. A ChargeResult event repeats the balance check while the dialog
 * shows, and onDestroy unregisters from the bus.
 */
package com.bralefen.yuewan.view.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.payment.PaymentDialogActivity;
import com.bralefen.payment.bean.ChargeResult;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.wallet.MyWalletCache;
import com.bralefen.wallet.WalletManager;
import com.bralefen.yuewan.bean.OderResultBean;
import com.bralefen.yuewan.net.HttpNetHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PayOrderDialog extends BottomDialog implements View.OnClickListener {

    private ImageView mCheckBox;
    private TextView mSurePayTv, mBalanceMoneyTv, mTipText;
    private int mPayMoney;
    private String mOrderId;
    private OnPayOrderListener mOnPayOrderListener;

    public static final String PAY_ORDER_DIALOG = "pay_order_dialog";

    @Override
    public void bindView(View v) {
        // The isRegistered check keeps a repeated bindView from registering twice; the matching
        // unregister is in onDestroy.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }

        // Requires setBundler to have run before showing, since getArguments is dereferenced
        // directly; a missing key gives price 0 and a null order id.
        mPayMoney = getArguments().getInt("price");
        mOrderId = getArguments().getString("orderId");

        mTipText = (TextView) v.findViewById(R.id.ks);
        mCheckBox = (ImageView) v.findViewById(R.id.kr);

        v.findViewById(R.id.kn).setOnClickListener(this);
        mSurePayTv = (TextView) v.findViewById(R.id.kq);
        mSurePayTv.setOnClickListener(this);
        mBalanceMoneyTv = (TextView) v.findViewById(R.id.ko);
        // Worked example: price 30 with balance 50 enables the check box, hides the tip and labels
        // the button 支付30豆; price 60 with the same balance disables it, shows the tip and switches
        // the button text.
        if (mPayMoney <= WalletManager.getBalance(UserUtils.getUid())) {
            mCheckBox.setEnabled(true);
            mTipText.setVisibility(View.INVISIBLE);
            mSurePayTv.setText("支付" + mPayMoney + "豆");
        } else {
            mCheckBox.setEnabled(false);
            mTipText.setVisibility(View.VISIBLE);
            mSurePayTv.setText(getString(R.string.ma));
        }

        mBalanceMoneyTv.setText(String.valueOf(WalletManager.getBalance(UserUtils.getUid())));

        // Installs the same back-key handler on this dialog, so the back key never closes it.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * Callbacks for the three outcomes: cancel confirmed, request failed, and request answered
     * with errno 0.
     */
    public interface OnPayOrderListener {

        void onCancel();

        void onPayFail();

        void onPaySuccess(OderResultBean oderResultBean);
    }

    public void setOnPayOrderListener(OnPayOrderListener onPayOrderListener) {
        mOnPayOrderListener = onPayOrderListener;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dd;
    }

    @Override
    public void onClick(View v) {
        // The first branch opens the cancel confirmation and the second pays or recharges; each
        // branch records a click event under PAY_ORDER_DIALOG.
        int id = v.getId();
        if (id == R.id.kn) {
            onCancelPayTip();
            EventAgentWrapper.onClickEvent(getContext(), PAY_ORDER_DIALOG, "click_pay_dialog_cancel");
        } else if (id == R.id.kq) {//确认支付
            // The balance is read again at click time instead of being taken from the label, so a
            // recharge made since bindView leads to payment.
            if (mPayMoney <= WalletManager.getBalance(UserUtils.getUid())) {
                payOrder(mOrderId);
                EventAgentWrapper.onClickEvent(getContext(), PAY_ORDER_DIALOG, "click_pay_dialog_to_pay");
            } else {
                PaymentDialogActivity.start(getContext(), "voice_bean");//充值
                EventAgentWrapper.onClickEvent(getContext(), PAY_ORDER_DIALOG, "click_pay_dialog_to_recharge");
            }
        }
    }

    private void payOrder(String orderId) {
        // Every response shows errmsg as a toast first. Only errno 0 counts as success, and the
        // dismiss, wallet refresh and callback all sit inside the listener check, so without a
        // listener the dialog stays open.
        HttpNetHelper.payOrder(orderId, new ModelRequestListener<OderResultBean>() {
                    @Override
                    public void onResponse(OderResultBean oderResultBean) {
                        ToastUtils.showToastText(getContext(), oderResultBean.errmsg);
                        if (oderResultBean.errno == 0) {
                            if (mOnPayOrderListener != null) {
                                dismiss();
                                MyWalletCache.getInstance().fetchWallet();
                                mOnPayOrderListener.onPaySuccess(oderResultBean);
                                EventAgentWrapper.onEvent(getContext(), "click_pay_dialog_to_pay_success");
                            }
                        }
                    }

                    @Override
                    public void onAsyncResponse(OderResultBean oderResultBean) {

                    }

                    @Override
                    public void onFailure(HttpError error, int errorCode, String msg, OderResultBean deserializeObject) {
                        ToastUtils.showToastText(getContext(), msg);
                        if (mOnPayOrderListener != null) {
                            dismiss();
                            mOnPayOrderListener.onPayFail();
                            EventAgentWrapper.onEvent(getContext(), "click_pay_dialog_to_pay_fail");
                        }
                    }
                }
        );
    }

    /**
     * Call this before the dialog is shown, because bindView reads these two keys from the
     * arguments; setArguments fails once the fragment's state has been saved.
     */
    public void setBundler(String orderId, int price) {
        Bundle bundle = new Bundle();
        bundle.putInt("price", price);
        bundle.putString("orderId", orderId);
        setArguments(bundle);
    }

    /**
     * Runs on the main thread because it touches views; the isShowing check skips updates when no
     * dialog is shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChargeResult result) {
        if (getDialog() != null && getDialog().isShowing()) {
            mBalanceMoneyTv.setText(String.valueOf(WalletManager.getBalance(UserUtils.getUid())));
            // Same decision as in bindView, except that the recharge label here is a literal
            // string.
            if (mPayMoney <= WalletManager.getBalance(UserUtils.getUid())) {
                mCheckBox.setEnabled(true);
                mTipText.setVisibility(View.INVISIBLE);
                mSurePayTv.setText("支付" + mPayMoney + "豆");
            } else {
                mCheckBox.setEnabled(false);
                mTipText.setVisibility(View.VISIBLE);
                mSurePayTv.setText("去充值");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
    }

    /**
     * Confirmation dialog with outside-touch cancel turned off. Its OK button reports onCancel and
     * closes the payment dialog, while its cancel button leaves the payment dialog as it is.
     */
    private void onCancelPayTip() {
        CustomDialogNew cdn = new CustomDialogNew(getContext());
        cdn.setTitleText("");
        cdn.setCanceledOnTouchOutside(false);
        cdn.setMessageText(getString(R.string.mb));
        cdn.setDismissListener(new CustomDialogNew.DismissListener() {

            @Override
            public void Trigger(Object flag) {

            }

            @Override
            public void onCLickOk() {
                if (PayOrderDialog.this != null) {
                    if (mOnPayOrderListener != null) {
                        mOnPayOrderListener.onCancel();
                    }
                    dismiss();
                }
            }

            @Override
            public void onClickCancel() {

            }
        });
        cdn.show();
    }
}
