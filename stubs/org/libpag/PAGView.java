// Stand-in for Tencent libpag (not served by any registry here): the view that plays a PAG animation. This stand-in
// renders no frames, so an animation takes no time: play() reports start, each repeat and end to the listeners at
// once (an endless one, repeat count 0, plays until stop()), and stop() reports a cancel.
package org.libpag;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.TextureView;

import java.util.ArrayList;
import java.util.List;

public class PAGView extends TextureView {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<PAGViewListener> listeners = new ArrayList<>();
    private final Runnable finishPlay = this::finishPlay;
    private PAGFile file;
    private int repeatCount = 1;
    private boolean playing;

    public PAGView(Context context) {
        super(context);
    }

    public PAGView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFile(PAGFile file) {
        this.file = file;
    }

    /** How many times play() runs the animation; 0 repeats it until stop(). */
    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public void addListener(PAGViewListener listener) {
        listeners.add(listener);
    }

    public void removeListener(PAGViewListener listener) {
        listeners.remove(listener);
    }

    public boolean isPlaying() {
        return playing;
    }

    public void play() {
        if (file == null || playing) {
            return;
        }
        playing = true;
        for (PAGViewListener listener : new ArrayList<>(listeners)) {
            listener.onAnimationStart(this);
        }
        if (repeatCount > 0) {
            mainHandler.post(finishPlay);
        }
    }

    public void stop() {
        if (!playing) {
            return;
        }
        playing = false;
        mainHandler.removeCallbacks(finishPlay);
        for (PAGViewListener listener : new ArrayList<>(listeners)) {
            listener.onAnimationCancel(this);
        }
    }

    private void finishPlay() {
        playing = false;
        for (PAGViewListener listener : new ArrayList<>(listeners)) {
            for (int i = 1; i < repeatCount; i++) {
                listener.onAnimationRepeat(this);
            }
            listener.onAnimationEnd(this);
        }
    }

    public interface PAGViewListener {
        void onAnimationStart(PAGView view);

        void onAnimationEnd(PAGView view);

        void onAnimationCancel(PAGView view);

        void onAnimationRepeat(PAGView view);
    }
}
