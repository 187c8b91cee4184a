package com.bralefen.pk.competition.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.R;

/**
 * Top bar of the PK dialogs: a back button on the left, a title with an optional icon, a text and an
 * icon on the right, and a close button that callers only show or hide. Back reports onBackClick,
 * the right text or icon onRightTextClick.
 */
public class PkDialogTopBar extends RelativeLayout implements View.OnClickListener {

    public interface DialogTopbarCallback {
        void onBackClick();

        void onRightTextClick();
    }

    private View backButton;
    private View closeButton;
    private TextView titleView;
    private View titleIcon;
    private TextView rightText;
    private View rightIcon;
    private DialogTopbarCallback callback;

    public PkDialogTopBar(Context context) {
        this(context, null);
    }

    public PkDialogTopBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PkDialogTopBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.pk_dialog_top_bar, this);
        backButton = findViewById(R.id.pk_topbar_back);
        closeButton = findViewById(R.id.pk_topbar_close);
        titleView = (TextView) findViewById(R.id.pk_topbar_title);
        titleIcon = findViewById(R.id.pk_topbar_title_icon);
        rightText = (TextView) findViewById(R.id.pk_topbar_right_text);
        rightIcon = findViewById(R.id.pk_topbar_right_icon);
        backButton.setOnClickListener(this);
        rightText.setOnClickListener(this);
        rightIcon.setOnClickListener(this);
    }

    public void setTopbarCallback(DialogTopbarCallback callback) {
        this.callback = callback;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void showTitleIcon(boolean show) {
        titleIcon.setVisibility(show ? VISIBLE : GONE);
    }

    public void setBackVisible(boolean visible) {
        backButton.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setCloseVisible(boolean visible) {
        closeButton.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setRightText(String text) {
        rightText.setText(text);
        rightText.setVisibility(VISIBLE);
    }

    public void setRightVisible(boolean visible) {
        rightText.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setRightIconVisible(boolean visible) {
        rightIcon.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void onClick(View v) {
        if (callback == null) {
            return;
        }
        if (v == backButton) {
            callback.onBackClick();
        } else {
            callback.onRightTextClick();
        }
    }
}
