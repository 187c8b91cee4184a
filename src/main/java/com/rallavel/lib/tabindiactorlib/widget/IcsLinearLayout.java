package com.rallavel.lib.tabindiactorlib.widget;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * The tab strip's row, styled by the given theme attribute; dividers are LinearLayout's own.
 */
public class IcsLinearLayout extends LinearLayout {

    public IcsLinearLayout(Context context, int themeAttr) {
        super(context, null, themeAttr);
    }
}
