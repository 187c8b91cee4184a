/*
 * Provides a view controller with a pay button that requests payment for one replay through
 * LiveUtils.payForReplay and reports the outcome to a caller-supplied PayForReplayCallback.
 * setReplayId and setCallback must be called before the button is used: an empty id makes a click
 * do nothing, and both the success and failure paths call the callback. A paying flag blocks
 * further clicks while a request is outstanding and is cleared when a success or failure response
 * arrives. Failures are shown to the user by error code: 1192 opens a dialog leading to the
 * payment screen, 1099 shows the server's message, and anything else shows a generic toast.
 */
package com.bralefen.finish.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.engine.logfile.LogManager;
import com.bralefen.R;
import com.bralefen.base.viewcontroller.BaseViewController;
import com.bralefen.detail.Comment.DialogUtils;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.live.utils.LiveUtils;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.lidroid.xutils.BaseBean;

public class PayForReplayView extends BaseViewController implements View.OnClickListener{
    public static final String TAG = "PayForReplayView";
    private PayForReplayCallback callback;

    public interface PayForReplayCallback{
        void onSuccess();
        void onFail();
    }

    private String replayId;
    /**
     * True from just before the request is queued until its success or failure handler runs; an
     * async response leaves it unchanged.
     */
    private boolean paying = false;
    @Override
    public void onInitView() {
        super.onInitView();
        Button payButton = (Button) findViewById(R.id.btn_pay);
        payButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_pay:
                // Reads the id stored by setReplayId at click time, so a later setReplayId call
                // changes what the next click pays for.
                pay(replayId);
        }
    }

    private void pay(String replayId){
        // An empty or null id, or a request still pending, makes the click a no-op.
        if(TextUtils.isEmpty(replayId) || paying){
            return;
        }
        // The generic onResponse, onFailure and onAsyncResponse overrides below cast the payload
        // to BaseBean and forward to the typed onPay methods.
        ModelRequestListener listener = new ModelRequestListener() {
            public void onPaySuccess(BaseBean bean) {
                paying = false;
                ToastUtils.showToast(getContext(), StringUtils.getString(R.string.finish_payment_success_save));
                callback.onSuccess();
            };

            public void onPayFailure(HttpError error, int errno, String msg, BaseBean bean) {
                LivingLog.log(TAG, "删除回放失败:errno:", errno, "msg:", msg);
                // Cleared before the callback and the dialogs so the user can retry at once.
                paying = false;
                callback.onFail();
                if (errno == 1192) {
                    LogManager.getInstance().e("gift send payforreplay result errno=" + errno);
                    LogManager.getInstance().e("gift send payforreplay result errno=" + errno);
                    // Casts the context to Activity, so the view must be hosted in an Activity for
                    // this branch; OK on the dialog opens the payment screen and cancel does
                    // nothing.
                    DialogUtils.showDialog((Activity) getContext(), StringUtils.getString(R.string.finish_balance_enough), StringUtils.getString(R.string.finish_balance_enough_need_recharge), new CustomDialogNew.DismissListener() {
                        @Override
                        public void onCLickOk() {
                            ActivityJumpUtils.gotoPaymentActivity((Activity) getContext());
                        }

                        @Override
                        public void onClickCancel() {
                        }

                        @Override
                        public void Trigger(Object data) {
                        }
                    });
                } else if (errno == 1099) {
                    ToastUtils.showToast(getContext(), msg);
                } else {
                    ToastUtils.showToast(getContext(), StringUtils.getString(R.string.finish_replay_save_fail));
                }
            }

            public void onPayAsync(BaseBean bean) {
            }

            @Override
            public void onAsyncResponse(Object object) {
                onPayAsync((BaseBean) object);
            }

            @Override
            public void onFailure(HttpError error, int errorcode, String msg, Object object) {
                onPayFailure(error, errorcode, msg, (BaseBean) object);
            }

            @Override
            public void onResponse(Object object) {
                onPaySuccess((BaseBean) object);
            }
        };
        // Set before queuing so that a second click arriving before the response is turned away by
        // the guard above.
        paying = true;
        LiveUtils.payForReplay(replayId, listener);
    }

    public void setReplayId(String replayId){
        this.replayId = replayId;
    }

    public void setCallback(PayForReplayCallback callback){
        this.callback = callback;
    }

    @Override
    public int getLayoutId() {
        return R.layout.live_finish_replay_pay;
    }
}
