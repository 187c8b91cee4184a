/*
 * An abstract full-screen PopupWindow base: each constructor sets up a root view that dismisses
 * the popup when tapped. The two constructors without a size fill the screen and use a translucent
 * dark background drawable. The sized constructor uses a transparent background and instead dims
 * the host Activity by adding a separate view to its content area; the show overloads attach that
 * view, and the dismiss listener takes it away. contentView is non-null only after the sized
 * constructor, so it doubles as the signal for whether any dimming view exists.
 */
package com.bralefen.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public abstract class BasePopup extends PopupWindow {
    protected Context mContext;
    protected View rootView;
    /**
     * Set only by the sized constructor; 0 otherwise.
     */
    protected int height;
    /**
     * The Activity's android.R.id.content frame, which hosts bgView; null unless the sized
     * constructor ran.
     */
    protected ViewGroup contentView;
    protected View bgView;

    public BasePopup(Context mContext, int layoutRes) {
        super(mContext);
        this.mContext = mContext;
        rootView = LayoutInflater.from(mContext).inflate(layoutRes, null);
        setContentView(rootView);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Runs inside the superclass constructor, so an override in a subclass executes before
        // that subclass's own field initializers.
        processFocus();

        ColorDrawable dw = new ColorDrawable(0x34000000);
        setBackgroundDrawable(dw);
        // The root covers the whole popup, so a tap that no child consumes dismisses it.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    protected void processFocus() {
        setFocusable(true);
    }

    public BasePopup(Context mContext, View root) {
        super(mContext);
        this.mContext = mContext;
        this.rootView = root;
        setContentView(rootView);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        processFocus();

        ColorDrawable dw = new ColorDrawable(0x34000000);
        setBackgroundDrawable(dw);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    public BasePopup(Context mContext, int layoutRes, int width, int height) {
        super(mContext);
        this.mContext = mContext;
        rootView = LayoutInflater.from(mContext).inflate(layoutRes, null);
        setContentView(rootView);
        setWidth(width);
        setHeight(height);
        this.height = height;
        processFocus();

        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // This cast requires the Context passed to this constructor to be an Activity; any other
        // Context throws ClassCastException here.
        contentView = (ViewGroup) ((Activity) mContext).findViewById(android.R.id.content);
        bgView = new View(mContext);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        bgView.setLayoutParams(layoutParams);
        // Full-size overlay in the Activity's content area; it darkens the screen under the popup,
        // not inside it.
        bgView.setBackgroundColor(Color.parseColor("#32000000"));
        // The dim view is added by each show and removed on dismiss.
        setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                contentView.removeView(bgView);
            }
        });
    }

    public void show(Activity activity) {
        // Exceptions from showing, such as a window that is already gone, are printed and
        // swallowed; if showAtLocation throws, bgView is not added.
        try {
            showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            // getParent() guards against a second addView of the same view, which would throw
            // IllegalStateException.
            if (null != contentView && null == bgView.getParent()) {
                contentView.addView(bgView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void show(View anchor) {
        showAsDropDown(anchor);
        if (null != contentView && null == bgView.getParent()) {
            contentView.addView(bgView);
        }
    }

    public void show(View parent, int gravity, int x, int y) {
        // Scans the children for bgView instead of checking getParent(), so bgView is added only
        // when it is not already a direct child of contentView.
        if (null != contentView) {
            int n = contentView.getChildCount();
            boolean hasSet = false;
            for (int k = 0; k < n; k++) {
                if (bgView == contentView.getChildAt(k)) {
                    hasSet = true;
                }
            }
            if (!hasSet) {
                contentView.addView(bgView);
            }
        }

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Only on API 24 is the height shrunk to the space below the anchor's visible
                // bottom. For example, a 1920 px screen with the anchor ending at 300 gives a
                // height of 1620.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
                    Rect r = new Rect();
                    parent.getGlobalVisibleRect(r);
                    int h = parent.getResources().getDisplayMetrics().heightPixels;
                    setHeight(h - r.bottom);
                }
                // The four-argument showAsDropDown with gravity exists only from API 19; below
                // that the popup is placed at the bottom with a fixed 50 px offset, ignoring
                // gravity, x and y.
                showAsDropDown(parent, x, y, gravity);
            } else {
                showAtLocation(parent, Gravity.BOTTOM, 0, 50);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
