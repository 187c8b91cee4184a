/*
 * Shows chip gifts and red packets as animated icons over this layout and handles taps on them.
 * Incoming gifts wait in pendingGifts. Each dispatch message on the main-looper handler takes the
 * head gift and checks it against daily claim counts kept in preferences. If the gift is under its
 * limits, the handler posts it after a random delay; its icon then loads and runs a start, pause,
 * end translation built from screen ratios. A tap pauses that animator and posts an open request;
 * a parsed reply removes the chip or flies it to targetView, then shows a dialog, page or toast by
 * type, and bumps the saved counts. Red-packet rain is a handler message that reposts itself every
 * 3 s, and detaching cancels queued messages, animators and views.
 */
package com.bralefen.chip;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.os.Build;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.engine.imageloader.FrescoImageLoader;
import com.engine.logfile.LogManager;
import com.engine.utils.JSONUtils;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.bralefen.R;
import com.bralefen.base.WeakHandler;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.SecurityPostJsonRequest;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.TimeUtils;
import com.bralefen.utils.ToastUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

/**
 * 筹码礼物动画容器
 * <p>
 * 收到筹码礼物后按配置播放移动动画，点击筹码请求领取；另外支持红包雨动画
 */
public class ChipGiftAnimationContainer extends FrameLayout implements WeakHandler.IHandler {


    /**
     * Handler message code for one red-packet rain tick. Its value must stay distinct from the two
     * gift message codes below, because handleMessage switches on it.
     */
    private static final int MSG_RED_PACKET = 645;
    /**
     * Delay between rain ticks: each tick adds one red packet and reposts itself after this many
     * milliseconds.
     */
    public static final int RED_PACKET_INTERVAL_MS = 3000;
    /**
     * Handler message code that makes dispatchNextGift handle the head of pendingGifts.
     * receiveChipGift sends one per gift it queues, so each queued gift gets exactly one dispatch.
     */
    public static final int MSG_DISPATCH_NEXT_GIFT = 1001;
    /**
     * Delayed handler message code whose obj is the ChipGiftBean that prepareAnimation should
     * show.
     */
    public static final int MSG_SHOW_GIFT = 1002;
    /**
     * View the chip shrinks toward after a non-empty open of a type other than 1 or 2. It must be
     * set before such a reply arrives, because flyToTarget reads its location and layout params
     * without a null check.
     */
    private View targetView;
    private String relateId;
    private ChipGiftPermissionListener permissionListener;
    private ChipRedPacketClickListener redPacketClickListener;
    private String anchorId;
    private ViewGroup.LayoutParams chipIconParams;
    private RelativeLayout.LayoutParams progressParams;
    /**
     * Set by onDetachedFromWindow and reset on attach. The open-success path and flyToTarget read
     * it so they do not touch views after the container has left the window.
     */
    private boolean isDetached = false;
    /**
     * True while an open request is in flight. The flag is shared by every chip, so only one claim
     * is pending at a time and taps on other chips are ignored until the reply comes.
     */
    private boolean isOpening = false;
    /**
     * Movement animators keyed by the animated view's hashCode. The click path uses it to pause
     * and resume a chip, and resetState cancels every entry.
     */
    private SparseArray<AnimatorSet> runningAnimators = new SparseArray<>();
    /**
     * Preference key for the claim-count record, built from the user id read when this container
     * is created, so counts are kept per user.
     */
    private String prefKey = "key_chip_gift_" + UserUtils.getUserId();
    /**
     * 筹码点击监听
     */
    private MyClickListener chipClickListener = new MyClickListener() {

        // Last ACTION_DOWN position as fractions of screen width and height, rounded to three
        // decimals. The touch listener writes it just before the click fires, and it is shared by
        // all chips.
        float touchX = 0;
        float touchY = 0;

        @Override
        public void setTouchPoint(float x, float y) {
            this.touchX = x;
            this.touchY = y;
        }

        @Override
        public void onClick(final View view) {
            // Guests are sent to login and no request is made. getContext() must be an Activity
            // here or the cast throws.
            if (!UserUtils.isLogin()) {
                ActivityJumpUtils.jumpLoginActivity((Activity) getContext());
                return;
            }
            // prepareAnimation stored the gift bean as the container's tag; a view without one is
            // ignored.
            final ChipGiftBean chipGiftBean = (ChipGiftBean) view.getTag();
            if (chipGiftBean == null) {
                return;
            }

            // The touch point and icon size are written onto the bean before the isOpening check,
            // so a tap made while another request is pending still overwrites these fields.
            chipGiftBean.touchPointX = touchX;
            chipGiftBean.touchPointY = touchY;

            // 上送筹码图标相对屏幕的宽高比例
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (layoutParams != null) {
                // Icon size is sent as a fraction of the screen. For example, a width of 120 px on
                // a 1080 px screen gives 0.1111, which Math.round(111.1) / 1000 turns into 0.111.
                float iconW = layoutParams.width / (float) DisplayUtils.getScreenWidth();
                float iconH = layoutParams.height / (float) DisplayUtils.getScreenHeight();
                chipGiftBean.iconWidth = Math.round(iconW * 1000) / 1000f;
                chipGiftBean.iconHeight = Math.round(iconH * 1000) / 1000f;
            }
            // Only one open request may run at a time, so a tap during a pending request does
            // nothing past updating the bean.
            if (isOpening) {
                return;
            }

            isOpening = true;
            /**
             * 点击筹码后，筹码的移动动画暂停。
             */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // AnimatorSet.pause exists from API 19, so on older devices the chip keeps moving
                // while the request runs.
                AnimatorSet oldAnimator = runningAnimators.get(view.hashCode());
                if (oldAnimator != null) {
                    oldAnimator.pause();
                }
            }

            // Shows the spinner that prepareAnimation placed hidden in this chip's container.
            setProgressVisible(view, true);
            requestChipGiftOpen(chipGiftBean, new ChipGiftOpenListener() {
                @Override
                public void onOpenSuccess(final ChipGiftOpenBean chipGiftOpenBean) {
                    // The flag is cleared before the detached check so that a later attach does
                    // not stay locked out of opening chips.
                    isOpening = false;
                    if (isDetached) {
                        return;
                    }

                    setProgressVisible(view, false);
                    if (null == chipGiftOpenBean) {
                        return;
                    }

                    // Types 1 and 2 remove the chip at once. Every other type keeps the chip and
                    // either flies it to the target when the reply is non-empty, or removes it
                    // with a failure toast when is_null is set.
                    if (chipGiftOpenBean.type == 1 ||
                            chipGiftOpenBean.type == 2) {
                        if (view != null) {
                            view.clearAnimation();
                            removeView(view);
                        }
                    } else {
                        if (view != null) {
                            view.clearAnimation();
                        }

                        // flyToTarget starts from the chip's current on-screen position, so the
                        // paused movement animator is not resumed here.
                        if (!chipGiftOpenBean.is_null) {
                            /**
                             * 点击成功后以动画形式移动到目标view的位置,伴随由大变小的过程
                             */
                            flyToTarget(view);
                        } else {
                            removeView(view);
                            ToastUtils.showToast(getContext(), StringUtils.getString(R.string.chip_net_fail_tips));
                        }
                    }

                    // form:筹码形象+点击消失   to:弹层
                    if (chipGiftOpenBean.type == 1) {
                        // Type 1 with a dialog payload and a non-empty result binds the reply to a
                        // ChipGiftDialog tagged with anchorId and relateId. Any other type 1 reply
                        // shows the empty-gift dialog.
                        if (chipGiftOpenBean.dialog != null && !chipGiftOpenBean.is_null) {
                            ChipGiftDialog chipGiftDialog = new ChipGiftDialog(getContext());
                            chipGiftDialog.setStatSource(anchorId);
                            chipGiftDialog.setStatFrom(relateId);
                            chipGiftDialog.bindData(chipGiftOpenBean);
                        } else {
                            //空包弹窗
                            new ChipGiftEmptyDialog(getContext()).show();
                        }
                    } else if (chipGiftOpenBean.type == 2) {
                        // form:筹码形象+点击消失   to:跳转url
                        if (!chipGiftOpenBean.is_null) {
                            // Type 2 opens jump_to in the in-app web page with the anchor and room
                            // ids. An empty URL does nothing, while an empty result shows the
                            // failure toast.
                            if (!TextUtils.isEmpty(chipGiftOpenBean.jump_to)) {
                                JumpUtils.H5Inner.create(chipGiftOpenBean.jump_to)
                                        .setAuthorId(anchorId).setLiveId(relateId).start(getContext());
                            }
                        } else {
                            ToastUtils.showToast(getContext(), StringUtils.getString(R.string.chip_net_fail_tips));
                        }
                    }
                }

                @Override
                public void onOpenFailed(int errno, String msg) {
                    // On failure the chip stays in place, its spinner is hidden and its movement
                    // resumes from where it was paused.
                    isOpening = false;
                    setProgressVisible(view, false);

                    /**
                     * 请求失败时筹码不移除,只是恢复移动动画
                     */
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        AnimatorSet oldAnimator = runningAnimators.get(view.hashCode());
                        if (oldAnimator != null) {
                            oldAnimator.resume();
                        }
                    }

                    // When code 5450 comes with a message, that server text is shown; any other
                    // failure, including the -1 sent when parsing fails, shows the generic network
                    // toast.
                    if (errno == 5450 && !TextUtils.isEmpty(msg)) {
                        ToastUtils.showToast(getContext(), msg);
                    } else {
                        ToastUtils.showToastRes(getContext(), R.string.network_not_good);
                    }
                }
            });
        }
    };
    /**
     * Handler on the main looper that delivers every gift, show and red-packet message to
     * handleMessage, so all view work below runs on the UI thread.
     */
    private final WeakHandler handler = new WeakHandler(this, Looper.getMainLooper());
    /**
     * 待弹出的礼物列表
     */
    public LinkedList<ChipGiftBean> pendingGifts = new LinkedList<>();

    public ChipGiftAnimationContainer(@NonNull Context context) {
        super(context);
    }

    public ChipGiftAnimationContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ChipGiftAnimationContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Clears the detached flag so that a re-attached container handles open replies and fly
        // animations again.
        isDetached = false;
    }

    /**
     * Must be called before any chip can reach flyToTarget.
     */
    public void setTargetView(View targetView) {
        this.targetView = targetView;
    }

    public void setRelateId(String relateId) {
        this.relateId = relateId;
    }

    /**
     * The id set here is passed to the dialog as its stat source and to the web page as the author
     * id.
     */
    public void setAuchorId(String anchorId) {
        this.anchorId = anchorId;
    }

    /**
     * 创建筹码view并下载icon，加载完成（或失败）后播放移动动画
     */
    public void prepareAnimation(final ChipGiftBean chipGiftBean) {
        LogManager.getInstance().e("chipgift---prepareAnimation--start");
        // Nothing is shown for a null bean, a bean without an icon URL, or when the permission
        // listener refuses.
        if (chipGiftBean == null
                || TextUtils.isEmpty(chipGiftBean.chip_icon)
                || !canShow()) {
            return;
        }

        // Each chip is a RelativeLayout holding the icon and a hidden spinner. The container is
        // what gets animated, tagged and clicked, and setProgressVisible finds the spinner by
        // scanning its children.
        final RelativeLayout container = new RelativeLayout(getContext());
        // 按接口返回的宽高设置icon尺寸
        if (chipIconParams == null) {
            // Icon width and height come from the bean in dp and are converted to pixels. The same
            // params object is applied to the container and to the image.
            chipIconParams = new ViewGroup.LayoutParams(DisplayUtils.dip2px((float) chipGiftBean.chip_icon_width), DisplayUtils.dip2px((float) chipGiftBean.chip_icon_height));
        } else {
            chipIconParams.width = DisplayUtils.dip2px((float) chipGiftBean.chip_icon_width);
            chipIconParams.height = DisplayUtils.dip2px((float) chipGiftBean.chip_icon_height);
        }
        container.setLayoutParams(chipIconParams);
        final SimpleDraweeView chip_iv = new SimpleDraweeView(getContext());
        chip_iv.setLayoutParams(chipIconParams);
        container.addView(chip_iv);

        // 领取请求中的loading，默认隐藏
        ProgressBar progressBar = new ProgressBar(getContext());
        // The spinner uses a rotating drawable and is centered in the chip. It stays INVISIBLE
        // until a tap sends the open request.
        progressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.chip_loading_rotate_anim));
        if (progressParams == null) {
            progressParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar.setVisibility(View.INVISIBLE);
        container.addView(progressBar, progressParams);

        // The view is added before its image loads, and it only starts moving once the load
        // finishes or fails.
        addView(container);
        container.setTag(chipGiftBean);
        container.setOnClickListener(chipClickListener);

        /**
         * 记录按下位置相对屏幕的比例
         */
        container.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Only ACTION_DOWN is recorded, as fractions of screen size. For example, rawX 540
                // on a 1080 px wide screen stores 0.5.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    float touchX = event.getRawX();
                    float touchY = event.getRawY();
                    float cutRatioX = touchX / DisplayUtils.getScreenWidth();
                    float cutRatioY = touchY / DisplayUtils.getScreenHeight();
                    cutRatioX = Math.round(cutRatioX * 1000) / 1000f;
                    cutRatioY = Math.round(cutRatioY * 1000) / 1000f;
                    chipClickListener.setTouchPoint(cutRatioX, cutRatioY);
                }

                // Returning false leaves the event unconsumed, so the normal click handling still
                // runs and reaches chipClickListener.
                return false;
            }
        });

        // 下载icon,加载完毕回调
        FrescoImageLoader.getInstance().loadImageWithListener(chip_iv, chipGiftBean.chip_icon,
                new BaseControllerListener() {
                    @Override
                    public void onFinalImageSet(String id,
                                                @Nullable Object imageInfo,
                                                @Nullable Animatable animatable) {
                        // 下载好icon后播放动画
                        LogManager.getInstance().e("chipgift---download-icon success");
                        // Movement starts only once Fresco has set the final image.
                        playGiftAnimation(container, chipGiftBean);
                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        super.onFailure(id, throwable);
                        LogManager.getInstance().e("chipgift---download-icon  failure:" + throwable);
                        // On a failed download the default gift drawable is shown instead, and the
                        // chip still animates.
                        FrescoImageLoader.getInstance().loadResourceId(chip_iv,
                                Integer.valueOf(R.drawable.gift_default));

                        playGiftAnimation(container, chipGiftBean);
                    }
                });
    }

    /**
     * 下载完icon，开启筹码礼物动画
     * 移动动画三段： 初始点到暂停点 ->暂停 ->暂停点到结束点
     * 根据不同的设备需要使用百分比适配
     * 在行的最顶部是 Y = 0
     * 列的最左侧是 X = 0
     */
    private synchronized void playGiftAnimation(final View view, final ChipGiftBean chipGiftBean) {
        // A bean without animation data leaves the chip added but not moving.
        if (view == null || chipGiftBean == null || chipGiftBean.animation == null) {
            return;
        }

        LogManager.getInstance().e("chipgift---doAnimation");
        ChipGiftAnimation animation = chipGiftBean.animation;
        String start = animation.start;
        // Each of start, pause and end is an "x,y" string of fractions of screen width and height,
        // with 0,0 at the top-left corner.
        String[] startWH = start.split(",");
        String pause = animation.pause;
        String[] pauseWH = pause.split(",");
        String end = animation.end;
        String[] endWH = end.split(",");
        //获取做动画的view的宽高
        int allWidth = 0;
        int viewWidth = 0;

        // allWidth takes the layout width and viewWidth the layout height. Both stay 0 when the
        // view has no params, and then the point is not centered.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams != null) {
            allWidth = layoutParams.width;
            viewWidth = layoutParams.height;
        }

        try {
            /**
             * 起始点位
             */
            float horizontalRatiofrom = Float.parseFloat(startWH[0]);
            float verticalRatiofrom = Float.parseFloat(startWH[1]);
            // Ratios become translation pixels minus half the view size, so the view's center
            // lands on the point. For example, 0.5 on a 1080 px screen with a 120 px wide view
            // gives 540 - 60 = 480.
            int startX = (int) (horizontalRatiofrom * DisplayUtils.getScreenWidth()) - (allWidth / 2);
            int startY = (int) (verticalRatiofrom * DisplayUtils.getScreenHeight()) - (viewWidth / 2);

            /**
             * 暂停点位
             *
             */
            float horizontalRatiopuase = Float.parseFloat(pauseWH[0]);
            float verticalRatiopause = Float.parseFloat(pauseWH[1]);
            int pauseX = (int) (horizontalRatiopuase * DisplayUtils.getScreenWidth()) - (allWidth / 2);
            int pauseY = (int) (verticalRatiopause * DisplayUtils.getScreenHeight()) - (viewWidth / 2);

            /**
             * 结束点位
             */
            float horizontalRatioend = Float.parseFloat(endWH[0]);
            float verticalRatioend = Float.parseFloat(endWH[1]);
            int endX = (int) (horizontalRatioend * DisplayUtils.getScreenWidth()) - (allWidth / 2);
            int endY = (int) (verticalRatioend * DisplayUtils.getScreenHeight()) - (viewWidth / 2);

            //起始点到暂停点的耗时
            long changeDuration = (long) (animation.start_duration * 1000);
            //在暂停点停留的时长
            long pauseDuration = (long) (animation.pause_duration * 1000);
            //暂停后移动到结束点的耗时
            long goDuration = (long) (animation.end_duration * 1000);
            /**
             * 拼合动画，一共三段
             */
            AnimatorSet actionSet = new AnimatorSet();

            // The first stage moves X and Y together from the start point to the pause point.
            ObjectAnimator animatorActionX = ObjectAnimator.ofFloat(view, "translationX", startX, pauseX);//X平移
            ObjectAnimator animatorActionY = ObjectAnimator.ofFloat(view, "translationY", startY, pauseY);//Y平移
            // Durations arrive in seconds and are multiplied by 1000 into milliseconds.
            actionSet.setDuration(changeDuration);
            actionSet.playTogether(animatorActionX, animatorActionY);

            AnimatorSet moveSet = new AnimatorSet();
            ObjectAnimator animatorX = ObjectAnimator.ofFloat(view, "translationX", pauseX, endX);//X平移
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(view, "translationY", pauseY, endY);//Y平移
            moveSet.setDuration(goDuration);
            // The pause is made by delaying the second stage rather than by a separate animator.
            moveSet.setStartDelay(pauseDuration);
            moveSet.playTogether(animatorX, animatorY);

            AnimatorSet finalSet = new AnimatorSet();
            // The second stage runs after the first, so the total time is start_duration +
            // pause_duration + end_duration. For example, 2 + 1.5 + 2 = 5.5 s.
            finalSet.play(moveSet).after(actionSet);
            finalSet.start();
            // The set is registered under the view's hashCode so a tap can pause or resume it and
            // resetState can cancel it.
            runningAnimators.put(view.hashCode(), finalSet);
            finalSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // When the chip reaches its end point untouched it is hidden, removed from the
                    // container and dropped from the map.
                    super.onAnimationEnd(animation);
                    //动画结束的时候将他消失
                    view.setVisibility(View.GONE);
                    view.clearAnimation();
                    removeView(view);
                    runningAnimators.remove(view.hashCode());
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                }
            });
        } catch (Exception e) {
            // A malformed point string, such as one with no comma or a non-number, is only logged,
            // and no animator is registered for the view.
            LogManager.getInstance().e("chipgift---catch exception: " + e + "start: " + start + " pause: " + pause + " end: " + end);
        }
    }

    /**
     * Applies the same three-stage movement as playGiftAnimation, but to the red-packet image
     * itself rather than to a chip container.
     */
    private void playRedPacketAnimation(final SimpleDraweeView view, final ChipGiftBean chipGiftBean) {
        if (view == null || chipGiftBean == null || chipGiftBean.animation == null) {
            return;
        }

        LogManager.getInstance().e("chip_red_packet_doAnimation");
        ChipGiftAnimation animation = chipGiftBean.animation;
        String start = animation.start;
        String[] startWH = start.split(",");
        String pause = animation.pause;
        String[] pauseWH = pause.split(",");
        String end = animation.end;
        String[] endWH = end.split(",");
        //获取做动画的view的宽高
        int allWidth = 0;
        int viewWidth = 0;

        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams != null) {
            allWidth = layoutParams.width;
            viewWidth = layoutParams.height;
        }

        try {
            /**
             * 起始点位
             */
            float horizontalRatiofrom = Float.parseFloat(startWH[0]);
            float verticalRatiofrom = Float.parseFloat(startWH[1]);
            int startX = (int) (horizontalRatiofrom * DisplayUtils.getScreenWidth()) - (allWidth / 2);
            int startY = (int) (verticalRatiofrom * DisplayUtils.getScreenHeight()) - (viewWidth / 2);

            /**
             * 暂停点位
             * 根据不同屏幕比例换算出暂停点位
             */
            float horizontalRatiopuase = Float.parseFloat(pauseWH[0]);
            float verticalRatiopause = Float.parseFloat(pauseWH[1]);
            int pauseX = (int) (horizontalRatiopuase * DisplayUtils.getScreenWidth()) - (allWidth / 2);
            int pauseY = (int) (verticalRatiopause * DisplayUtils.getScreenHeight()) - (viewWidth / 2);

            /**
             * 结束点位
             * 根据不同屏幕比例换算出结束点位
             */
            float horizontalRatioend = Float.parseFloat(endWH[0]);
            float verticalRatioend = Float.parseFloat(endWH[1]);
            int endX = (int) (horizontalRatioend * DisplayUtils.getScreenWidth()) - (allWidth / 2);
            int endY = (int) (verticalRatioend * DisplayUtils.getScreenHeight()) - (viewWidth / 2);

            //起始点到暂停点的耗时
            long changeDuration = (long) (animation.start_duration * 1000);
            //在暂停点停留的时长
            long pauseDuration = (long) (animation.pause_duration * 1000);
            //暂停后移动到结束点的耗时
            long goDuration = (long) (animation.end_duration * 1000);

            /**
             * 拼合动画，一共三段
             */
            AnimatorSet changeSet = new AnimatorSet();

            ObjectAnimator animatorChangeX = ObjectAnimator.ofFloat(view, "translationX", startX, pauseX);//X平移
            ObjectAnimator animatorChangeY = ObjectAnimator.ofFloat(view, "translationY", startY, pauseY);//Y平移
            changeSet.setDuration(changeDuration);
            changeSet.playTogether(animatorChangeX, animatorChangeY);

            //第二段动画
            AnimatorSet animatorSet = new AnimatorSet();
            ObjectAnimator animatorX = ObjectAnimator.ofFloat(view, "translationX", pauseX, endX);//X平移
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(view, "translationY", pauseY, endY);//Y平移
            animatorSet.setDuration(goDuration);
            animatorSet.setStartDelay(pauseDuration);
            animatorSet.playTogether(animatorX, animatorY);

            AnimatorSet finalSet = new AnimatorSet();
            // Sequencing is the same as for chips: the second stage runs after the first, which,
            // together with its start delay, gives the pause.
            finalSet.play(animatorSet).after(changeSet);
            finalSet.start();
            // Registered under the view's hashCode so that resetState can cancel it on release.
            runningAnimators.put(view.hashCode(), finalSet);
            finalSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    //动画结束的时候将他消失
                    view.setVisibility(View.GONE);
                    view.clearAnimation();
                    removeView(view);
                    runningAnimators.remove(view.hashCode());
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                }
            });
        } catch (Exception e) {
            LogManager.getInstance().e("chip_red_packet---doAnimation exception" + e.getMessage());
        }
    }

    /**
     * Toggles every ProgressBar directly inside a chip container. Views that are not
     * RelativeLayout, such as red packets, are ignored.
     */
    private void setProgressVisible(View view, boolean isShow) {
        if (view instanceof RelativeLayout) {
            RelativeLayout rv = (RelativeLayout) view;
            int childCount = rv.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = rv.getChildAt(i);
                if (child instanceof ProgressBar) {
                    ProgressBar bar = (ProgressBar) child;
                    bar.setVisibility(isShow ? VISIBLE : INVISIBLE);
                }
            }
        }
    }

    /**
     * 动画飞向目标view
     */
    private void flyToTarget(final View view) {
        // The fly animation is skipped once the container has been detached.
        if (view == null || isDetached) {
            return;
        }

        int form[] = new int[2];
        view.getLocationOnScreen(form);

        int to[] = new int[2];
        // Start and end positions are both screen coordinates from getLocationOnScreen, used as
        // translation values.
        targetView.getLocationOnScreen(to); // 获取组件在全屏的位置

        // 计算view to达到动画后的位置
        float beginX = form[0];
        float beginY = form[1];
        ViewGroup.LayoutParams tolp = targetView.getLayoutParams();
        // The chip's horizontal center lines up with the target's center. For example, a target at
        // x=900 that is 100 px wide and a chip 120 px wide give 900 + 50 - 60 = 890.
        float endX = to[0] + tolp.width / 2 - view.getLayoutParams().width / 2; // X方向上到目标view中心点
        // Subtracting the full chip height puts the chip's bottom edge at the target's vertical
        // center, which is before scaling.
        float endY = to[1] + tolp.height / 2 - view.getLayoutParams().height; // Y方向上到目标view中心点上方

        AnimatorSet animatorSet = new AnimatorSet();//组合动画
        ObjectAnimator translationX = ObjectAnimator.ofFloat(view, "translationX", beginX, endX);
        ObjectAnimator translationY = ObjectAnimator.ofFloat(view, "translationY", beginY, endY);
        // Over the flight the chip shrinks to a tenth of its size on both axes.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 0.1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 0.1f);
        animatorSet.setDuration(2000);
        animatorSet.playTogether(translationX, translationY, scaleX, scaleY);
        animatorSet.start();
        animatorSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                // At the end the chip is removed. Dropping the hashCode entry also discards its
                // paused movement animator, which was never resumed.
                view.clearAnimation();
                removeView(view);
                runningAnimators.remove(view.hashCode());
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });

    }

    /**
     * 接收到筹码消息，加入待弹出队列
     */
    public synchronized void receiveChipGift(ChipGiftBean chipGiftBean) {
        // A null bean is dropped and never queued.
        if (chipGiftBean == null) {
            return;
        }
        LogManager.getInstance().e("chipgift---receiveChipGift:" + chipGiftBean);
        pendingGifts.add(chipGiftBean);
        // One dispatch message is sent per queued gift, so the queue drains one gift per message
        // on the main thread.
        handler.sendEmptyMessage(MSG_DISPATCH_NEXT_GIFT);
    }

    public void startRedPacketRain() {
        // Removing any pending tick first means repeated calls never run two rain loops at once.
        handler.removeMessages(MSG_RED_PACKET);
        handler.sendEmptyMessage(MSG_RED_PACKET);
    }

    public void stopRedPacketRain() {
        LivingLog.log("ChipGiftAnimationContainer", "shareRedPacketEnd");
        // Removing the pending tick ends the loop, while packets already on screen finish their
        // fall.
        handler.removeMessages(MSG_RED_PACKET);
    }

    public void addRedPacket(final ChipGiftBean bean) {
        // A packet is skipped when the bean is null or the permission listener refuses. The rain
        // loop itself keeps ticking.
        if (bean == null || !canShow()) {
            return;
        }
        final SimpleDraweeView redPacketView = new SimpleDraweeView(getContext());
        // Red packets use a fixed 40 by 48 dp size, which playRedPacketAnimation reads back to
        // center the view on its points.
        redPacketView.setLayoutParams(
                new ViewGroup.LayoutParams(DisplayUtils.dip2px(40f), DisplayUtils.dip2px(48f)));
        addView(redPacketView);
        redPacketView.setTag(bean);
        // A tap only forwards to redPacketClickListener and is ignored when no listener is set;
        // the packet keeps falling.
        redPacketView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (redPacketClickListener == null) {
                    return;
                }
                redPacketClickListener.onRedPacketClick();
            }
        });
        // The image comes from a local drawable, and the packet animates whether or not the load
        // succeeds.
        FrescoImageLoader.getInstance().loadImageWithListener(redPacketView,
                FrescoImageLoader.getResourceUrl(R.drawable.red_packet_rain),
                new BaseControllerListener() {
                    @Override
                    public void onFinalImageSet(String id,
                                                @Nullable Object imageInfo,
                                                @Nullable Animatable animatable) {
                        // 加载好图片后播放动画
                        playRedPacketAnimation(redPacketView, bean);
                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        super.onFailure(id, throwable);
                        // 加载失败也播放动画
                        playRedPacketAnimation(redPacketView, bean);
                    }
                });
    }


    /**
     * 点击筹码请求，完成点击后续逻辑
     */
    public void requestChipGiftOpen(final ChipGiftBean chipGiftBeanRequest, final ChipGiftOpenListener openListener) {
        // Posts the claim for one chip. The reply reaches openListener, and only a parsed success
        // also updates the local daily counts.
        LogManager.getInstance().e("chipgift---requestChipGiftOpen--start");
        JsonRequestListener l = new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    // Success requires a non-null "data" object that parses into ChipGiftOpenBean.
                    // A missing object or failed parse falls through to onOpenFailed(-1, "").
                    JSONObject responseData = response.optJSONObject("data");
                    if (responseData != null) {
                        LogManager.getInstance().e("chipgift---requestChipGiftOpen--onResponse-" + responseData.toString());
                        try {
                            // The try also wraps onOpenSuccess and saveChipGiftRecord, so an
                            // exception thrown in either is swallowed and then followed by
                            // onOpenFailed(-1, "").
                            ChipGiftOpenBean bean = JSONUtils.fromJson(ChipGiftOpenBean.class, responseData.toString());
                            if (bean != null) {
                                if (openListener != null) {
                                    // The count is saved after the success callback and whatever
                                    // the reply's is_null or type, so every parsed reply counts
                                    // toward the daily limits.
                                    openListener.onOpenSuccess(bean);
                                }
                                // 领取成功保存记录
                                saveChipGiftRecord(chipGiftBeanRequest);
                                return;
                            }
                        } catch (Exception e) {
                        }
                    }
                }
                // The -1 code and empty message make the click path show the generic network
                // toast.
                if (openListener != null) {
                    openListener.onOpenFailed(-1, "");
                }
            }

            @Override
            public void onFailure(HttpError error, int httpCode,
                                  String response, JSONObject errorData) {
                // The HTTP status code and raw response text are passed on as errno and msg.
                LogManager.getInstance().e("chipgift---requestChipGiftOpen--onFailure--errno:" + httpCode + ",msg=" + response);
                if (openListener != null) {
                    openListener.onOpenFailed(httpCode, response);
                }

            }
        };

        // The query carries f=android_new, while gift details go in the POST body below.
        Map<String, String> params = new HashMap<>();
        // android新版本号标识f=android_new
        params.put("f", "android_new");
        // The URL is built from the open endpoint and the query parameters, and HttpClient sends
        // the request once it is queued.
        String url = HttpUtils.buildUrl(HttpConstant.WALLET.CHIP_GIFT_OPEN, params);
        SecurityPostJsonRequest request = new SecurityPostJsonRequest(url, l);
        // 合并http参数
        request.addPostParameter("appid", (Object) chipGiftBeanRequest.appid);
        request.addPostParameter("anchor_uid", (Object) chipGiftBeanRequest.uid);
        request.addPostParameter("roomid", (Object) chipGiftBeanRequest.roomid);
        request.addPostParameter("ts_id", (Object) chipGiftBeanRequest.ts_id);
        // dcsn joins the current user id, the anchor uid and the current time in milliseconds into
        // one string.
        request.addPostParameter("dcsn", (Object) (UserUtils.getUserId() + chipGiftBeanRequest.uid + System.currentTimeMillis()));
        // Touch point and icon size are sent as the screen fractions stamped by the click
        // listener.
        request.addPostParameter("point_x", chipGiftBeanRequest.touchPointX);
        request.addPostParameter("point_y", chipGiftBeanRequest.touchPointY);
        request.addPostParameter("icon_width_ratio", chipGiftBeanRequest.iconWidth);
        request.addPostParameter("icon_height_ratio", chipGiftBeanRequest.iconHeight);
        HttpClient.addRequest(request);

    }

    /**
     * 每个礼物领取后记录
     * 1.本地序列化记录所有appid/uid/roomid的领取次数
     * 2.每次弹出礼物前校验记录,如果超出数量，不弹动画
     * 3.领取成功后记录领取记录，一定要晚于第2步的校验
     */
    private void saveChipGiftRecord(ChipGiftBean chipGiftBean) {
        // The record is a JSON ChipGiftRecordList in preferences. An unreadable value is treated
        // like an empty one, and a fresh list replaces it.
        String localChipGiftRecordJson = PreferenceManager.getString(prefKey);
        ChipGiftRecordList recordList = null;
        //两种情况：1、本地没有数据 2、本地有数据
        if (!TextUtils.isEmpty(localChipGiftRecordJson)) {
            try {
                recordList = JSONUtils.fromJson(ChipGiftRecordList.class, localChipGiftRecordJson);
            } catch (Exception e) {
            }
        }

        // When an existing list has a chips map, the matching appid entry gets total, uid count
        // and room count each raised by one, or a new entry starts at 1. The list's date is left
        // unchanged.
        if (recordList != null && recordList.chips != null) {
            if (recordList.chips.containsKey(chipGiftBean.appid)) {
                ChipGiftRecordBean recordBean = recordList.chips.get(chipGiftBean.appid);
                if (recordBean != null) {
                    // A null entry already stored under this appid is left null, and nothing is
                    // counted for it.
                    recordBean.total++;
                    if (recordBean.uids == null) {
                        recordBean.uids = new HashMap<>();
                    }
                    if (recordBean.uids.containsKey(chipGiftBean.uid)) {
                        int uidCount = recordBean.uids.get(chipGiftBean.uid);
                        recordBean.uids.put(chipGiftBean.uid, uidCount + 1);
                    } else {
                        recordBean.uids.put(chipGiftBean.uid, 1);
                    }
                    if (recordBean.roomids == null) {
                        recordBean.roomids = new HashMap<>();
                    }
                    if (recordBean.roomids.containsKey(chipGiftBean.roomid)) {
                        int roomidCount = recordBean.roomids.get(chipGiftBean.roomid);
                        recordBean.roomids.put(chipGiftBean.roomid, roomidCount + 1);
                    } else {
                        recordBean.roomids.put(chipGiftBean.roomid, 1);
                    }
                }
            } else {
                // The first claim for a new appid creates its entry with total 1 and one count
                // each for this uid and room.
                ChipGiftRecordBean recordBean = new ChipGiftRecordBean();
                recordList.chips.put(chipGiftBean.appid, recordBean);
                recordBean.total++;
                recordBean.uids = new HashMap<>();
                recordBean.uids.put(chipGiftBean.uid, 1);
                recordBean.roomids = new HashMap<>();
                recordBean.roomids.put(chipGiftBean.roomid, 1);
            }
        } else {
            // A new list, or one without a chips map, is stamped with today's yyyyMMdd date.
            // isBeyondLimit compares against that date to reset the counts each day.
            if (recordList == null) {
                recordList = new ChipGiftRecordList();
            }
            recordList.date = TimeUtils.formatMillisWithPattern(System.currentTimeMillis(), "yyyyMMdd");
            if (recordList.chips == null) {
                recordList.chips = new HashMap<>();
            }
            ChipGiftRecordBean recordBean = new ChipGiftRecordBean();
            recordList.chips.put(chipGiftBean.appid, recordBean);
            recordBean.total++;
            recordBean.uids = new HashMap<>();
            recordBean.uids.put(chipGiftBean.uid, 1);
            recordBean.roomids = new HashMap<>();
            recordBean.roomids.put(chipGiftBean.roomid, 1);
        }

        // The whole list is written back under prefKey, replacing the previous JSON.
        Gson g = new GsonBuilder().create();
        String recordListJson = g.toJson(recordList);
        LivingLog.log("chipdev", "save json :" + recordListJson);
        PreferenceManager.putString(prefKey, recordListJson);
    }

    @Override
    public void handleMessage(Message msg) {
        // Runs on the main looper. Dispatch and show messages move gifts from queue to screen, and
        // rain messages repeat themselves.
        switch (msg.what) {
            case MSG_DISPATCH_NEXT_GIFT:
                dispatchNextGift();
                break;
            case MSG_SHOW_GIFT:
                if (msg.obj != null) {
                    prepareAnimation((ChipGiftBean) msg.obj);
                }
                break;
            case MSG_RED_PACKET:
                // Any pending tick is dropped before one is added, so only one tick is ever
                // queued.
                handler.removeMessages(MSG_RED_PACKET);
                ChipGiftBean bean = ShareRedPacketHelper.createRandomRedPacket();
                addRedPacket(bean);
                // Reposting at the end keeps the rain going until stopRedPacketRain or release
                // removes the message.
                handler.sendEmptyMessageDelayed(MSG_RED_PACKET, RED_PACKET_INTERVAL_MS);
                break;
            default:
                break;
        }
    }

    private synchronized void dispatchNextGift() {
        // The head gift is polled in both branches, so a gift over its limit is discarded, not
        // retried.
        ChipGiftBean chipGiftBeanTemp = pendingGifts.peek();
        if (chipGiftBeanTemp != null && !isBeyondLimit(chipGiftBeanTemp)) {
            LogManager.getInstance().e("chipgift---checkChipGiftBeyondLimit--Not Beyond Limit");
            pendingGifts.poll();
            // The gift is shown after a random delay between delay_min and delay_max seconds.
            long animationDelay = calcDelayMillis(chipGiftBeanTemp);
            Message msg = Message.obtain();
            msg.what = MSG_SHOW_GIFT;
            msg.obj = chipGiftBeanTemp;
            handler.sendMessageDelayed(msg, animationDelay);
        } else {
            LogManager.getInstance().e("chipgift---checkChipGiftBeyondLimit-- Beyond Limit Pop");
            // This branch is also reached when the queue is empty, and then poll does nothing.
            pendingGifts.poll();
        }
    }

    private long calcDelayMillis(ChipGiftBean chipGiftBeanTemp) {
        // The seconds value is cut to a whole number before scaling. For example, delay_min 1,
        // delay_max 3 and a random value of 0.6 give 1 + 1.2 = 2.2, which becomes 2 and then 2000
        // ms.
        return (long) (chipGiftBeanTemp.delay_min + (chipGiftBeanTemp.delay_max - chipGiftBeanTemp.delay_min) * Math.random()) * 1000L;
    }

    /**
     * 校验数据上限
     * @return true超过上限/false没超上限
     */
    private boolean isBeyondLimit(ChipGiftBean serverChipGiftBean) {
        // Guests and null beans are never limited. The appid picks the record entry, and the
        // stored counts are compared against the bean's daily limits.
        if (!UserUtils.isLogin()) {
            return false;
        }
        if (serverChipGiftBean == null) {
            return false;
        }

        String type = serverChipGiftBean.appid;
        String currentDate = TimeUtils.formatMillisWithPattern(System.currentTimeMillis(), "yyyyMMdd");
        LogManager.getInstance().e("chipgift---isBeyondLimit-date-" + currentDate);
        LogManager.getInstance().e("chipgift---isBeyondLimit-serverChipGiftBean-" + serverChipGiftBean);
        String localChipGiftRecordJson = PreferenceManager.getString(prefKey);
        LogManager.getInstance().e("chipgift---isBeyondLimit-localChipGiftRecordJson-" + localChipGiftRecordJson);
        // With no stored record there is nothing to count, so the gift is allowed.
        if (TextUtils.isEmpty(localChipGiftRecordJson)) {
            LivingLog.log("chipdev", "No Beyond  Cache is empty");
            LogManager.getInstance().e("chipgift---isBeyondLimit-No Beyond  Cache is empty");
            return false;
        } else {
            try {
                ChipGiftRecordList recordList = JSONUtils.fromJson(ChipGiftRecordList.class, localChipGiftRecordJson);
                // If the stored date differs from today, the whole record is deleted and this gift
                // is allowed. The next save then starts a new list dated today.
                if (recordList != null) {
                    //date变化,清空数据
                    if (!TextUtils.equals(currentDate, recordList.date)) {
                        LivingLog.log("chipdev", "No Beyond  Date is Change,Clear Cache");
                        LogManager.getInstance().e("chipgift---isBeyondLimit-No Beyond  Date is Change,Clear Cache");
                        clearChipGiftRecord();
                    } else {
                        HashMap<String, ChipGiftRecordBean> map = recordList.chips;
                        if (map != null && map.containsKey(type)) {
                            ChipGiftRecordBean value = map.get(type);
                            // A limit is reached when the stored count is equal to or above it.
                            // For example, daily_get_total 3 and a stored total of 3 returns true,
                            // and a limit of 0 blocks any appid that already has an entry.
                            if (value != null) {
                                //总领取数量超限
                                if (value.total >= serverChipGiftBean.daily_get_total) {
                                    LivingLog.log("chipdev", "Beyond total Limit");
                                    LogManager.getInstance().e("chipgift---isBeyondLimit-Beyond total Limit");
                                    return true;
                                }
                                //同一主播领取数量超限
                                HashMap<String, Integer> uids = value.uids;
                                // The per-anchor limit applies only when this uid already has a
                                // count for the appid.
                                if (uids != null && uids.containsKey(serverChipGiftBean.uid)) {
                                    int localUidCount = uids.get(serverChipGiftBean.uid);
                                    if (localUidCount >= serverChipGiftBean.daily_get_anchor_total) {
                                        LivingLog.log("chipdev", "Beyond uid Limit");
                                        LogManager.getInstance().e("chipgift---isBeyondLimit-Beyond uid Limit");
                                        return true;
                                    }
                                }
                                //同一房间领取数量超限
                                HashMap<String, Integer> roomids = value.roomids;
                                // The per-room limit applies only when this room already has a
                                // count for the appid.
                                if (roomids != null && roomids.containsKey(serverChipGiftBean.roomid)) {
                                    int localRoomidCount = roomids.get(serverChipGiftBean.roomid);
                                    if (localRoomidCount >= serverChipGiftBean.daily_get_room_total) {
                                        LivingLog.log("chipdev", "Beyond roomid Limit");
                                        LogManager.getInstance().e("chipgift---isBeyondLimit-Beyond roomid Limit");
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        // Gifts with no entry for their appid, and stored JSON that fails to parse, are both
        // treated as within limits.
        return false;
    }


    private void clearChipGiftRecord() {
        // Deletes the whole record for this user, every appid included.
        PreferenceManager.remove(prefKey);
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching marks the container first, so open replies that arrive later return early, and
        // then drops all queued work and views.
        isDetached = true;
        release();
    }

    /**
     * 清除待显示的礼物队列、正在运行的动画和待处理的消息
     */
    private void resetState() {
        if (pendingGifts != null) {
            pendingGifts.clear();
        }
        if (runningAnimators != null) {
            for (int i = 0; i < runningAnimators.size(); i++) {
                // Listeners are removed before cancel. Otherwise cancel would fire onAnimationEnd,
                // which removes views and map entries while this loop is still walking
                // runningAnimators.
                AnimatorSet animatorSet = runningAnimators.valueAt(i);
                if (animatorSet != null) {
                    animatorSet.removeAllListeners();
                    animatorSet.cancel();
                }
            }
            runningAnimators.clear();
        }

        if (handler != null) {
            // The null token removes every queued message: pending dispatches, delayed gift shows
            // and the rain tick.
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void release() {
        // After release, canShow returns true until a new permission listener is set.
        clearAll();
        permissionListener = null;
    }

    public void setPermissionListener(ChipGiftPermissionListener permissionListener) {
        this.permissionListener = permissionListener;
    }

    private boolean canShow() {
        if (permissionListener != null) {
            // The listener decides whether chips and packets may appear; with no listener,
            // everything is shown.
            return permissionListener.hasPermission();
        }

        LogManager.getInstance().e("chipgift---isCanShow-- true");
        return true;
    }

    /**
     * 清除所有筹码或红包类的view
     */
    public void removeAllChipViews() {
        int childCount = getChildCount();
        // Each child's view animation is cleared before all children are removed at once.
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            if (view != null) {
                view.clearAnimation();
            }
        }
        removeAllViews();
    }

    /**
     * 清除所有（包含正在显示、未显示）筹码或红包
     */
    public void clearAll() {
        // Queue, animators and handler messages are cleared before the views are removed.
        resetState();
        removeAllChipViews();
    }

    public void setRedPacketClickListener(ChipRedPacketClickListener listener) {
        this.redPacketClickListener = listener;
    }

    public interface ChipGiftPermissionListener {
        boolean hasPermission();
    }

    /**
     * Lets the touch listener hand the ACTION_DOWN position to the shared click listener before
     * onClick runs.
     */
    interface MyClickListener extends View.OnClickListener {
        void setTouchPoint(float tochX, float touchY);
    }

    public interface ChipGiftOpenListener {
        void onOpenSuccess(ChipGiftOpenBean chipGiftOpenBean);

        void onOpenFailed(int errno, String msg);
    }

    static class ShareRedPacketHelper {
        /**
         * Last horizontal start ratio, kept in a static field shared by all containers. It starts
         * at 0, and every possible ratio is at least 0.2, so the first packet is never redrawn.
         */
        private static float lastStartRatio = 0;

        static ChipGiftBean createRandomRedPacket() {
            Random random = new Random();
            ChipGiftBean bean = new ChipGiftBean();
            ChipGiftAnimation animation = new ChipGiftAnimation();

            //避免连续出现特别接近的红包
            float startRatio = (random.nextInt(7) + 2) * 1.0f / 10;
            // Ratios are tenths from 0.2 to 0.8, and a draw within 0.15 of the last one is
            // redrawn. Neighbours are therefore at least 0.2 apart; for example, after 0.5 only
            // 0.2, 0.3, 0.7 or 0.8 are accepted.
            while (Math.abs(startRatio - lastStartRatio) <= 0.15f) {
                startRatio = (random.nextInt(7) + 2) * 1.0f / 10;
            }
            lastStartRatio = startRatio;
            // The pause point is a random tenth from 0.4 to 0.7 of the screen height.
            float upPauseRatio = (random.nextInt(4) + 4) * 1.0f / 10;
            // The packet falls straight down at one x ratio, from the top edge (y 0) to the bottom
            // edge (y 1).
            animation.start = startRatio + "," + 0.0f;
            animation.pause = startRatio + "," + upPauseRatio;
            animation.end = startRatio + "," + 1.0f;
            // Each packet falls for 2 s, hangs for 1.5 s and falls for another 2 s, 5.5 s in all.
            animation.start_duration = 2.0f;
            animation.end_duration = 2.0f;
            animation.pause_duration = 1.5f;
            bean.animation = animation;
            return bean;
        }
    }

    public interface ChipRedPacketClickListener {
        void onRedPacketClick();
    }

}
