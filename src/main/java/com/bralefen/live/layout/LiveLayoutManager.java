/*
 * Switches between the live video layouts by creating a fresh layout object for each requested
 * type and handing it the previous layout's data and cover view. A request for the current type
 * only notifies the listener unless forced, so repeated calls cost nothing. The height callback is
 * forwarded only while the free-mode layout is current.
 */
package com.bralefen.live.layout;

public class LiveLayoutManager {

    private static final String TAG = "LiveLayoutManager";

    public enum LayoutType {
        Unknown,
    LAND_SPLIT_EQUAL,
        PORTAL_SPLIT_EQUAL,
        PORTAL_DIFFERENT_SIZE,
        PORTAL_FREE_MODE,
    }
    private LayoutType layoutType = LayoutType.Unknown;
    private LiveLayoutBase currentLayout;
    private LayoutChangeListener listener;

    public LiveLayoutBase switchLayout(LayoutType layoutType) {
        return switchLayout(layoutType, false, false);
    }

    public LiveLayoutBase switchLayout(LayoutType layoutType, boolean fromRemote, boolean force) {
        // Same type and not forced: no new layout is built, but the listener still hears about it
        // with the given fromRemote flag.
        if (layoutType == this.layoutType && !force) {
            if (listener != null) {
                listener.onLayoutChanged(fromRemote);
            }
            return currentLayout;
        }

        LiveLayoutBase oldLayout = currentLayout;

        switch (layoutType) {
            case LAND_SPLIT_EQUAL:
                currentLayout = new LiveLayoutLandSplitEqual();
                break;
            case PORTAL_SPLIT_EQUAL:
                currentLayout = new LiveLayoutPortalSplitEqual();
                break;
            case PORTAL_DIFFERENT_SIZE:
                currentLayout = new LiveLayoutPortalDifferentSize();
                break;
            case PORTAL_FREE_MODE:
                currentLayout = new LiveLayoutPortalPublicRoom();
                break;
            default: {
                // Unknown, the starting type, has no layout class, so asking for it explicitly
                // throws.
                throw new RuntimeException("notSupportType layoutType=" + layoutType);
            }
        }

        // The old layout is detached before the new one receives the shared data, so state it
        // resets (the free layout restores stickers and automatic sizing) is in place before the
        // new layout refreshes. On the very first switch there is no old layout and the new one
        // starts with no data.
        if (oldLayout != null) {
            oldLayout.onDetach();
            currentLayout.setLayoutDatas(oldLayout.getLayoutDatas());
            currentLayout.setCoverView(oldLayout.coverView);
        }

        this.layoutType = layoutType;
        this.currentLayout.refresh();
        if (listener != null) {
            listener.onLayoutChanged(fromRemote);
        }

        return getCurrentLayout();
    }

    public LiveLayoutBase getCurrentLayout() {
        return currentLayout;
    }

    public LayoutType getLayoutType() {
        return layoutType;
    }

    /**
     * Each switch creates a new free-mode instance that does not inherit the old callback, so this
     * must be called again after switching to PORTAL_FREE_MODE.
     */
    public void setHeightCallback(LiveLayoutPortalPublicRoom.VideoLayoutChangeDammnHeightCallabck callback) {
        if (currentLayout instanceof LiveLayoutPortalPublicRoom) {
            ((LiveLayoutPortalPublicRoom) currentLayout).setHeightCallback(callback);
        }
    }

    public void setLayoutChangeListener(LayoutChangeListener listener) {
        this.listener = listener;
    }

    public interface LayoutChangeListener {
        void onLayoutChanged(boolean fromRemote);
    }
}
