package com.bralefen.views.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The ScrollView inside a profile page; its owner switches loading more on and off.
 */
public class InnerScrollView extends ScrollView {

    public boolean loadMoreEnabled;

    public InnerScrollView(Context context) {
        super(context);
    }

    public InnerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
