// Stand-in for the live-cloud WebRTC fork (not served by any registry here): renderer, EGL and drawer helpers; plain stand-in.
package org.webrtc;

public class SurfaceViewRenderer extends android.view.SurfaceView {
    public SurfaceViewRenderer(android.content.Context context) {
        super(context);
    }

    public SurfaceViewRenderer(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
