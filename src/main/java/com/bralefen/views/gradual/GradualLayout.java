package com.bralefen.views.gradual;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bralefen.utils.DisplayUtils;

/**
 * Holds the room's chat list (a GradualRecycleView) and fades its top edge. setGradualStyle(1)
 * fades it, 0 leaves it plain.
 */
public class GradualLayout extends RelativeLayout {

    /** List heights in pixels for a game room in portrait and for the simple room. */
    public static int gameListHeight = DisplayUtils.dip2px(120);
    public static int simpleListHeight = DisplayUtils.dip2px(150);

    private GradualRecycleView recycleView;
    private int gradualStyle = 0;

    public GradualLayout(Context context) {
        this(context, null);
    }

    public GradualLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        recycleView = new GradualRecycleView(context);
        addView(recycleView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // DSTINDecoration decorates the androidx lists; this support list fades its top edge itself.
        recycleView.setFadingEdgeLength(DisplayUtils.dip2px(30));
    }

    public GradualRecycleView getRecycleView() {
        return recycleView;
    }

    public void setGradualStyle(int style) {
        if (style == gradualStyle) {
            return;
        }
        gradualStyle = style;
        recycleView.setVerticalFadingEdgeEnabled(style == 1);
    }

    public void setPause(boolean pause) {
        recycleView.setPaused(pause);
    }
}
