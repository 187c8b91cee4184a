package com.aldania.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The durations (ms) of consecutive segments on one timeline: a segment's start offset, the total,
 * and which segment, at which local position, a timeline time falls in.
 */
public class SUTimeCtrl {
    private final List<Integer> m_durations = new ArrayList<>();
    private int m_nSegIdx = -1;
    private int m_nSegPos = -1;

    public void addTimeObj(int duration) {
        m_durations.add(duration);
    }

    public void updateTime(int idx, int duration) {
        if (idx >= 0 && idx < m_durations.size()) {
            m_durations.set(idx, duration);
        }
    }

    public int getSegDuration(int idx) {
        return idx >= 0 && idx < m_durations.size() ? m_durations.get(idx) : 0;
    }

    /** The sum of the durations before segment idx. */
    public int getSegStartOffset(int idx) {
        int offset = 0;
        for (int i = 0; i < idx && i < m_durations.size(); i++) {
            offset += m_durations.get(i);
        }
        return offset;
    }

    public int getDuration() {
        return getSegStartOffset(m_durations.size());
    }

    /**
     * Finds the segment that time falls in (the last one for the very end) and keeps it for
     * getSegIdx and getSegPos; the local position, or -1 when time is outside the timeline.
     */
    public int getSegFromTime(int time) {
        m_nSegIdx = -1;
        m_nSegPos = -1;
        int start = 0;
        for (int i = 0; i < m_durations.size(); i++) {
            int end = start + m_durations.get(i);
            if (time >= start && (time < end || (i == m_durations.size() - 1 && time == end))) {
                m_nSegIdx = i;
                m_nSegPos = time - start;
                break;
            }
            start = end;
        }
        return m_nSegPos;
    }

    public int getSegIdx() {
        return m_nSegIdx;
    }

    public int getSegPos() {
        return m_nSegPos;
    }

    public void release() {
        m_durations.clear();
        m_nSegIdx = -1;
        m_nSegPos = -1;
    }
}
