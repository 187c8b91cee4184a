/*
 * Abstract LinkHolder.LinkStateListener base whose methods only write debug log lines, so
 * subclasses override just what they need.
 */
package com.bralefen.proom.holder.abs;

import android.util.Log;

import com.bralefen.bean.AuchorBean;
import com.bralefen.proom.holder.LinkHolder;

public abstract class AbsLinkStateListener implements LinkHolder.LinkStateListener {
    private static final String TAG = "AbsLinkStateListener";

    public void showQuitPage() {
        Log.d(TAG, "showQuitPage: ");
    }

    @Override
    public void onMicStateChanged(boolean isOpen) {
        Log.d(TAG, "updateLinkTip: ");
    }

    /**
     * Reports false by default, so callers treat the user as unverified unless a subclass
     * overrides this.
     */
    public boolean checkRealNameVerifiedStatus() {
        Log.d(TAG, "checkRealNameVerifiedStatus: ");
        return false;
    }

    @Override
    public void onAnchorClick(AuchorBean data) {
        Log.d(TAG, "showUserProfileDialog: ");
    }
}
