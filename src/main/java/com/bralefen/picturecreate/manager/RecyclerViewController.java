/*
 * Abstract base for the grid cells: a RelativeLayout made square by measuring with the width spec
 * twice. Subclasses fill in bind. They may override onShowTypeChanged, which does nothing by
 * default.
 */
package com.bralefen.picturecreate.manager;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class RecyclerViewController extends RelativeLayout {
    public RecyclerViewController(Context context) {
        super(context);
    }

    public RecyclerViewController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // 高度与宽度一致
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    /**
     * Called by the adapter on every bind with the item and the current show type.
     */
    public abstract void bind(PhotoItem item , String showType);

    public void onShowTypeChanged(String showType) {

    }
}
