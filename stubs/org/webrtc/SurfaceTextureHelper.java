// Stand-in for the live-cloud WebRTC fork (not served by any registry here): renderer, EGL and drawer helpers; plain stand-in.
package org.webrtc;

public class SurfaceTextureHelper {
}
