package com.bralefen.base.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.bralefen.R;
import com.bralefen.base.CustomBaseDialog;

/**
 * A dialog that rises from the bottom of the screen at full width. Subclasses give their content as
 * a layout (getLayoutId) or build it (createContentView); initWindow places the window.
 */
public abstract class BottomShowDialog extends CustomBaseDialog {

    public BottomShowDialog(Context context) {
        this(context, R.style.BottomShowDialog);
    }

    public BottomShowDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /** 0 when createContentView builds the content instead. */
    protected abstract int getLayoutId();

    protected View createContentView(Context context) {
        return getLayoutId() != 0 ? LayoutInflater.from(context).inflate(getLayoutId(), null) : null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View content = createContentView(getContext());
        if (content != null) {
            setContentView(content);
        }
        initWindow(getContext());
    }

    protected void initWindow(Context context) {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
