/*
 * Keeps a camera preview overlay in step with the camera view's position and a changing wine
 * value. The constructor looks up the views and shares one click listener among them. Each layout
 * pass of the camera view copies its bounds into one shared Rect and reports it to the listener.
 * The settings button widens that Rect to full screen, opens a dialog created on first use, and
 * hides the overlay until the dialog reports it was dismissed. updateWineValue and
 * animateWineValue map a value to a stage level and pick the icon, sharing wineLevel.
 * setDisplayParams must run before the first settings tap for the dialog to receive a matrix.
 */
package com.bralefen.bar.preview;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.bar.manager.BarResManager;
import com.bralefen.bar.manager.BarStateManager;
import com.bralefen.bar.message.BarResourceLock;
import com.bralefen.env.AppEnv;
import com.bralefen.network.HttpConstant;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.ToastUtils;
import com.qihoo.utils.NetworkUtils;

/**
 * Drives the camera preview overlay inside the given layout: wine status icon and text, settings
 * button, background image and the drink popup. User actions go out through the OnPreViewListener
 * set with setPreViewListener.
 */
public class PreViewGroup {

    /**
     * Tapping either this icon or the text next to it opens the wine status page, or shows a toast
     * when there is no network.
     */
    private final ImageView wineStatusImage;
    private final TextView wineStatusText;

    /**
     * Its layout bounds are copied into previewRect on every layout pass, and tapping it reaches
     * the shared click listener, which handles no case for its id.
     */
    private final View cameraView;

    /**
     * Visible only while the drink animation from showWineAnimation is running.
     */
    private final TextView wineAnimationText;

    private final TextView settingView;

    private final SimpleDraweeView backgroundView;

    private ConstraintLayout rootLayout;

    private OnPreViewListener listener;

    /**
     * The stage level the icon currently shows, starting at 1. animateWineValue compares a new
     * level against it to decide whether to pulse the icon.
     */
    private int wineLevel = 1;

    /**
     * Stored by setDisplayParams and passed to the dialog only when the dialog is first created.
     */
    private int orientation;

    /**
     * One instance is reused and handed to the listener each time, so a listener that keeps the
     * reference will see later changes to its fields.
     */
    private Rect previewRect;
    /**
     * Can be null before setDisplayParams or after clearMatrix. The dialog receives whatever value
     * this holds at its creation.
     */
    private Matrix previewMatrix;

    /**
     * Created on the first settings tap and reused after that, so callbacks wired at creation stay
     * in place.
     */
    private PreViewSettingDialog settingDialog;

    /**
     * Every id looked up here must exist in the layout. findViewById returns null for a missing
     * id, and the following setOnClickListener calls would then throw.
     */
    public PreViewGroup(ConstraintLayout layout) {
        this.rootLayout = layout;
        this.previewRect = new Rect(0, 0, 0, 0);

        cameraView = layout.findViewById(R.id.preview_camera);
        cameraView.setOnClickListener(clickListener);

        // Fires on each layout pass. The bounds are relative to the camera view's parent, and they
        // overwrite the full-screen values written by a settings tap.
        cameraView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                previewRect.left = left;
                previewRect.top = top;
                previewRect.right = right;
                previewRect.bottom = bottom;
                if (listener != null) {
                    listener.onPreViewRectChanged(previewRect);
                }
            }
        });

        wineStatusText = (TextView) layout.findViewById(R.id.preview_wine_status);
        wineStatusImage = (ImageView) layout.findViewById(R.id.preview_wine_status_anim);
        wineAnimationText = (TextView) layout.findViewById(R.id.bar_wine_animation);
        settingView = (TextView) layout.findViewById(R.id.preview_setting);
        settingView.setOnClickListener(clickListener);

        wineStatusText.setOnClickListener(clickListener);
        wineStatusImage.setOnClickListener(clickListener);

        backgroundView = (SimpleDraweeView) layout.findViewById(R.id.preview_bg);
    }

    /**
     * The values are only kept here. They matter only if this runs before the dialog is first
     * created.
     */
    public void setDisplayParams(Matrix matrix, int orientation) {
        this.previewMatrix = matrix;
        this.orientation = orientation;
    }

    /**
     * withBar only affects the background view, which is hidden so the camera shows through. The
     * animated status icon is never touched here.
     */
    public void setViewsVisible(boolean visible, boolean withBar) {
        if (visible) {
            cameraView.setVisibility(View.VISIBLE);
            wineStatusText.setVisibility(View.VISIBLE);
            settingView.setVisibility(View.VISIBLE);
            if (withBar) {
                backgroundView.setVisibility(View.GONE);
            } else {
                backgroundView.setVisibility(View.VISIBLE);
            }
        } else {
            cameraView.setVisibility(View.GONE);
            wineStatusText.setVisibility(View.GONE);
            settingView.setVisibility(View.GONE);
            backgroundView.setVisibility(View.GONE);
        }
    }

    /**
     * A single listener serves every clickable view and branches on the view id. Ids with no case
     * do nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.preview_wine_status:
                case R.id.preview_wine_status_anim:
                    // Checked first, so the status page is never opened while offline.
                    if (!NetworkUtils.isNetworkConnected(AppEnv.getContext())) {
                        ToastUtils.showToast(AppEnv.getContext(), AppEnv.getContext().getResources().getString(R.string.world_rpkg_tip_noline));
                        return;
                    }
                    JumpUtils.H5Dialog.openDialog(HttpConstant.Bar.WINE_STATUS_URL).launch();

                    break;
                case R.id.preview_setting:
                    //设置预览全屏
                    previewRect.left = 0;
                    // The Rect becomes full screen even if no listener is set. In that case no
                    // dialog opens and the change is not reported.
                    previewRect.top = 0;
                    previewRect.right = DisplayUtils.getScreenWidth();
                    previewRect.bottom = DisplayUtils.getScreenHeight();
                    if (listener != null) {
                        // The dialog is shown before the overlay is hidden and the full-screen
                        // Rect is reported.
                        showSettingDialog(previewMatrix, orientation);
                        setViewsVisible(false, false);
                        listener.onPreViewRectChanged(previewRect);
                        EventAgentWrapper.onEvent(AppEnv.getContext(), "click_vitualsetting_bar");
                    }
                    break;
            }
        }
    };

    /**
     * The dialog's callbacks are mapped one to one onto listener methods. Mode maps to
     * onSettingEnabled, levels to onSettingAdjusted, face to onBarResult, and effect to
     * onBarCallback. onVirtualSelected is ignored.
     */
    private void showSettingDialog(Matrix matrix, int rotation) {
        if (settingDialog == null) {
            settingDialog = new PreViewSettingDialog(rootLayout.getContext());
            settingDialog.setPreviewMatrix(matrix, rotation);
            settingDialog.setListener(new PreViewSettingDialog.OnPreViewSettingListener() {
                @Override
                public void onModeChanged(boolean auto) {
                    if (listener != null) {
                        listener.onSettingEnabled(auto);
                    }
                }

                @Override
                public void onLevelsChanged(float beauty, float brightness, float slimming, float effect) {
                    if (listener != null) {
                        listener.onSettingAdjusted(beauty, brightness, slimming, effect);
                    }
                }

                @Override
                public void onFaceSelected(boolean none, String virtualNumber) {
                    if (listener != null) {
                        listener.onBarResult(none, virtualNumber);
                    }
                }

                @Override
                public void onEffectSelected(boolean none, String bid) {
                    if (listener != null) {
                        listener.onBarCallback(none, bid);
                    }
                }

                @Override
                public void onDismissed(String newVirtualNumber, boolean hadVirtual, String oldVirtualNumber) {
                    // The overlay comes back here. With hadVirtual true the background stays
                    // hidden, as in setViewsVisible(true, true).
                    setViewsVisible(true, hadVirtual);
                    if (listener != null) {
                        listener.onSettingUpdated(newVirtualNumber, hadVirtual, oldVirtualNumber);
                    }
                }

                @Override
                public void onVirtualSelected(String virtualNumber) {
                }
            });
        }
        // The listener's current state is read each time the dialog opens. Stage 3 is then seeded
        // with the level from the state manager and the listener's wine level, and the levels are
        // applied before onPreViewClosed is sent.
        settingDialog.showSettings(listener.isPreviewActive(), listener.getBarId(), listener.getWineTitle(), listener.getWineLevel());
        settingDialog.updateSelectedResources(3, BarStateManager.getInstance().getWineLevel(), listener.getWineLevel());
        settingDialog.applyLevels();
        if (listener != null) {
            listener.onPreViewClosed();
        }
    }

    public void setPreViewListener(OnPreViewListener listener) {
        this.listener = listener;
    }

    /**
     * The icon is set immediately with no animation. The dialog is updated whenever it exists,
     * even when it is not showing.
     */
    public void updateWineValue(String bid, String vid, int wineValue) {
        loadBackgroundImage(bid, vid, wineValue);
        if(settingDialog!=null){
            settingDialog.updateSelectedResources(3, BarStateManager.getInstance().getWineLevel(), wineValue);
        }
        wineStatusText.setText("醉酒值 " + wineValue);
        // A level outside 1 to 4 is still stored, but the icon keeps its previous background.
        wineLevel = BarResManager.getInstance().getStageLevel(wineValue);
        switch (wineLevel) {
            case 1:
                wineStatusImage.setBackgroundResource(R.drawable.bar_wine_status_1);
                break;
            case 2:
                wineStatusImage.setBackgroundResource(R.drawable.bar_wine_status_2);
                break;
            case 3:
                wineStatusImage.setBackgroundResource(R.drawable.bar_wine_status_3);
                break;
            case 4:
                wineStatusImage.setBackgroundResource(R.drawable.bar_wine_status_4);
                break;
        }
    }

    /**
     * When buildVirtualPath returns an empty or null path, nothing is loaded and the previous
     * image stays.
     */
    public void loadBackgroundImage(String bid, String vid, int alcohol) {
        String url = BarResManager.getInstance().buildVirtualPath(bid,vid,String.valueOf(alcohol));
        if (!TextUtils.isEmpty(url)) {
            FrescoImageLoader.getInstance().loadImage(backgroundView, FrescoImageLoader.getFileUri(url).toString());
        }
    }

    /**
     * The dialog is updated only while it is showing. For example, with wineLevel 2 and a value
     * whose stage is 3, wineLevel becomes 3 at once. Then a 200 ms animate() call that changes no
     * property acts as a delay, after which the icon is swapped and pulsed. A stage equal to or
     * lower than the current one swaps the icon at once.
     */
    public void animateWineValue(int index, int names, int value) {
        if (settingDialog != null && settingDialog.isShowing()) {
            settingDialog.updateSelectedResources(index, names, value);
        }
        wineStatusText.setText("醉酒值 " + value);

        final int level = BarResManager.getInstance().getStageLevel(value);
        // a rising level swaps the icon after a short delay and pulses it
        if (wineLevel < level) {
            wineLevel = level;
            wineStatusImage.animate().setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                    // wineLevel is read when the delay ends, so a call made during the delay
                    // decides which icon is drawn.
                    switch (wineLevel) {
                        case 1:
                            wineStatusImage.setBackgroundResource(R.drawable.bar_wine_status_1);
                            break;
                        case 2:
                            wineStatusImage.setBackgroundResource(R.drawable.bar_wine_status_2);
                            break;
                        case 3:
                            wineStatusImage.setBackgroundResource(R.drawable.bar_wine_status_3);
                            break;
                        case 4:
                            wineStatusImage.setBackgroundResource(R.drawable.bar_wine_status_4);
                            break;
                    }

                    AnimatorSet animatorSet = new AnimatorSet();
                    ObjectAnimator alpha = ObjectAnimator.ofFloat(wineStatusImage, "alpha", 0, 1);
                    alpha.setDuration(100);
                    ObjectAnimator scaleX = ObjectAnimator.ofFloat(wineStatusImage, "scaleX", 1, 3);
                    // One reverse repeat makes the scale go from 1 to 3 and back to 1 over 200 ms.
                    // The alpha fade-in takes 100 ms.
                    scaleX.setRepeatCount(1);
                    scaleX.setRepeatMode(ValueAnimator.REVERSE);
                    scaleX.setDuration(100);
                    ObjectAnimator scaleY = ObjectAnimator.ofFloat(wineStatusImage, "scaleY", 1, 3);
                    scaleY.setRepeatCount(1);
                    scaleY.setRepeatMode(ValueAnimator.REVERSE);
                    scaleY.setDuration(100);
                    animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
                    animatorSet.play(scaleY).with(scaleX).with(alpha);
                    animatorSet.start();

                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            }).setDuration(200).start();
        } else if (wineLevel >= level) {
            wineLevel = level;
            switch (wineLevel) {
                case 1:
                    wineStatusImage.setBackgroundResource(R.drawable.bar_wine_status_1);
                    break;
                case 2:
                    wineStatusImage.setBackgroundResource(R.drawable.bar_wine_status_2);
                    break;
                case 3:
                    wineStatusImage.setBackgroundResource(R.drawable.bar_wine_status_3);
                    break;
                case 4:
                    wineStatusImage.setBackgroundResource(R.drawable.bar_wine_status_4);
                    break;
            }
        }
    }

    /**
     * A value of 0 is skipped. Positive values get a plus sign and negative ones keep their minus
     * sign, so 5 shows "醉酒值+5" and -2 shows "醉酒值-2". clearAnimation cancels any running animation
     * so the new one starts over.
     */
    public void showWineAnimation(int value) {
        if (value == 0) {
            return;
        }
        Animation animation = AnimationUtils.loadAnimation(rootLayout.getContext(), R.anim.bar_drink_wine);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                wineAnimationText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                wineAnimationText.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        wineAnimationText.clearAnimation();
        wineAnimationText.setText("醉酒值" + (value > 0 ? "+" : "") + value);
        wineAnimationText.startAnimation(animation);
    }

    /**
     * The current constraints are cloned first, so only the camera's right and bottom links
     * change. Its bottom margin is maxCount plus dip2px(8) when hasBarValue is true, otherwise
     * dip2px(70). For example, with maxCount 120 and dip2px(8) equal to 16, the margin is 136.
     */
    public void updateCameraMargin(boolean hasBarValue, int maxCount) {
        ConstraintSet set1 = new ConstraintSet();
        set1.clone(rootLayout);

        set1.connect(R.id.preview_camera, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);

        if (hasBarValue) {
            set1.connect(R.id.preview_camera, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, maxCount + DisplayUtils.dip2px(8.0F));
        } else {
            set1.connect(R.id.preview_camera, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, DisplayUtils.dip2px(70.0F));
        }
        set1.applyTo(rootLayout);
    }

    /**
     * The message reaches the dialog only while it is showing. For type 3, the background is
     * reloaded from the listener's current values, so the listener must be set before this runs.
     */
    public void onResourceLocked(BarResourceLock message) {
        if (settingDialog != null && settingDialog.isShowing()) {
            settingDialog.onResourceLocked(message);
        }

        if (message != null && message.type == 3) {
            loadBackgroundImage(listener.getWineTitle(), listener.getBarId(), listener.getWineLevel());
        }
    }

    public boolean isSettingDialogShowing() {
        return settingDialog != null && settingDialog.isShowing();
    }

    public void dismissSettingDialog() {
        if (isSettingDialogShowing()) {
            settingDialog.dismiss();
        }
    }

    /**
     * Returns the dialog's isCameraMode result, or false when the dialog is not showing.
     */
    public boolean isSettingDialogLocked() {
        if (isSettingDialogShowing()) {
            return settingDialog.isCameraMode();
        }
        return false;
    }

    /**
     * Returns the result of resendCameraSettings, which is called only while the dialog is
     * showing. Otherwise it returns false.
     */
    public boolean hasSettingDialogChanges() {
        if (isSettingDialogShowing()) {
            return settingDialog.resendCameraSettings();
        }
        return false;
    }

    /**
     * Has no effect on a dialog that already exists, because it received its matrix when it was
     * created.
     */
    public void clearMatrix() {
        previewMatrix = null;
    }

    /**
     * Applies the dialog's levels again, only while it is showing.
     */
    public void resetSettingDialog(int value) {
        if (isSettingDialogShowing()) {
            settingDialog.applyLevels();
        }
    }

    /**
     * Besides the callbacks, the getters are read when the dialog opens and when a type 3 lock
     * arrives.
     */
    public interface OnPreViewListener {

        void onBarCallback(boolean hadNone, String bid);

        void onBarResult(boolean hadNone, String virtualNumber);

        void onSettingAdjusted(float softening, float brightening, float face_shave, float big_eye);

        void onSettingEnabled(boolean enabled);

        boolean isPreviewActive();

        void onSettingUpdated(String newVirtualNumber, boolean hadVirtual, String oldVirtualNumber);

        void onPreViewRectChanged(Rect rect);

        void onPreViewClosed();

        String getWineTitle();

        int getWineLevel();

        String getBarId();

    }

}
