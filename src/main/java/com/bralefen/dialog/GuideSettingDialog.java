/*
 * Shows a guide dialog with up to four text lines, a confirm control and a close control, and
 * reports each control to an optional listener. The views are bound in the constructor, so the
 * line setters work right after construction. Confirm notifies the listener and then dismisses.
 * Close only notifies, so closing the window on that path is left to the listener.
 */
package com.bralefen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bralefen.R;

public class GuideSettingDialog extends Dialog implements android.view.View.OnClickListener {
    private TextView line1View;
    private TextView line2View;
    private TextView line3View;
    private TextView line4View;
    private TextView confirmButton;
    private TextView closeButton;
    private Context context;
    private String line1Text;
    private String line2Text;
    private String line3Text;
    private String line4Text;
    private String confirmText;
    private DismissListener dismissListener = null;

    public GuideSettingDialog(Context context) {
        super(context, R.style.da);
        this.context = context;
        initView();
    }

    /**
     * Both click targets use this dialog as their listener and are told apart by view id in
     * onClick.
     */
    private void initView() {
        setContentView(R.layout.fw);
        line1View = (TextView) findViewById(R.id.Ur);
        line2View = (TextView) findViewById(R.id.Uo);
        line3View = (TextView) findViewById(R.id.Up);
        line4View = (TextView) findViewById(R.id.Uq);
        confirmButton = (TextView) findViewById(R.id.Vd);
        confirmButton.setOnClickListener(this);
        closeButton = (TextView) findViewById(R.id.Ua);
        closeButton.setOnClickListener(this);
    }

    public void setLine1Text(String txt) {
        if (line1View == null) {
            return;
        }
        line1Text = txt;
        line1View.setText(line1Text);
        // INVISIBLE rather than GONE keeps the space of an empty line, so the other lines stay in
        // place.
        line1View.setVisibility(TextUtils.isEmpty(txt) ? View.INVISIBLE : View.VISIBLE);
    }

    public void setLine2Text(String txt) {
        if (line2View == null) {
            return;
        }
        line2Text = txt;
        line2View.setText(line2Text);
        line2View.setVisibility(TextUtils.isEmpty(txt) ? View.INVISIBLE : View.VISIBLE);
    }

    public void setLine3Text(String txt) {
        if (line3View == null) {
            return;
        }
        line3Text = txt;
        line3View.setText(line3Text);
        line3View.setVisibility(TextUtils.isEmpty(txt) ? View.INVISIBLE : View.VISIBLE);
    }

    public void setLine4Text(String txt) {
        if (line4View == null) {
            return;
        }
        line4Text = txt;
        line4View.setText(line4Text);
        line4View.setVisibility(TextUtils.isEmpty(txt) ? View.INVISIBLE : View.VISIBLE);
    }

    public void setConfirmText(String confirm) {
        // A null or empty label is ignored and the previous label stays.
        if (TextUtils.isEmpty(confirm)) {
            return;
        }
        confirmText = confirm;
        confirmButton.setText(confirmText);
    }

    public void setDismissListener(DismissListener listener) {
        dismissListener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.Vd) {
            if (dismissListener != null) {
                dismissListener.onConfirm();
            }
            dismiss();
        } else if (id == R.id.Ua) {
            if (dismissListener != null) {
                dismissListener.onClose();
            }
        }
    }

    public abstract static class DismissListener {
        public abstract void onConfirm();

        public abstract void onClose();
    }
}
