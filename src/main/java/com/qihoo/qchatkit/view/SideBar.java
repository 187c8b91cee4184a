package com.qihoo.qchatkit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * The A-Z index beside a list: touching a letter shows it in the given text view and moves the
 * list to the first row of that letter (the list's adapter is a SectionIndexer keyed by letter).
 */
public class SideBar extends View {
    private static final char[] LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#".toCharArray();

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ListView mListView;
    private TextView mTextView;

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setListView(ListView listView) {
        mListView = listView;
    }

    public void setTextView(TextView textView) {
        mTextView = textView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (mTextView != null) {
                mTextView.setVisibility(View.INVISIBLE);
            }
            return true;
        }
        if (mTextView != null) {
            mTextView.setVisibility(View.VISIBLE);
            mTextView.setText(String.valueOf(LETTERS[index]));
        }
        if (mListView != null) {
            ListAdapter adapter = mListView.getAdapter();
            if (adapter instanceof SectionIndexer) {
                int position = ((SectionIndexer) adapter).getPositionForSection(LETTERS[index]);
                if (position >= 0) {
                    mListView.setSelection(position);
                }
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemHeight = (float) getHeight() / LETTERS.length;
        mPaint.setColor(Color.GRAY);
        mPaint.setTextSize(itemHeight * 0.7f);
        mPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < LETTERS.length; i++) {
            canvas.drawText(String.valueOf(LETTERS[i]), getWidth() / 2f, itemHeight * (i + 1) - itemHeight * 0.2f, mPaint);
        }
    }
}
