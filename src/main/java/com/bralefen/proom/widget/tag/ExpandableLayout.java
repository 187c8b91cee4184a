package com.bralefen.proom.widget.tag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right in lines. Collapsed, it shows only the first
 * maxCollapsedLines lines; the listener hears whether lines are hidden that way.
 */
public class ExpandableLayout extends ViewGroup {

    public interface LayoutLineListener {
        void onOverflowChanged(boolean show);
    }

    private final int spacing;
    private int maxCollapsedLines = Integer.MAX_VALUE;
    private boolean expand = true;
    private int lineCount;
    private Boolean overflow;
    private LayoutLineListener layoutLineListener;

    public ExpandableLayout(Context context) {
        this(context, null);
    }

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = (int) (8 * context.getResources().getDisplayMetrics().density);
    }

    public void setLayoutLineListener(LayoutLineListener listener) {
        layoutLineListener = listener;
    }

    public void setMaxCollapsedLines(int lines) {
        maxCollapsedLines = lines;
        requestLayout();
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
        requestLayout();
    }

    /** Lines that all children need, shown or not, as of the last measure. */
    public int getLineCount() {
        return lineCount;
    }

    private int shownLines() {
        return expand ? lineCount : Math.min(lineCount, maxCollapsedLines);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        measureChildren(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int lines = 0;
        int x = 0;
        int lineHeight = 0;
        int shownHeight = 0;
        int top = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (lines == 0 || x + child.getMeasuredWidth() > width) {
                if (lines > 0) {
                    top += lineHeight + spacing;
                }
                lines++;
                x = 0;
                lineHeight = child.getMeasuredHeight();
            }
            x += child.getMeasuredWidth() + spacing;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
            if (lines <= (expand ? Integer.MAX_VALUE : maxCollapsedLines)) {
                shownHeight = top + lineHeight;
            }
        }
        lineCount = lines;
        boolean hidden = lineCount > maxCollapsedLines;
        if (layoutLineListener != null && (overflow == null || overflow != hidden)) {
            overflow = hidden;
            layoutLineListener.onOverflowChanged(hidden);
        }
        int height = shownHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l - getPaddingLeft() - getPaddingRight();
        int shown = shownLines();
        int line = 0;
        int x = 0;
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (line == 0 || x + child.getMeasuredWidth() > width) {
                if (line > 0) {
                    y += lineHeight + spacing;
                }
                line++;
                x = 0;
                lineHeight = 0;
            }
            if (line > shown) {
                child.layout(0, 0, 0, 0);
                continue;
            }
            int left = getPaddingLeft() + x;
            child.layout(left, y, left + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + spacing;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
    }
}
