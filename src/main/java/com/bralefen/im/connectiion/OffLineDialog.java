package com.bralefen.im.connectiion;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 账号在其他设备登录、被强制下线时的提示框；确认按钮由页面设置动作
 */
public class OffLineDialog extends Dialog {

    public final Button confirmButton;

    public OffLineDialog(Context context) {
        super(context);
        int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setPadding(padding, padding, padding, padding);
        TextView message = new TextView(context);
        message.setText("你的账号已在其他设备登录，请重新登录");
        layout.addView(message);
        confirmButton = new Button(context);
        confirmButton.setText("确定");
        layout.addView(confirmButton);
        setContentView(layout);
        setCanceledOnTouchOutside(false);
    }
}
