/*
 * Inflates a layout holding one Lottie animation and replays it on demand; both public methods act
 * on that single view, which is found at construction.
 */
package com.bralefen.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.bralefen.R;

public class MainTabPlayView extends RelativeLayout {

    private LottieAnimationView lottieView;

    public MainTabPlayView(Context context) {
        super(context);
        initView(context);
    }

    public MainTabPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MainTabPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.hv, this, true);
        lottieView = (LottieAnimationView)findViewById(R.id.yk);
    }

    /**
     * Rewinds first, so every call restarts the animation from its first frame. Either value of
     * state leads to the same playAnimation call.
     */
    public void playForState(int state) {
        resetAnimation();
        if (state == 0) {
            lottieView.playAnimation();
        } else {
            lottieView.playAnimation();
        }
    }

    public void resetAnimation() {
        lottieView.cancelAnimation();
        lottieView.setProgress(0f);
    }
}
