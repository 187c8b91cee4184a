package com.prinono.zego.lianmaipk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The count from 5 to 1 shown over the PK videos in the seconds before a PK starts.
 */
public class LianmaiPkCountDownView extends TextView {

    private static final int SECONDS = 5;

    private int secondsLeft;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (secondsLeft <= 0) {
                stopCountDown();
                return;
            }
            setText(String.valueOf(secondsLeft));
            secondsLeft--;
            postDelayed(this, 1000);
        }
    };

    public LianmaiPkCountDownView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public LianmaiPkCountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    /** Starts again from 5; the count ends by itself after the last second. */
    public void startCountDown() {
        removeCallbacks(tick);
        secondsLeft = SECONDS;
        tick.run();
    }

    public void stopCountDown() {
        removeCallbacks(tick);
        secondsLeft = 0;
        setText("");
    }

    public boolean isCounting() {
        return secondsLeft > 0;
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}
