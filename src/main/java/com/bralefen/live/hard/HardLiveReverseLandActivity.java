/*
 * Starts the hard live screen and then switches its layout manager to the equal landscape split.
 */
package com.bralefen.live.hard;

import android.os.Bundle;

import com.bralefen.live.layout.LiveLayoutManager;

public class HardLiveReverseLandActivity extends HardLiveActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layoutManager.switchLayout(LiveLayoutManager.LayoutType.LAND_SPLIT_EQUAL);
    }
}
