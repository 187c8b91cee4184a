package com.qihoo.qchatkit.header;

import android.content.Context;

import com.bralefen.views.listview.header.AbsRefreshHeader;
import com.bralefen.views.listview.header.RefreshHeaderMum;

/** Makes the pull-to-refresh headers of the chat kit's lists. */
public class HeaderFactory {
    public static AbsRefreshHeader getMum(Context context) {
        return new RefreshHeaderMum(context);
    }
}
