/*
 * An ImageView that always measures itself square, with the width constraint deciding both sides.
 */
package com.bralefen.picturecreate.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GridItemView  extends ImageView {
    public GridItemView(Context context) {
        super(context);
    }

    public GridItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GridItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public GridItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is passed as the height spec, so the incoming height spec is ignored; for
        // example, an EXACTLY 120px column gives a 120x120 view.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
