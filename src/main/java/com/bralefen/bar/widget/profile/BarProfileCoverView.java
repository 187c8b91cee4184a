/*
 * Shows one feed as a cover image sized by ConstraintLayout dimension ratios. If the feed has an
 * mp4 url, it also shows a muted player behind the image. bindFeed stores the feed, works out the
 * size, rebuilds the constraints in updateLayout and loads the image. Tapping the player calls
 * togglePlayback, which shows a spinning icon. The onRenderStart and onError2 callbacks then
 * either hide the cover to reveal the video or restore the cover. The player is created once per
 * view and then attached or detached as bound feeds gain or lose a video.
 */
package com.bralefen.bar.widget.profile;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.bar.bean.UserInfo;
import com.bralefen.base.BaseApplication;
import com.bralefen.main.feed.stagged.StaggeredColors;
import com.bralefen.play.BralefenPlayView;

public class BarProfileCoverView extends ConstraintLayout implements BralefenPlayView.OnPlayStateListener {
    /**
     * Bounds for clamping the feed ratio: 0.75 (portrait) up to about 1.778 (landscape).
     */
    private static final float MIN_ASPECT_RATIO = 3f / 4f;
    private static final float MAX_ASPECT_RATIO = 16f / 9f;

    /**
     * Generated id for this layout, so the player's constraints can point at it as their parent.
     */
    private int baseViewId;

    private SimpleDraweeView coverImage;
    private ImageView playIcon;

    private BralefenPlayView player;
    private int playerId;
    /**
     * Tracks whether the player is currently a child of this layout. The player object itself
     * outlives detaching.
     */
    private boolean playerAttached = false;
    private float aspectRatio;
    private boolean hasValidSize = false;
    private int feedWidth = 0;
    private int feedHeight = 0;

    private Animation loadingAnimation;

    private UserInfo.Feed feed;

    public BarProfileCoverView(Context context) {
        this(context, null);
    }

    public BarProfileCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.bar_profile_cover_view, this);
        coverImage = (SimpleDraweeView) findViewById(R.id.bar_profile_cover_bg);
        playIcon = (ImageView) findViewById(R.id.bar_profile_play_icon);
        baseViewId = ViewCompat.generateViewId();
        setId(baseViewId);
        loadingAnimation = AnimationUtils.loadAnimation(BaseApplication.getContext(), R.anim.loading_rotate_anim);
    }

    private void computeAspectRatio(UserInfo.Feed feed) {
        feedWidth = feed.width;
        feedHeight = feed.height;
        // A missing dimension falls back to a square layout and avoids dividing by zero.
        if (feedHeight == 0 || feedWidth == 0) {
            aspectRatio = 1f;
            hasValidSize = false;
        } else {
            hasValidSize = true;
            float ratio = feedWidth * 1.0f / feedHeight; // force float division
            // For example, 1080x1920 gives 0.5625, which clamps to 0.75. 3000x1000 gives 3.0,
            // which clamps to 16/9. 1200x1000 keeps 1.2.
            if (ratio <= MIN_ASPECT_RATIO) {
                // much taller than wide, give it min ratio
                aspectRatio = MIN_ASPECT_RATIO;
            } else if (ratio <= MAX_ASPECT_RATIO) {
                // normal ratio, use original value
                aspectRatio = ratio;
            } else {
                // much wide width than height, give it max ratio
                aspectRatio = MAX_ASPECT_RATIO;
            }
        }
    }

    public void bindFeed(UserInfo.Feed feed) {
        this.feed = feed;
        computeAspectRatio(this.feed);
        updateLayout();
        // Background colour shown behind the cover while the image loads.
        coverImage.setBackgroundColor(StaggeredColors.nextColor());
        coverImage.setVisibility(View.VISIBLE);
        FrescoImageLoader.getInstance().loadImage(coverImage, this.feed.image);
    }

    private void updateLayout() {
        // Ratio used when the feed has no usable size.
        String ratioStr = "H,1:1";
        if (hasValidSize) {
            // The clamped ratio only picks which side the constraint fixes, and the string uses
            // the raw dimensions. For example, 720x1280 becomes "W,720:1280" and 1280x720 becomes
            // "H,1280:720". The 1.001 margin sends a square to the W branch.
            if (aspectRatio <= 1.001f) {
                ratioStr = "W," + feedWidth + ":" + feedHeight;
            } else {
                ratioStr = "H," + feedWidth + ":" + feedHeight;
            }
        }

        // Feed has video source
        if (!TextUtils.isEmpty(feed.mp4)) {
            playIcon.setImageResource(R.drawable.fujinren_bofang);
            playIcon.setVisibility(View.VISIBLE);
            // Built only on the first video feed. Later video feeds reuse the same player and its
            // id.
            if (player == null) {
                player = new BralefenPlayView(getContext());
                playerId = ViewCompat.generateViewId();
                player.setId(playerId);
                player.setOnPlayStateListener(BarProfileCoverView.this);
                player.setMute(true);
                // A 0x0 size means match constraints, so the dimension ratio set below decides the
                // player's size inside this layout's bounds.
                LayoutParams lp = new LayoutParams(0, 0);
                lp.leftToLeft = baseViewId;
                lp.rightToRight = baseViewId;
                lp.topToTop = baseViewId;
                lp.bottomToBottom = baseViewId;
                player.setLayoutParams(lp);
            }
            if (!playerAttached) {
                // Index 0 puts the player under the cover image and play icon, so the cover hides
                // it until onRenderStart.
                addView(player, 0);
                playerAttached = true;
                player.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        togglePlayback();
                    }
                });
            }
            // Cloning picks up the current children, including the newly added player, before the
            // same ratio is given to the player and the cover, so both fill the same box.
            ConstraintSet set = new ConstraintSet();
            set.clone(BarProfileCoverView.this);
            set.setDimensionRatio(playerId, ratioStr);
            set.setDimensionRatio(R.id.bar_profile_cover_bg, ratioStr);
            set.applyTo(BarProfileCoverView.this);
        } else {
            playIcon.clearAnimation();
            playIcon.setVisibility(View.GONE);
            // Only detaches the player. It stays in the field for a later video feed.
            if (playerAttached && player != null) {
                removeView(player);
                playerAttached = false;
            }
            ConstraintSet set = new ConstraintSet();
            set.clone(BarProfileCoverView.this);
            set.setDimensionRatio(R.id.bar_profile_cover_bg, ratioStr);
            set.applyTo(BarProfileCoverView.this);
        }
    }

    /**
     * The player tag holds the url it was last started with. The same url toggles between pause
     * and resume. Any other url restarts playback with a spinner that onRenderStart clears.
     */
    private void togglePlayback() {
        if (feed == null || TextUtils.isEmpty(feed.mp4)) {
            return;
        }
        String url = feed.mp4;
        if (player.isPaused() && url.equals(player.getTag())) {
            player.resume();
            return;
        }
        if (player.isPlaying() && url.equals(player.getTag())) {
            player.pause();
            return;
        }
        // The spinning icon stays until onRenderStart or onError2 replaces it.
        playIcon.setImageResource(R.drawable.cover_loading_round);
        if (loadingAnimation != null) {
            playIcon.startAnimation(loadingAnimation);
        }
        player.setTag(url);
        // A different url stops the current playback before the new url starts.
        if (player.isPlaying()) {
            player.stop();
        }
        player.play(url);
    }

    /**
     * Called by the adapter when a page is destroyed and when a page changes. It only acts while a
     * player is attached, and brings back the cover and play icon.
     */
    public void stopPlayback() {
        try {
            if (player != null && playerAttached) {
                player.stop();
                resetCoverState();
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onProgress(int currentTime, int totalTime) {

    }

    @Override
    public void onVideoSizeChanged2(int width, int height) {

    }

    @Override
    public void onBufferingStart2() {

    }

    @Override
    public void onPrepared2() {

    }

    @Override
    public void onCompletion2() {

    }

    @Override
    public void onSeekComplete2() {

    }

    @Override
    public void onBufferingStop2() {

    }

    @Override
    public void onRenderStart() {
        // Once frames render, both the icon and the cover are hidden so the player underneath
        // shows through.
        if (playerAttached && playIcon != null) {
            playIcon.clearAnimation();
            playIcon.setImageResource(R.drawable.fujinren_bofang);
            playIcon.setVisibility(View.GONE);
            coverImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onError2(int errCode, int exCode) {
        // A playback error puts the cover and play icon back, so the user can tap again.
        if (playerAttached && playIcon != null) {
            resetCoverState();
        }
    }

    private void resetCoverState() {
        playIcon.clearAnimation();
        playIcon.setImageResource(R.drawable.fujinren_bofang);
        playIcon.setVisibility(View.VISIBLE);
        coverImage.setVisibility(View.VISIBLE);
    }
}
