package com.engine.imageloader;

import android.support.annotation.Nullable;

import com.facebook.fresco.animation.backend.AnimationBackend;
import com.facebook.fresco.animation.backend.AnimationBackendDelegate;

public class LoopCountAnimationBackend extends AnimationBackendDelegate {

    private int mLoopCount;

    public LoopCountAnimationBackend(@Nullable AnimationBackend animationBackend, int mLoopCount) {
        super(animationBackend);
        this.mLoopCount = mLoopCount;
    }

    /**
     * Gets the number of times the animation should run.
     *
     * @return number of times to iterate the animation
     */
    @Override
    public int getLoopCount() {
        return mLoopCount;
    }
}
