// Stand-in for the Agora RTC SDK 2.x/3.x (not served by any registry here): where the engine renders one user's video.
package io.agora.rtc.video;

import android.view.View;

public class VideoCanvas {
    public final View view;
    public final int renderMode;
    public final int uid;

    public VideoCanvas(View view, int renderMode, int uid) {
        this.view = view;
        this.renderMode = renderMode;
        this.uid = uid;
    }
}
