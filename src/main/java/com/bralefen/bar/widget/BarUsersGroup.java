/*
 * Shows up to three polled users in left, center and right slots, and a separate link view for one
 * chosen user's avatar. startLooper feeds each non-null server response into showUsers, which,
 * while BarStateManager is not busy, maps the first three list entries onto the slots and plays
 * one sequential set of fade steps; each fade-in start tags its slot's ConstraintGroup with the
 * user and calls updateUserView to fill text and load the avatar bitmap. A click on any view of a
 * slot reads that tag and goes through onClickUser to startLinkAnim, which hides the users layout,
 * shows tips and animates the link avatar in; stopLinkAnim undoes those view changes. release
 * stops polling, cancels animations and sets mReleased, which every network and bitmap callback
 * checks before touching views.
 */
package com.bralefen.bar.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.engine.logfile.LogManager;
import com.bralefen.R;
import com.bralefen.bar.BarConstant;
import com.bralefen.bar.bean.Users;
import com.bralefen.bar.manager.BarResManager;
import com.bralefen.bar.manager.BarStateManager;
import com.bralefen.bar.manager.BarUsersLooper;
import com.bralefen.bar.view.FixedImageView;
import com.bralefen.bar.widget.helper.BarBitmapHelper;
import com.bralefen.constraint.ConstraintGroup;
import com.bralefen.env.AppEnv;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements View.OnClickListener itself, so the nine slot views registered in the constructor all
 * share one onClick that dispatches by view id.
 */
public class BarUsersGroup implements View.OnClickListener {
    /**
     * Host callback used only by startLinkAnim with role 0: isLinkFull returning true aborts the
     * link start before any view changes, and onUserClick is called just before the link views are
     * shown.
     */
    public interface OnClickBarUserListener {
        void onUserClick(Users.User user);

        boolean isLinkFull();
    }

    private static final String TAG = "BarUsersGroup";

    /**
     * Duration of every step in the slot sequence, placeholders included; a refresh always queues
     * six steps, so one full pass takes 6 × 300 = 1800 ms.
     */
    private static final long GROUP_ICON_ALPHA_DURATION = 300L;

    private Context context;
    private BarUsersLooper mLooper;
    /**
     * Set once by release and never cleared; the looper response and every bitmap-loaded callback
     * return early while it is true.
     */
    private boolean mReleased;
    private View mUsersLayout;
    /**
     * Each slot group holds that slot's icon, topic background and count view, and its tag holds
     * the Users.User last faded in there, which onClick reads to know who was tapped.
     */
    private ConstraintGroup mLeftConstraintGroup;
    private ConstraintGroup centerConstraintGroup;
    private ConstraintGroup rightConstraintGroup;

    /**
     * Avatar of the user being linked with; it is shown by animateLinkUserIn and hidden by
     * updateLinkUser's reload and by hideLinkViews.
     */
    private FixedImageView mLinkUserVirtualIv;
    private FixedImageView leftUserIv;
    private View leftUserTopicBg;
    private TextView leftUserTopicTv;
    private TextView leftUserSecretNumTv;
    private FixedImageView centerUserIv;
    private View centerUserTopicBg;
    private TextView centerUserTopicTv;
    private TextView centerUserSecretNumTv;
    private FixedImageView rightUserIv;
    private View rightUserTopicBg;
    private TextView rightUserTopicTv;
    private TextView rightUserSecretNumTv;
    /**
     * Overlay made visible when a link starts and hidden when it stops.
     */
    private View mStartLinkDisableClickView;
    private View fakeRenderView;

    /**
     * Reset to false at each showUsers call and set from the list size; the fade-out end listeners
     * read them when they run to decide whether to hide the slot's views.
     */
    private boolean hasLeftUser = false;
    private boolean hasCenterUser = false;
    private boolean hasRightUser = false;


    private Users.User mLinkUser;
    /**
     * Users picked for each slot by the latest showUsers call, null when the list is too short;
     * updateUserView reads them when a fade-in starts.
     */
    private Users.User leftUser;
    private Users.User centerUser;
    private Users.User rightUser;

    /**
     * Fade animators are built on the first refresh and reused; each refresh strips their
     * listeners and adds fresh ones, so listeners never pile up across polls.
     */
    private Animator leftFadeOutAnim;
    private Animator centerFadeOutAnim;
    private Animator rightFadeOutAnim;

    private Animator leftFadeInAnim;
    private Animator centerFadeInAnim;
    private Animator rightFadeInAnim;

    /**
     * The sequence currently playing; it is cancelled before a new one replaces it and whenever a
     * response arrives while busy.
     */
    private AnimatorSet animatorSet;
    /**
     * Reused list of the six steps handed to playSequentially, cleared at the start of each
     * refresh.
     */
    private List<Animator> animatorList;

    /**
     * Resource path of the avatar last requested for the link view; updateLinkUser compares
     * against it to skip a reload of the same image.
     */
    private String mLinkUserPath;
    private TextView mLinkTipsTv;

    /**
     * Public, and also assigned by setOnClickBarUserListener; may stay null, in which case
     * startLinkAnim skips both listener calls.
     */
    public OnClickBarUserListener listener;

    /**
     * Every view is looked up in the given parent, and the slot views are cast and dereferenced
     * right away, so the parent layout must contain all the slot ids.
     */
    public BarUsersGroup(View parent) {
        // Kept only for loading the slide-in animation in showLinkTips.
        context = parent.getContext();

        fakeRenderView = parent.findViewById(R.id.bar_fake_render_view);
        mUsersLayout = parent.findViewById(R.id.bar_users_layout);

        mLinkUserVirtualIv = (FixedImageView) parent.findViewById(R.id.bar_link_user_virtual_iv);
        mStartLinkDisableClickView = parent.findViewById(R.id.bar_start_link_disable_click_view);

        // These three fields are declared near hideLinkViews but assigned here; every later use
        // checks them for null.
        mLinkingSpeakAnim = (LottieAnimationView) parent.findViewById(R.id.bar_linking_speak_anim);
        mLinkingRightSpeakAnim = (LottieAnimationView) parent.findViewById(R.id.bar_linking_right_speak_anim);
        mLinkingMakeupTv = (TextView) parent.findViewById(R.id.bar_linking_makeup_tv);

        leftUserIv = (FixedImageView) parent.findViewById(R.id.left_user_iv);
        leftUserTopicBg = parent.findViewById(R.id.left_user_topic_bg);
        leftUserTopicTv = (TextView) parent.findViewById(R.id.left_user_topic_tv);
        leftUserSecretNumTv = (TextView) parent.findViewById(R.id.left_user_secret_num_tv);

        centerUserIv = (FixedImageView) parent.findViewById(R.id.center_user_iv);
        centerUserTopicBg = parent.findViewById(R.id.center_user_topic_bg);
        centerUserTopicTv = (TextView) parent.findViewById(R.id.center_user_topic_tv);
        centerUserSecretNumTv = (TextView) parent.findViewById(R.id.center_user_secret_num_tv);

        rightUserIv = (FixedImageView) parent.findViewById(R.id.right_user_iv);
        rightUserTopicBg = parent.findViewById(R.id.right_user_topic_bg);
        rightUserTopicTv = (TextView) parent.findViewById(R.id.right_user_topic_tv);
        rightUserSecretNumTv = (TextView) parent.findViewById(R.id.right_user_secret_num_tv);

        // Each slot group gets its icon, topic background and count view with INVISIBLE as their
        // registered state; the topic TextView is not put in the group, so none of the group
        // visibility calls here touch it.
        mLeftConstraintGroup = new ConstraintGroup(0);
        mLeftConstraintGroup.putView(leftUserIv,R.id.left_user_iv, View.INVISIBLE);
        mLeftConstraintGroup.putView(leftUserTopicBg,R.id.left_user_topic_bg, View.INVISIBLE);
        mLeftConstraintGroup.putView(leftUserSecretNumTv,R.id.left_user_secret_num_tv, View.INVISIBLE);

        centerConstraintGroup = new ConstraintGroup(0);
        centerConstraintGroup.putView(centerUserIv,R.id.center_user_iv, View.INVISIBLE);
        centerConstraintGroup.putView(centerUserTopicBg,R.id.center_user_topic_bg, View.INVISIBLE);
        centerConstraintGroup.putView(centerUserSecretNumTv,R.id.center_user_secret_num_tv, View.INVISIBLE);

        rightConstraintGroup = new ConstraintGroup(0);
        rightConstraintGroup.putView(rightUserIv,R.id.right_user_iv, View.INVISIBLE);
        rightConstraintGroup.putView(rightUserTopicBg,R.id.right_user_topic_bg, View.INVISIBLE);
        rightConstraintGroup.putView(rightUserSecretNumTv,R.id.right_user_secret_num_tv, View.INVISIBLE);

        // All three views of a slot share this as listener, and onClick maps any of them to the
        // same slot tag.
        leftUserIv.setOnClickListener(this);
        leftUserTopicBg.setOnClickListener(this);
        leftUserSecretNumTv.setOnClickListener(this);

        centerUserIv.setOnClickListener(this);
        centerUserTopicBg.setOnClickListener(this);
        centerUserSecretNumTv.setOnClickListener(this);

        rightUserIv.setOnClickListener(this);
        rightUserTopicBg.setOnClickListener(this);
        rightUserSecretNumTv.setOnClickListener(this);

        // Tips text shown by showLinkTips and hidden by hideTipsRunnable, cancelLinkTips or
        // stopLinkAnim.
        mLinkTipsTv = (TextView) parent.findViewById(R.id.bar_link_tips);
    }

    /**
     * Returns the user last passed to startLinkAnim or updateLinkUser; stopLinkAnim does not clear
     * it.
     */
    public Users.User getLinkUser() {
        return mLinkUser;
    }

    /**
     * The looper is built only on the first call, so a later call reuses the first versionCode and
     * listener and just calls start again; after release mLooper is null and a new one is built,
     * but mReleased stays true and its responses are dropped.
     */
    public void startLooper(final String versionCode) {
        if (mLooper == null) {
            mLooper = new BarUsersLooper(versionCode, new ModelRequestListener<Users>() {
                @Override
                public void onResponse(Users response) {
                    // Responses that land after release must not touch views that may be gone.
                    if (mReleased) {
                        return;
                    }

                    // A null response leaves the slots and the polling period as they were.
                    if (response == null) {
                        return;
                    }

                    // Slots are refreshed before the period is updated; for example callfreq 5
                    // sets the next period to 5 × 1000 = 5000 ms.
                    showUsers(response);
                    // the server tells how often to poll, in seconds
                    mLooper.setPeriod(response.callfreq * 1000);
                }

                @Override
                public void onAsyncResponse(Users response) {

                }

                @Override
                public void onFailure(HttpError error, int errorNumber, String message, Users extraData) {
                }
            });
        }

        mLooper.start();
    }

    /**
     * Builds the six-step sequence left-out, left-in, center-out, center-in, right-out, right-in,
     * replacing real steps with same-length placeholders where a slot has nothing to fade.
     */
    private void showUsers(Users users) {
        // Busy means a link is in progress: the running sequence is stopped and the refresh is
        // skipped, so the slot fields and tags keep their previous users.
        boolean linking = BarStateManager.getInstance().busy.get();

        if (linking) {
            if (animatorSet != null) {
                animatorSet.cancel();
            }

            return;
        }

        // A null list is treated as empty, so every slot currently shown fades out and is hidden.
        List<Users.User> listRes = users.res;
        if (listRes == null) {
            listRes = new ArrayList<>();
        }

        // Flags and slot users are cleared before the size check so that slots beyond the new list
        // size read as empty.
        hasLeftUser = false;
        hasCenterUser = false;
        hasRightUser = false;

        leftUser = null;
        centerUser = null;
        rightUser = null;

        // removeAllListeners drops the listeners added by the previous refresh; without it each
        // poll would add one more end or start listener to the same animator.
        if (leftFadeOutAnim == null) {
            leftFadeOutAnim = ObjectAnimator.ofFloat(leftUserIv, "alpha", 1f, 0f);
            leftFadeOutAnim.setDuration(GROUP_ICON_ALPHA_DURATION);
        } else {
            leftFadeOutAnim.removeAllListeners();
        }

        if (centerFadeOutAnim == null) {
            centerFadeOutAnim = ObjectAnimator.ofFloat(centerUserIv, "alpha", 1f, 0f);
            centerFadeOutAnim.setDuration(GROUP_ICON_ALPHA_DURATION);
        } else {
            centerFadeOutAnim.removeAllListeners();
        }

        if (rightFadeOutAnim == null) {
            rightFadeOutAnim = ObjectAnimator.ofFloat(rightUserIv, "alpha", 1f, 0f);
            rightFadeOutAnim.setDuration(GROUP_ICON_ALPHA_DURATION);
        } else {
            rightFadeOutAnim.removeAllListeners();
        }

        if (leftFadeInAnim == null) {
            leftFadeInAnim = ObjectAnimator.ofFloat(leftUserIv, "alpha", 0f, 1f);
            leftFadeInAnim.setDuration(GROUP_ICON_ALPHA_DURATION);
        } else {
            leftFadeInAnim.removeAllListeners();
        }

        if (centerFadeInAnim == null) {
            centerFadeInAnim = ObjectAnimator.ofFloat(centerUserIv, "alpha", 0f, 1f);
            centerFadeInAnim.setDuration(GROUP_ICON_ALPHA_DURATION);
        } else {
            centerFadeInAnim.removeAllListeners();
        }

        if (rightFadeInAnim == null) {
            rightFadeInAnim = ObjectAnimator.ofFloat(rightUserIv, "alpha", 0f, 1f);
            rightFadeInAnim.setDuration(GROUP_ICON_ALPHA_DURATION);
        } else {
            rightFadeInAnim.removeAllListeners();
        }

        // Size 0 fills no slot, 1 only left, 2 left and center, and 3 or more the first three
        // entries in order; entries after index 2 are ignored.
        if (listRes.size() == 1) {
            hasLeftUser = true;

            leftUser = listRes.get(0);
        } else if (listRes.size() == 2) {
            hasLeftUser = true;
            hasCenterUser = true;

            leftUser = listRes.get(0);
            centerUser = listRes.get(1);
        } else if (listRes.size() >= 3) {
            hasLeftUser = true;
            hasCenterUser = true;
            hasRightUser = true;

            leftUser = listRes.get(0);
            centerUser = listRes.get(1);
            rightUser = listRes.get(2);
        }

        if (animatorList == null) {
            animatorList = new ArrayList<>();
        } else {
            animatorList.clear();
        }

        // empty placeholder animators keep the sequence timing when a slot has nothing to animate
        if (leftUserIv.isShown()) {
            // isShown is true only when the icon and all its ancestors are visible, so a slot
            // already hidden gets a placeholder rather than fading from 1 to 0.
            animatorList.add(leftFadeOutAnim);
            leftFadeOutAnim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The slot's views are hidden at the end of its fade-out only when the new
                    // list leaves it empty; a filled slot keeps its views and its fade-in follows
                    // at once.
                    if (!hasLeftUser) {
                        mLeftConstraintGroup.setChildVisibility(R.id.left_user_iv, View.INVISIBLE);
                        mLeftConstraintGroup.setChildVisibility(R.id.left_user_topic_bg, View.INVISIBLE);
                        mLeftConstraintGroup.setChildVisibility(R.id.left_user_secret_num_tv, View.INVISIBLE);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        } else {
            // Placeholder: a ValueAnimator with no target that only takes up
            // GROUP_ICON_ALPHA_DURATION in the sequence.
            animatorList.add(ValueAnimator.ofInt(1, 0).setDuration(GROUP_ICON_ALPHA_DURATION));
        }

        if (hasLeftUser) {
            // The fade-in is queued whenever the slot is filled, even if the icon was hidden, so
            // the alpha goes back to 1 after any earlier fade-out.
            animatorList.add(leftFadeInAnim);
            leftFadeInAnim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The tag changes at fade-in start rather than when the list is parsed, so a
                    // tap during the earlier steps still opens the user previously shown in this
                    // slot.
                    mLeftConstraintGroup.setTag(leftUser);

                    // Texts are set now, but the slot's views only become visible once the avatar
                    // bitmap arrives in the load callback.
                    updateUserView(0);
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
            });
        } else {
            // With no left user the slot keeps its step count through this placeholder, so the
            // center and right steps start at the same offsets every time: center-out at 600 ms
            // and right-out at 1200 ms.
            animatorList.add(ValueAnimator.ofInt(1, 0).setDuration(GROUP_ICON_ALPHA_DURATION));
        }

        if (centerUserIv.isShown()) {
            // Same pattern as the left slot: fade out if currently shown, hide on end only when
            // the new list has no center user.
            animatorList.add(centerFadeOutAnim);
            centerFadeOutAnim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!hasCenterUser) {
                        centerConstraintGroup.setChildVisibility(R.id.center_user_iv, View.INVISIBLE);
                        centerConstraintGroup.setChildVisibility(R.id.center_user_topic_bg, View.INVISIBLE);
                        centerConstraintGroup.setChildVisibility(R.id.center_user_secret_num_tv, View.INVISIBLE);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        } else {
            animatorList.add(ValueAnimator.ofInt(1, 0).setDuration(GROUP_ICON_ALPHA_DURATION));
        }

        if (hasCenterUser) {
            // Center fade-in starts after left-out, left-in and center-out, 900 ms into the
            // sequence.
            animatorList.add(centerFadeInAnim);
            centerFadeInAnim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    centerConstraintGroup.setTag(centerUser);

                    updateUserView(1);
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
            });
        } else {
            animatorList.add(ValueAnimator.ofInt(1, 0).setDuration(GROUP_ICON_ALPHA_DURATION));
        }

        if (rightUserIv.isShown()) {
            // Right slot fade-out, hiding its views at the end only when fewer than three users
            // arrived.
            animatorList.add(rightFadeOutAnim);
            rightFadeOutAnim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!hasRightUser) {
                        rightConstraintGroup.setChildVisibility(R.id.right_user_iv, View.INVISIBLE);
                        rightConstraintGroup.setChildVisibility(R.id.right_user_topic_bg, View.INVISIBLE);
                        rightConstraintGroup.setChildVisibility(R.id.right_user_secret_num_tv, View.INVISIBLE);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        } else {
            animatorList.add(ValueAnimator.ofInt(1, 0).setDuration(GROUP_ICON_ALPHA_DURATION));
        }

        if (hasRightUser) {
            // Last step of the sequence, starting 1500 ms in.
            animatorList.add(rightFadeInAnim);
            rightFadeInAnim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    rightConstraintGroup.setTag(rightUser);

                    updateUserView(2);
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
            });
        } else {
            animatorList.add(ValueAnimator.ofInt(1, 0).setDuration(GROUP_ICON_ALPHA_DURATION));
        }

        // The old set plays the same shared animators, so it is cancelled before the new set
        // starts them again from the beginning.
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        animatorSet = new AnimatorSet();
        // playSequentially starts each step only after the previous one ends, which is what makes
        // the placeholders shift the timing of later slots.
        animatorSet.playSequentially(animatorList);
        animatorSet.start();
    }

    /**
     * Position 0, 1 and 2 mean left, center and right; any other value does nothing. It reads the
     * slot user fields at the moment the fade-in starts.
     */
    private void updateUserView(int position) {
        switch (position) {
            case 0: {
                    // An empty or null topic is replaced by a random one from BarResManager, so
                    // the topic text is never left blank for a new user.
                    if (!TextUtils.isEmpty(leftUser.topic)) {
                        leftUserTopicTv.setText(leftUser.topic);
                    } else {
                        leftUserTopicTv.setText(BarResManager.getInstance().randomTopic());
                    }

                // The count text is set only when positive, and capped: 42 gives 42 plus the
                // label, 1500 gives 999+ plus the label; at 0 the old text stays but the view is
                // hidden in the callback below.
                if (leftUser.total_secret > 0) {
                    String secretString;
                    if (leftUser.total_secret > 999) {
                        secretString = "999+个秘密";
                    } else {
                        secretString = leftUser.total_secret + "个秘密";
                    }

                    leftUserSecretNumTv.setText(secretString);
                }

                // The avatar path is built from the user's virtual, gender and wine_rate, and the
                // same gender and wine_rate go to the callback with the target view.
                String path = BarResManager.getInstance().buildResPath(leftUser.virtual, leftUser.gender, String.valueOf(leftUser.wine_rate));
                // Captured as a final local because the callback runs later, when leftUser may
                // already hold a user from a newer refresh.
                final boolean leftHasSecret = leftUser.total_secret > 0;

                        BarBitmapHelper.getInstance()
                                .loadBitmap(path,
                                        new BarBitmapHelper.BarLoadBitmapTaskCallBack(
                                                leftUserIv, path, leftUser.gender, String.valueOf(leftUser.wine_rate)) {

                                            @Override
                                            public void onBitmapLoaded(String filePath, Bitmap bitmap) {
                                                // Ignore bitmaps that finish loading after release.
                                                if (mReleased) {
                                                    return;
                                                }

                                                if (leftUserIv != null) {
                                                    // A recycled bitmap is only logged; it is still
                                                    // handed to the image view.
                                                    if(bitmap != null){
                                                        if(bitmap.isRecycled()){
                                                            LogManager.getInstance().handleLogEvent(TAG,"mLeftUserIv-filePath:"+filePath + ",bitmap:"+bitmap);
                                                        }
                                                    }
                                                    leftUserIv.setImageBitmap(bitmap);
                                                }

                                                // Icon and topic background become visible together;
                                                // the count view is set INVISIBLE for a user with no
                                                // secrets so the previous user's count is not left
                                                // on screen.
                                                mLeftConstraintGroup.setChildVisibility(R.id.left_user_iv, View.VISIBLE);
                                                mLeftConstraintGroup.setChildVisibility(R.id.left_user_topic_bg, View.VISIBLE);
                                                if (leftHasSecret) {
                                                    mLeftConstraintGroup.setChildVisibility(R.id.left_user_secret_num_tv, View.VISIBLE);
                                                } else {
                                                    mLeftConstraintGroup.setChildVisibility(R.id.left_user_secret_num_tv, View.INVISIBLE);
                                                }
                                            }
                                        });

                break;
            }

            // Same steps as the left slot, applied to the center views and centerUser.
            case 1: {

                    if (!TextUtils.isEmpty(centerUser.topic)) {
                        centerUserTopicTv.setText(centerUser.topic);
                    } else {
                        centerUserTopicTv.setText(BarResManager.getInstance().randomTopic());
                    }

                if (centerUser.total_secret > 0) {
                    String secretString;
                    if (centerUser.total_secret > 999) {
                        secretString = "999+个秘密";
                    } else {
                        secretString = centerUser.total_secret + "个秘密";
                    }

                    centerUserSecretNumTv.setText(secretString);
                }

                // Center avatar path built from the same three user fields as the left slot.
                String path = BarResManager.getInstance().buildResPath(centerUser.virtual, centerUser.gender, String.valueOf(centerUser.wine_rate));
                final boolean centerHasSecret = centerUser.total_secret > 0;

                        BarBitmapHelper.getInstance()
                                .loadBitmap(path,
                                        new BarBitmapHelper.BarLoadBitmapTaskCallBack(
                                                centerUserIv, path, centerUser.gender, String.valueOf(centerUser.wine_rate)) {

                                            @Override
                                            public void onBitmapLoaded(String filePath, Bitmap bitmap) {
                                                if (mReleased) {
                                                    return;
                                                }

                                                if (centerUserIv != null) {
                                                    if(bitmap != null){
                                                        if(bitmap.isRecycled()){
                                                            LogManager.getInstance().handleLogEvent(TAG,"mCenterUserIv-filePath:"+filePath + ",bitmap:"+bitmap);
                                                        }
                                                    }
                                                    centerUserIv.setImageBitmap(bitmap);
                                                }

                                                centerConstraintGroup.setChildVisibility(R.id.center_user_iv, View.VISIBLE);
                                                centerConstraintGroup.setChildVisibility(R.id.center_user_topic_bg, View.VISIBLE);
                                                if (centerHasSecret) {
                                                    centerConstraintGroup.setChildVisibility(R.id.center_user_secret_num_tv, View.VISIBLE);
                                                } else {
                                                    centerConstraintGroup.setChildVisibility(R.id.center_user_secret_num_tv, View.INVISIBLE);
                                                }
                                            }
                                        });

                break;
            }

            // Same steps as the left slot, applied to the right views and rightUser.
            case 2: {

                    if (!TextUtils.isEmpty(rightUser.topic)) {
                        rightUserTopicTv.setText(rightUser.topic);
                    } else {
                        rightUserTopicTv.setText(BarResManager.getInstance().randomTopic());
                    }

                if (rightUser.total_secret > 0) {
                    String secretString;
                    if (rightUser.total_secret > 999) {
                        secretString = "999+个秘密";
                    } else {
                        secretString = rightUser.total_secret + "个秘密";
                    }

                    rightUserSecretNumTv.setText(secretString);
                }

                // Right avatar path built from the same three user fields as the other slots.
                String path = BarResManager.getInstance().buildResPath(rightUser.virtual, rightUser.gender, String.valueOf(rightUser.wine_rate));
                final boolean rightHasSecret = rightUser.total_secret > 0;

                        BarBitmapHelper.getInstance()
                                .loadBitmap(path,
                                        new BarBitmapHelper.BarLoadBitmapTaskCallBack(
                                                rightUserIv, path, rightUser.gender, String.valueOf(rightUser.wine_rate)) {

                                            @Override
                                            public void onBitmapLoaded(String filePath, Bitmap bitmap) {
                                                if (mReleased) {
                                                    return;
                                                }

                                                if (rightUserIv != null) {
                                                    if(bitmap != null){
                                                        if(bitmap.isRecycled()){
                                                            LogManager.getInstance().handleLogEvent(TAG,"mRightUserIv-filePath:"+filePath + ",bitmap:"+bitmap);
                                                        }
                                                    }
                                                    rightUserIv.setImageBitmap(bitmap);
                                                }

                                                rightConstraintGroup.setChildVisibility(R.id.right_user_iv, View.VISIBLE);
                                                rightConstraintGroup.setChildVisibility(R.id.right_user_topic_bg, View.VISIBLE);
                                                if (rightHasSecret) {
                                                    rightConstraintGroup.setChildVisibility(R.id.right_user_secret_num_tv, View.VISIBLE);
                                                } else {
                                                    rightConstraintGroup.setChildVisibility(R.id.right_user_secret_num_tv, View.INVISIBLE);
                                                }
                                            }
                                        });

                break;
            }
        }
    }

    /**
     * Stops polling first so no new refresh begins, then removes the pending tips hide and stops
     * the fades; mReleased is set last and is never reset.
     */
    public void release() {
        if (mLooper != null) {
            mLooper.stop();
            mLooper = null;
        }

        if (mLinkTipsTv != null) {
            mLinkTipsTv.clearAnimation();
            mLinkTipsTv.removeCallbacks(hideTipsRunnable);
        }

        if (mLinkUserVirtualIv != null) {
            mLinkUserVirtualIv.clearAnimation();
        }

        if (leftFadeOutAnim != null) {
            leftFadeOutAnim.cancel();
        }

        if (centerFadeOutAnim != null) {
            centerFadeOutAnim.cancel();
        }

        if (rightFadeOutAnim != null) {
            rightFadeOutAnim.cancel();
        }

        if (animatorSet != null) {
            animatorSet.cancel();
        }

        mReleased = true;
    }

    /**
     * Role 0 is what a slot tap passes in; BarConstant.barStatus takes the role before any check,
     * so it is written even when the user is null or the link is full.
     */
    public void startLinkAnim(Users.User user, int role) {
        LogManager.getInstance().writeLog(TAG,"bar-startLinkAnim-user:"+user+",linkRole:"+role);

        BarConstant.barStatus = role;
        if (user != null) {
            if(role == 0){
                if(listener != null){
                    // When the link is full the method returns before hiding the users layout, so
                    // a tap on a full link leaves the slot panel as it is.
                    if(listener.isLinkFull()){
                        LogManager.getInstance().writeLog(TAG,"bar-startLinkAnim-join");
                        return;
                    }

                    listener.onUserClick(user);
                }
            }

            // INVISIBLE rather than GONE keeps the users layout's space while the link views are
            // shown over it.
            if(mUsersLayout != null){
                mUsersLayout.setVisibility(View.INVISIBLE);
            }

            if(fakeRenderView != null){
                fakeRenderView.setVisibility(View.VISIBLE);
            }

            showStartLinkDisableView();

            showLinkTips(role);

            // User and path are recorded before the load so that updateLinkUser can compare
            // against them even while this bitmap is still loading.
            mLinkUser = user;
            mLinkUserPath = BarResManager.getInstance().buildResPath(user.virtual, user.gender, String.valueOf(user.wine_rate));
            if (mLinkUserVirtualIv != null) {
                BarBitmapHelper.getInstance()
                        .loadBitmap(mLinkUserPath,
                                new BarBitmapHelper.BarLoadBitmapTaskCallBack(
                                        mLinkUserVirtualIv, mLinkUserPath, user.gender, String.valueOf(user.wine_rate)) {

                                    @Override
                                    public void onBitmapLoaded(String filePath, Bitmap bitmap) {
                                        if (mReleased) {
                                            return;
                                        }

                                        if(bitmap != null){
                                            if(bitmap.isRecycled()){
                                                LogManager.getInstance().handleLogEvent(TAG,"startLinkAnimm-mLinkUserIv-filePath:"+filePath + ",bitmap:"+bitmap);
                                            }
                                        }
                                        mLinkUserVirtualIv.setImageBitmap(bitmap);

                                        // The avatar is animated in only after its bitmap is set;
                                        // animateLinkUserIn does nothing if the view is already
                                        // shown.
                                        animateLinkUserIn();
                                    }
                                });
            }
        }
    }

    /**
     * Always replaces mLinkUser, but reloads the avatar only when the view is hidden or the
     * resource path changed; force does not skip that early return and only matters once the
     * bitmap is loaded.
     */
    public void updateLinkUser(Users.User user, boolean force) {
        if (user != null) {
            mLinkUser = user;

            String virtualPath = BarResManager.getInstance().buildResPath(user.virtual, user.gender, String.valueOf(user.wine_rate));

            if (mLinkUserVirtualIv.isShown() && TextUtils.equals(virtualPath, mLinkUserPath)) {
                return;
            }

            mLinkUserPath = virtualPath;

            if (mLinkUserVirtualIv != null) {
                BarBitmapHelper.getInstance()
                        .loadBitmap(virtualPath,
                                new BarBitmapHelper.BarLoadBitmapTaskCallBack(
                                        mLinkUserVirtualIv, virtualPath, user.gender, String.valueOf(user.wine_rate)) {

                                    @Override
                                    public void onBitmapLoaded(String filePath, Bitmap bitmap) {
                                        if (mReleased) {
                                            return;
                                        }

                                        if(bitmap != null){
                                            if(bitmap.isRecycled()){
                                                LogManager.getInstance().handleLogEvent(TAG,"updateLinkUserVirtual-mLinkUserIv-filePath:"+filePath + ",bitmap:"+bitmap);
                                            }
                                        }

                                        // After the new bitmap is set the avatar is hidden, so
                                        // that the isShown check in animateLinkUserIn lets it
                                        // replay the scale-in.
                                        mLinkUserVirtualIv.setImageBitmap(bitmap);

                                        if (mLinkUserVirtualIv != null) {
                                            mLinkUserVirtualIv.clearAnimation();
                                            mLinkUserVirtualIv.setVisibility(View.INVISIBLE);
                                        }

                                        // with the camera shown the avatar stays hidden unless forced
                                        if(!user.isShowCamera() || force){
                                            animateLinkUserIn();
                                        }
                                    }
                                });
            }
        }
    }

    /**
     * Plays scale 0 to 1 on both axes and alpha 0 to 1 together over 200 ms. It uses a local set,
     * separate from the slot animatorSet field, so cancelling the slot sequence does not affect
     * it.
     */
    public void animateLinkUserIn() {
        if (mLinkUserVirtualIv == null) {
            return;
        }

        // Returning when already shown keeps a second call from restarting the scale-in on a
        // visible avatar.
        if (mLinkUserVirtualIv.isShown()) {
            return;
        }

        mLinkUserVirtualIv.setVisibility(View.VISIBLE);


        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(mLinkUserVirtualIv,"scaleX",0f,1f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(mLinkUserVirtualIv,"scaleY",0f,1f);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(mLinkUserVirtualIv,"alpha",0f,1f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(200);
        animatorSet.playTogether(scaleXAnimator,scaleYAnimator,alphaAnimator);
        animatorSet.addListener(new Animator.AnimatorListener() {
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
        });

        animatorSet.start();
    }

    /**
     * Speaking shows and plays the right-side Lottie view and shows the makeup text while stopping
     * and removing the other one; not speaking does the reverse, with the makeup text removed.
     */
    public void setLinkingSpeaking(boolean speaking){
        if(speaking){
            if(mLinkingRightSpeakAnim != null){
                mLinkingRightSpeakAnim.playAnimation();
                mLinkingRightSpeakAnim.setVisibility(View.VISIBLE);
            }
            if(mLinkingMakeupTv != null){
                mLinkingMakeupTv.setVisibility(View.VISIBLE);
            }

            if(mLinkingSpeakAnim != null){
                mLinkingSpeakAnim.cancelAnimation();
                mLinkingSpeakAnim.setVisibility(View.GONE);
            }
        }else{
            if(mLinkingRightSpeakAnim != null){
                mLinkingRightSpeakAnim.cancelAnimation();
                mLinkingRightSpeakAnim.setVisibility(View.GONE);
            }

            if(mLinkingMakeupTv != null){
                mLinkingMakeupTv.setVisibility(View.GONE);
            }

            if(mLinkingSpeakAnim != null){
                mLinkingSpeakAnim.playAnimation();
                mLinkingSpeakAnim.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Uses GONE for all link views; the avatar can come back later because animateLinkUserIn only
     * checks isShown before making it VISIBLE.
     */
    public void hideLinkViews() {
        if (mLinkUserVirtualIv != null) {
            mLinkUserVirtualIv.clearAnimation();
            mLinkUserVirtualIv.setVisibility(View.GONE);
        }
        if(mLinkingSpeakAnim != null){
            mLinkingSpeakAnim.cancelAnimation();
            mLinkingSpeakAnim.setVisibility(View.GONE);
        }

        if(mLinkingRightSpeakAnim != null){
            mLinkingRightSpeakAnim.cancelAnimation();
            mLinkingRightSpeakAnim.setVisibility(View.GONE);
        }

        if(mLinkingMakeupTv != null){
            mLinkingMakeupTv.setVisibility(View.GONE);
        }
    }

    /**
     * Assigned in the constructor and null-checked at every use.
     */
    private LottieAnimationView mLinkingSpeakAnim;
    private LottieAnimationView mLinkingRightSpeakAnim;
    private TextView mLinkingMakeupTv;

    /**
     * Undoes the view changes of startLinkAnim: overlay hidden, users layout visible again, link
     * views and tips hidden, placeholder view removed; mLinkUser and BarConstant.barStatus keep
     * their values.
     */
    public void stopLinkAnim() {
        hideStartLinkDisableView();

        if(mUsersLayout != null){
            mUsersLayout.setVisibility(View.VISIBLE);
        }

        hideLinkViews();

        hideLinkTips();

        if(fakeRenderView != null){
            fakeRenderView.setVisibility(View.GONE);
        }

        LogManager.getInstance().writeLog(TAG,"bar-stopLinkAnim");
    }

    public void setOnClickBarUserListener(OnClickBarUserListener listener) {
        // Replaces any earlier listener; passing null turns off both listener calls in
        // startLinkAnim.
        this.listener = listener;
    }

    /**
     * Each group of three ids maps to one slot; the tag is null until that slot's first fade-in
     * has started, and onClickUser then does nothing beyond its network check and log.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.left_user_iv:
            case R.id.left_user_topic_bg:
            case R.id.left_user_secret_num_tv: {
                onClickUser(mLeftConstraintGroup.getTag());
            }

            break;

            case R.id.center_user_iv:
            case R.id.center_user_topic_bg:
            case R.id.center_user_secret_num_tv: {
                onClickUser(centerConstraintGroup.getTag());
            }

            break;

            case R.id.right_user_iv:
            case R.id.right_user_topic_bg:
            case R.id.right_user_secret_num_tv: {
                onClickUser(rightConstraintGroup.getTag());
            }

            break;
        }
    }

    private void onClickUser(Object object) {
        // The network check comes first, so with no network a toast is shown even for a slot that
        // has no user yet.
        if (!HttpUtils.isNetworkAvailable(AppEnv.getContext())) {
            ToastUtils.showToast(AppEnv.getContext(), R.string.bar_net_error_tips);
            return;
        }

        LogManager.getInstance().handleLogEvent(TAG,"onClickUser-tag:"+object);

        // Only a Users.User tag starts a link, always with role 0, and the click event is recorded
        // after startLinkAnim returns.
        if (object != null && object instanceof Users.User) {
            startLinkAnim((Users.User) object,0);

            EventAgentWrapper.onEvent(AppEnv.getContext(),"click_vitual_bar");
        }
    }

    /**
     * Role 0 uses the first tips string, role 1 the second, and any other role shows an empty text
     * while still sliding the view in.
     */
    private void showLinkTips(int linkRole) {
        int resId;
        String linkTips = "";
        switch (linkRole) {
            case 0:
                resId = R.string.bar_link_tips_text1;

                linkTips = StringUtils.getString(resId);
                break;
            case 1:
                resId = R.string.bar_link_tips_text2;

                linkTips = StringUtils.getString(resId);
                break;

            default:
                break;
        }

        // The slide-in animation is loaded anew on every call.
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_in_left);

        if(mLinkTipsTv != null){
            mLinkTipsTv.setText(linkTips);
            mLinkTipsTv.setVisibility(View.VISIBLE);
            mLinkTipsTv.startAnimation(animation);
        }

        // The tips hide themselves after 5300 ms. Each call replaces any pending hide, and
        // removeCallbacks in cancelLinkTips and release clears it.
        mLinkTipsTv.removeCallbacks(hideTipsRunnable);
        mLinkTipsTv.postDelayed(hideTipsRunnable,5300);
    }

    /**
     * Removes the pending delayed hide and hides the tips at once, so the delayed runnable cannot
     * fire later on tips shown again.
     */
    public void cancelLinkTips(){
        mLinkTipsTv.removeCallbacks(hideTipsRunnable);

        hideLinkTips();
    }

    /**
     * Kept as one final instance because removeCallbacks only matches the same Runnable object
     * that postDelayed queued.
     */
    private final Runnable hideTipsRunnable = new Runnable() {
        @Override
        public void run() {
            hideLinkTips();
        }
    };

    /**
     * Uses GONE, so the tips take no layout space while hidden.
     */
    private void hideLinkTips() {
        if(mLinkTipsTv != null){
            mLinkTipsTv.setVisibility(View.GONE);
        }
    }

    /**
     * Removes the overlay shown by showStartLinkDisableView; also called first by stopLinkAnim.
     */
    public void hideStartLinkDisableView() {
        if(mStartLinkDisableClickView != null){
            mStartLinkDisableClickView.setVisibility(View.GONE);
        }
    }

    /**
     * Called by startLinkAnim once the link is past the full check.
     */
    public void showStartLinkDisableView() {
        if(mStartLinkDisableClickView != null){
            mStartLinkDisableClickView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses INVISIBLE, matching startLinkAnim, so the layout keeps its space; slot polling and
     * animations continue underneath.
     */
    public void hideUsersLayout() {
        if(mUsersLayout != null){
            mUsersLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Restores the users layout; stopLinkAnim does the same as part of ending a link.
     */
    public void showUsersLayout() {
        if(mUsersLayout != null){
            mUsersLayout.setVisibility(View.VISIBLE);
        }
    }
}
