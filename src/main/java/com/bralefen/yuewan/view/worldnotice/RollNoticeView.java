/*
 * A full-width banner that slides one notice across the screen at a time. bindView registers its
 * channel list with RollNoticeManager, which hands notices to onStartNoticeAnim. That method
 * inflates a layout, fills the avatar, gift and text, then plays enter and exit translations
 * together in one AnimatorSet. When the exit ends, finishNotice clears the banner and asks the
 * manager for the next notice, so the animation end drives the queue. The isAniming flag, shared
 * with the manager, stops a new notice from starting mid-animation; notices carrying worldData use
 * server colours, font size and a prefetched background, the others a bundled background picked by
 * style.
 */
package com.bralefen.yuewan.view.worldnotice;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.engine.imageloader.FrescoImageLoader;
import com.engine.logfile.HLog;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.dispatch.ActivityJumpCenter;
import com.bralefen.main.home.bean.CommonJumpUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.yuewan.worldNotice.WorldNoticeBean;
import com.bralefen.yuewan.worldNotice.WorldNoticeTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class RollNoticeView extends FrameLayout {
    /**
     * Channel names a caller may pass to bindView; the manager compares each notice's position
     * against them.
     */
    public static final String CHANNEL_WORLD = "world";

    public static final String CHANNEL_MESSAGE = "channel.message";
    public static final String CHANNEL_ROOM = "room";

    public static final String CHANNEL_LIVE = "channel.live";
    public static final String CHANNEL_DISCOVER = "channel.discover";
    public static final String CHANNEL_PARTY = "channel.party";
    public static final String CHANNEL_MINE = "channel.mine";


    private static final int TEXT_SCROLL_DELAY = 3000;
    /**
     * Both durations are in milliseconds; ENTER_DURATION is also added to the exit start delay, so
     * the exit waits for the enter slide to finish before the hold time counts.
     */
    private static final int ENTER_DURATION = 350;
    private static final int EXIT_DURATION = 300;

    private View mRootView;

    private SimpleDraweeView mHeadView;
    private SimpleDraweeView mGiftView;
    private WorldNoticeTextView mTextContent;
    private ImageView mImageViewBg;

    private ObjectAnimator mEnterAnimator;
    private ObjectAnimator mExitAnimator;

    /**
     * Read once in init; the enter slide starts this many pixels to the right and the exit slide
     * ends the same distance to the left.
     */
    private int screenWidth;
    /**
     * Set true when the enter or exit animation starts, false on finish or cancel; the manager
     * reads it through isAniming before handing over a notice.
     */
    private AtomicBoolean isAniming = new AtomicBoolean();

    private RollNoticeListener mRollNoticeListener;

    private String mLiveId;
    private boolean mIsInLivingRoom;

    /**
     * The live list returned by getTypeList; the manager's startEnterAnim reads it through that
     * getter when choosing notices.
     */
    private List<String> mList = new ArrayList<>();
    /**
     * Rebuilt for every notice; onCancelAnim cancels whichever set is current.
     */
    private AnimatorSet animatorSet;


    public RollNoticeView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public RollNoticeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RollNoticeView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        isAniming.set(false);
        screenWidth = DisplayUtils.getScreenWidth();
        // Full width so the translation distances based on screen width match the banner; the
        // height follows the inflated notice layout.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * A null array keeps the previous channel list, while a call with no arguments passes an empty
     * array and clears it. Binding makes the manager cancel any other bound view and try to start
     * a notice at once.
     */
    public void bindView(String... typeList) {
        if (typeList != null) {
            mList.clear();
            for (String s : typeList) {
                mList.add(s);
            }
        }
        RollNoticeManager.getInstance().bindView(this, mList);
    }

    /**
     * Cancels the animation and clears the children but leaves the manager bound to this view; the
     * manager drops it only in onDetachedFromWindow.
     */
    public void unBindView() {
        onCancelAnim();
    }

    public List<String> getTypeList() {
        return mList;
    }

    /**
     * Called by the manager. A notice with worldData always takes the server-styled path;
     * otherwise the layout and background follow the style letter, and an unknown style yields no
     * layout, so the banner hides and reports itself idle.
     */
    public void onStartNoticeAnim(WorldNoticeBean worldNoticeBean) {
        if (worldNoticeBean == null) {
            setVisibility(View.GONE);
            isAniming.set(false);
            return;
        }
        if (worldNoticeBean.worldData != null) {
            mRootView = initLayout_new();
            HLog.d("RollNoticeView", "initLayout_new");
        } else {
            mRootView = initLayout(worldNoticeBean.style);
        }
        if (mRootView != null) {
            // Earlier children are removed by finishNotice or onCancelAnim, so normally this root
            // view is the only child.
            addView(mRootView);
            if (worldNoticeBean.worldData != null) {
                doAnim_new(worldNoticeBean);
                HLog.d("RollNoticeView", "doAnim_new");
            } else {
                doAnim(worldNoticeBean);
            }

        } else {
            removeAllViews();
            setVisibility(View.GONE);
            isAniming.set(false);
        }
    }

    private void doAnim_new(final WorldNoticeBean worldNoticeBean) {
        if (mRootView == null) {
            HLog.d("RollNoticeView", "mRootView==null");
            return;
        }


        // INVISIBLE rather than GONE keeps the icon's space, so the text stays in the same place
        // with or without an avatar.
        if (TextUtils.isEmpty(worldNoticeBean.userIcon)) {
            mHeadView.setVisibility(View.INVISIBLE);
        } else {
            mHeadView.setVisibility(View.VISIBLE);
            FrescoImageLoader.getInstance().loadImage(mHeadView, worldNoticeBean.userIcon);
        }

        if (TextUtils.isEmpty(worldNoticeBean.giftIcon)) {
            mGiftView.setVisibility(View.INVISIBLE);
        } else {
            mGiftView.setVisibility(View.VISIBLE);
            FrescoImageLoader.getInstance().loadImage(mGiftView, worldNoticeBean.giftIcon);
        }

        // The colour and size come from server strings; a colour Color.parseColor cannot read or a
        // size that is not an integer throws here, before any animation is built.
        mTextContent.setTextContent(worldNoticeBean.content, worldNoticeBean.worldData.font_color);
        mTextContent.setTextColor(Color.parseColor(worldNoticeBean.worldData.font_color));
        mTextContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Integer.parseInt(worldNoticeBean.worldData.font_size));
        // Click priority: jump_data wins; otherwise a notice with no liveid does nothing;
        // otherwise the listener set by setMyListener handles it, or the default live-room jump
        // runs.
        mTextContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (worldNoticeBean.jump_data != null) {
                    CommonJumpUtils.getInstance().jump(getContext(), worldNoticeBean.jump_data);
                    return;
                }

                if (TextUtils.isEmpty(worldNoticeBean.liveid)) {
                    return;
                }

                if (mRollNoticeListener != null) {
                    mRollNoticeListener.onClickView(worldNoticeBean);
                } else {
                    ActivityJumpCenter.jumpWithSecondExtra(getContext(), worldNoticeBean.liveid, "", "",
                            worldNoticeBean.giftAnimJson);
                }
            }
        });


        setVisibility(View.VISIBLE);

        animatorSet = new AnimatorSet();

        // Keyframes in pixels: on a 1080 px screen the banner moves 1080 → -100 → 0, overshooting
        // 100 px left before settling, all within 350 ms.
        mEnterAnimator = ObjectAnimator.ofFloat(this, "translationX", new float[]{screenWidth, -100, 0});

        mEnterAnimator.setDuration(ENTER_DURATION);
        mEnterAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Marking the start here blocks the manager from starting another notice while
                // this one is on screen.
                isAniming.set(true);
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

        // The exit waits delayDuration + ENTER_DURATION; with delayDuration 5000 it starts 5350 ms
        // after the set starts and ends at 5650 ms.
        mExitAnimator = ObjectAnimator.ofFloat(this, "translationX", new float[]{0, -screenWidth});
        mExitAnimator.setStartDelay(worldNoticeBean.delayDuration + ENTER_DURATION);
        mExitAnimator.setDuration(EXIT_DURATION);
        mExitAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                isAniming.set(true);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Normal completion chains to the next queued notice through finishNotice.
                finishNotice();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancel only clears the flag; no next notice is requested from here.
                isAniming.set(false);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                isAniming.set(true);
            }
        });
        // Played together, but the exit's start delay keeps it from moving until the enter slide
        // and hold time are over.
        animatorSet.playTogether(mEnterAnimator, mExitAnimator);
        // the animation starts only once the background image has loaded
        FrescoImageLoader.getInstance().prefetchImage(worldNoticeBean.worldData.back_img, new FrescoImageLoader.LoadUrlStatusListener() {
            @Override
            public void onSuccess(Bitmap result) {
                // A null bitmap is treated like a failed load: the notice is skipped and the queue
                // moves on.
                if (result == null) {
                    finishNotice();
                    return;
                }

                if (mImageViewBg != null) {
                    mImageViewBg.setImageBitmap(result);
                    if (animatorSet != null)
                        animatorSet.start();
                }
            }

            @Override
            public void onFailure(DataSource dataSource) {
                HLog.d("RollNoticeView", "FrescoImageLoader->loadUrl->onFailure");
                // Without its background the notice is dropped, and finishNotice fetches the next
                // one.
                finishNotice();
            }
        });

    }


    /**
     * The bundled-background path: the same fill, click and animation steps as doAnim_new, but the
     * background comes from a drawable chosen by style and the set starts without waiting for a
     * download.
     */
    private void doAnim(final WorldNoticeBean worldNoticeBean) {
        if (mRootView == null) {
            return;
        }


        if (TextUtils.isEmpty(worldNoticeBean.userIcon)) {
            mHeadView.setVisibility(View.INVISIBLE);
        } else {
            mHeadView.setVisibility(View.VISIBLE);
            FrescoImageLoader.getInstance().loadImage(mHeadView, worldNoticeBean.userIcon);
        }

        if (TextUtils.isEmpty(worldNoticeBean.giftIcon)) {
            mGiftView.setVisibility(View.INVISIBLE);
        } else {
            mGiftView.setVisibility(View.VISIBLE);
            FrescoImageLoader.getInstance().loadImage(mGiftView, worldNoticeBean.giftIcon);
        }

        mTextContent.setTextContent(worldNoticeBean.content);

        // Only styles initLayout accepts reach this point, since any other style leaves mRootView
        // null and returns early in onStartNoticeAnim.
        switch (worldNoticeBean.style) {
            case "A":
                mImageViewBg.setImageResource(R.drawable.world_notice_bg_a);
                break;
            case "B":
                mImageViewBg.setImageResource(R.drawable.world_notice_bg_b);
                break;
            case "C":
                mImageViewBg.setImageResource(R.drawable.world_notice_bg_c);
                // The taller C and D layouts are positioned by adjusting margins: for C the root
                // moves 100 dp down and the avatar sits 12 dp above its bottom.
                MarginLayoutParams layoutParams = (MarginLayoutParams) mRootView.getLayoutParams();
                if (layoutParams != null) {
                    layoutParams.topMargin = DisplayUtils.dip2px(100.0f);
                }
                MarginLayoutParams mhead = (MarginLayoutParams) mHeadView.getLayoutParams();
                if (mhead != null) {
                    mhead.bottomMargin = DisplayUtils.dip2px(12.0f);

                }
                break;
            case "D":
                // For D, sub style F gives a 50 dp top margin and a 22 dp avatar margin, any other
                // sub style the same top margin with 15 dp; a null sub_style throws in this string
                // switch.
                switch (worldNoticeBean.sub_style) {
                    case "F":
                        mImageViewBg.setImageResource(R.drawable.world_notice_bg_d_f);
                        MarginLayoutParams layoutParams1 = (MarginLayoutParams) mRootView.getLayoutParams();
                        if (layoutParams1 != null) {
                            layoutParams1.topMargin = DisplayUtils.dip2px(50.0f);
                        }
                        MarginLayoutParams mhead1 = (MarginLayoutParams) mHeadView.getLayoutParams();
                        if (mhead1 != null) {
                            mhead1.bottomMargin = DisplayUtils.dip2px(22.0f);
                        }
                        break;
                    default:
                        mImageViewBg.setImageResource(R.drawable.world_notice_bg_d);
                        MarginLayoutParams layoutParams2 = (MarginLayoutParams) mRootView.getLayoutParams();
                        if (layoutParams2 != null) {
                            layoutParams2.topMargin = DisplayUtils.dip2px(50.0f);
                        }
                        MarginLayoutParams mhead2 = (MarginLayoutParams) mHeadView.getLayoutParams();
                        if (mhead2 != null) {
                            mhead2.bottomMargin = DisplayUtils.dip2px(15.0f);
                        }
                }
                break;
            case "E1":
                mImageViewBg.setImageResource(R.drawable.world_notice_bg_e1);
                break;
            case "E2":
                switch (worldNoticeBean.sub_style) {
                    case "G":
                        mImageViewBg.setImageResource(R.drawable.world_notice_bg_e2_g);
                        break;
                    default:
                        mImageViewBg.setImageResource(R.drawable.world_notice_bg_e2);
                }
                break;
        }

        mTextContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (worldNoticeBean.jump_data != null) {
                    CommonJumpUtils.getInstance().jump(getContext(), worldNoticeBean.jump_data);
                    return;
                }

                if (TextUtils.isEmpty(worldNoticeBean.liveid)) {
                    return;
                }

                if (mRollNoticeListener != null) {
                    mRollNoticeListener.onClickView(worldNoticeBean);
                } else {
                    ActivityJumpCenter.jumpWithSecondExtra(getContext(), worldNoticeBean.liveid, "", "",
                            worldNoticeBean.giftAnimJson);
                }
            }
        });


        setVisibility(View.VISIBLE);

        animatorSet = new AnimatorSet();

        mEnterAnimator = ObjectAnimator.ofFloat(this, "translationX", new float[]{screenWidth, -100, 0});

        mEnterAnimator.setDuration(ENTER_DURATION);
        mEnterAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                isAniming.set(true);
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

        mExitAnimator = ObjectAnimator.ofFloat(this, "translationX", new float[]{0, -screenWidth});
        mExitAnimator.setStartDelay(worldNoticeBean.delayDuration + ENTER_DURATION);
        mExitAnimator.setDuration(EXIT_DURATION);
        mExitAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                isAniming.set(true);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                finishNotice();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                isAniming.set(false);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                isAniming.set(true);
            }
        });
        animatorSet.playTogether(mEnterAnimator, mExitAnimator);
        // The bundled drawable is already set, so the animation can start immediately.
        animatorSet.start();
    }

    public void onCancelAnim() {
        // The set is cancelled only while the flag says a notice is running, but the children are
        // removed in every case; visibility is left unchanged.
        if (isAniming() && animatorSet != null) {
            animatorSet.cancel();
        }
        removeAllViews();

    }

    /**
     * Notices with worldData always use the standard layout, whatever their style letter.
     */
    private View initLayout_new() {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View view = layoutInflater.inflate(R.layout.layout_roll_notice, this, false);
        mImageViewBg = view.findViewById(R.id.roll_notice_bg);
        mHeadView = view.findViewById(R.id.roll_notice_head);
        mGiftView = view.findViewById(R.id.roll_notice_gift);
        mTextContent = view.findViewById(R.id.roll_notice_content);
        return view;
    }

    private View initLayout(String type) {
        View view = null;
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        // A, B, E1 and E2 use the standard layout, C and D the taller one; any other style returns
        // null, and a null style throws in this string switch.
        switch (type) {
            case "A":
            case "B":
            case "E1":
            case "E2":
                view = layoutInflater.inflate(R.layout.layout_roll_notice, this, false);
                mImageViewBg = view.findViewById(R.id.roll_notice_bg);
                mHeadView = view.findViewById(R.id.roll_notice_head);
                mGiftView = view.findViewById(R.id.roll_notice_gift);
                mTextContent = view.findViewById(R.id.roll_notice_content);
                break;

            case "C":
            case "D":
                view = layoutInflater.inflate(R.layout.layout_roll_notice_high, this, false);
                mImageViewBg = view.findViewById(R.id.roll_notice_bg);
                mHeadView = view.findViewById(R.id.roll_notice_head);
                mGiftView = view.findViewById(R.id.roll_notice_gift);
                mTextContent = view.findViewById(R.id.roll_notice_content);
                break;
        }
        return view;
    }

    public boolean isAniming() {
        return isAniming.get();
    }

    /**
     * Ends this notice and asks the manager for the next one. The flag must be cleared before
     * calling the manager, because startEnterAnim skips a view that reports isAniming.
     */
    private void finishNotice() {
        isAniming.set(false);
        removeAllViews();
        setVisibility(View.GONE);
        RollNoticeManager.getInstance().startEnterAnim();
    }

    /**
     * When set, this listener replaces the default live-room jump for notices that have a liveid
     * but no jump_data.
     */
    public void setMyListener(RollNoticeListener rollNoticeListener) {
        mRollNoticeListener = rollNoticeListener;
    }

    /**
     * Only stored on this view.
     */
    public void setLiveId(boolean isLiving, String liveId) {
        mLiveId = liveId;
        mIsInLivingRoom = isLiving;
    }

    public interface RollNoticeListener {
        void onClickView(WorldNoticeBean worldNoticeBean);

    }

    @Override
    protected void onDetachedFromWindow() {
        // The manager forgets this view only if it is still the bound one; a running animation is
        // not cancelled here.
        super.onDetachedFromWindow();
        RollNoticeManager.getInstance().unBindView(this);
    }
}
