/*
 * Lays out its children as a LinearLayout in which one TextView, flagged with the fit_name layout
 * attribute, switches between its natural width and filling whatever width is left. Layout params
 * built from XML carry that flag, and after inflation the first flagged TextView is remembered. On
 * each measure pass the row's total demand is compared with the width offered: that view's width,
 * the other children's widths and horizontal margins, extra_width and the padding. If it does not
 * fit, the view gets weight 1 and width 0 with vertically centred gravity; otherwise it goes back
 * to wrap_content with centred gravity.
 */
package com.bralefen.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.baseui.R;

/**
 * Label的宽度自适应布局，支持一个fit_name的view自适应剩余宽度
 */
public class AutoFitNameLabelView extends LinearLayout {

    private TextView fitNameView;
    /**
     * Extra pixels added to the fit check beyond the children and padding; read from extra_width
     * and 0 when that attribute is absent.
     */
    private int extraWidth;

    public AutoFitNameLabelView(Context context) {
        this(context, null);
    }

    public AutoFitNameLabelView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoFitNameLabelView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.AutoFitNameLabelView_Layout);
        extraWidth = a.getDimensionPixelOffset(R.styleable.AutoFitNameLabelView_Layout_extra_width, 0);
        a.recycle();
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new AutoFitNameLayoutParams(getContext(), attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        //找到fit_name的view
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children added in code with plain params fail this check and are never chosen; only
            // the first flagged TextView is taken and any later ones are ignored.
            if (child.getLayoutParams() instanceof AutoFitNameLayoutParams) {
                AutoFitNameLayoutParams layoutParams = (AutoFitNameLayoutParams) child.getLayoutParams();
                if (layoutParams.fitName && child instanceof TextView) {
                    fitNameView = (TextView) child;
                    break;
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The normal measure runs first so the children's measured widths read below are current.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Without a flagged TextView the layout behaves as a plain LinearLayout.
        if (fitNameView == null) {
            return;
        }
        // The spec's size is used whatever its mode is.
        int measureWidth = MeasureSpec.getSize(widthMeasureSpec);

        //根据文本长度做特殊处理防止出现压缩
        int fitNameViewMeasureWidth = fitNameView.getMeasuredWidth();

        int otherViewsTotalWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != fitNameView) {
                otherViewsTotalWidth += child.getMeasuredWidth();
                if (child.getLayoutParams() instanceof MarginLayoutParams) {
                    MarginLayoutParams layoutParams = (MarginLayoutParams) child.getLayoutParams();
                    otherViewsTotalWidth += layoutParams.leftMargin + layoutParams.rightMargin;
                }
            }
        }
        // Example: a 300px spec, a 180px name, 100px of other children, 10px extra and 8+8 padding
        // give 306, which is at least 300, so the name is made to fill the remainder.
        if (fitNameViewMeasureWidth + otherViewsTotalWidth + extraWidth + getPaddingLeft() + getPaddingRight() >= measureWidth) {
            //文本宽度过长
            setGravity(Gravity.CENTER_VERTICAL);
            AutoFitNameLayoutParams layoutParams = (AutoFitNameLayoutParams) fitNameView.getLayoutParams();
            layoutParams.weight = 1;
            layoutParams.width = 0;
            // Setting the params requests another layout; the changed weight and width only affect
            // the next measure pass, because this pass's super.onMeasure has already run.
            fitNameView.setLayoutParams(layoutParams);
        } else {
            AutoFitNameLayoutParams layoutParams = (AutoFitNameLayoutParams) fitNameView.getLayoutParams();
            layoutParams.weight = 0;
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            fitNameView.setLayoutParams(layoutParams);
            setGravity(Gravity.CENTER);
        }

    }

    /**
     * Child params for this layout, adding the fit_name flag read from the same styleable that
     * supplies the container's extra_width.
     */
    public class AutoFitNameLayoutParams extends LayoutParams {

        //是否适应剩余宽度
        private boolean fitName;

        AutoFitNameLayoutParams(Context copy, AttributeSet set) {
            super(copy, set);
            TypedArray a = copy.obtainStyledAttributes(set,
                    R.styleable.AutoFitNameLabelView_Layout);
            // Defaults to false, so only children that set fit_name are candidates.
            fitName = a.getBoolean(R.styleable.AutoFitNameLabelView_Layout_fit_name, false);
            a.recycle();
        }

    }
}
