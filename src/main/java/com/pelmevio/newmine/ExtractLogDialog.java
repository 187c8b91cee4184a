package com.pelmevio.newmine;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.utils.DisplayUtils;

/**
 * Asks for the user id whose logs are to be extracted: an id field above cancel and confirm. The
 * caller sets the clicks and reads uidInput.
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
        uidInput.setHint("uid");
        uidInput.setSingleLine(true);
        uidInput.setTextColor(Color.parseColor("#FF151F24"));
        root.addView(uidInput, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        LinearLayout buttons = new LinearLayout(context);
        buttons.setPadding(0, padding, 0, 0);
        cancelButton = newButton(context, buttons, context.getString(R.string.dialog_cancel));
        confirmButton = newButton(context, buttons, context.getString(R.string.dialog_confirm));
        root.addView(buttons);
        setContentView(root);
    }

    private TextView newButton(Context context, LinearLayout row, String text) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(Color.parseColor("#FF151F24"));
        int padding = DisplayUtils.dpToPx(10f);
        button.setPadding(padding, padding, padding, padding);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        params.leftMargin = params.rightMargin = padding / 2;
        row.addView(button, params);
        return button;
    }
}
