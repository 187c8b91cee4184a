package com.fentavex.noble;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The profile card shown for a mystery (hidden) noble: no profile data, only the card's buttons.
 * The profile managers wire each button and show or hide its parts.
 */
public class MysteryCardView extends LinearLayout {
    public final TextView closeButton;
    public final TextView moreButton;
    public final TextView nameText;
    public final LinearLayout hideableLayout;
    public final LinearLayout buttonLayout;
    public final LinearLayout followLayout;
    public final TextView followText;
    public final LinearLayout linkLayout;
    public final TextView chatButton;
    public final TextView sayButton;
    public final LinearLayout optionsView;
    public final TextView messageView;
    public final TextView sayView;
    public final LinearLayout reportLayout;

    public MysteryCardView(Context context) {
        this(context, null);
    }

    public MysteryCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        LinearLayout header = row(this);
        closeButton = text(header, "×");
        nameText = text(header, "神秘人");
        moreButton = text(header, "…");
        hideableLayout = row(this);
        buttonLayout = row(hideableLayout);
        followLayout = row(buttonLayout);
        followText = text(followLayout, "关注");
        linkLayout = row(buttonLayout);
        text(linkLayout, "连麦");
        chatButton = text(buttonLayout, "私信");
        sayButton = text(buttonLayout, "@TA");
        optionsView = row(this);
        messageView = text(optionsView, "私信");
        sayView = text(optionsView, "@TA");
        reportLayout = row(this);
        text(reportLayout, "举报");
    }

    private LinearLayout row(LinearLayout parent) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        parent.addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    private TextView text(LinearLayout parent, String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(Color.BLACK);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        parent.addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return view;
    }
}
