package com.bralefen.keybroad.keybroadlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The area under the input bar that a panel fills in the soft keyboard's place.
 */
public class KeyBroadLayout extends FrameLayout {

    public KeyBroadLayout(Context context) {
        super(context);
    }

    public KeyBroadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyBroadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Sets the area's height in pixels. */
    public void setPanelHeight(int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        } else if (params.height != height) {
            params.height = height;
            requestLayout();
        }
    }
}
