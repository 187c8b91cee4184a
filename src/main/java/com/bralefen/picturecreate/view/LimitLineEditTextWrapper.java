/*
 * Lines up a leading icon with the hint text of a LimitLineEditText after inflation, then hides
 * the icon and clears the hint on the first touch. Both children are found by id, and the wrapper
 * does nothing if either is missing.
 */
package com.bralefen.picturecreate.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bralefen.R;

public class LimitLineEditTextWrapper extends LinearLayout {
    public LimitLineEditTextWrapper(Context context) {
        this(context, null);
    }

    public LimitLineEditTextWrapper(Context context, @Nullable AttributeSet attrs) {
        // The two-argument constructor passes a defStyleAttr of 0.
        super(context, attrs, 0);
    }

    public LimitLineEditTextWrapper(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        final ImageView leftIcon = (ImageView) findViewById(R.id.left_icon);
        final LimitLineEditText editContent = (LimitLineEditText) findViewById(R.id.edit_content);
        if (leftIcon == null || editContent == null) {
            return;
        }

        Paint editTextPaine = editContent.getPaint();
        Paint.FontMetrics fontMetrics = editTextPaine.getFontMetrics();
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) leftIcon.getLayoutParams();
        Rect textRect = new Rect();
        String hintStr = editContent.getHint().toString();
        editTextPaine.getTextBounds(hintStr, 0, hintStr.length(), textRect);
        // Both values are measured from the baseline with negative meaning upward, so their
        // difference is the gap from the line top to the glyph top. For example, a top of -40 and
        // a glyph top of -30 give a 10px margin.
        lp.topMargin = (int) (textRect.top - fontMetrics.top);
        // The icon is given the height of the hint glyphs, so it spans the same vertical range as
        // the hint.
        lp.height = textRect.height();
        leftIcon.setLayoutParams(lp);

        // The listener runs once: it hides the icon, blanks the hint and removes itself. Returning
        // false lets the EditText still handle the touch normally, for focus and the cursor.
        editContent.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                leftIcon.setVisibility(View.GONE);
                editContent.setHint("");
                editContent.setOnTouchListener(null);
                return false;
            }
        });
    }
}
