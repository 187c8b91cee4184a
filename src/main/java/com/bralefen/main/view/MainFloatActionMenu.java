/*
 * A full-screen overlay menu that inflates its content the first time it is shown, then slides a
 * main layer and a close button up from hidden offsets while fading itself in, and reverses that
 * on hide until it ends invisible. showMode chooses whether the main or the sub layer is visible,
 * snaps views to their hidden state with zero-duration animations, then posts the show animation
 * on the handler. hideListener keeps isHideAnimating in step with the hide fade, so hide calls
 * made during a running hide are dropped. One button leads logged-in users through a permission
 * request to a dialog showing GiftResManager's queued count, which updateGiftDialog rewrites while
 * the dialog is showing.
 */
package com.bralefen.main.view;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.base.WeakHandler;
import com.bralefen.base.permission.PermissionManager;
import com.bralefen.detail.gift.preload.GiftCount;
import com.bralefen.detail.gift.preload.GiftResManager;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.env.AppEnv;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.interpolator.EasingType;
import com.bralefen.views.interpolator.ElasticInterpolator;
import com.lidroid.xutils.util.NetworkUtils;

public class MainFloatActionMenu extends RelativeLayout implements
        View.OnClickListener, WeakHandler.IHandler {

    /**
     * Only post and removeCallbacksAndMessages are used on it here, so a hide right after showMode
     * drops the still-pending show runnable.
     */
    private WeakHandler handler = new WeakHandler(this);

    public static final String TAG = "MainFloatActionMenu";

    private ViewGroup mainLayer;
    private ViewGroup subLayer;

    private View closeButton;

    private int sizeDimen;
    /**
     * Pixel translationY offsets read from dimension resources in resetPositions on each show;
     * they are the start point of the show slide and the end point of the hide slide.
     */
    private int mainHiddenY;
    private int closeHiddenY;

    /**
     * Times in milliseconds. The hide fade uses a fixed 300 ms and carries hideListener, so the
     * overlay turns invisible before the 400 ms hide slides finish.
     */
    private static final int SHOW_DURATION = 600;
    private static final int HIDE_DURATION = 400;

    private CustomDialogNew giftDialog;

    private boolean initialized = false;

    private Animation mainExitAnim;
    private Animation subEnterAnim;

    /**
     * Any other value passed to showMode leaves both layers' visibility as it was and still runs
     * the show animation.
     */
    public static final int MODE_MAIN = 1;
    public static final int MODE_SUB = 2;

    private String sourceName;

    public MainFloatActionMenu(Context context) {
        super(context);
    }

    public MainFloatActionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainFloatActionMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Runs once, from showMode, so mainLayer, subLayer, closeButton and both animations stay null
     * until the first show.
     */
    private void initView(Context context) {
        if (initialized) {
            return;
        }
        initialized = true;

        // Taps on the overlay background, outside the child buttons, are consumed here and close
        // the menu.
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                hide();
            }
        });

        LayoutInflater.from(context).inflate(R.layout.hu, this, true);
        mainLayer = (ViewGroup) findViewById(R.id.yc);
        subLayer = (ViewGroup) findViewById(R.id.yd);
        findViewById(R.id.yh).setOnClickListener(this);
        findViewById(R.id.ye).setOnClickListener(this);
        findViewById(R.id.yb).setOnClickListener(this);
        findViewById(R.id.yf).setOnClickListener(this);

        closeButton = findViewById(R.id.ss);
        closeButton.setOnClickListener(this);

        // Called after inflation because the label view exists only from this point.
        updateLabel();

        mainExitAnim = AnimationUtils.loadAnimation(getContext(), R.anim.at);
        mainExitAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The main layer leaves the layout when its exit animation ends, leaving room for
                // the sub layer.
                mainLayer.setVisibility(View.GONE);
            }
        });
        subEnterAnim = AnimationUtils.loadAnimation(context, R.anim.aw);
        subEnterAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The sub layer may be GONE after showMode(MODE_MAIN), so it is made visible as
                // its enter animation begins.
                subLayer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
    }

    boolean isHideAnimating = false;
    private BaseAnimListener hideListener = new BaseAnimListener() {

        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            // isHideAnimating covers only the 300 ms alpha fade, the one animation this listener
            // is attached to.
            isHideAnimating = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            isHideAnimating = false;
            setVisibility(View.INVISIBLE);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            super.onAnimationCancel(animation);
            setVisibility(View.INVISIBLE);
            isHideAnimating = false;
        }
    };
    /**
     * Its callbacks do nothing; passing it in animateShow replaces hideListener on this view's
     * animator, so hide callbacks are no longer attached there.
     */
    private BaseAnimListener showListener = new BaseAnimListener();

    public void hide() {
        // ignore repeated calls while the hide animation is still running
        LivingLog.log(TAG, "hide:mIsHideAniming:", isHideAnimating);
        if (isHideAnimating) {
            return;
        }
        animateHide(hideListener);
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * The view stays VISIBLE until the hide fade ends, so this still returns true while a hide is
     * running.
     */
    public boolean isMenuVisible() {
        return getVisibility() == View.VISIBLE;
    }

    /**
     * Used for the show slides; hide uses accelerateInterpolator, so layers speed up as they
     * leave.
     */
    private ElasticInterpolator elasticInterpolator = new ElasticInterpolator(EasingType.Type.OUT, 0.05f, 0.8f);

    private AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator(3f);


    public void show( ) {
       this.showMode(MODE_MAIN);
    }

    public void showMode(final int mode) {
        initView(getContext());
        // The label is refreshed on every show, not only at inflation.
        updateLabel();

        resetPositions();

        // Posting defers visibility changes and the show animation until the handler runs this,
        // after resetPositions has placed the views at their hidden offsets.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mode == MODE_MAIN){
                    mainLayer.setVisibility(View.VISIBLE);
                    subLayer.setVisibility(View.GONE);
                }else if (mode == MODE_SUB){
                    mainLayer.setVisibility(View.GONE);
                    subLayer.setVisibility(View.VISIBLE);
                }
                animateShow(showListener);
            }
        });
    }

    private void animateShow(Animator.AnimatorListener listener) {
        setVisibility(View.VISIBLE);
        // Both slides go to translationY 0 while the overlay fades from 0 to 1 alpha; only the
        // alpha animation gets the listener.
        mainLayer.animate().setInterpolator(elasticInterpolator)
                .translationY(0).setDuration(SHOW_DURATION).start();
        closeButton.animate().setInterpolator(elasticInterpolator)
                .translationY(0).setDuration(SHOW_DURATION).start();
        animate().alpha(1f).setInterpolator(new DecelerateInterpolator(2f))
                .setDuration(SHOW_DURATION).setListener(listener).start();
    }

    private void animateHide(Animator.AnimatorListener listener) {
        // Only the alpha animation gets the listener, so end and cancel callbacks follow the fade,
        // not the slides.
        mainLayer.animate().setInterpolator(accelerateInterpolator)
                .translationY(mainHiddenY).setDuration(HIDE_DURATION).start();
        closeButton.animate().setInterpolator(accelerateInterpolator)
                .translationY(closeHiddenY).setDuration(HIDE_DURATION).start();
        animate().alpha(0f).setInterpolator(accelerateInterpolator)
                .setDuration(300).setListener(listener).start();
    }

    // moves the layers to their hidden offsets and makes the menu transparent before it is animated in
    private void resetPositions() {

        // Resources come from getActivity, which casts the context, so it must be an Activity.
        sizeDimen = getActivity().getResources().getDimensionPixelSize(
                R.dimen.dD);
        mainHiddenY = getActivity().getResources().getDimensionPixelSize(
                R.dimen.dB);
        closeHiddenY = getActivity().getResources().getDimensionPixelSize(
                R.dimen.dC);

        // Only visible views are snapped; a layer left GONE keeps whatever translationY it already
        // had.
        if (mainLayer.getVisibility() == View.VISIBLE)
            mainLayer.animate().translationY(mainHiddenY).setDuration(0)
                    .start();
        if (closeButton.getVisibility() == View.VISIBLE)
            closeButton.animate().translationY(closeHiddenY).setDuration(0)
                    .start();
        // The overlay becomes VISIBLE but fully transparent, so it is in place, not yet seen,
        // until animateShow fades it in.
        animate().alpha(0f).setDuration(0).start();
        setVisibility(View.VISIBLE);
    }

    private void updateLabel() {
        TextView label = (TextView) findViewById(R.id.yg);
        label.setText(StringUtils.getFormattedString(R.string.ht));
    }

    /**
     * No messages are sent through the handler in this class, so there is nothing to handle.
     */
    @Override
    public void handleMessage(Message msg) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ss:
                hide();
                break;
            case R.id.yb:
                hide();
                break;
            case R.id.ye:
                // switch from the main layer to the sub layer
                mainLayer.startAnimation(mainExitAnim);
                subLayer.startAnimation(subEnterAnim);
                break;
            case R.id.yh:
                // A logged-out user is sent to login and the flow stops there, the menu hidden.
                // Otherwise the permission request goes out whenever there is an Activity.
                final Activity activity = getActivity();
                if (!UserUtils.isLoggedIn()) {
                   ActivityJumpUtils.jumpLoginActivity(getActivity());
                   hide();
                   return;
                }
                if (activity == null) {
                    return;
                }
                // onSuccess opens the gift dialog; hide below runs right after the request is
                // sent, without waiting for the result.
                new PermissionManager().requestLivePermissions(getActivity(), new PermissionManager.PermissionRequstCallBack() {
                    @Override
                    public void onSuccess() {
                        showGiftDialog();
                    }

                    @Override
                    public void onFail() {

                    }
                });
                hide();
                break;
        }
    }

    private void showGiftDialog() {
        // Nothing is shown when NetworkUtils.a returns false or when the queued count is zero or
        // below.
        if (NetworkUtils.a(AppEnv.getContext())) {
            if (GiftResManager.getInstance().getQueuedCount() <= 0) {
                return;
            }
            // A dialog that is already showing is reused and its texts overwritten; otherwise a
            // fresh one replaces the old reference.
            if (giftDialog == null || !giftDialog.isShowing()) {
                giftDialog = new CustomDialogNew(getContext());
            }
            giftDialog.setTitleText("提示");
            giftDialog.setOkText("继续开播");
            giftDialog.setCancelText("稍后再试");
            StringBuilder message = new StringBuilder();
            // The message is formatted from the queued count at this moment, e.g. a count of 3
            // fills R.string.dZ with 3.
            message.append(StringUtils.getFormattedString(R.string.dZ,
                    GiftResManager.getInstance().getQueuedCount()));
            giftDialog.setMessageText(message.toString());
            giftDialog.setDismissListener(new CustomDialogNew.DismissListener() {

                @Override
                public void onClickCancel() {
                }

                @Override
                public void onCLickOk() {
                }

                @Override
                public void Trigger(Object o) {
                }
            });

            giftDialog.show();
        }
    }

    /**
     * Acts only while the dialog is showing. A count above 0 rewrites the message with that count,
     * e.g. 2 gives R.string.dZ with 2; 0 or below swaps both button texts and shows R.string.ea.
     */
    public void updateGiftDialog(GiftCount giftCount) {
        if (giftDialog != null && giftDialog.isShowing()) {
            if (giftCount.count > 0) {
                StringBuilder message = new StringBuilder();
                message.append(StringUtils.getFormattedString(R.string.dZ,
                       giftCount.count));
                giftDialog.setMessageText(message.toString());
            } else {
                giftDialog.setCancelText("取消");
                giftDialog.setOkText("立即开播");
                giftDialog.setMessageText(StringUtils.getFormattedString(R.string.ea));

            }
        }
    }

    /**
     * Throws ClassCastException if the view was created with a context that is not an Activity.
     */
    public Activity getActivity() {
        return (Activity) getContext();
    }

    /**
     * No-op listener so that hideListener overrides only the callbacks it needs.
     */
    class BaseAnimListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {

        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }
    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }
}
