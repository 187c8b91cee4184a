/*
 * Base for explore-tab fragments. The loaded flag becomes true when the tab is first shown and
 * false again on destroy, so subclasses can tell whether their content was loaded.
 */
package com.bralefen.main.exploretag;

import com.bralefen.base.BaseFragment;
import com.bralefen.main.TabFragListener;

public abstract class BaseExploreFragment extends BaseFragment implements TabFragListener {

    public static final String KEY_TAG_POSITION = "tagPosition";
    public static final String KEY_CATEGORY = "category";
    protected boolean loaded = false;

    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public void onTabShown() {
        loaded = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        loaded = false;
    }
}
