/*
 * Wraps a single inflated child in a new RelativeLayout that carries a background drawable, and
 * places a triangle ImageView on one side of that wrapper. The constructor fills in defaults, then
 * overrides them from XML attributes through the setters. onFinishInflate takes the only child,
 * detaches it and calls layoutIndicator, which adds the wrapper and the triangle as this layout's
 * two children. The setters only store values. Changes made after inflation show only after
 * refresh(), which clears both layers and runs layoutIndicator again.
 */
package com.bralefen.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bralefen.baseui.R;
import com.bralefen.utils.DisplayUtils;

public class IndicatorLayout extends RelativeLayout {
    public static final int POSITION_LEFT = 0;
    public static final int POSITION_TOP = 1;
    public static final int POSITION_RIGHT = 2;
    public static final int POSITION_BOTTOM = 3;
    public static final int POSITION_NONE = -1;

    public static final int ALIGN_START = 0;
    public static final int ALIGN_CENTER = 1;
    public static final int ALIGN_END = 2;
    public static final int ALIGN_TOP = 3;
    public static final int ALIGN_BOTTOM = 4;


    private View contentView;//内容布局

    private RelativeLayout contentLayout;//对content的包装布局
    private ImageView indicatorImage;//三角形
    private Drawable indicatorDrawable;//包装布局的背景

    private int indicatorPosition;//三角形的位置
    private int indicatorAlignment;//三角形的对齐方式
    /**
     * Pixel distance along the triangle's side to the triangle's center. layoutIndicator subtracts
     * half the triangle's size from it to get a margin.
     */
    private int indicatorOffset;
    private int leftIndicatorRes;
    private int rightIndicatorRes;
    private int bottomIndicatorRes;
    private int topIndicatorRes;
    private float scale;
    /**
     * Triangle box size in pixels, 9dp by 5dp. It is used unrotated for all four sides.
     */
    private int indicatorWidth;
    private int indicatorHeight;

    public IndicatorLayout(Context context) {
        this(context, null);
    }

    public IndicatorLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndicatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        //初始化
        indicatorDrawable = getResources().getDrawable(R.drawable.fl);
        leftIndicatorRes = R.drawable.fk;
        rightIndicatorRes = R.drawable.fm;
        bottomIndicatorRes = R.drawable.fn;
        topIndicatorRes = R.drawable.fj;
        indicatorWidth = DisplayUtils.dip2px(9f);
        indicatorHeight = DisplayUtils.dip2px(5f);


        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.lQ, defStyleAttr, 0);
        try {
            int attrsLength = a.getIndexCount();
            // getIndex walks only the attributes that carry a value, so the defaults above remain
            // for the rest.
            for (int i = 0; i < attrsLength; i++) {
                int attr = a.getIndex(i);

                if (attr == R.styleable.lQ_indicatorPosition) {
                    setIndicatorPosition(a.getInt(attr, 0));
                } else if (attr == R.styleable.lQ_indicatorAlignment) {
                    // If this attribute is absent, the field stays 0 (ALIGN_START). The LEFT and
                    // RIGHT branches of layoutIndicator do not test that value, so the triangle
                    // gets no margin or rule there.
                    setIndicatorAlignment(a.getInt(attr, -1));
                } else if (attr == R.styleable.lQ_indicatorOffset) {
                    setIndicatorOffset(a.getDimensionPixelSize(attr, 0));
                } else if (attr == R.styleable.lQ_indicatorDrawable) {
                    setIndicatorDrawable(a.getDrawable(attr));
                } else if (attr == R.styleable.lQ_leftIndicatorRes) {
                    setLeftIndicatorRes(a.getResourceId(attr, R.drawable.fk));
                } else if (attr == R.styleable.lQ_rightIndicatorRes) {
                    setRightIndicatorRes(a.getResourceId(attr, R.drawable.fm));
                } else if (attr == R.styleable.lQ_bottomIndicatorRes) {
                    setBottomIndicatorRes(a.getResourceId(attr, R.drawable.fn));
                } else if (attr == R.styleable.lQ_topIndicatorRes) {
                    setTopIndicatorRes(a.getResourceId(attr, R.drawable.fj));
                }
            }
        } catch (Exception e) {

        } finally {
            // Recycled in finally, so the TypedArray is released even when a getter throws. Values
            // already applied before the exception are kept.
            a.recycle();
        }
    }

    /**
     * Each setter only stores its value. After inflation, call refresh() to rebuild with it.
     */
    public void setIndicatorOffset(int indicatorOffset) {
        this.indicatorOffset = indicatorOffset;
    }

    public void setIndicatorAlignment(int indicatorAlignment) {
        this.indicatorAlignment = indicatorAlignment;
    }

    public void setIndicatorPosition(int indicatorPosition) {
        this.indicatorPosition = indicatorPosition;
    }

    public void setIndicatorDrawable(Drawable indicatorDrawable) {
        this.indicatorDrawable = indicatorDrawable;
    }

    public void setLeftIndicatorRes(int leftIndicatorRes) {
        this.leftIndicatorRes = leftIndicatorRes;
    }

    public void setRightIndicatorRes(int rightIndicatorRes) {
        this.rightIndicatorRes = rightIndicatorRes;
    }

    public void setBottomIndicatorRes(int bottomIndicatorRes) {
        this.bottomIndicatorRes = bottomIndicatorRes;
    }

    public void setTopIndicatorRes(int topIndicatorRes) {
        this.topIndicatorRes = topIndicatorRes;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();


        int childCount = getChildCount();
        // Exactly one child is required: zero or several children throw.
        if (childCount == 1) {
            contentView = getChildAt(0);
        } else {
            throw new RuntimeException("should be only one child");
        }

        // The child must leave this layout before it can be added to contentLayout, because a view
        // with a parent cannot be added elsewhere.
        removeViewAt(0);


        layoutIndicator();
    }

    /**
     * Call only after onFinishInflate, since contentView and contentLayout are set there. Emptying
     * the old wrapper detaches contentView so the new wrapper can take it.
     */
    public void refresh() {
        removeAllViews();
        contentLayout.removeAllViews();
        layoutIndicator();
    }

    /**
     * 把内容包进带背景的布局，并按位置和对齐方式摆放三角形
     */
    private void layoutIndicator() {

        // A fresh wrapper is built on every call, and refresh drops the previous one.
        contentLayout = new RelativeLayout(getContext());
        // The ids cu and bq are the anchors named by the RIGHT_OF, BELOW and ALIGN_* rules below,
        // so both ids are set before those rules are added.
        contentLayout.setId(R.id.cu);
        contentLayout.setBackgroundDrawable(indicatorDrawable);


        // The cast holds because contentView was inflated as a child of this RelativeLayout. Its
        // own params are reused inside the wrapper.
        RelativeLayout.LayoutParams contentParams = (LayoutParams) contentView.getLayoutParams();
        contentLayout.addView(contentView, contentParams);

        LayoutParams contentLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        indicatorImage = new ImageView(getContext());
        indicatorImage.setScaleType(ImageView.ScaleType.FIT_XY);
        indicatorImage.setId(R.id.bq);

        // The same params object is changed by addRule and setMargins after addView. This works
        // because the rules are read at the next layout pass.
        LayoutParams indicatorLp = new LayoutParams(indicatorWidth, indicatorHeight);

        // The position decides which side the triangle sits on and the child order. A value
        // outside 0 to 3 matches no case, which leaves this layout without children.
        switch (indicatorPosition) {
            case POSITION_LEFT: {

                // Example: offset 20px with a height of 10px (5dp at density 2) gives a margin of
                // 15, centering the triangle 20px down. An offset of 3 gives -2, which is clamped
                // to 0.
                int margin = indicatorOffset - indicatorHeight / 2;
                margin = (margin < 0) ? 0 : margin;

                indicatorImage.setImageResource(leftIndicatorRes);
                addView(indicatorImage, 0, indicatorLp);
                addView(contentLayout, 1, contentLp);
                contentLp.addRule(RelativeLayout.RIGHT_OF, R.id.bq);
                // POSITION_NONE (-1) is also accepted as an alignment here. ALIGN_BOTTOM centers
                // the triangle vertically. ALIGN_TOP pins it to the wrapper's bottom and raises it
                // by the margin.
                if (indicatorAlignment == ALIGN_CENTER || indicatorAlignment == POSITION_NONE) {
                    indicatorLp.setMargins(0, margin, 0, 0);
                } else if (indicatorAlignment == ALIGN_BOTTOM) {
                    indicatorLp.addRule(RelativeLayout.CENTER_VERTICAL, TRUE);
                } else if (indicatorAlignment == ALIGN_TOP) {
                    indicatorLp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.cu);
                    indicatorLp.setMargins(0, 0, 0, margin);
                }
                break;
            }
            case POSITION_TOP: {
                // Top and bottom use the width, because the offset runs horizontally along those
                // sides.
                int margin = indicatorOffset - indicatorWidth / 2;
                margin = (margin < 0) ? 0 : margin;

                // The top side shows bottomIndicatorRes, and the bottom side below shows
                // topIndicatorRes.
                indicatorImage.setImageResource(bottomIndicatorRes);
                addView(indicatorImage, 0, indicatorLp);
                addView(contentLayout, 1, contentLp);
                // The triangle is added first and the wrapper is laid out BELOW it.
                contentLp.addRule(RelativeLayout.BELOW, R.id.bq);

                if (indicatorAlignment == ALIGN_START || indicatorAlignment == POSITION_NONE) {

                    indicatorLp.setMargins(margin, 0, 0, 0);
                } else if (indicatorAlignment == ALIGN_END) {
                    // ALIGN_RIGHT with a right margin measures the offset from the wrapper's right
                    // edge instead of its left.
                    indicatorLp.addRule(RelativeLayout.ALIGN_RIGHT, R.id.cu);
                    indicatorLp.setMargins(0, 0, margin, 0);
                } else if (indicatorAlignment == ALIGN_BOTTOM) {
                    indicatorLp.addRule(RelativeLayout.CENTER_HORIZONTAL, TRUE);
                }
                break;
            }
            case POSITION_RIGHT: {
                int margin = indicatorOffset - indicatorHeight / 2;
                margin = (margin < 0) ? 0 : margin;
                indicatorImage.setImageResource(rightIndicatorRes);
                // For the right and bottom sides the wrapper comes first, and the triangle anchors
                // to it by id cu.
                addView(contentLayout, 0, contentLp);
                addView(indicatorImage, 1, indicatorLp);
                indicatorLp.addRule(RelativeLayout.RIGHT_OF, R.id.cu);
                if (indicatorAlignment == ALIGN_CENTER || indicatorAlignment == POSITION_NONE) {
                    indicatorLp.setMargins(0, margin, 0, 0);
                } else if (indicatorAlignment == ALIGN_BOTTOM) {
                    indicatorLp.addRule(RelativeLayout.CENTER_VERTICAL, TRUE);
                } else if (indicatorAlignment == ALIGN_TOP) {
                    indicatorLp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.cu);
                    indicatorLp.setMargins(0, 0, 0, margin);
                }
                break;
            }
            case POSITION_BOTTOM: {
                int margin = indicatorOffset - indicatorWidth / 2;
                margin = (margin < 0) ? 0 : margin;

                indicatorImage.setImageResource(topIndicatorRes);
                addView(contentLayout, 0, contentLp);
                addView(indicatorImage, 1, indicatorLp);
                // ALIGN_START or NONE shifts the triangle right by the margin. ALIGN_END measures
                // from the right edge. ALIGN_BOTTOM centers it horizontally.
                indicatorLp.addRule(RelativeLayout.BELOW, R.id.cu);

                if (indicatorAlignment == ALIGN_START || indicatorAlignment == POSITION_NONE) {
                    indicatorLp.setMargins(margin, 0, 0, 0);
                } else if (indicatorAlignment == ALIGN_END) {
                    indicatorLp.addRule(RelativeLayout.ALIGN_RIGHT, R.id.cu);
                    indicatorLp.setMargins(0, 0, margin, 0);
                } else if (indicatorAlignment == ALIGN_BOTTOM) {
                    indicatorLp.addRule(RelativeLayout.CENTER_HORIZONTAL, TRUE);
                }
                break;
            }
        }
    }
}
