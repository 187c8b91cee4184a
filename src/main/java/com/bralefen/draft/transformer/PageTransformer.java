/*
 * Contract for per-page view effects: transformPage applies an effect for one scroll state, and
 * resetPage and reset undo it.
 */
package com.bralefen.draft.transformer;

import android.view.View;

import com.bralefen.draft.DraftConfigure;

public interface PageTransformer extends DraftConfigure{

    void transformPage(View view, float position, float positionX, float positionOffset, boolean isX, int pageIndex);

    void resetPage(View view, int pageIndex);

    void reset(View view);
}
