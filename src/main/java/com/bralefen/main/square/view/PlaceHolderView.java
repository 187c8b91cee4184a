package com.bralefen.main.square.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The view a list shows in place of its rows when it has none or failed to load: an optional
 * picture, a line of text and a retry button, hidden until the caller shows it.
 */
public class PlaceHolderView extends LinearLayout {

    private final ImageView iconView;
    private final TextView tipsView;
    private final TextView retryView;

    public PlaceHolderView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Callers size a fresh placeholder through its own layout params before adding it.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        iconView = new ImageView(context);
        iconView.setVisibility(GONE);
        addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        tipsView = new TextView(context);
        tipsView.setTextColor(Color.GRAY);
        tipsView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tipsView.setGravity(Gravity.CENTER);
        addView(tipsView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        retryView = new TextView(context);
        retryView.setText("重新加载");
        retryView.setTextColor(Color.WHITE);
        retryView.setBackgroundColor(Color.rgb(0xFF, 0x50, 0x7F));
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        retryView.setPadding(padding * 2, padding, padding * 2, padding);
        retryView.setVisibility(GONE);
        LayoutParams retryParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        retryParams.topMargin = padding * 2;
        addView(retryView, retryParams);
    }

    public TextView getRetry() {
        return retryView;
    }

    public static PlaceHolderView createEmptyView(Context context) {
        return createEmptyView(context, 0, "暂无内容");
    }

    /**
     * iconRes 0 shows no picture.
     */
    public static PlaceHolderView createEmptyView(Context context, int iconRes, String tips) {
        PlaceHolderView view = new PlaceHolderView(context);
        if (iconRes != 0) {
            view.iconView.setImageResource(iconRes);
            view.iconView.setVisibility(VISIBLE);
        }
        view.tipsView.setText(tips);
        return view;
    }

    public static PlaceHolderView createErrorView(Context context) {
        return createEmptyView(context, 0, "网络异常，请稍后重试");
    }
}
