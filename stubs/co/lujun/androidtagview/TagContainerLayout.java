// Stand-in for AndroidTagView's TagContainerLayout (not served by any registry here): lays its tags out left to right, wrapping into lines.
package co.lujun.androidtagview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class TagContainerLayout extends ViewGroup {

    private TagView.OnTagClickListener onTagClickListener;
    private final int interval;

    public TagContainerLayout(Context context) {
        this(context, null);
    }

    public TagContainerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagContainerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        interval = (int) (5 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnTagClickListener(TagView.OnTagClickListener listener) {
        onTagClickListener = listener;
        for (int i = 0; i < getChildCount(); i++) {
            ((TagView) getChildAt(i)).bindListener(listener, i);
        }
    }

    public void setTags(List<String> tags) {
        setTags(tags, null);
    }

    /** Each colors entry is {background, border, text}. */
    public void setTags(List<String> tags, List<int[]> colors) {
        removeAllTags();
        if (tags == null) {
            return;
        }
        for (int i = 0; i < tags.size(); i++) {
            addTag(tags.get(i), colors != null && i < colors.size() ? colors.get(i) : null);
        }
    }

    public void addTag(String text) {
        addTag(text, null);
    }

    private void addTag(String text, int[] color) {
        TagView tagView = new TagView(getContext(), text);
        if (color != null && color.length >= 3) {
            GradientDrawable background = new GradientDrawable();
            background.setColor(color[0]);
            background.setStroke(1, color[1]);
            background.setCornerRadius(interval * 2);
            tagView.setBackground(background);
            tagView.setTextColor(color[2]);
        }
        tagView.bindListener(onTagClickListener, getChildCount());
        addView(tagView);
    }

    public void removeAllTags() {
        removeAllViews();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
        int available = maxWidth - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int lineHeight = 0;
        int height = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            if (bounded && x > 0 && x + child.getMeasuredWidth() > available) {
                height += lineHeight + interval;
                x = 0;
                lineHeight = 0;
            }
            x += child.getMeasuredWidth() + interval;
            widest = Math.max(widest, x - interval);
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        height += lineHeight + getPaddingTop() + getPaddingBottom();
        int width = widest + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int available = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            if (x > getPaddingLeft() && x + w > available) {
                y += lineHeight + interval;
                x = getPaddingLeft();
                lineHeight = 0;
            }
            child.layout(x, y, x + w, y + child.getMeasuredHeight());
            x += w + interval;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
    }
}
