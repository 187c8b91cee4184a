package com.bralefen.imchat.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Shows the whole text of a chat message (from a long press on it); a tap closes it.
 */
public class ImChatTextInformationDialog extends Dialog {

    private final TextView textView;

    public ImChatTextInformationDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        textView = new TextView(activity);
        ScrollView scrollView = new ScrollView(activity);
        scrollView.addView(textView);
        setContentView(scrollView);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void showDialog() {
        if (!isShowing()) {
            show();
        }
    }
}
