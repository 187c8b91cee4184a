/*
 * Holds one decoded output buffer index and its time until a decoder renders it, and derives a
 * target time from the first cached time, a delivery count and a frame rate.
 */
package com.hw.filter;

public class DecodeCache {
    public static final String TAG = "DecodeCache";

    private long m_first_pts = -1;
    private int m_nfps = 15;
    private int m_nCache_Idx = 0;
    private long m_nCache_pts = 0;
    private int m_nDeliver_Idx = 0;

    public void cache_info(int idx, long pts) {
        if (-1 == m_first_pts)
            m_first_pts = pts;
        m_nCache_Idx = idx;
        m_nCache_pts = pts;
    }

    public int set_fps(int fps) {
        if (fps <= 0)
            return -1;
        m_nfps = fps;
        return 0;
    }

    public long get_dst_time() {
        // With first pts 0, fps 15 and delivery index 2: 0 + 2000000/15 = 133333.
        return m_first_pts + 1000000L * m_nDeliver_Idx / m_nfps;
    }

    public void after_deliver() {
        m_nDeliver_Idx++;
    }

    public int pop_cache_idx() {
        int idx = m_nCache_Idx;
        m_nCache_Idx = -1;
        return idx;
    }

    public long get_cache_time() {
        return m_nCache_pts;
    }

    public void release() {
    }

}
