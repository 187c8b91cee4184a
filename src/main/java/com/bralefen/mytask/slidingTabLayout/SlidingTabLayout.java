package com.bralefen.mytask.slidingTabLayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Tabs for a ViewPager (AndroidX or support library), one per page title, with a line under the selected one and a dot (MsgView)
 * on any tab that has something new.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private static final int SELECTED_COLOR = Color.parseColor("#222222");
    private static final int UNSELECTED_COLOR = Color.parseColor("#999999");

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private android.support.v4.view.ViewPager supportViewPager;
    private OnTabSelectListener listener;
    private int currentTab;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorPaint.setColor(SELECTED_COLOR);
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentTab = position;
                updateTabStyles();
            }
        });
        currentTab = viewPager.getCurrentItem();
        buildTabs();
    }

    public void setViewPager(android.support.v4.view.ViewPager viewPager) {
        this.supportViewPager = viewPager;
        viewPager.addOnPageChangeListener(new android.support.v4.view.ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentTab = position;
                updateTabStyles();
            }
        });
        currentTab = viewPager.getCurrentItem();
        buildTabs();
    }

    private int getCurrentItem() {
        return viewPager != null ? viewPager.getCurrentItem() : supportViewPager.getCurrentItem();
    }

    private void setCurrentItem(int position) {
        if (viewPager != null) {
            viewPager.setCurrentItem(position);
        } else {
            supportViewPager.setCurrentItem(position);
        }
    }

    private void buildTabs() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = viewPager != null ? viewPager.getAdapter() : null;
        android.support.v4.view.PagerAdapter supportAdapter = supportViewPager != null ? supportViewPager.getAdapter() : null;
        int count = adapter != null ? adapter.getCount() : supportAdapter != null ? supportAdapter.getCount() : 0;
        for (int i = 0; i < count; i++) {
            tabsContainer.addView(createTab(i, adapter != null ? adapter.getPageTitle(i) : supportAdapter.getPageTitle(i)),
                    new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
        updateTabStyles();
        if (listener != null) {
            listener.onTabUpdate();
        }
    }

    private View createTab(final int position, CharSequence title) {
        RelativeLayout tab = new RelativeLayout(getContext());
        TextView titleView = new TextView(getContext());
        titleView.setId(View.generateViewId());
        titleView.setText(title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        titleView.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        tab.addView(titleView, titleParams);

        MsgView dot = new MsgView(getContext());
        dot.setCircle(true);
        dot.setBackgroundColor(Color.RED);
        dot.setVisibility(GONE);
        RelativeLayout.LayoutParams dotParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        dotParams.addRule(RelativeLayout.RIGHT_OF, titleView.getId());
        dotParams.addRule(RelativeLayout.ALIGN_TOP, titleView.getId());
        tab.addView(dot, dotParams);

        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getCurrentItem() == position) {
                    if (listener != null) {
                        listener.onTabReselect(position);
                    }
                } else {
                    setCurrentItem(position);
                    if (listener != null) {
                        listener.onTabSelect(position);
                    }
                }
            }
        });
        return tab;
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView titleView = (TextView) ((RelativeLayout) tabsContainer.getChildAt(i)).getChildAt(0);
            boolean selected = i == currentTab;
            titleView.setTextColor(selected ? SELECTED_COLOR : UNSELECTED_COLOR);
            titleView.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        }
        invalidate();
    }

    public void showDot(int position) {
        MsgView dot = getDot(position);
        if (dot != null) {
            UnreadMsgUtils.setMsgCount(dot, 0);
        }
    }

    public void hideDot(int position) {
        MsgView dot = getDot(position);
        if (dot != null) {
            dot.setVisibility(GONE);
        }
    }

    private MsgView getDot(int position) {
        if (position < 0 || position >= tabsContainer.getChildCount()) {
            return null;
        }
        return (MsgView) ((RelativeLayout) tabsContainer.getChildAt(position)).getChildAt(1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (currentTab < 0 || currentTab >= tabsContainer.getChildCount()) {
            return;
        }
        View tab = tabsContainer.getChildAt(currentTab);
        float lineHeight = 2 * getResources().getDisplayMetrics().density;
        float lineWidth = tab.getWidth() / 4f;
        float left = tab.getLeft() + (tab.getWidth() - lineWidth) / 2;
        canvas.drawRect(left, getHeight() - lineHeight, left + lineWidth, getHeight(), indicatorPaint);
    }
}
