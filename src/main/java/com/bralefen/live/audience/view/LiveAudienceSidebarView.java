/*
 * Gives the parent class the sidebar layout through getLayoutId and sets the inherited
 * isSelfHidden flag to true in both constructors, leaving measuring to the parent.
 */
package com.bralefen.live.audience.view;

import android.content.Context;
import android.util.AttributeSet;

import com.bralefen.R;

public class LiveAudienceSidebarView extends LiveAudienceView {

    public static final String TAG2 = "LiveAudienceView";

    public LiveAudienceSidebarView(Context context) {
        super(context);
        isSelfHidden = true;
    }

    public LiveAudienceSidebarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        isSelfHidden = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    /**
     * Returns the sidebar layout resource.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.live_audience_sidebar_view;
    }

}
