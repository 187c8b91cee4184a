/*
 * Shows a looping guard animation with the sender's verified name and avatar for one gift, then
 * hides itself when that guard's remaining life runs out. setData stores the gift, decides
 * visibility through the optional play-view callback, fills the name and avatar, starts the
 * animation and schedules hideRunnable. That runnable tells the GuardManager the guard is over and
 * calls hideAnim, which clears the child views and the gift. The gift field is shared state:
 * hasGuard and hasGift read it, the setVisibility override consults it, and hideAnim resets it to
 * null.
 */
package com.bralefen.guard.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.R;
import com.bralefen.base.CustomBaseView;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.guard.GuardManager;
import com.bralefen.views.RoundedImageView;
import com.prinono.zego.PlayViewStatusCallback;

public class GuardAnimView extends CustomBaseView implements View.OnClickListener {


    public static final String TAG = "GuardAnimView";

    private ImageView animView;
    private TextView nameView;
    private ViewGroup guardNameContainer;

    private ChatGift gift;

    private GuardManager guardManager;

    private RoundedImageView iconView;

    private PlayViewStatusCallback playViewStatusCallback;

    /**
     * Runs after the delay posted in setData; it neither notifies nor hides when the gift or the
     * manager is null, as after release().
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if (gift == null || guardManager == null) {
                return;
            }
            guardManager.notifyGuardOver(gift);
            hideAnim();
        }
    };

    public GuardAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.guard_anim;
    }

    @Override
    protected void initViews() {
        animView = (ImageView) findViewById(R.id.view_guard_anim);
        nameView = (TextView) findViewById(R.id.txt_guardian_name);
        guardNameContainer = (ViewGroup) findViewById(R.id.guardian_name_container);
        // The name container and avatar start hidden; setData shows each only when it has a name
        // or an avatar URL.
        guardNameContainer.setVisibility(View.INVISIBLE);
        iconView = (RoundedImageView) findViewById(R.id.img_icon);
        iconView.setVisibility(View.INVISIBLE);
        // A tap anywhere on the root goes to onClick, which hands the current gift to the
        // manager's showOccupy.
        findViewById(R.id.root).setOnClickListener(this);
    }

    public void setPlayViewStatusCallback(PlayViewStatusCallback playViewStatusCallback) {
        this.playViewStatusCallback = playViewStatusCallback;
    }

    public boolean hasGuard() {
        return gift != null;
    }

    public void setData(ChatGift gift, AnimationDrawable animationDrawable) {
        // The gift is stored before the checks, so hasGuard() returns true even when incomplete
        // data leaves nothing shown.
        this.gift = gift;
        if (gift == null || gift.mAuthorBean == null || gift.mGiftBean == null || gift.mReceiver == null) {
            return;
        }
        if (animationDrawable == null) {
            return;
        }
        boolean playViewAvailable = true;
        // With no callback set, the play view counts as available and this view is shown.
        if (playViewStatusCallback != null) {
            playViewAvailable = playViewStatusCallback.isPlayViewAvailable();
        }
        if (playViewAvailable) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }

        String verifiedName = gift.mAuthorBean.getVerifiedName();
        // An empty verified name hides both the container and the text view, so no empty label row
        // appears.
        guardNameContainer.setVisibility(TextUtils.isEmpty(verifiedName) ? View.INVISIBLE : View.VISIBLE);
        nameView.setText(verifiedName);
        nameView.setVisibility(TextUtils.isEmpty(verifiedName) ? View.INVISIBLE : View.VISIBLE);

        iconView.setVisibility(TextUtils.isEmpty(gift.mAuthorBean.avatar) ? View.INVISIBLE : View.VISIBLE);
        // The load is requested even for an empty avatar URL; only the visibility above depends on
        // it.
        FrescoImageLoader.getInstance().loadImage(iconView, gift.mAuthorBean.avatar);

        startAnim(animationDrawable);
        // Cancels a hide still pending from an earlier gift, so the old timer cannot cut this
        // animation short.
        removeCallbacks(hideRunnable);
        // remaining guard life in milliseconds, minus the time passed since the gift was added locally
        long delayTime = (gift.mGiftBean.property.property_android.guard_life - (gift.time - gift.mGiftBean.addGuardTime)) * 1000L - (System.currentTimeMillis() - gift.mGiftBean.localAddTime);
        // Example: guard_life 30 and time minus addGuardTime 5 give 25000 ms; if 2000 ms have
        // passed since localAddTime the hide runs after 23000 ms, and a result of zero or less
        // runs it at the next loop turn.
        postDelayed(hideRunnable, delayTime);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.root) {
            // Nothing is forwarded unless both the gift and its author are set.
            if (gift == null || gift.mAuthorBean == null) {
                return;
            }
            if (guardManager!= null) {
                guardManager.showOccupy(gift);
            }
        }
    }

    public void setGuardManager(GuardManager guardManager) {
        this.guardManager = guardManager;
    }

    public void hideAnim() {
        // Removing the pending hide keeps hideRunnable from running again on a view that is
        // already cleared.
        removeCallbacks(hideRunnable);
        if (animView != null) {
            Drawable drawable = animView.getDrawable();
            if (drawable != null && drawable instanceof AnimationDrawable) {
                ((AnimationDrawable) drawable).stop();
            }
            // Stopping and detaching the old drawable leaves the image empty until the next
            // startAnim sets one.
            animView.setImageDrawable(null);
        }

        if (nameView != null) {
            nameView.setText("");
            nameView.setVisibility(View.INVISIBLE);
        }

        if (iconView != null) {
            iconView.setVisibility(View.INVISIBLE);
        }
        // With the gift cleared, hasGuard and hasGift return false and the setVisibility override
        // keeps the avatar hidden.
        gift = null;
        setVisibility(View.GONE);
    }

    /**
     * Stops, rewinds to frame 0 and restarts as a loop, so a drawable reused from an earlier gift
     * starts again from its first frame.
     */
    private void startAnim(AnimationDrawable animation) {
        if (animation == null) {
            return;
        }
        animView.setImageDrawable(animation);
        animation.stop();
        animation.selectDrawable(0);
        animation.setOneShot(false);
        animation.start();
    }

    /**
     * Besides hiding, drops the manager and callback: a later setData then shows the view without
     * asking the callback, and hideRunnable returns without notifying or hiding.
     */
    public void release() {
        hideAnim();
        guardManager = null;
        playViewStatusCallback = null;
    }

    /**
     * Whatever visibility is requested, an empty name and a missing avatar URL stay hidden, so
     * showing the whole view never reveals empty children.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (nameView != null && TextUtils.isEmpty(nameView.getText())) {
            nameView.setVisibility(View.INVISIBLE);
        }
        if (iconView != null) {
            if (gift == null || gift.mAuthorBean == null || TextUtils.isEmpty(gift.mAuthorBean.avatar)) {
                iconView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Same test as hasGuard.
     */
    public boolean hasGift() {
        return gift != null;
    }
}
