/*
 * View controller for the recharge prompt on layout ek. The ss view just finishes it, while the fi
 * view opens PaymentActivity, records the first_charge_enter_chargepage event and then finishes.
 */
package com.bralefen.firstcharge.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.base.viewcontroller.BaseViewController;
import com.bralefen.firstcharge.bean.FirstChargeSummaryBean;
import com.bralefen.payment.PaymentActivity;
import com.bralefen.statistics.EventAgentWrapper;

/**
 * 立即充值提示内容
 */
public class FirstChargeTipView extends BaseViewController implements View.OnClickListener {


    private TextView tipTextView;

    public FirstChargeTipView(Activity context) {
        super(context);
    }

    @Override
    public void initViews() {
        super.initViews();
        ((ImageView) findView(R.id.ss)).setOnClickListener(this);
        tipTextView = (TextView) findView(R.id.Vy);
        ((ImageView) findView(R.id.fi)).setOnClickListener(this);
    }

    public void setData(FirstChargeSummaryBean bean) {
        //立即充值提示
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ss:
                this.finish();
                break;
            case R.id.fi:
                // The activity is started and the event logged through getActivity() first;
                // finish() comes last, so the prompt closes only after the payment screen has been
                // requested.
                getActivity().startActivity(new Intent(getActivity(), PaymentActivity.class));
                EventAgentWrapper.onEvent(getActivity(), "first_charge_enter_chargepage");
                this.finish();
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.ek;
    }
}
