// Stand-in for Tencent libpag (not served by any registry here): PAG animation renderer; plain stand-in.
package org.libpag;

import android.content.Context;

public class PAGView extends android.view.TextureView {
    public PAGView(Context context) {
        super(context);
    }

    public PAGView(Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isPlaying() { return false; }
    public void stop() {}
    public void setFile(org.libpag.PAGFile a0) {}
    public void play() {}
    public void setRepeatCount(int a0) {}

    public interface PAGViewListener {
        void onAnimationCancel(org.libpag.PAGView a0);
        void onAnimationEnd(org.libpag.PAGView a0);
        void onAnimationRepeat(org.libpag.PAGView a0);
        void onAnimationStart(org.libpag.PAGView a0);
    }
}
