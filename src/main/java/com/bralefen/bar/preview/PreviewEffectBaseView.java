/*
 * Abstract View base that keeps the three standard View constructors and requires each subclass to
 * supply refreshEffect, its way of redrawing its effect.
 */
package com.bralefen.bar.preview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public abstract class PreviewEffectBaseView extends View{

    public PreviewEffectBaseView(Context context) {
        super(context);
    }

    public PreviewEffectBaseView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PreviewEffectBaseView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 刷新UI
     */
    protected abstract void refreshEffect();
}
