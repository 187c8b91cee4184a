/*
 * Holds one enabled flag; setEnabled returns true only on a real change, so callers react just to
 * transitions.
 */
package com.bralefen.detail.refactor;

/**
 * 播放 状态的管理
 */

public class ModeData {
    private boolean enabled;

    public boolean getEnabled() {
        return enabled;
    }

    public boolean setEnabled(boolean enabled) {
        if (this.enabled == enabled) {
            return false;
        }
        this.enabled = enabled;
        return true;
    }
}
