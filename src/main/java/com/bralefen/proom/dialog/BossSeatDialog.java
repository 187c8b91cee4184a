package com.bralefen.proom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.bean.chat.BossSeatUserInfoBean;
import com.bralefen.utils.DisplayUtils;

/**
 * The boss seat of a party room: its rule, the seconds left before it can be taken, and a button
 * that asks to take it.
 */
public class BossSeatDialog extends Dialog {
    private final OnClickListener listener;
    private final TextView ruleText;
    private final TextView countDownText;
    private BossSeatUserInfoBean data;

    public BossSeatDialog(Context context, OnClickListener listener) {
        super(context);
        this.listener = listener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = DisplayUtils.dpToPx(16f);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(padding, padding, padding, padding);
        ruleText = new TextView(context);
        ruleText.setTextColor(Color.parseColor("#FF333333"));
        root.addView(ruleText);
        countDownText = new TextView(context);
        countDownText.setTextColor(Color.parseColor("#FF999999"));
        countDownText.setGravity(Gravity.CENTER);
        root.addView(countDownText);
        TextView open = new TextView(context);
        open.setText("抢老板位");
        open.setTextColor(Color.parseColor("#FFFF5A5F"));
        open.setGravity(Gravity.CENTER);
        open.setPadding(padding, padding / 2, padding, padding / 2);
        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (BossSeatDialog.this.listener != null) {
                    BossSeatDialog.this.listener.onOpenClick(data);
                }
            }
        });
        root.addView(open);
        setContentView(root);
    }

    /**
     * An empty rule keeps the shown one, and a negative count keeps the shown countdown.
     */
    public void setData(String rule, int seconds, BossSeatUserInfoBean data) {
        this.data = data;
        if (!TextUtils.isEmpty(rule)) {
            ruleText.setText(rule);
        }
        if (seconds >= 0) {
            updateCountDown(seconds);
        }
    }

    public void updateCountDown(int seconds) {
        countDownText.setText(seconds > 0 ? seconds + "秒" : "");
    }

    public interface OnClickListener {
        void onOpenClick(BossSeatUserInfoBean bossSeatUserInfoBean);

        void onCountDown(int second);
    }
}
