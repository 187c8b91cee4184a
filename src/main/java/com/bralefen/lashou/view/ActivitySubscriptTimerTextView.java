/*
 * A TextView that works as a countdown display, driven by the manager's CountDownListener
 * callbacks. Each onCountDown reads the manager's server time and asks the installed TimeFetcher
 * for the formatted remaining time. It rewrites the text only when the text has changed. Once the
 * fetcher reports that the countdown is finished, the view also calls onTick, and it keeps doing
 * so on every later callback. Without a fetcher, callbacks do nothing.
 */
package com.bralefen.lashou.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bralefen.lashou.LashouSubscriptManager;

public class ActivitySubscriptTimerTextView extends TextView implements LashouSubscriptManager.CountDownListener {
    private final LashouSubscriptManager manager = LashouSubscriptManager.getInstance();
    private ActivitySubscriptTimerTextView.TimeFetcher timeFetcher;

    public ActivitySubscriptTimerTextView(Context context) {
        super(context);
    }

    public ActivitySubscriptTimerTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ActivitySubscriptTimerTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onCountDown() {
        if (timeFetcher != null) {

            long serverTime = manager.getServerTime();
            final String value = timeFetcher.formatRemaining(serverTime);
            // Comparing first skips setText on ticks where the formatted text is unchanged.
            if (!TextUtils.equals(getText(), value)) {
                setText(value);
            }

            if (timeFetcher.isFinished(serverTime)) {
                timeFetcher.onTick(serverTime);
            }
        }
    }

    public void setTimeFetcher(TimeFetcher timeFetcher) {
        // A null fetcher is ignored, so an installed fetcher can be replaced but never removed.
        if (timeFetcher == null) {
            return;
        }
        this.timeFetcher = timeFetcher;
    }

    interface TimeFetcher {
        String formatRemaining(long startTime);

        boolean isFinished(long startTime);

        void onTick(long num);
    }
}
