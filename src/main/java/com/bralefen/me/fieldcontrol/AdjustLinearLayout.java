/*
 * Keeps the user level view visible next to a name in one row. After the normal LinearLayout
 * measure, if the name, the level view, a 5dp gap and the right padding reach the offered width,
 * the name is measured again at a smaller exact width. The tv_name and user_level_view children
 * are found in onFinishInflate, so the layout must come from XML containing both.
 */
package com.bralefen.me.fieldcontrol;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.utils.DisplayUtils;

public class AdjustLinearLayout extends LinearLayout {

    private TextView nameView;
    private View levelView;
    private View spareView;

    public AdjustLinearLayout(Context context) {
        super(context);
    }

    public AdjustLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AdjustLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        nameView = (TextView) findViewById(R.id.tv_name);
        levelView = findViewById(R.id.user_level_view);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int nameWidth = nameView.getMeasuredWidth();
        int levelWidth = levelView.getMeasuredWidth();
        // Shrink the name so the level view still fits in the row
        if (nameWidth + levelWidth + DisplayUtils.dip2px(5.0F) + getPaddingRight() >= parentWidth) {
            // The shrink leaves a 10dp gap against the 5dp threshold; for example, a 320px width
            // with 0 padding, a 100px level view and 10dp = 20px gives a 200px name.
            int maxNameWidth = parentWidth - getPaddingRight() - levelWidth - DisplayUtils.dip2px(10.0F);
            int spec = MeasureSpec.makeMeasureSpec(maxNameWidth, MeasureSpec.EXACTLY);
            // Re-measuring changes only the name's size, not the row's measured width or height.
            nameView.measure(spec, heightMeasureSpec);
        }
    }
}
