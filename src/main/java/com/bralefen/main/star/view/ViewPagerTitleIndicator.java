/*
 * Horizontally scrolling tab strip. A vertical contentLayout holds a row of fixed-width title
 * views (titleLayout) with a colored indicator bar beneath it. Setters store sizes, colors and
 * callbacks, and setTitles reads them to build the titles and bar, so configure first and then
 * call setTitles. A click on a title marks it selected and reports the index through
 * ViewPagerTitle; setTitleSelected slides the bar and scrolls the strip. onScrollChanged shows or
 * hides the optional left and right edge views depending on whether content is hidden on either
 * side.
 */
package com.bralefen.main.star.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.bralefen.im.R;
import com.bralefen.views.TextViewWithFont;

import java.util.List;

public class ViewPagerTitleIndicator extends HorizontalScrollView {

    private Context context = null;
    private LinearLayout contentLayout = null;
    private LinearLayout titleLayout = null;
    private View indicatorView = null;
    private ViewPagerTitle viewPagerTitle = null;
    /**
     * leftMargin is the gap before every column; rightMargin is added only after the last one.
     * Both come from indicator_text_margin.
     */
    int leftMargin = 0;
    int rightMargin = 0;
    /**
     * Index the bar currently sits under. Only setTitles and setTitleSelected change it; a title
     * click does not.
     */
    private int currentIndex = 0;
    private int animationDuration = 400;
    private boolean needLeftRightPadding = true;//是否需要mLeft and right padding
    private int maxTitleNumber = 4;
    private int indicatorColorResId = android.R.color.darker_gray;
    /**
     * The display width stands in for the visible viewport width in every scroll and edge-view
     * calculation.
     */
    private int screenWidth;
    private int textSize = 16;
    private ColorStateList textColorStateList = null;
    private View leftIndicator = null;
    private View rightIndicator = null;
    /**
     * Total strip width computed in setTitles; it is 0 until titles are set.
     */
    private int contentWidth = 0;
    /**
     * Also used as titleLayout's top margin.
     */
    private int indicatorHeight;
    private boolean clickTitleEnable = true;//是否可以点击
    private int columnWidth;

    public ViewPagerTitleIndicator(Context context) {
        super(context);
        init(context);
    }

    public ViewPagerTitleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ViewPagerTitleIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void setViewPagerTitle(ViewPagerTitle viewPagerTitle) {
        this.viewPagerTitle = viewPagerTitle;
    }

    public void setAnimationDuration(int duration) {
        // Non-positive durations fall back to 100 ms.
        this.animationDuration = duration <= 0 ? 100 : duration;
    }

    public void setNeedLeftRightPadding(boolean needLeftRightPadding) {
        this.needLeftRightPadding = needLeftRightPadding;
    }

    /**
     * 设置columnWidth, 这个函数只在setTitles前起作用
     *
     * @param columnWidth px
     */
    public void setColumnWidth(int columnWidth) {
        // Ignored once titles exist, because the columns and the bar have already been sized.
        if (titleLayout == null || titleLayout.getChildCount() == 0) {
            this.columnWidth = columnWidth;
        }
    }

    public void setMaxTitleNumber(int maxTitleNumber) {
        this.maxTitleNumber = maxTitleNumber < 0 ? 4 : maxTitleNumber;
    }

    /**
     * Read only in setTitles, so a change shows up at the next setTitles call.
     */
    public void setIndicatorColorResId(int indicatorColorResId) {
        this.indicatorColorResId = indicatorColorResId;
    }

    public void setIndicatorHeight(int h) {
        // Updates titleLayout's top margin immediately, but the bar's own height changes only when
        // setTitles recreates it.
        indicatorHeight = h;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleLayout.getLayoutParams();
        params.topMargin = h;
        titleLayout.setLayoutParams(params);
    }

    public void setTextViewSize(int size) {
        // Value in sp, applied only to titles created by a later setTitles.
        textSize = size;
    }

    public void setTextColorStateList(ColorStateList tcl) {
        textColorStateList = tcl;
    }

    public void setLeftRightIndicator(View left, View right) {
        leftIndicator = left;
        rightIndicator = right;
    }

    public void setClickTitleEnable(boolean isEnable) {
        clickTitleEnable = isEnable;
    }

    /**
     * Runs only from the constructors, before any setter, so columnWidth is still 0 and always
     * takes the indicator_text_width dimension.
     */
    private void init(Context ctx) {
        context = ctx;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        indicatorHeight = getResources().getDimensionPixelSize(R.dimen.indicator_indicator_line_height);
        textColorStateList = getResources().getColorStateList(android.R.color.black);
        contentLayout = new LinearLayout(context);
        titleLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        titleLayout.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout.LayoutParams frmParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        addView(contentLayout, frmParams);
        // Zero height with weight 1 lets the title row fill whatever vertical space the bar leaves
        // below it.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 0);
        params.weight = 1;
        params.topMargin = indicatorHeight;
        contentLayout.addView(titleLayout, params);
        leftMargin = rightMargin = getResources().getDimensionPixelSize(R.dimen.indicator_text_margin);
        if (columnWidth == 0) {
            columnWidth = getResources().getDimensionPixelSize(R.dimen.indicator_text_width);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // l 是当前 x 值
        super.onScrollChanged(l, t, oldl, oldt);
        if (leftIndicator != null && rightIndicator != null) {
            // Example: with contentWidth 1200 and screenWidth 1080, at l = 0 only the right view
            // shows; at l = 120, 120 + 1080 is no longer below 1200, so the right view hides and
            // the left one shows.
            if (l > 0) {
                leftIndicator.setVisibility(View.VISIBLE);
            } else {
                leftIndicator.setVisibility(View.GONE);
            }
            if (l + screenWidth < contentWidth) {
                rightIndicator.setVisibility(View.VISIBLE);
            } else {
                rightIndicator.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 设置Title
     */
    public void setTitles(List<String> titles, int titleIndex) {
        // Rebuilds every title and the bar from scratch on each call.
        titleLayout.removeAllViews();
        final int size = titles.size();
        // Example: leftMargin 10, columnWidth 100, three titles, rightMargin 10 gives 110 × 3 + 10
        // = 340 px.
        contentWidth = (leftMargin + columnWidth) * size + rightMargin;
        for (int i = 0; i < size; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(columnWidth, LayoutParams.MATCH_PARENT);
            params.leftMargin = leftMargin;
            if (i == size - 1) {
                params.rightMargin = rightMargin;
            }
            TextViewWithFont textView = createTitleView(i, titles.get(i));
            // An out-of-range titleIndex selects no title, while the bar below falls back to index
            // 0.
            if (titleIndex == i) {
                textView.setSelected(true);
            }
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click only updates the selected states and notifies the callback; the bar
                    // stays put until setTitleSelected is called.
                    if (!clickTitleEnable) return;
                    for (int i = 0; i < titleLayout.getChildCount(); i++) {
                        View view = titleLayout.getChildAt(i);
                        // View ids equal child positions because createTitleView uses the index as
                        // the id.
                        if (view.getId() != v.getId()) {
                            view.setSelected(false);
                        } else {
                            view.setSelected(true);
                            if (viewPagerTitle != null) viewPagerTitle.onTitleSelected(i);
                        }
                    }
                }
            });
            titleLayout.addView(textView, params);
        }
        // The bar's left margin matches the first column; it is translated under the starting
        // title, and setTitleSelected moves it by translation from there.
        if (indicatorView != null) {
            // The previous bar is removed so only one bar is ever present.
            contentLayout.removeView(indicatorView);
        }
        indicatorView = new View(context);
        indicatorView.setBackgroundResource(indicatorColorResId);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(columnWidth, indicatorHeight);
        params.leftMargin = leftMargin;
        contentLayout.addView(indicatorView, params);
        // Because the bar's leftMargin equals the first column's, a shift of (columnWidth +
        // leftMargin) × index lands it under column index. For example, 100 and 10 at index 2
        // gives 220, which with the 10 px margin puts the bar at 230, the left edge of the third
        // column.
        currentIndex = titleIndex >= 0 && titleIndex < size ? titleIndex : 0;
        indicatorView.setTranslationX((columnWidth + leftMargin) * currentIndex);
        if (leftIndicator != null) {
            leftIndicator.setVisibility(View.GONE);
        }
        if (rightIndicator != null) {
            // The right edge view starts visible only when the strip is wider than the display.
            if (contentWidth > screenWidth) {
                rightIndicator.setVisibility(View.VISIBLE);
            } else {
                rightIndicator.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 设置选定的Title索引
     */
    public void setTitleSelected(int index) {
        // Re-selecting the current index does nothing, not even a scroll.
        if (currentIndex == index) return;
        scrollToTitle(index);
        for (int i = 0; i < titleLayout.getChildCount(); i++) {
            View view = titleLayout.getChildAt(i);
            if (i == index) {
                view.setSelected(true);
            } else {
                view.setSelected(false);
            }
        }
        // Both offsets use the same formula as setTitles, so the animation starts from wherever
        // the bar last settled.
        int lastLeft = currentIndex * (columnWidth + leftMargin);
        int left = (columnWidth + leftMargin) * index;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ObjectAnimator anim = ObjectAnimator.ofFloat(indicatorView, "translationX", lastLeft, left);
            anim.setDuration(animationDuration);
            anim.start();
        } else {
            // The pre-Honeycomb fallback moves the bar only as drawn, kept there by fillAfter; its
            // translationX property does not change.
            TranslateAnimation slide = new TranslateAnimation(lastLeft, left, 0, 0);
            slide.setDuration(animationDuration);
            slide.setFillAfter(true);
            indicatorView.startAnimation(slide);
        }
        currentIndex = index;
    }

    /**
     * The id is the title's position, which the click handler relies on.
     */
    private TextViewWithFont createTitleView(int id, String title) {
        TextViewWithFont tv = new TextViewWithFont(context);
        tv.setGravity(Gravity.CENTER);
        tv.setId(id);
        tv.setMaxLines(1);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        tv.setText(title);
        tv.setTextColor(textColorStateList);
        return tv;
    }

    /**
     * 滚动到某个（索引下标）View的位置
     */
    private void scrollToTitle(int index) {
        if (titleLayout == null || titleLayout.getChildCount() == 0) {
            return;
        }
        // The first and last titles snap to the strip's ends. When content fits on screen,
        // contentWidth − screenWidth is negative, and HorizontalScrollView clamps the scroll
        // position to 0.
        if (index == 0) {
            smoothScrollTo(0, 0);
        } else if (index == titleLayout.getChildCount() - 1) {
            this.smoothScrollTo(this.contentWidth - this.screenWidth, 0);
        } else {
            // 滚动到标签内容部分
            View selectedView = titleLayout.getChildAt(index);
            int last = selectedView.getMeasuredWidth();
            // These are the title's left and right edges relative to the visible area, based on
            // the last layout.
            int left1 = selectedView.getLeft() - this.getScrollX();
            int left2 = (selectedView.getLeft() + last) - this.getScrollX();

            if (left1 < 0) {// 点击部分在左边不显示区域时，执行向右滚动
                this.smoothScrollTo(selectedView.getLeft(), 0);
            } else if (left2 > this.screenWidth) {// 点击部分在右边不显示区域时，执行向左滚动
                // Scrolls just far enough to reveal the right edge; for example, screenWidth 1080
                // and left2 1150 scrolls 70 px further.
                this.smoothScrollTo(this.getScrollX() + (left2 - this.screenWidth), 0);
            }
        }
    }

    /**
     * Receives the position of a clicked title.
     */
    public interface ViewPagerTitle {
        void onTitleSelected(int index);
    }

}
