/*
 * Keeps a fan-list level badge visible next to a name in one row. After the normal LinearLayout
 * measure, if the name, the badge, a 3dp gap and the right padding reach the offered width, the
 * name alone is measured again at a smaller exact width. The children are looked up in
 * onFinishInflate, so the row must be inflated from XML containing tv_name and
 * fans_list_item_level before it is measured.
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

public class AdjustFiledContorlAdd extends LinearLayout {

    private TextView nameView;
    private View levelView;
    private View spareView;

    public AdjustFiledContorlAdd(Context context) {
        super(context);
    }

    public AdjustFiledContorlAdd(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AdjustFiledContorlAdd(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        nameView = (TextView) findViewById(R.id.tv_name);
        levelView = findViewById(R.id.fans_list_item_level);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int nameWidth = nameView.getMeasuredWidth();
        int levelWidth = levelView.getMeasuredWidth();
        // Shrink the name so the level view still fits in the row
        if (nameWidth + levelWidth + DisplayUtils.dip2px(3.0F) + getPaddingRight() >= parentWidth) {
            // The shrink leaves a 5dp gap, wider than the 3dp threshold; for example, a 300px
            // width with 10px padding, an 80px badge and 5dp = 10px gives a 200px name.
            int maxNameWidth = parentWidth - getPaddingRight() - levelWidth - DisplayUtils.dip2px(5.0F);
            int spec = MeasureSpec.makeMeasureSpec(maxNameWidth, MeasureSpec.EXACTLY);
            // Only the name's measured size changes; the row's own measured dimensions stay as the
            // first pass set them.
            nameView.measure(spec, heightMeasureSpec);
        }
    }
}
