package com.pelmevio.newmine;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.utils.DisplayUtils;

/**
 * Dialog to ask for a user's logs: the uid input above a cancel and a confirm button. The caller
 * handles both buttons.
 */
public class ExtractLogDialog extends Dialog {
    public EditText uidInput;
    public TextView cancelButton;
    public TextView confirmButton;

    public ExtractLogDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = DisplayUtils.dpToPx(16f);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(padding, padding, padding, padding);
        uidInput = new EditText(context);
        uidInput.setHint("用户id");
        uidInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        root.addView(uidInput);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        cancelButton = new TextView(context);
        cancelButton.setText("取消");
        cancelButton.setPadding(padding, padding, padding, padding);
        buttons.addView(cancelButton);
        confirmButton = new TextView(context);
        confirmButton.setText("确定");
        confirmButton.setPadding(padding, padding, padding, padding);
        buttons.addView(confirmButton);
        root.addView(buttons);
        setContentView(root);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
