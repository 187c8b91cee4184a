package com.aldania.utils;

import java.util.ArrayList;
import java.util.List;

/** The frame counts of consecutive segments, to number frames across the whole timeline. */
public class SUFrameIdxCtrl {
    private final List<Integer> m_frameSizes = new ArrayList<>();

    public void addFrameIdxObj() {
        m_frameSizes.add(0);
    }

    public void updateSegFrameSize(int idx, int size) {
        if (idx >= 0 && idx < m_frameSizes.size()) {
            m_frameSizes.set(idx, size);
        }
    }

    /** The number of frames before segment idx. */
    public int getFrameOffset(int idx) {
        int offset = 0;
        for (int i = 0; i < idx && i < m_frameSizes.size(); i++) {
            offset += m_frameSizes.get(i);
        }
        return offset;
    }

    public void release() {
        m_frameSizes.clear();
    }
}
