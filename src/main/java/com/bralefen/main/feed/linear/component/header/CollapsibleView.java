/*
 * Shows a title that can be collapsed to three lines or expanded to thirty, with a toggle labelled
 * full text or pack up. Callers set the title, the width and the initial showAll state, then call
 * refreshTitle or refreshTitleCollapsed. These estimate how many characters fit and show the
 * toggle only when the title is longer than that. Clicking the toggle switches between expand and
 * collapse, and both update showAll.
 */
package com.bralefen.main.feed.linear.component.header;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.text.method.MovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.utils.StringUtils;

public class CollapsibleView extends LinearLayout {
    private TextView contentView;
    private TextView operateView;
    private CharSequence title;
    private boolean showAll;
    /**
     * Serves as the four-line cap for short titles in refreshTitle and as the scale of the first
     * guess in measureVisibleLength.
     */
    private static final float LINE_LIMIT_FACTOR = 4.0F;
    private static final int COLLAPSED_MAX_LINES = 3;
    private static final int EXPANDED_MAX_LINES = 30;
    private static final float COLLAPSED_LINES_FACTOR = 3.0F;
    public static final String PACK_UP_TEXT = StringUtils.getString(R.string.pack_up);
    public static final String FULL_TEXT_LABEL = StringUtils.getString(R.string.feed_full_text);
    private int titleWidth;
    private int visibleLength;

    public CollapsibleView(Context context) {
        super(context);
        initView(context);
    }

    public CollapsibleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.linear_collapsible_view, this);
        contentView = (TextView) findViewById(R.id.collapsible_text_view);
        operateView = (TextView) findViewById(R.id.collapsible_operate_view);
        operateView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle reads showAll, which expand and collapse keep current.
                if (showAll) {
                    collapse();
                } else {
                    expand();
                }
            }
        });
    }

    /**
     * Width in pixels used to estimate lines. A width of 0 or less makes every title without a
     * line break count as fitting, so no toggle appears.
     */
    public void setTitleWidth(int titleWidth) {
        this.titleWidth = titleWidth;
    }

    public void setTitleColor(int colorId) {
        if (contentView != null) {
            contentView.setTextColor(colorId);
        }
    }

    /**
     * Takes effect only at the next refresh call.
     */
    public void setTitleShowAll(boolean showAll) {
        this.showAll = showAll;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public void setTitleMovementMethod(MovementMethod m) {
        if (contentView != null) {
            contentView.setMovementMethod(m);
        }
    }

    /**
     * setTitle must be called first, because measureVisibleLength calls toString() on the title. A
     * title that fits gets up to four lines and no toggle.
     */
    public void refreshTitle() {
        visibleLength = measureVisibleLength(title, titleWidth);
        if (title.length() > visibleLength) {
            if (showAll) {
                expand();
            } else {
                collapse();
            }
        } else {
            contentView.setText(title);
            contentView.setMaxLines((int) LINE_LIMIT_FACTOR);
            operateView.setVisibility(View.GONE);
        }
    }

    /**
     * Same as refreshTitle, except that a title that fits is capped at three lines.
     */
    public void refreshTitleCollapsed() {
        visibleLength = measureVisibleLength(title, titleWidth);
        if (title.length() > visibleLength) {
            if (showAll) {
                expand();
            } else {
                collapse();
            }
        } else {
            contentView.setText(title);
            contentView.setMaxLines(COLLAPSED_MAX_LINES);
            operateView.setVisibility(View.GONE);
        }
    }

    public TextView getTitleView() {
        return contentView;
    }


    public boolean isShowAll() {
        return showAll;
    }

    private void expand() {
        showAll = true;
        contentView.setText(title);
        contentView.setMaxLines(EXPANDED_MAX_LINES);
        operateView.setText(PACK_UP_TEXT);
        operateView.setVisibility(View.VISIBLE);
    }

    private void collapse() {
        showAll = false;
        contentView.setText(title);
        contentView.setMaxLines(COLLAPSED_MAX_LINES);
        operateView.setText(FULL_TEXT_LABEL);
        operateView.setVisibility(View.VISIBLE);
    }

    private int measureVisibleLength(CharSequence text, int width) {
        String s = text.toString();
        // A line break ends the visible part at its index. For example, "ab\ncd" gives 2, and
        // since its length is 5 the toggle is shown.
        if (s.indexOf("\n") >= 0) {
            return s.indexOf("\n");
        }

        int length = text.length();

        if (width <= 0) {
            return length;
        }

        TextPaint paint = contentView.getPaint();
        float measureWidth = paint.measureText(text, 0, length);
        // The line count is the measured width divided by the view width, rounded up.
        int lines = (int) (measureWidth / width);
        if (measureWidth % width != 0) {
            lines = lines + 1;

        }

        // With more than three lines, the search starts at length*4/lines characters and drops one
        // character at a time until the prefix measures no wider than three line widths. For
        // example, 200 characters over 5 lines starts at 160. The returned count is one less than
        // the last prefix measured.
        if (lines > COLLAPSED_MAX_LINES) {
            int actualVisibleLength = (int) (length * LINE_LIMIT_FACTOR / lines);
            // shrink until the text fits into the collapsed lines
            while (true) {
                measureWidth = paint.measureText(text, 0, actualVisibleLength);
                actualVisibleLength--;
                if (measureWidth <= width * COLLAPSED_LINES_FACTOR) {
                    break;
                } else {
                    continue;
                }
            }
            return actualVisibleLength;
        }

        return length;
    }
}
