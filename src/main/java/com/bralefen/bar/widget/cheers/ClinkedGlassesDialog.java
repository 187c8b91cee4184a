/*
 * Plays a one-shot frame animation in a dialog and dismisses the dialog itself once the animation
 * has had time to finish. Each time the view is created, the frames are loaded with 100 ms per
 * frame and the display time is computed from the frame count. A delayed task posted on the view
 * then calls stopAndDismiss, which BarCheersGroup.dismissAll can also call early.
 */
package com.bralefen.bar.widget.cheers;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bralefen.R;
import com.bralefen.bar.manager.BarResManager;

/**
 * 干杯成功庆祝动画
 */

public class ClinkedGlassesDialog extends DialogFragment {
    private static final String TAG = "ClinkedGlassesDialog";

    private AnimationDrawable animation;

    /**
     * Set to the frame count times FRAME_DURATION_MS in initViews, and used as the delay before
     * the dialog dismisses itself.
     */
    private int delayMillis;

    private static final int FRAME_DURATION_MS = 100;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.barclinkedglassDialog);
    }

    @Override
    public void onStart() {
        Log.d("bar-cheer", "onStart");
        getDialog();
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("bar-cheer", "onStop");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d("bar-cheer", "onCreateView");
        View view = inflater.inflate(R.layout.dialog_bar_clinked_glasses, container, false);

        initViews(view);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        startAnimation();

        // An animation with no frames gives 0 ms, so a fixed 1500 ms is used instead. For example,
        // 12 frames give 1200 ms and the fallback is not used.
        if (delayMillis == 0) {
            delayMillis = 1500;
        }

        // The task is posted on the dialog's own view, and it dismisses the dialog once the
        // computed time has passed.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopAndDismiss();
            }
        }, delayMillis);
    }

    private void initViews(View view) {
        ImageView glasses = view.findViewById(R.id.bar_glasses_img);
        // Loaded again on each view creation, because stopAndDismiss clears the field.
        animation = BarResManager.getInstance().loadPosterAnimation(FRAME_DURATION_MS);
        delayMillis = animation.getNumberOfFrames() * FRAME_DURATION_MS;

        glasses.setImageDrawable(animation);
    }

    private void startAnimation() {
        if (animation != null) {
            // With one-shot set, the animation plays once and stops on its last frame.
            animation.setOneShot(true);
            animation.start();
        }
    }

    public void showDialog(FragmentManager fragemtnManager) {
        if (fragemtnManager == null) {
            return;
        }
        FragmentTransaction transaction = fragemtnManager.beginTransaction();

        // When the fragment is already added, no new add is made and only the commit and show run.
        if (!isAdded()) {
            transaction.add(this, TAG);
        }
        try {
            transaction.commitAllowingStateLoss();
            transaction.show(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopAndDismiss() {
        // Stopping the animation and clearing the field lets the delayed task and dismissAll both
        // call this method. Of the two, only a call made while the dialog still exists dismisses
        // it.
        if (animation != null) {
            animation.stop();
            animation = null;
        }
        if (getDialog() != null) {
            dismissAllowingStateLoss();
        }
    }
}
