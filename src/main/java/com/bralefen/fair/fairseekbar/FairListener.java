/*
 * Callback interface with two no-argument hooks, one for start and one for stop.
 */
package com.bralefen.fair.fairseekbar;

public interface FairListener {

    void onFairStart();
    void onFairStop();
}
