package com.bralefen.base;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * The app's dialog base: it tells an attach listener when its window attaches and detaches, and
 * lets a back-press listener take the back key first.
 */
public class CustomBaseDialog extends Dialog implements View.OnClickListener {

    public interface OnBackPressedListener {
        /** True when the listener has handled the back key. */
        boolean onBackPressed();
    }

    public interface AttachListener {
        void onAttachedToWindow();

        void onDetachedFromWindow();
    }

    private OnBackPressedListener onBackPressedListener;
    private AttachListener attachListener;

    public CustomBaseDialog(Context context) {
        super(context);
        init(context);
    }

    public CustomBaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    /** Runs at the end of construction: subclasses set up their window here. */
    protected void init(Context context) {
        setupWindow(context);
    }

    /**
     * Places the window: gravity from getGravity(), size from getDialogWidth()/getDialogHeight();
     * NO_GRAVITY and a size of 0 leave what the theme gives.
     */
    protected void setupWindow(Context context) {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        // A floating theme sizes its window to the content when the decor is made (at the first
        // setContentView); made here, the size set below and by subclasses stays.
        window.getDecorView();
        int gravity = getGravity();
        if (gravity != Gravity.NO_GRAVITY) {
            window.setGravity(gravity);
        }
        int width = getDialogWidth();
        int height = getDialogHeight();
        if (width != 0 || height != 0) {
            WindowManager.LayoutParams params = window.getAttributes();
            window.setLayout(width != 0 ? width : params.width, height != 0 ? height : params.height);
        }
    }

    /** The content layout of a subclass; 0 or -1 when it sets its content itself. */
    protected int getLayoutId() {
        return 0;
    }

    protected int getGravity() {
        return getDialogGravity();
    }

    protected int getDialogGravity() {
        return Gravity.NO_GRAVITY;
    }

    protected int getDialogWidth() {
        return 0;
    }

    protected int getDialogHeight() {
        return 0;
    }

    /** Subclasses set themselves as their views' click listener and call super first. */
    @Override
    public void onClick(View v) {
    }

    public void setOnBackPressedListener(OnBackPressedListener listener) {
        this.onBackPressedListener = listener;
    }

    public void setAttachListener(AttachListener listener) {
        this.attachListener = listener;
    }

    @Override
    public void onBackPressed() {
        if (onBackPressedListener != null && onBackPressedListener.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (attachListener != null) {
            attachListener.onAttachedToWindow();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (attachListener != null) {
            attachListener.onDetachedFromWindow();
        }
    }
}
