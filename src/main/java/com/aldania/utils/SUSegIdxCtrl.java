package com.aldania.utils;

/** The segments of a multi-segment player or synth: how many there are and which one plays. */
public class SUSegIdxCtrl {
    private int m_nSegCnt = 0;
    private int m_nPlayingIdx = 0;

    /** The index that the next added segment takes. */
    public int getSegIdx() {
        return m_nSegCnt;
    }

    public void addSegIdx() {
        m_nSegCnt++;
    }

    public int getSegCnt() {
        return m_nSegCnt;
    }

    public int getPlayingIdx() {
        return m_nPlayingIdx;
    }

    public void UpdatePlayingIdx(int idx) {
        m_nPlayingIdx = idx;
    }

    public boolean IsSegValid(int idx) {
        return idx >= 0 && idx < m_nSegCnt;
    }

    public boolean IsPlayingCurSeg(int idx) {
        return idx == m_nPlayingIdx;
    }

    /** Whether the playing segment is the last one. */
    public boolean IsCompleteEofSeg() {
        return m_nPlayingIdx >= m_nSegCnt - 1;
    }
}
