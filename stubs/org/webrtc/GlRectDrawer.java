// Stand-in for the live-cloud WebRTC fork (not served by any registry here): the renderer's default drawer; plain stand-in.
package org.webrtc;

public class GlRectDrawer {
}
