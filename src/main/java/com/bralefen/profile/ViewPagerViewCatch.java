/*
 * Lets an implementer hand out the Fragment that backs it.
 */
package com.bralefen.profile;

import android.support.v4.app.Fragment;

public interface ViewPagerViewCatch {
    Fragment getFragment();
}
