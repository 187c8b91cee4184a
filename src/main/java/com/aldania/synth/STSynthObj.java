package com.aldania.synth;

/**
 * One track of a synth: the segments of STMulSegManager, named by a magic index, starting at a
 * time offset (ms) on the synth's timeline.
 */
public class STSynthObj extends STMulSegManager {
    private int m_nMagicIdx = 0;
    private long m_time_offset = 0;

    public void setMagicIdx(int idx) { m_nMagicIdx = idx; }
    public int getMagicIdx() { return m_nMagicIdx; }
    public void set_time_offset(long time_off) { m_time_offset = time_off; }
    public long get_time_offset() { return m_time_offset; }
}
