package com.bralefen.yuewan.party;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.R;

import java.util.List;

/**
 * Tab strip of the party pages: titles given as a list, each tab a title (R.id.Ve), a gradient indicator under the
 * current tab that follows the pager the page forwards its scroll calls from, and a listener for tab clicks.
 */
public class PartyTabLayout extends HorizontalScrollView {

    public interface OnTabClickListener {
        void onTabClick(int index);
    }

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF indicatorRect = new RectF();
    private OnTabClickListener onTabClickListener;
    private int currentTab;
    private float currentOffset;
    private int startColor = Color.WHITE;
    private int endColor = Color.WHITE;
    private int textSelectColor = Color.BLACK;
    private int textUnselectColor = Color.GRAY;

    public PartyTabLayout(Context context) {
        this(context, null);
    }

    public PartyTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        this.onTabClickListener = listener;
    }

    public void setIndicatorGradient(int startColor, int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
        invalidate();
    }

    public void setTextUnselectColor(int color) {
        this.textUnselectColor = color;
        updateTabStyles();
    }

    public void setDatas(List<String> titles) {
        tabsContainer.removeAllViews();
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < titles.size(); i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setId(R.id.Ve);
            tab.setText(titles.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onTabClickListener != null) {
                        onTabClickListener.onTabClick(index);
                    }
                }
            });
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        }
        if (currentTab >= titles.size()) {
            currentTab = 0;
        }
        currentOffset = 0;
        updateTabStyles();
        invalidate();
    }

    public int getTabCount() {
        return tabsContainer.getChildCount();
    }

    public View getTagView(int index) {
        return tabsContainer.getChildAt(index);
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        currentTab = position;
        currentOffset = positionOffset;
        scrollToCurrentTab();
        invalidate();
    }

    public void onPageSelected(int position) {
        currentTab = position;
        updateTabStyles();
    }

    public void onPageScrollStateChanged(int state) {
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            ((TextView) tabsContainer.getChildAt(i)).setTextColor(i == currentTab ? textSelectColor : textUnselectColor);
        }
    }

    private void scrollToCurrentTab() {
        View tab = tabsContainer.getChildAt(currentTab);
        if (tab != null) {
            smoothScrollTo(tab.getLeft() + (int) (currentOffset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabsContainer.getChildAt(currentTab);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = tabsContainer.getChildAt(currentTab + 1);
        if (next != null && currentOffset > 0) {
            left += currentOffset * (next.getLeft() - left);
            right += currentOffset * (next.getRight() - right);
        }
        float density = getResources().getDisplayMetrics().density;
        float width = 16 * density;
        float center = (left + right) / 2;
        indicatorRect.set(center - width / 2, getHeight() - 6 * density, center + width / 2, getHeight() - 3 * density);
        indicatorPaint.setShader(new LinearGradient(indicatorRect.left, 0, indicatorRect.right, 0, startColor, endColor,
                Shader.TileMode.CLAMP));
        canvas.drawRoundRect(indicatorRect, 3 * density, 3 * density, indicatorPaint);
    }
}
