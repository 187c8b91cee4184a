package com.welsatix.utils;

/**
 * Times a repeated task: how long each run takes (begin to end) and the gap between the starts of
 * two runs, averaged over the last count runs, in milliseconds.
 */
public class MTSmoothTicker {
    private final long[] mTakes;
    private final long[] mGaps;
    private int mTakeCount;
    private int mGapCount;
    private long mBegin = -1;
    private long mLastBegin = -1;
    private long mLastTake;

    public MTSmoothTicker(int count) {
        mTakes = new long[Math.max(1, count)];
        mGaps = new long[Math.max(1, count)];
    }

    public synchronized void begin() {
        long now = System.currentTimeMillis();
        if (mLastBegin >= 0) {
            mGaps[mGapCount++ % mGaps.length] = now - mLastBegin;
        }
        mLastBegin = now;
        mBegin = now;
    }

    public synchronized void end() {
        if (mBegin < 0) {
            return;
        }
        mLastTake = System.currentTimeMillis() - mBegin;
        mTakes[mTakeCount++ % mTakes.length] = mLastTake;
        mBegin = -1;
    }

    public synchronized long getLastTakTime() {
        return mLastTake;
    }

    public synchronized long getAvgTakTime() {
        return average(mTakes, mTakeCount);
    }

    public synchronized long getAvgGapTime() {
        return average(mGaps, mGapCount);
    }

    private static long average(long[] values, int count) {
        int n = Math.min(count, values.length);
        if (n == 0) {
            return 0;
        }
        long sum = 0;
        for (int i = 0; i < n; i++) {
            sum += values[i];
        }
        return sum / n;
    }
}
