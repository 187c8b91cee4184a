/*
 * Keeps a group name and its suffix on one line inside a horizontal layout. When the two texts
 * together are wider than the container, the name is squeezed to the leftover width so the suffix
 * keeps its full width.
 */
package com.bralefen.fansgroup.view;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.fansgroup.R;

/**
 * 粉丝团自适应group名的容器, 给定textview, 自动将字符减少来显示
 */
public class FansGroupAutoAdjustContainer extends LinearLayout {
    private TextView nameView;

    private TextView suffixView;
    private final TextPaint textPaint = new TextPaint();

    public FansGroupAutoAdjustContainer(Context context,
                                        AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FansGroupAutoAdjustContainer(Context context) {
        this(context, null);
    }

    public FansGroupAutoAdjustContainer(Context context,
                                        AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onFinishInflate() {
        // The two children are found only here, so the container must come from an inflated layout
        // that holds both ids. Otherwise onMeasure throws on a null view.
        super.onFinishInflate();
        nameView = (TextView) findViewById(R.id.group_name_tv);
        suffixView = (TextView) findViewById(R.id.group_name_tv_suffix);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The normal pass runs first so that getMeasuredWidth and both children's heights are
        // known. Both texts are then measured with the name view's text size, and the name's own
        // padding is not counted.
        textPaint.setTextSize(nameView.getTextSize());
        float nameWidth = textPaint.measureText(nameView.getText().toString());
        float suffixWidth = (float) Math.ceil(textPaint.measureText(suffixView.getText().toString()))
                + suffixView.getPaddingLeft() + suffixView.getPaddingRight();

        // For example, a 200 px container with a 180 px name and a 40 px suffix overflows (220 >
        // 200). The name is remeasured to exactly 160 px and the suffix to 40 px, and both keep
        // their heights.
        if (nameWidth + suffixWidth > getMeasuredWidth()) {
            int nameWidthSpec = MeasureSpec.makeMeasureSpec((int) (getMeasuredWidth() - suffixWidth), MeasureSpec.EXACTLY);
            int nameHeightSpec = MeasureSpec.makeMeasureSpec(nameView.getMeasuredHeight(), MeasureSpec.EXACTLY);
            nameView.measure(nameWidthSpec, nameHeightSpec);

            int suffixWidthSpec = MeasureSpec.makeMeasureSpec((int)suffixWidth, MeasureSpec.EXACTLY);
            int suffixHeightSpec = MeasureSpec.makeMeasureSpec(suffixView.getMeasuredHeight(), MeasureSpec.EXACTLY);
            suffixView.measure(suffixWidthSpec, suffixHeightSpec);
        }

    }

}
