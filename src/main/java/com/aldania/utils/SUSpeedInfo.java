package com.aldania.utils;

/** A time range (ms) played at numerator / denominator of the normal speed. */
public class SUSpeedInfo {
    public final long m_lnBeginTime;
    public final long m_lnEndTime;
    public final int m_nNumerator;
    public final int m_nDenominator;

    public SUSpeedInfo(long beginTime, long endTime, int numerator, int denominator) {
        m_lnBeginTime = beginTime;
        m_lnEndTime = endTime;
        m_nNumerator = numerator;
        m_nDenominator = denominator;
    }

    public boolean contains(long time) {
        return time >= m_lnBeginTime && time < m_lnEndTime;
    }
}
