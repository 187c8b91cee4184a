/*
 * Image view for the fans group entry whose visibility can be locked to GONE.
 */
package com.bralefen.fansgroup.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

/**
 * 粉丝团入口, 不允许显示时始终隐藏
 */
public class FansGroupEntry extends AppCompatImageView {
    private boolean allowShow = true;

    public FansGroupEntry(Context context) {
        super(context);
    }

    public FansGroupEntry(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FansGroupEntry(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAllowShow(boolean allowShow) {
        this.allowShow = allowShow;
    }

    @Override
    public void setVisibility(int visibility) {
        if (allowShow) {
            super.setVisibility(visibility);
        } else {
            super.setVisibility(View.GONE);
        }
    }
}
