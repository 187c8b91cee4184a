/*
 * Binds one item of the dynamic feed. It shows the author, text, like and share counts, a follow
 * button, an image or video surface, and a badge for the author's live room. A full bind goes
 * through onSetValues(model, position). A StreamRefreshEvent payload runs just one partial refresh
 * instead. Video is handed to the shared CloudPlayerModel through a CloudPlayerData that carries
 * this holder's texture view and a listener that toggles the pause icon. The live badge runs a
 * Handler chain: wait 3 s, slide in over 1 s, wait 3 s, slide back over 0.8 s and show the effect.
 * destroyAnimation stops the chain on a page slide or on detach.
 */
package com.bralefen.yuewan.dynamic.stream;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.dispatch.ActivityJumpCenter;
import com.bralefen.main.media.player.EasyPlayerListener;
import com.bralefen.main.media.player.MediaPlayerListener;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.DensityUtil;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.ViewUtils;
import com.bralefen.views.adapter.ItemViewHolder;
import com.bralefen.views.adapter.PositionInfo;
import com.bralefen.yuewan.dynamic.bean.DynamicStreamBean;
import com.bralefen.yuewan.dynamic.player.CloudPlayerData;
import com.bralefen.yuewan.dynamic.player.CloudPlayerModel;
import com.bralefen.yuewan.dynamic.player.MyQHVCTextureView;
import com.bralefen.yuewan.user.UserDetailActivity;
import com.jakewharton.rxbinding3.view.RxView;
import com.prinono.zego.uitl.PlayViewUtil;

import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class DynamicItemHolder extends ItemViewHolder<DynamicStreamBean> {
    private static final String TAG = CloudPlayerModel.TAG;
    private SimpleDraweeView dynamic_avator;
    private SimpleDraweeView proom_avator;
    private SimpleDraweeView dynamic_thumb;
    private TextView dynamic_user_name;
    private TextView dynamic_content;
    private TextView trans_btn;
    private TextView praise_count;
    private View praise_btn;
    private LottieAnimationView praiseAnimationView;
    private ImageView dynamic_subscribe;
    /**
     * True from the moment the first badge step is scheduled until destroyAnimation. It stops a
     * rebind from starting a second chain and makes animator end callbacks stop once teardown has
     * happened.
     */
    private boolean isInLiveAnimation;
    private ViewGroup proom_layout;
    private View proom_bg;
    private LottieAnimationView proom_effect_ic;
    private Handler mHandler;
    /**
     * The current player request. A full bind resets it to null, excuteStartVideo creates it, and
     * refreshViewSize copies the view size into it.
     */
    private CloudPlayerData mData;
    private MyQHVCTextureView mTextureView;
    private MediaPlayerListener mediaPlayerListener;
    /**
     * The last model from a full bind; every click handler reads it.
     */
    private DynamicStreamBean streamBean;
    private StreamItemListener streamItemListener;
    private int mScreenWidth;
    private int mScreenHeight;
    private View pause_ic;

    private Runnable firstDelayRunnable = new Runnable() {
        @Override
        public void run() {
            startLiveAnim();
        }
    };

    private Runnable secondDelayRunnable = new Runnable() {
        @Override
        public void run() {
            startLiveExitAnim();
        }
    };


    /**
     * With no live room, the badge and effect are hidden. Otherwise the cover loads on every bind,
     * but the slide-in is scheduled only while no chain is running.
     */
    private void refreshLiveData(DynamicStreamBean streamBean) {
        if (streamBean.live != null) {
            FrescoImageLoader.getInstance().loadRoundedImage(proom_avator, streamBean.live.cover);
            if (!isInLiveAnimation) {
                isInLiveAnimation = true;
                mHandler.postDelayed(firstDelayRunnable, 3000);
            }
        } else {
            ViewUtils.hideView(proom_layout);
            refreshProomEffectView(false);
        }
    }

    /**
     * Clears the flag before removing the pending steps, so an animator that ends afterwards
     * returns early instead of scheduling more.
     */
    private void destroyAnimation() {
        isInLiveAnimation = false;
        if (mHandler != null) {
            mHandler.removeCallbacks(firstDelayRunnable);
            mHandler.removeCallbacks(secondDelayRunnable);
        }
        refreshProomEffectView(false);
        ViewUtils.hideView(proom_layout);
    }

    private void refreshShare(DynamicStreamBean streamBean) {
        trans_btn.setText(getNumString(streamBean.share_count));
    }

    /**
     * When liked, the Lottie heart plays from the start only if an animation was asked for and it
     * has not played yet (progress 0); otherwise it jumps to the last frame. Playback is posted so
     * it starts after the view is laid out. When not liked, it resets to frame 0. The count text
     * is always updated.
     */
    private void refreshPraiseData(DynamicStreamBean streamBean, boolean needAnim) {
        if (streamBean.is_liked) {
            if (!praiseAnimationView.isAnimating()) {
                if (needAnim && praiseAnimationView.getProgress() == 0) {
                    praiseAnimationView.post(new Runnable() {
                        @Override
                        public void run() {
                            praiseAnimationView.playAnimation();
                        }
                    });
                } else {
                    praiseAnimationView.setProgress(1.0f);
                }
            }
        } else {
            if (praiseAnimationView.isAnimating() ||
                    praiseAnimationView.getProgress() > 0) {
                praiseAnimationView.setProgress(0.0f);
                praiseAnimationView.cancelAnimation();//取消
            }
        }
        praise_count.setText(getNumString(streamBean.like_count));
    }

    /**
     * The follow button is hidden both for followed authors and for the user's own posts.
     */
    private void refreshSubscribeData(DynamicStreamBean streamBean) {
        if (streamBean.is_followed ||
                TextUtils.equals(UserUtils.getUid(), streamBean.user_id)) {
            ViewUtils.hideView(dynamic_subscribe);
        } else if (!streamBean.is_followed) {
            ViewUtils.showView(dynamic_subscribe);
        }
    }

    /**
     * Needs streamBean.user to be non-null. Passes needAnim false, so a rebind shows a like
     * without replaying the heart.
     */
    private void refreshDataView(DynamicStreamBean streamBean) {
        FrescoImageLoader.getInstance().loadRoundedImage(dynamic_avator, streamBean.user.avatar);
        dynamic_user_name.setText(streamBean.user.nickname);
        dynamic_content.setText(streamBean.description);

        trans_btn.setText(getNumString(streamBean.share_count));

        refreshPraiseData(streamBean, false);
        refreshSubscribeData(streamBean);
        refreshLiveData(streamBean);
        refreshShare(streamBean);
    }

    /**
     * Width is the screen width, and height follows the media aspect ratio capped at the screen
     * height. For example, 720x1280 media on a 1080x2000 screen gives 1280/720*1080 = 1920, while
     * 720x2560 gives 3840, capped to 2000. Non-positive media sizes leave the current layout
     * untouched.
     */
    private void refreshViewSize(DynamicStreamBean dynamicStreamBean) {
        if (dynamicStreamBean.resource.width <= 0 || dynamicStreamBean.resource.height <= 0) {
            return;
        }
        final int width = mScreenWidth;
        final int height = Math.min(mScreenHeight, (int) ((float) dynamicStreamBean.resource.height / dynamicStreamBean.resource.width * width));
        LivingLog.e(TAG,String.format("view width: %d, height: %d", width, height));
        ViewGroup.LayoutParams llp = mTextureView.getLayoutParams();
        // Layout params are set only when the size changes, which avoids an extra layout pass on
        // every bind.
        if (llp.width != width || llp.height != height) {
            llp.width = width;
            llp.height = height;
            mTextureView.setLayoutParams(llp);
        }

        llp = dynamic_thumb.getLayoutParams();
        if (llp.width != width || llp.height != height) {
            llp.width = width;
            llp.height = height;
            dynamic_thumb.setLayoutParams(llp);
        }

        // Keeps the player request's size in step with the views.
        if (mData != null) {
            mData.width = width;
            mData.height = height;
        }
    }

    /**
     * Returns "" for zero or negative counts and the plain number below 10000. Above that it gives
     * units of ten thousand with one truncated decimal and a "w" suffix: 12345 gives "1.2w", 25999
     * gives "2.5w", and 10500 gives "1w" because the decimal digit is 0 and is dropped.
     */
    private String getNumString(int num) {
        if (num <= 0) {
            return "";
        } else if (num < 10000) {
            return String.valueOf(num);
        } else {
            String strNum = String.valueOf(num / 10000);
            int temp = (num / 1000) % 10;
            if (temp > 0) {
                strNum += "." + temp;
            }
            strNum += "w";
            return strNum;
        }
    }

    @Override
    public void onSetValues(DynamicStreamBean model, PositionInfo position, Object payload) {
        // Texture visibility is refreshed for every refresh payload. After that, the flags are
        // checked in order and only the first one set takes effect.
        if (payload instanceof StreamRefreshEvent) {
            refreshTextureViewState(model);
            StreamRefreshEvent refreshEvent = (StreamRefreshEvent) payload;
            if (refreshEvent.startVideo) {
                refreshDataView(model);
                refreshViewSize(model);
                excuteStartVideo(model);
            } else if (refreshEvent.refreshPraise) {
                refreshPraiseData(model, true);
            } else if (refreshEvent.refreshSubscribe) {
                refreshSubscribeData(model);
            } else if (refreshEvent.slidToAnotherPage) {
                destroyAnimation();
            } else if (refreshEvent.shareVideo) {
                refreshShare(model);
            }
        } else {
            onSetValues(model, position);
        }
    }


    private void refreshTextureViewState(DynamicStreamBean model) {
        if (model.isVideo()) {
            ViewUtils.showView(mTextureView);
        } else {
            ViewUtils.hideView(mTextureView);
        }
    }

    /**
     * The player listener is built once per holder and reused across binds. For video, a new
     * request is made and refreshViewSize runs after mData is assigned, so its size gets filled.
     * Any other resource clears the shared player.
     */
    private void excuteStartVideo(DynamicStreamBean model) {
        if (mediaPlayerListener == null) {
            mediaPlayerListener = new EasyPlayerListener() {
                @Override
                public void onMediaStart() {
                    ViewUtils.hideView(pause_ic);
                }

                @Override
                public void onMediaProgress(int ptd, int buffer, int dtime) {

                }

                @Override
                public void onPause() {
                    ViewUtils.showView(pause_ic);
                }

                @Override
                public void onMediaEnd() {
                    ViewUtils.hideView(pause_ic);
                }
            };
        }
        if (model.resource.isVideo()) {
            mData = CloudPlayerData.create(model.id, "", model.resource.url);
            refreshViewSize(model);
            mData.mTextureView = mTextureView;
            mData.listener = mediaPlayerListener;
            CloudPlayerModel.get().start(mData);
        } else {
            CloudPlayerModel.get().clear();
        }
    }

    @Override
    public void onSetValues(DynamicStreamBean model, PositionInfo position) {
        streamBean = model;
        // Dropped so that refreshViewSize below does not resize the previous item's player
        // request.
        mData = null;
        refreshTextureViewState(model);
        refreshDataView(model);
        refreshViewSize(model);
        if (model.isVideo()) {
            FrescoImageLoader.getInstance().loadImage(dynamic_thumb, model.resource.thumb);
        } else {
            FrescoImageLoader.getInstance().loadImage(dynamic_thumb, model.resource.url);
        }

        // The flag is consumed so a later rebind of the same model does not start playback again.
        if (model.startVideo) {
            excuteStartVideo(model);
            model.startVideo = false;
        }
    }

    @Override
    public void onCreate(int i) {
        // The cast requires the adapter's listener to be a StreamItemListener.
        streamItemListener = (StreamItemListener) getListener();
        mTextureView = (MyQHVCTextureView) findViewById(R.id.pE);
        dynamic_thumb = (SimpleDraweeView) findViewById(R.id.lL);
        mScreenWidth = DisplayUtils.getScreenWidth();
        mScreenHeight = PlayViewUtil.getScreenHeight();
        dynamic_content = (TextView) getView().findViewById(R.id.lG);
        dynamic_avator = (SimpleDraweeView) getView().findViewById(R.id.lF);
        dynamic_user_name = (TextView) getView().findViewById(R.id.lM);
        trans_btn = (TextView) getView().findViewById(R.id.TL);
        praise_btn = getView().findViewById(R.id.Gi);
        praise_count = (TextView) getView().findViewById(R.id.Gj);
        praiseAnimationView = (LottieAnimationView) getView().findViewById(R.id.Gk);
        proom_avator = (SimpleDraweeView) getView().findViewById(R.id.GL);
        proom_layout = (ViewGroup) getView().findViewById(R.id.HV);
        proom_bg = getView().findViewById(R.id.GP);
        proom_effect_ic = (LottieAnimationView) getView().findViewById(R.id.Hy);
        dynamic_subscribe = (ImageView) getView().findViewById(R.id.lK);
        pause_ic = getView().findViewById(R.id.DQ);
        mHandler = new Handler();
        int initWidth = DensityUtil.dpToPx(236f);
        // Caps the name width at the screen width minus 236dp.
        int maxWidth = DisplayUtils.getScreenWidth() - initWidth;
        dynamic_user_name.setMaxWidth(maxWidth);

        // throttleFirst lets through only the first click in each second, which stops a double tap
        // from firing twice. Every handler here also needs a bound model and a listener before it
        // acts.
        RxView.clicks(praise_btn).throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        if (streamBean != null && streamItemListener != null) {
                            streamItemListener.onPraisedClick(streamBean);
                        }
                    }
                });

        RxView.clicks(dynamic_subscribe).throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        if (streamBean != null && streamItemListener != null) {
                            streamItemListener.onFollowedClick(streamBean);
                        }
                    }
                });

        // The avatar and the name (next handler) open the author's page and log the same event.
        RxView.clicks(dynamic_avator).throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        if (streamBean != null && streamItemListener != null) {
                            EventAgentWrapper.onEvent(BaseApplication.getContext(), "post_click_personal");
                            UserDetailActivity.start(getContext(), streamBean.user_id);
                        }
                    }
                });

        RxView.clicks(dynamic_user_name).throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        if (streamBean != null && streamItemListener != null) {
                            EventAgentWrapper.onEvent(BaseApplication.getContext(), "post_click_personal");
                            UserDetailActivity.start(getContext(), streamBean.user_id);
                        }
                    }
                });

        // Works only when the item has a live room. It jumps to that room with the author's
        // nickname and uid.
        RxView.clicks(proom_avator).throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        if (streamBean != null && streamItemListener != null && streamBean.live != null) {
                            EventAgentWrapper.onEvent(BaseApplication.getContext(), "post_click_room");
                            ActivityJumpCenter.jumpWithExtras(BaseApplication.getContext(), streamBean.live.liveid, "moment", streamBean.user.nickname, streamBean.user.uid);
                        }
                    }
                });

        RxView.clicks(trans_btn).throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        if (streamBean != null && streamItemListener != null) {
                            streamItemListener.onTransClick(streamBean);
                        }
                    }
                });
    }

    /**
     * Shows the badge and slides it left by 207.5dp over 1 s. Alpha is held at 1, which undoes the
     * fade of an earlier exit. If the chain is still active when it ends, the exit step is
     * scheduled 3 s later; a cancel tears everything down.
     */
    private void startLiveAnim() {
        ViewUtils.showView(proom_layout);

        int startTranslateX = 0;
        int endTranslateX = DensityUtil.dpToPx(207.5f);

        PropertyValuesHolder alphaValues = PropertyValuesHolder.ofFloat("alpha", 1f, 1f);
        ObjectAnimator alpha = ObjectAnimator.ofPropertyValuesHolder(proom_bg, alphaValues);

        PropertyValuesHolder translateValues = PropertyValuesHolder.ofFloat("translationX", startTranslateX, -endTranslateX);
        ObjectAnimator translateX = ObjectAnimator.ofPropertyValuesHolder(proom_layout, translateValues);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!isInLiveAnimation) {
                    return;
                }
                mHandler.postDelayed(secondDelayRunnable, 3000);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                destroyAnimation();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.setDuration(1000);
        animatorSet.playTogether(translateX, alpha);
        animatorSet.start();
    }

    /**
     * Slides the badge back to its resting position over 800 ms while its background fades out. If
     * the chain is still active when it ends, the effect animation is shown.
     */
    private void startLiveExitAnim() {
        int startTranslateX = -DensityUtil.dpToPx(207.5f);
        int endTranslateX = 0;

        PropertyValuesHolder alphaValues = PropertyValuesHolder.ofFloat("alpha", 1f, 0f);
        ObjectAnimator alpha = ObjectAnimator.ofPropertyValuesHolder(proom_bg, alphaValues);

        PropertyValuesHolder translateValues = PropertyValuesHolder.ofFloat("translationX", startTranslateX, endTranslateX);
        ObjectAnimator translateX = ObjectAnimator.ofPropertyValuesHolder(proom_layout, translateValues);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!isInLiveAnimation) {
                    return;
                }
                refreshProomEffectView(true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                destroyAnimation();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.setDuration(800);
        animatorSet.playTogether(translateX, alpha);
        animatorSet.start();
    }

    /**
     * Showing starts the effect only when it is idle at frame 0, so repeated calls do not restart
     * it. Hiding also rewinds it to frame 0, so the next show can play it again.
     */
    private void refreshProomEffectView(boolean showPlay) {
        if (showPlay) {
            ViewUtils.showView(proom_effect_ic);
            if (!proom_effect_ic.isAnimating() && proom_effect_ic.getProgress() == 0) {
                proom_effect_ic.playAnimation();
            }
        } else {
            ViewUtils.hideView(proom_effect_ic);
            if (proom_effect_ic.isAnimating() ||
                    proom_effect_ic.getProgress() > 0) {
                proom_effect_ic.setProgress(0.0f);
                proom_effect_ic.cancelAnimation();//取消
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow() {
        // Ends the badge chain so no delayed step runs on a detached view.
        destroyAnimation();
    }

    @Override
    public int getLayoutId() {
        return R.layout.dR;
    }
}
