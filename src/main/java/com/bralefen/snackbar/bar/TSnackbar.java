package com.bralefen.snackbar.bar;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.utils.DisplayUtils;
import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A bar shown at the top of its parent with an icon, a message and an action. SnackbarManager
 * shows one bar at a time: a bar is added to its parent when its turn comes and taken off when it
 * times out or is dismissed.
 */
public class TSnackbar {

    /** The bar's view: the icon, the message and the action button, in a row. */
    public static class SnackbarLayout extends LinearLayout {
        private final SimpleDraweeView iconView;
        private final TextView messageView;
        private final TextView actionView;

        public SnackbarLayout(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);
            setBackgroundColor(Color.parseColor("#E6333333"));
            int padding = DisplayUtils.dip2px(context, 10);
            setPadding(padding, padding, padding, padding);
            int iconSize = DisplayUtils.dip2px(context, 36);
            iconView = new SimpleDraweeView(context);
            iconView.setVisibility(GONE);
            addView(iconView, new LayoutParams(iconSize, iconSize));
            messageView = new TextView(context);
            messageView.setTextColor(Color.WHITE);
            messageView.setMaxLines(2);
            messageView.setEllipsize(TextUtils.TruncateAt.END);
            LayoutParams messageParams = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            messageParams.leftMargin = padding;
            messageParams.rightMargin = padding;
            addView(messageView, messageParams);
            actionView = new TextView(context);
            actionView.setTextColor(Color.parseColor("#FFD54F"));
            addView(actionView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        public TextView getMessageView() {
            return messageView;
        }

        public TextView getActionView() {
            return actionView;
        }
    }

    private final ViewGroup parent;
    private final SnackbarLayout view;
    private int duration;

    private final SnackbarManager.Callback managerCallback = new SnackbarManager.Callback() {
        @Override
        public void onShown() {
            parent.post(new Runnable() {
                @Override
                public void run() {
                    showView();
                }
            });
        }

        @Override
        public void onDismissed(int event) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    hideView();
                }
            });
        }
    };

    private TSnackbar(Context context, ViewGroup parent) {
        this.parent = parent;
        this.view = new SnackbarLayout(context);
    }

    /** duration: milliseconds, or 0 for the default time, -1 long, -2 until dismissed. */
    public static TSnackbar make(Context context, ViewGroup parent, CharSequence text, int duration) {
        TSnackbar snackbar = new TSnackbar(context, parent);
        snackbar.setText(text);
        snackbar.duration = duration;
        return snackbar;
    }

    public View getView() {
        return view;
    }

    public TSnackbar setText(CharSequence text) {
        view.getMessageView().setText(text);
        return this;
    }

    public TSnackbar setIconUrl(String url) {
        view.iconView.setVisibility(TextUtils.isEmpty(url) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(url)) {
            FrescoImageLoader.getInstance().loadImage(view.iconView, url);
        }
        return this;
    }

    public TSnackbar setAvatar(String url) {
        return setIconUrl(url);
    }

    public void show() {
        SnackbarManager.getInstance().show(duration, managerCallback);
    }

    public void dismiss() {
        SnackbarManager.getInstance().dismiss(managerCallback, 0);
    }

    private void showView() {
        if (view.getParent() == null) {
            parent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        SnackbarManager.getInstance().restartTimeout(managerCallback);
    }

    private void hideView() {
        parent.removeView(view);
        SnackbarManager.getInstance().dismissImmediately(managerCallback);
    }
}
