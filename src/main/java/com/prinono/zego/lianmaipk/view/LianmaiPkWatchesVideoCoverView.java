/*
 * Watcher-side cover that reports the PK info's anchor uid from getUid, or "" before PK info is
 * set; vote taps still use the uid stored by setUid.
 */
package com.prinono.zego.lianmaipk.view;

import android.content.Context;
import android.util.AttributeSet;

public class LianmaiPkWatchesVideoCoverView extends LianmaiPkVideoCoverView {
    public LianmaiPkWatchesVideoCoverView(Context context) {
        super(context);
    }

    public LianmaiPkWatchesVideoCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public String getUid() {
        if (getPkInfo() != null) {
            return getPkInfo().getAnchorUid();
        }

        return "";
    }
}
