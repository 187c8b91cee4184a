/*
 * Common base type for video tab fragments that also receive tab callbacks.
 */
package com.bralefen.main.exploretag.video;

import com.bralefen.base.BaseFragment;
import com.bralefen.main.TabFragListener;

public abstract class ExploreVideoBaseFrag extends BaseFragment implements TabFragListener {
}
