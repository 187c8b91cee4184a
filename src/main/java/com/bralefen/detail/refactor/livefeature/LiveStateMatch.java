/*
 * Chooses which live layout to use from four flags and keeps one instance of each layout. The
 * setters report whether a flag changed, so callers can decide when to fetch a layout again.
 * getLiveBase maps the current flags to a LiveMode, then returns the cached instance or creates,
 * caches and initialises a new one. reset clears the flags and the cache, so later calls build
 * fresh instances.
 */
package com.bralefen.detail.refactor.livefeature;

import android.view.View;

import com.bralefen.detail.refactor.ModeListener;

import java.util.HashMap;

public class LiveStateMatch {
    /**
     * Holds one instance per mode. The root view and listener are applied only when an instance is
     * created, so later calls with other arguments do not change cached instances.
     */
    private HashMap<LiveMode, LiveBase> liveCache = new HashMap<LiveMode, LiveBase>();

    protected boolean watchLand = false;
    protected boolean landVideo = false;
    protected boolean simpleUI = false;
    protected boolean pRoom = false;

    /**
     * Returns true only when the value actually changes; setting the same value again returns
     * false and changes nothing.
     */
    public boolean setPRoom(boolean enable) {
        if (pRoom == enable) {
            return false;
        }
        pRoom = enable;
        return true;
    }

    public boolean setSimpleUI(boolean enable) {
        if (simpleUI == enable) {
            return false;
        }
        simpleUI = enable;
        return true;
    }

    public boolean setWatchLand(boolean enable) {
        if (watchLand == enable) {
            return false;
        }
        watchLand = enable;
        return true;
    }

    public boolean setLandVideo(boolean enable) {
        if (landVideo == enable) {
            return false;
        }
        landVideo = enable;
        return true;
    }

    public void reset() {
        watchLand = false;
        landVideo = false;
        simpleUI = false;
        pRoom = false;
        liveCache.clear();
    }

    /**
     * Precedence example: landVideo=true with watchLand=true gives VideoLandWatchLand whatever
     * simpleUI or pRoom say. landVideo=true, watchLand=false, simpleUI=true gives
     * SimpleUIWatchPort. pRoom counts only when landVideo is false: landVideo=false, pRoom=true,
     * simpleUI=true gives PRoomWatchPort.
     */
    public LiveBase getLiveBase(View root, ModeListener listener) {
        LiveMode mode;
        if (landVideo) {
            if (watchLand) {
                mode = LiveMode.VideoLandWatchLand;
            } else {
                if (simpleUI) {
                    mode = LiveMode.SimpleUIWatchPort;
                } else {
                    mode = LiveMode.VideoLandWatchPort;
                }
            }
        } else {
            if (pRoom) {
                mode = LiveMode.PRoomWatchPort;
            } else {
                if (simpleUI) {
                    mode = LiveMode.SimpleUIWatchPort;
                } else {
                    mode = LiveMode.VideoPortWatchPort;
                }
            }
        }

        LiveBase base = liveCache.get(mode);
        if (base == null) {
            switch (mode) {
                case VideoLandWatchLand:
                    base = new LiveLandVideoLand();
                    break;
                case VideoLandWatchPort:
                    base = new LiveLandVideoPort();
                    break;
                case VideoPortWatchPort:
                    base = new LivePortVideo();
                    break;
                case SimpleUIWatchPort:
                    base = new LiveSimpleUI();
                    break;
                case PRoomWatchPort:
                    base = new LivePRoomBase();
                    break;
            }

            if (base != null) {
                liveCache.put(mode, base);
                // A null root skips setRootLayout, but the instance is still cached and gets the
                // listener.
                if (root != null) {
                    base.setRootLayout(root);
                }
                base.setModeListener(listener);
            }
        }

        if (base != null) {
            // Runs on every call, cached or new, so gift availability always follows the current
            // pRoom flag.
            base.setGiftEnabled(pRoom);
        }
        return base;
    }

    /**
     * SimpleUIWatchPort covers simplified UI for both landscape and portrait video, so those two
     * cases share one cached LiveSimpleUI.
     */
    enum LiveMode {
        VideoLandWatchLand,
        VideoLandWatchPort,
        VideoPortWatchPort,
        SimpleUIWatchPort,
        PRoomWatchPort,
    }
}
