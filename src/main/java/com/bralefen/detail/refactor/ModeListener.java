/*
 * Lets a layout report a mode change and read the shared enabled flag.
 */
package com.bralefen.detail.refactor;

public interface ModeListener {

    void onModeChanged(boolean active);

    boolean isModeEnabled();

}
