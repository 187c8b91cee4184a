/*
 * A RelativeLayout that reads the navigation bar height from KeyBroadGlobal when constructed and,
 * after each attach, records its own height at the first global layout. If the construction-time
 * value was zero or less, it is read again at that point. The layout listener removes itself after
 * one call, so it runs once per attach. Measurement is left to RelativeLayout unchanged.
 */
package com.bralefen.keybroad.keybroadlayout.compatibilitymanager;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.bralefen.keybroad.KeyBroadGlobal;

public class BottomCompatibilityRELayout extends RelativeLayout {

    /**
     * Height captured at the first global layout after attaching; stays 0 until then.
     */
    private int currentHeight = 0;
    private int navigationBarHeight = 0;

    public BottomCompatibilityRELayout(Context cnt) {
        super(cnt);
        initNavigationBarHeight();
    }

    public BottomCompatibilityRELayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initNavigationBarHeight();
    }

    public BottomCompatibilityRELayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initNavigationBarHeight();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BottomCompatibilityRELayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initNavigationBarHeight();
    }

    /**
     * Every constructor calls this, so the value is set before the view is attached.
     */
    private void initNavigationBarHeight() {
        this.navigationBarHeight = KeyBroadGlobal.getNavigationBarHeight(BottomCompatibilityRELayout.this.getContext());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 首次布局完成后记录高度并移除监听
        ViewTreeObserver viewTreeObserver = BottomCompatibilityRELayout.this.getViewTreeObserver();
        // A fresh listener is added on every attach, each removing itself after its first call.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                currentHeight = BottomCompatibilityRELayout.this.getHeight();
                // A non-positive value from construction time gets one more read here, after
                // layout has happened.
                if (navigationBarHeight <= 0) {
                    BottomCompatibilityRELayout.this.navigationBarHeight = KeyBroadGlobal.getNavigationBarHeight(BottomCompatibilityRELayout.this.getContext());
                }
                // removeOnGlobalLayoutListener exists from API 16; older devices use the
                // deprecated removeGlobalOnLayoutListener name for the same removal.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    BottomCompatibilityRELayout.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    BottomCompatibilityRELayout.this.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

}
