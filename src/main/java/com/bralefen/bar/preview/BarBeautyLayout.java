package com.bralefen.bar.preview;

import android.content.Context;

import com.bralefen.bar.bean.BarConfig;
import com.bralefen.live.hd.BeautyLayout;

import java.util.List;

/**
 * The bar preview's beauty tab: the live room's four beauty bars, which send 555 (nenfu),
 * 556 (beauty), 557 (eye) and 559 (slim) with a level from 0 to 1 to the handler. They start at
 * the dialog's levels and are disabled while the wine rate is below the tab's unlock level.
 */
public class BarBeautyLayout extends BeautyLayout {

    public BarBeautyLayout(Context context) {
        super(context);
    }

    /**
     * The beauty tab lists no resources, so its list is not shown.
     */
    public void setData(List<? extends BarConfig.BaseEffect> resources) {
    }

    /**
     * Levels from 0 to 1, shown as progress from 0 to 100.
     */
    public void setLevels(float nenfu, float beauty, float slim, float eye) {
        nenfuSeekBar.setProgress((int) (nenfu * 100));
        beautySeekBar.setProgress((int) (beauty * 100));
        shoulianSeekBar.setProgress((int) (slim * 100));
        dayanSeekBar.setProgress((int) (eye * 100));
    }

    public void setClosed(boolean closed) {
        nenfuSeekBar.setEnabled(!closed);
        beautySeekBar.setEnabled(!closed);
        shoulianSeekBar.setEnabled(!closed);
        dayanSeekBar.setEnabled(!closed);
        setAlpha(closed ? 0.5f : 1f);
    }

    public void refresh() {
        invalidate();
    }
}
