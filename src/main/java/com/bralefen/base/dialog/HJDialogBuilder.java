package com.bralefen.base.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.bralefen.base.CustomBaseDialog;

/** Builds a {@link CustomBaseDialog} of a given style, place on the screen and size. */
public class HJDialogBuilder {

    private final Context context;
    private int style;
    private boolean cancelable = true;
    private int gravity = Gravity.CENTER;
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;

    private HJDialogBuilder(Context context) {
        this.context = context;
    }

    public static HJDialogBuilder newBuilder(Context context) {
        return new HJDialogBuilder(context);
    }

    public static HJDialogBuilder with(Context context) {
        return new HJDialogBuilder(context);
    }

    public static HJDialogBuilder create(Context context) {
        return new HJDialogBuilder(context);
    }

    public HJDialogBuilder setStyle(int style) {
        this.style = style;
        return this;
    }

    public HJDialogBuilder setTheme(int theme) {
        return setStyle(theme);
    }

    public HJDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public HJDialogBuilder setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    /** In pixels, or a LayoutParams size (-1 fills, -2 wraps). */
    public HJDialogBuilder setWidth(int width) {
        this.width = width;
        return this;
    }

    public HJDialogBuilder setHeight(int height) {
        this.height = height;
        return this;
    }

    public CustomBaseDialog build() {
        CustomBaseDialog dialog = style != 0 ? new CustomBaseDialog(context, style) : new CustomBaseDialog(context);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = gravity;
            params.width = width;
            params.height = height;
            window.setAttributes(params);
        }
        return dialog;
    }
}
