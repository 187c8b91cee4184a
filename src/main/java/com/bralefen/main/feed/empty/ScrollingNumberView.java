/*
 * Draws a non-negative integer as a row of vertical columns, one per digit. Each column holds
 * eleven stacked cells, 0 to 9 plus a closing 0, and is scrolled so the wanted digit fills the
 * single visible cell. animateAdd works out how many cells each column must roll for the addition
 * and animates all columns together, wrapping every ten cells. It reveals any new leading column
 * when a carry reaches it, and at the end rebuilds cleanly through setNumber. A TextViewProvider
 * must be set before any number is set, because it creates every cell.
 */
package com.bralefen.main.feed.empty;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.R;

import java.util.ArrayList;
import java.util.List;

public class ScrollingNumberView extends LinearLayout {

    /**
     * Size of one digit cell, read from the view's styled attributes; both stay 0 when the view is
     * built without attributes.
     */
    private int itemWidth;
    private int itemHeight;

    private List<Integer> digits = new ArrayList<>();
    private boolean animating = false;
    private TextViewProvider textViewProvider;
    private ValueAnimator animator;

    private int targetNumber;
    /**
     * number is the value currently laid out; targetNumber is number plus the step of the latest
     * animateAdd.
     */
    private int number;

    public interface TextViewProvider {

        TextView createDigitView(int column, int val);

    }

    public ScrollingNumberView(Context context) {
        this(context, null);
    }

    public ScrollingNumberView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollingNumberView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (null != attrs) {
            TypedArray tArray = context.obtainStyledAttributes(attrs, R.styleable.ScrollingNumberView, defStyleAttr, 0);
            try {
                int count = tArray.getIndexCount();
                for (int i = 0; i < count; i++) {
                    int attr = tArray.getIndex(i);
                    if (attr == 1) {
                        itemWidth = tArray.getDimensionPixelOffset(attr, 100);
                    } else if (attr == 0) {
                        itemHeight = tArray.getDimensionPixelOffset(attr, 100);
                    }
                }
            } finally {
                tArray.recycle();
            }
        }
        setOrientation(HORIZONTAL);
        setGravity(Gravity.BOTTOM);
    }

    public void setNumber(int num) {
        if (num < 0) {
            throw new RuntimeException("number should be >= 0");
        }
        // ValueAnimator.cancel also fires onAnimationEnd, which rebuilds at targetNumber and
        // clears animating before this call goes on to lay out num.
        if (animating && animator != null) {
            animator.cancel();
        }
        number = num;

        digits.clear();
        // splitDigits(0) returns an empty list, so 0 is shown with no columns at all.
        digits = splitDigits(num);
        buildDigitViews(digits);
    }

    private void buildDigitViews(List<Integer> digits) {
        removeAllViews();
        for (int i = 0; i < digits.size(); i++) {
            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setOrientation(VERTICAL);
            fillDigitColumn(i, linearLayout);
            // Cells are stacked in order and each is itemHeight tall, so scrolling by digit ×
            // itemHeight brings that digit into view; digit 7 scrolls to 7 × itemHeight.
            int offset = digits.get(i) * itemHeight;
            linearLayout.scrollTo(0, offset);

            addView(linearLayout, new ViewGroup.LayoutParams(itemWidth, itemHeight));
        }
    }

    public void animateAdd(final int scrollNum, int duration) {
        if (scrollNum < 0) {
            throw new RuntimeException("scrollNum should be >=0");
        }
        // Calls that arrive while an animation is running are dropped, not queued.
        if (scrollNum == 0 || animating) {
            return;
        }
        animating = true;

        this.targetNumber = number + scrollNum;
        final List<Integer> scollSteps = computeScrollSteps(number, scrollNum);

        final int childCount = getChildCount();
        // When the sum has more digits than there are columns, for example 98 + 5 with three steps
        // against two columns, new columns are added at the front. They start hidden and rest on
        // cell 0.
        if (scollSteps.size() > childCount) {
            int newDigits = scollSteps.size() - childCount;
            for (int i = 0; i < newDigits; i++) {
                LinearLayout linearLayout = new LinearLayout(getContext());
                linearLayout.setOrientation(VERTICAL);
                fillDigitColumn(i, linearLayout);
                addView(linearLayout, 0, new ViewGroup.LayoutParams(itemWidth, itemHeight));
                linearLayout.setVisibility(GONE);
            }
        }
        // Start offsets are read after the padding, so index i lines up across startScrolls,
        // scollSteps and the child views, all ordered with the highest digit first.
        final List<Integer> startScrolls = getScrollPositions();

        // Offsets are taken modulo ten cells, so a column goes past cell 10 back to the
        // identical-looking cell 0. Example: digit 8 rolling 5 steps gives 8h + 5h = 13h, which
        // becomes 3h and shows 3.
        final int maxScrollHeight = itemHeight * 10;
        final int scrollThresHeight = itemHeight * 9;
        animator = ValueAnimator.ofInt(0, 1);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float fraction = valueAnimator.getAnimatedFraction();
                int n = getChildCount() - 1;
                for (int i = n; i >= 0; i--) {
                    View childView = getChildAt(i);
                    if (childView.getVisibility() != View.VISIBLE) {
                        // A hidden leading column becomes visible once the column to its right is
                        // past nine cells, meaning it is rolling from 9 to 0 and carrying into
                        // this column.
                        if (i < n && (int)(startScrolls.get(i+1) + scollSteps.get(i+1) * fraction * itemHeight) % maxScrollHeight > scrollThresHeight) {
                            childView.setVisibility(View.VISIBLE);
                        }
                    }
                    childView.scrollTo(
                            0,
                            (int)((startScrolls.get(i) + scollSteps.get(i) * fraction * itemHeight)) % maxScrollHeight
                    );
                }
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // 按目标数字重建一遍
                setNumber(targetNumber);
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        animator.start();
    }

    /**
     * Current scroll offset of every column, ordered left to right to match the step list.
     */
    private List<Integer> getScrollPositions() {
        List<Integer> positions = new ArrayList<>();
        for (int i = 0, n = getChildCount(); i < n; i++) {
            positions.add(getChildAt(i).getScrollY());
        }
        return positions;
    }

    public void setTextViewProvider(TextViewProvider provider) {
        textViewProvider = provider;
    }

    private void fillDigitColumn(int column, LinearLayout linearLayout) {
        // Eleven cells, values 0 to 10, so a column can roll from 9 on to a final 0 before
        // wrapping.
        for (int i = 0; i <= 10; i++) {
            TextView textView = textViewProvider.createDigitView(column, i);
            linearLayout.addView(textView, new ViewGroup.LayoutParams(itemWidth, itemHeight));
        }
    }

    /**
     * Returns digits with the most significant first, for example 103 gives [1, 0, 3]; 0 gives an
     * empty list.
     */
    public static List<Integer> splitDigits(int num) {
        if (num < 0) {
            throw new RuntimeException("number should be >= 0");
        }
        int div = num;
        List<Integer> digits = new ArrayList<>();
        while (div > 0) {
            digits.add(0, div % 10);
            div = div / 10;
        }
        return digits;
    }

    /**
     * Returns how many cells each column rolls, highest column first. Column k rolls scrollNum /
     * 10^k, plus 1 when the columns below it carry (num % 10^k + scrollNum % 10^k >= 10^k). For
     * 98 + 5 this gives [1, 1, 5]: 8→3, 9→0 and 0→1.
     */
    public static List<Integer> computeScrollSteps(int num, int scrollNum) {
        if (scrollNum < 0) {
            throw new RuntimeException("scrolltime should >=0");
        }
        int newNum = num + scrollNum;
        // The step list has one entry per digit of the sum, which matches the column count after
        // animateAdd pads the row.
        List<Integer> newDigits = splitDigits(newNum);

        int deadlineCMillius = scrollNum;
        List<Integer> steps = new ArrayList<>();
        int times = 1;
        for (int i = newDigits.size() - 1; i >= 0 ; i--) {
            int roundSteps = deadlineCMillius / times;
            int remainder = 0;
            // 末位不用向上进一位
            if (i != newDigits.size() - 1) {
                // times is 10^k for column k, so the two remainders add up the parts of num and
                // scrollNum below this column. A total of at least 10^k means a carry arrives from
                // below.
                int highDiff = num % times + scrollNum % times >= times ? 1 : 0;
                remainder = highDiff;
            }
            int step = roundSteps + remainder;
            steps.add(0,step);
            times *= 10;
        }
        return steps;
    }

    /**
     * targetNumber is 0 until animateAdd has run once, so calling this earlier resets the display
     * to 0.
     */
    public void resetToTarget() {
        setNumber(targetNumber);
    }

}
