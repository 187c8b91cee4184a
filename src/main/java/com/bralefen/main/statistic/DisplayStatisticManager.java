/*
 * Contract for a per-tag collector of view display records. Displays are reported with start and
 * end times, or opened on appearance and closed later, and then uploaded or cleared.
 */
package com.bralefen.main.statistic;

import android.view.View;

public interface DisplayStatisticManager {

    int INVALID_VALUE = -1;

    void reportDisplay(long attachTime, long until, String tag, View view);

    void addReportItem(DisplayStatisticManagerImpl.ReportItem reportItem);

    void processAppear(String tag, View view);

    void processAppearItem(String tag, DisplayStatisticManagerImpl.ReportItem appearReportItem);

    void upload();

    void clear();

    void enableUpload();
}
