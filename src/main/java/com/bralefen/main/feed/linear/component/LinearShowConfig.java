/*
 * Fixed display presets for a linear feed item: a type (normal or large) plus autoplay and loop
 * flags, exposed as shared constants.
 */
package com.bralefen.main.feed.linear.component;

public class LinearShowConfig {

    public static final int TYPE_NORMAL =  0;
    public static final int TYPE_LARGE = 1;


    public static final LinearShowConfig CONFIG_TYPE_ONE = new LinearShowConfig(TYPE_LARGE);
    public static final LinearShowConfig CONFIG_AUTO_PLAY = new LinearShowConfig(TYPE_NORMAL, true, true);
    public static final LinearShowConfig CONFIG_NO_PLAY = new LinearShowConfig(TYPE_NORMAL, false, false);

    public final int type;
    private boolean autoPlay;
    private boolean loop;

    /**
     * Type-only constructor: autoPlay and loop stay false, so CONFIG_TYPE_ONE neither autoplays
     * nor loops.
     */
    public LinearShowConfig(int type) {
        this.type = type;
    }

    public LinearShowConfig(int type, boolean autoPlay, boolean loop) {
        this.type = type;
        this.autoPlay = autoPlay;
        this.loop = loop;
    }

    public boolean getAutoPlay() {
        return autoPlay;
    }

    public boolean getLoop() {
        return loop;
    }
}
