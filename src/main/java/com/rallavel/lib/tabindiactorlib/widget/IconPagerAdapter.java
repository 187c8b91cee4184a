package com.rallavel.lib.tabindiactorlib.widget;

/**
 * A pager adapter whose pages also have an icon for their tab.
 */
public interface IconPagerAdapter {

    int getIconResId(int index);

}
