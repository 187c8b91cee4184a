/*
 * Tuning constants shared by the swipeable card stack. DraftingView inherits them by implementing
 * this interface, and interface fields are implicitly static and final.
 */
package com.bralefen.draft;

import com.bralefen.kmusic.KMusicManager;

public interface DraftConfigure {

    public int MAX_VISIBLE_PAGES = 3;

    public int PAGE_STEP = 1;

    public float MIN_SCALE_DELTA = 0.05f;

    public int NO_POSITION = -1;

    public double SWIPE_THRESHOLD = 0.4;

    public float TOUCH_SLOP = 12f;  //px

    public float OFFSET_FACTOR = 2;

    public int FLING_VELOCITY_LIMIT = KMusicManager.dipToPx(20);


}
