/*
 * Shows a timed pop-up card with a secret's question and answer, then spins an icon once the card
 * has popped in. The view starts hidden. show() fills the texts from a BarSecretSyncMessage,
 * places the card with a guideline and runs a translate-and-scale entrance; when the entrance
 * ends, the icon starts an endless rotation. Each show() arms a ten-second timeout that normally
 * calls hide(), and the ignore button also calls hide(), which cancels the animators and the
 * pending timeout.
 */
package com.bralefen.bar.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.bar.manager.BarResManager;
import com.bralefen.bar.message.BarSecretSyncMessage;
import com.bralefen.bar.widget.helper.BarBitmapHelper;
import com.bralefen.base.WeakHandler;
import com.bralefen.utils.StringUtils;

public class BarSecretUnlockView extends ConstraintLayout
        implements View.OnClickListener, WeakHandler.IHandler {
    /**
     * Kept for isActivityGone(), which casts it to Activity, so this view must be created with an
     * Activity context.
     */
    private Context context;
    private ImageView iconView;
    /**
     * Delivers MSG_TIMEOUT back to handleMessage on this view.
     */
    private WeakHandler handler = new WeakHandler(this);

    /**
     * Created on the first completed entrance and reused afterwards; show() and hide() cancel it
     * so the icon stops spinning.
     */
    private ObjectAnimator rotateAnimator;

    /**
     * The only message this view posts: armed by show(), cleared by show() and hide().
     */
    private static final int MSG_TIMEOUT = 0x0200;

    private Guideline guideline;
    private View contentLayout;
    private TextView titleView, questionView, answerView;
    private Button ignoreButton;

    /**
     * Reused across show() calls; its listeners are removed before each cancel so a stale end
     * callback cannot start the rotation.
     */
    private AnimatorSet showAnimator;

    public BarSecretUnlockView(Context context) {
        this(context, null);
    }

    public BarSecretUnlockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BarSecretUnlockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    private void init(Context context) {
        this.context = context;

        // inflate layout
        LayoutInflater.from(context).inflate(R.layout.bar_secret_unlock_view, this);

        // find view by id
        guideline = (Guideline) findViewById(R.id.bar_secret_unlock_line);
        iconView = (ImageView) findViewById(R.id.bar_secret_unlock_iv);

        contentLayout = findViewById(R.id.bar_secret_unlock_layout);
        titleView = (TextView) findViewById(R.id.bar_secret_unlock_title);
        questionView = (TextView) findViewById(R.id.bar_secret_unlock_quest);
        answerView = (TextView) findViewById(R.id.bar_secret_unlock_answer);
        ignoreButton = (Button) findViewById(R.id.bar_secret_unlock_ignore);

        ignoreButton.setOnClickListener(this);

        // Hidden until show() is called; the icon is loaded now so it can be ready by then.
        setVisibility(View.GONE);

        loadIcon();
    }

    private void loadIcon() {
        final String url = BarResManager.getInstance().getSecretUnlockIconUrl();

        // With no URL the icon keeps whatever image the inflated layout gives it.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        BarBitmapHelper.getInstance().loadBitmap(url, new BarBitmapHelper.BarLoadBitmapTaskCallBack(iconView, url) {
            @Override
            public void onBitmapLoaded(String url, Bitmap bitmap) {
                // A finishing activity drops the bitmap instead of setting it.
                if (isActivityGone()) {
                    return;
                }

                iconView.setImageBitmap(bitmap);
            }
        });
    }

    private void bindMessage(BarSecretSyncMessage message) {
        // A null message leaves the texts from the previous show() in place.
        if (message != null) {
            // Top secrets use a string parsed as HTML so it can carry markup; common ones set the
            // plain string.
            titleView.setText(message.isTop() ? Html.fromHtml(StringUtils.getString(R.string.bar_top_secret_unlock_title)) :
                    StringUtils.getString(R.string.bar_common_secret_unlock_title));
            questionView.setText(message.question);
            // The answer is passed as the format argument of the answer string resource.
            answerView.setText(StringUtils.getString(R.string.bar_top_secret_unlock_answer, message.answer));
        }
    }

    public void show(int guidelineBegin, BarSecretSyncMessage message) {
        // Clearing first means only the timeout posted at the end of this call can fire, giving a
        // fresh ten seconds per show().
        handler.removeMessages(MSG_TIMEOUT);

        bindMessage(message);
        guideline.setGuidelineBegin(guidelineBegin);

        setVisibility(View.VISIBLE);

        // The icon stays invisible during the entrance and appears only when it ends; INVISIBLE
        // keeps its space in the layout.
        iconView.setVisibility(View.INVISIBLE);
        contentLayout.setVisibility(View.VISIBLE);

        if (showAnimator == null) {
            showAnimator = new AnimatorSet();
        } else {
            // Animator.cancel() also reports onAnimationEnd to listeners, so removing them first
            // stops the previous entrance from starting the rotation while being cancelled.
            showAnimator.removeAllListeners();
            showAnimator.cancel();
        }

        // A rotation left from an earlier show() is stopped so it restarts only after this
        // entrance.
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }

        // A pivot at the top-left corner makes the card grow out of that corner rather than its
        // centre.
        contentLayout.setPivotX(0f);
        contentLayout.setPivotY(0f);

        // The card drops 50 pixels into place while scaling from 0 to 1 on both axes, all with the
        // default animator duration.
        ObjectAnimator popAnimator = ObjectAnimator.ofFloat(
                contentLayout, "translationY", -50, 0);
        ObjectAnimator showAnimatorX = ObjectAnimator.ofFloat(
                contentLayout, "scaleX", 0, 1);
        ObjectAnimator showAnimatorY = ObjectAnimator.ofFloat(
                contentLayout, "scaleY", 0, 1);

        showAnimator.play(popAnimator).with(showAnimatorX).with(showAnimatorY);
        showAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                iconView.setVisibility(View.VISIBLE);

                // Built once, then reused by later entrances.
                if (rotateAnimator == null) {
                    rotateAnimator = ObjectAnimator.ofFloat(iconView, "rotation",
                            0, 360);
                }

                // One full turn per 500 ms, repeated forever with a linear interpolator, so the
                // spin is steady until cancelled.
                rotateAnimator.setDuration(500).setRepeatCount(ObjectAnimator.INFINITE);
                rotateAnimator.setInterpolator(new LinearInterpolator());
                rotateAnimator.start();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        showAnimator.start();

        // Ten seconds after this show() the timeout fires unless hide() or another show() clears
        // it first.
        handler.sendEmptyMessageDelayed(MSG_TIMEOUT, 10000);
    }

    public void hide() {
        // Removing listeners before cancel keeps the end callback from starting the rotation while
        // hiding.
        if (showAnimator != null) {
            showAnimator.removeAllListeners();
            showAnimator.cancel();
        }

        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }

        setVisibility(View.GONE);

        // Dropping the timeout means a later timeout cannot act on a view that was already hidden
        // or shown again.
        handler.removeMessages(MSG_TIMEOUT);
    }

    @Override
    public void onClick(View view) {
        final int viewId = view.getId();

        switch (viewId) {
            // The ignore button is the only view wired to this listener, in init().
            case R.id.bar_secret_unlock_ignore:
                hide();
                break;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_TIMEOUT:{
                // If the activity is finishing when the timeout fires, only the icon rotation is
                // stopped and the view is otherwise left as it is.
                if (isActivityGone()) {
                    if (rotateAnimator != null) {
                        rotateAnimator.cancel();
                    }
                    return;
                }

                // Normal timeout path: cancels both animations, hides the view and clears the
                // timeout.
                hide();
            }
            break;
        }
    }

    private boolean isActivityGone() {
        // True when the context is null or its activity is finishing; the cast assumes an Activity
        // context.
        return context == null || ((Activity) context).isFinishing();
    }
}
