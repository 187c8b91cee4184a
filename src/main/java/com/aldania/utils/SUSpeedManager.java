package com.aldania.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The speed ranges that the UI set: added, then made into the lookup by createSpeed. A time in no
 * range plays at normal speed (1 / 1).
 */
public class SUSpeedManager {
    private final List<SUSpeedInfo> m_ui_infos = new ArrayList<>();
    private final List<SUSpeedInfo> m_speeds = new ArrayList<>();

    public void addUiSpeedInfo(SUSpeedInfo info) {
        if (info != null && info.m_lnEndTime > info.m_lnBeginTime
                && info.m_nNumerator > 0 && info.m_nDenominator > 0) {
            m_ui_infos.add(info);
        }
    }

    public void createSpeed() {
        m_speeds.clear();
        m_speeds.addAll(m_ui_infos);
        Collections.sort(m_speeds, new Comparator<SUSpeedInfo>() {
            @Override
            public int compare(SUSpeedInfo a, SUSpeedInfo b) {
                return Long.compare(a.m_lnBeginTime, b.m_lnBeginTime);
            }
        });
    }

    private SUSpeedInfo find(long time) {
        for (SUSpeedInfo info : m_speeds) {
            if (info.contains(time)) {
                return info;
            }
        }
        return null;
    }

    public int getNumerator(long time) {
        SUSpeedInfo info = find(time);
        return info != null ? info.m_nNumerator : 1;
    }

    public int getDenominator(long time) {
        SUSpeedInfo info = find(time);
        return info != null ? info.m_nDenominator : 1;
    }

    public void clear() {
        m_ui_infos.clear();
        m_speeds.clear();
    }

    public void release() {
        clear();
    }
}
