/*
 * Input dialog for a ticket price. It rejects an empty entry, zero and values over 999, each with
 * its own toast and without closing. Any other number goes to the callback and the dialog closes.
 */
package com.bralefen.secretlive;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;

public class SecretLiveTicketDialog extends Dialog implements View.OnClickListener {
    private Context context = null;
    private TicketInputCallBack callBack = null;

    private TextView sureView;
    private TextView cancelView;
    private EditText priceEdit;

    public SecretLiveTicketDialog(Context context) {
        super(context, R.style.CustomDialog);
        this.context = context;
        setContentView(R.layout.popup_secret_ticket_input);
        bindViews();
    }

    public void bindViews() {
        sureView = (TextView) findViewById(R.id.tv_sure);
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        priceEdit = (EditText) findViewById(R.id.edit_price);

        sureView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sure:
                String price = priceEdit.getText().toString().trim();
                if (TextUtils.isEmpty(price)) {
                    ToastUtils.showToast(BaseApplication.getContext(),
                            StringUtils.getString(R.string.secretlive_enter_price));
                    return;
                }

                // Parses the trimmed text as a decimal int. For example, "050" becomes 50 and
                // passes both checks below.
                Integer priceInt = Integer.parseInt(price);
                if(priceInt == 0) {
                    ToastUtils.showToast(BaseApplication.getContext(),
                            StringUtils.getString(R.string.secretlive_enter_effective_price));
                    return;
                }
                // The upper bound is inclusive: 999 is accepted and 1000 shows the limit toast.
                if(priceInt > 999){
                    ToastUtils.showToast(BaseApplication.getContext(),
                            StringUtils.getString(R.string.secretlive_price_most_999));
                    return;
                }

                if (callBack != null) {
                    // The Integer is unboxed to int for the callback, and the dialog closes only
                    // after this call.
                    callBack.onTicketInput(priceInt);
                }

                dismiss();
                break;
            case R.id.tv_cancel:
                dismiss();
                break;
        }
    }

    public void setCallBack(TicketInputCallBack callBack) {
        this.callBack = callBack;
    }

    public interface TicketInputCallBack {
        void onTicketInput(int ticket);
    }
}
