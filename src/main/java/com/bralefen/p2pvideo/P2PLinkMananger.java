/*
 * Holds one watch-side listener and one anchor-side listener, each replaced by its setter; the
 * nested interfaces declare stream ready and closed callbacks and an anchor ready callback.
 */
package com.bralefen.p2pvideo;

public class P2PLinkMananger {

    private static final String TAG = "P2PLinkMananger";

    private P2PWatchListern watchListener;
    private P2PAnchorListern anchorListener;

    public void setAnchorListener(P2PAnchorListern anchorListener) {
        this.anchorListener = anchorListener;
    }

    public void setWatchListener(P2PWatchListern listener) {
        this.watchListener = listener;
    }

    public interface P2PWatchListern {
        void onStreamReady();

        void onStreamClosed();
    }

    public interface P2PAnchorListern {
        void onAnchorReady();
    }
}
