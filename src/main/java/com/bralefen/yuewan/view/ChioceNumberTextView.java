/*
 * Lets the user step an integer count up or down with two buttons within bounds given by
 * setAttribute, showing it in a TextView and reporting each new value as a string to an optional
 * listener. setAttribute must be called first, because both click handlers parse the displayed
 * text as an integer and compare it with the stored bounds.
 */
package com.bralefen.yuewan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bralefen.R;

import java.util.regex.Pattern;

/***
 *1. 一下限制，上下线，增加幅度
 *2. 接口
 */
public class ChioceNumberTextView extends FrameLayout {

    private TextView mChioceNumberTv;
    private OnChioceNumberListener mOnChioceNumberListener;
    private int mMin;
    /**
     * Amount added or subtracted per click.
     */
    private int mStep;
    private int mMaxNum;
    private boolean isFloat = false;


    public ChioceNumberTextView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public ChioceNumberTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ChioceNumberTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.fX, this);
        mChioceNumberTv = (TextView) findViewById(R.id.hW);
        findViewById(R.id.hY).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The displayed text must parse as an integer, which setAttribute ensures by
                // writing min there first.
                int currentNumber = Integer.valueOf(mChioceNumberTv.getText().toString());
                // Decrements only while above min; at min the same value is rewritten, and the
                // listener is still notified.
                if (currentNumber > mMin) {
                    int newNumber = currentNumber - mStep;
                    mChioceNumberTv.setText(String.valueOf(newNumber));
                } else {
                    mChioceNumberTv.setText(String.valueOf(currentNumber));
                }
                if (mOnChioceNumberListener != null) {
                    mOnChioceNumberListener.onNumberChange(mChioceNumberTv.getText().toString());
                }
            }
        });
        findViewById(R.id.hX).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentNumber = Integer.valueOf(mChioceNumberTv.getText().toString());
                // Example with min 1, step 2, max 5: clicks give 3, then 5, then a toast at 5 and
                // the value stays 5; the listener is notified each time, even when the value did
                // not change.
                if (currentNumber < mMaxNum) {
                    int newNumber = currentNumber + mStep;
                    mChioceNumberTv.setText(String.valueOf(newNumber));
                } else {
                    Toast.makeText(context, "已超过最大可选数量", Toast.LENGTH_SHORT).show();
                }
                if (mOnChioceNumberListener != null) {
                    mOnChioceNumberListener.onNumberChange(mChioceNumberTv.getText().toString());
                }
            }
        });
    }

    /**
     * Stores the bounds, resets the display to min and reports that value to any listener already
     * registered.
     */
    public void setAttribute(int min, int step, int maxNum) {
        this.mMaxNum = maxNum;
        this.mMin = min;
        this.mStep = step;
        mChioceNumberTv.setText(min + "");
        if (mOnChioceNumberListener != null) {
            mOnChioceNumberListener.onNumberChange(mChioceNumberTv.getText().toString());
        }

    }

    public static boolean isDoubleOrFloat(String str) {
        // Accepts an optional leading + or - followed by any run of digits and dots, so "-3.5"
        // matches and "3e5" does not.
        Pattern pattern = Pattern.compile("^[-\\+]?[.\\d]*$");
        return pattern.matcher(str).matches();
    }

    public void setOnChioceNumberListener(OnChioceNumberListener onChioceNumberListener) {
        mOnChioceNumberListener = onChioceNumberListener;
    }

    public interface OnChioceNumberListener {
        void onNumberChange(String currentNumber);
    }
}
