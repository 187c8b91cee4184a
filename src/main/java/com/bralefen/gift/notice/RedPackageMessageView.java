/*
 * Shows a red-packet notice as a stripe that slides in from the right edge, scrolls its text when
 * the text is wider than its area, and then slides out to the left while fading, all within one
 * 10000 ms AnimatorSet. start posts a runnable that fills the text through bindNotice and then
 * builds the enter, optional scroll, exit and fade animators and plays them together. The set's
 * own listener shows the view when it starts, and hides it and sets status back to IDLE when it
 * ends. adjustForOrientation recomputes the sizes that the next start uses.
 */
package com.bralefen.gift.notice;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.gift.schedule.AnimViewInterface;
import com.bralefen.gift.schedule.AnimViewStatus;
import com.bralefen.utils.StringUtils;

public class RedPackageMessageView extends RelativeLayout implements AnimViewInterface<Notice> {

    public static final String TYPE = "worldRedPacket";

    /**
     * Moved by the enter and exit animators and faded by the fade animator; its layout width is
     * set to stripeWidth in init and adjustForOrientation.
     */
    public RelativeLayout stripeContainer;

    public static final int MARGIN_LEFT_DP = 20;
    public static final int MARGIN_RIGHT_DP = 20;
    public Notice currentNotice;
    /**
     * Compared with the notice's feedid in bindNotice to pick the title; a null id, an empty id or
     * a different id selects the come-in text.
     */
    public String currentLiveId = null;
    private static final String TAG = "RedPackageMessageView";
    private static final long SLIDE_DURATION = 2000; // stripe slide in / slide out time
    private static final long ICON_FADE_IN_DELAY = 1500;
    private static final long ICON_FADE_IN_DURATION = 500;
    private static final long ICON_SCALE_DURATION = 300;
    private static final long HOLD_DURATION = 1000;
    private static final long ICON_SCALE_DELAY = 2000;
    private static final long TEXT_SCROLL_DELAY = 3000; // wait for text scroll

    private long textScrollDuration = 5000; // text scroll time
    /**
     * Evaluated once at construction as 5000 + 3000 = 8000 ms, so the exit and fade begin when the
     * text scroll (3000 to 8000 ms) is over; changing textScrollDuration afterwards does not move
     * this value.
     */
    private long dismissDelay = textScrollDuration + TEXT_SCROLL_DELAY; // when to dismiss window

    // data
    private int stripeWidth; // stripe width
    private int screenWidth; // screen width
    private int textStartX;

    /**
     * Written by buildEnterAnimator and read by buildExitAnimator, so the exit starts where the
     * entry stopped.
     */
    private int stripeLeft; // distance from stripe to screen left

    // views
    private ImageView airplaneView; // airplane
    private ImageView stripeBackground; // stripe
    private TextView textView;
    /**
     * Set by bindNotice from the measured text and compared with textAreaWidth in start to decide
     * whether to scroll.
     */
    private int textWidth; //default text width
    private RelativeLayout textContainer;
    private FrameLayout stripeContainerLayout;
    /**
     * Width of stripeContainerLayout, read in bindNotice; getWidth() is 0 before the first layout
     * pass, and then any non-empty text counts as wider and is scrolled.
     */
    private int textAreaWidth;// view width

    /**
     * CONSUMEING from the beginning of start's posted runnable until the set ends, and IDLE
     * otherwise.
     */
    private AnimViewStatus status = AnimViewStatus.IDLE;


    private int nameColor;

    private AnimatorSet animatorSet;


    public RedPackageMessageView(Context context) {
        super(context);
        init(context);
    }

    public RedPackageMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Rounds to the nearest pixel: 20 dp at density 2.625 is 52.5 + 0.5, which truncates to 53 px.
     */
    public int dpToPx(float dp) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.redpackage_message_layout, this, true);
        stripeContainer = (RelativeLayout) findViewById(R.id.stripe_container);
        screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        // Leaves 20 dp on each side: a 1080 px screen at density 3 gives 1080 - 60 - 60 = 960 px.
        stripeWidth = screenWidth - dpToPx(MARGIN_LEFT_DP) - dpToPx(MARGIN_RIGHT_DP);
        ViewGroup.LayoutParams stripeParams = stripeContainer.getLayoutParams();
        stripeParams.width = stripeWidth;

        airplaneView = (ImageView) findViewById(R.id.airplane);
        stripeBackground = (ImageView) findViewById(R.id.text_container_bg);
        textView = (TextView) findViewById(R.id.text);
        textContainer = (RelativeLayout) findViewById(R.id.text_container);
        stripeContainerLayout = (FrameLayout) findViewById(R.id.stripe_container_layout);
        nameColor = context.getResources().getColor(R.color.notice_name_color);

        textStartX = 0;

        setVisibility(View.INVISIBLE);
    }

    /**
     * Does its work later on the view's message queue, so the calling thread only posts the
     * runnable.
     */
    @Override
    public void start(final Notice notice, final Animator.AnimatorListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                status = AnimViewStatus.CONSUMEING;

                // Must run before the builders, because it sets textWidth and textAreaWidth, which
                // decide below whether a scroll animator is built.
                bindNotice(notice);

                // Built before the exit animator because it assigns stripeLeft, which is the
                // exit's start value.
                Animator intro = buildEnterAnimator();//滑入
                Animator welcomeScroll = null;//字符串
                if (textWidth > textAreaWidth) {
                    welcomeScroll = buildTextScrollAnimator();
                }
                Animator outro = buildExitAnimator();//滑出
                Animator fadeOut = buildFadeOutAnimator();//渐变消失

                animatorSet = new AnimatorSet();
                animatorSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // Undoes the previous run: setX in the scroll works through translation,
                        // so zero returns the text to its layout position, and the fade left the
                        // stripe at alpha 0.
                        textView.setTranslationX(0);
                        stripeContainer.setAlpha(1);
                        setVisibility(VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Also reached when release cancels a running set, so the view still ends
                        // hidden and IDLE.
                        status = AnimViewStatus.IDLE;
                        setVisibility(INVISIBLE);

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                // Added after the internal listener, so the view's own state is updated before the
                // caller is notified.
                if (listener != null) {
                    animatorSet.addListener(listener);
                }
                // All the animators start together and are put in sequence only by their start
                // delays: entry 0 to 2000 ms, scroll 3000 to 8000 ms, and exit slide and fade 8000
                // to 10000 ms.
                if (welcomeScroll != null) {
                    animatorSet.playTogether(
                            intro,
                            welcomeScroll,
                            outro,
                            fadeOut
                    );
                } else {
                    animatorSet.playTogether(
                            intro,
                            outro,
                            fadeOut
                    );
                }
                animatorSet.start();
            }

        });
    }


    /**
     * Picks a title template, fills in its placeholders, colours the bean count, and records the
     * text width and the width it has to fit into.
     */
    private void bindNotice(Notice notice) {
        currentNotice = notice;
        String beanCount = currentNotice.worldRedPackageCount;
        String content = currentNotice.worldRedPackageContent;
        String userIcon = currentNotice.worldRedPackageUserIcon;
        String username = currentNotice.worldRedPackageUserName;
        String title = "";
        if (!TextUtils.isEmpty(currentLiveId) && currentLiveId.equals(currentNotice.feedid)){
            title = StringUtils.getString(R.string.redpackage_send_forfocus,new Object[0]);
        }else {
            title = StringUtils.getString(R.string.redpackage_send_forcomein,new Object[0]);
        }
        // String.replace throws on a null replacement, so missing fields become empty text.
        beanCount = beanCount == null ? "" : beanCount;
        content = content == null ? "" : content;
        username = username == null ? "" : username;
        String welcome = title.replace("#beanCount#", beanCount)
                .replace("#username#", username)
                .replace("#content#",content);
        // The count starts where the filled text before the first count placeholder ends. Empty
        // counts are skipped.
        int placeholderIndex = title.indexOf("#beanCount#");
        // Example: with the title "#username# sent #beanCount#" and the username "Ann", the prefix
        // becomes "Ann sent ", so beanIndex is 9 and the span covers 9 to 9 + beanCount.length().
        int beanIndex = placeholderIndex < 0 ? -1 : title.substring(0, placeholderIndex)
                .replace("#username#", username)
                .replace("#content#", content).length();
        SpannableStringBuilder builder = new SpannableStringBuilder(welcome);
        // Only the first count placeholder is coloured; no span is set if the template lacks the
        // placeholder or the count is empty.
        if (!TextUtils.isEmpty(beanCount) && beanIndex > -1) {
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#C1510D")), beanIndex,
                    beanIndex + beanCount.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        textView.setText(builder);
        // Measured on the plain string with the view's paint, and the text view is then given
        // exactly this width.
        textWidth = (int) (textView.getPaint().measureText(textView.getText().toString()));
        ViewGroup.LayoutParams lp = textView.getLayoutParams();
        lp.width = textWidth;
        textView.setLayoutParams(lp);
        textAreaWidth = stripeContainerLayout.getWidth();
    }


    @Override
    public AnimViewStatus getStatus() {
        return status;
    }

    // slides the stripe in from the right edge to its resting position
    private Animator buildEnterAnimator() {
        // Centres the stripe: with a 1080 px screen and a 960 px stripe, stripeLeft is 60, so the
        // stripe travels from x 1080 to x 60 in 2000 ms.
        stripeLeft = (screenWidth - stripeWidth) / 2;//中间位置
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(screenWidth, stripeLeft);
        valueAnimator.setDuration(SLIDE_DURATION);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float x = (float) valueAnimator.getAnimatedValue();
                stripeContainer.setX(x);
            }
        });
        return valueAnimator;
    }

    private Animator buildTextScrollAnimator() {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) textView.getLayoutParams();
        lp.setMargins(textStartX, 0, 0, 0);
        textView.setLayoutParams(lp);


        // The end position puts the text's right edge 10 px inside the area: an 800 px area and
        // 1200 px of text give 800 - 1200 - 10 = -410.
        int maxDistance = textAreaWidth - textWidth - 10;
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(textStartX, maxDistance);
        valueAnimator.setDuration(textScrollDuration);
        valueAnimator.setStartDelay(TEXT_SCROLL_DELAY);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float x = (float) animation.getAnimatedValue();
                textView.setX(x);

            }
        });

        return valueAnimator;
    }


    /**
     * Moves the stripe from stripeLeft to -stripeWidth, so its right edge finishes at the screen's
     * left edge, starting at dismissDelay (8000 ms).
     */
    private Animator buildExitAnimator() {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(stripeLeft, -stripeWidth);
        valueAnimator.setStartDelay(dismissDelay);
        valueAnimator.setDuration(SLIDE_DURATION);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float x = (float) valueAnimator.getAnimatedValue();
                stripeContainer.setX(x);
            }
        });
        return valueAnimator;
    }

    /**
     * Runs over the same 8000 to 10000 ms window as the exit slide, so the stripe is transparent
     * when it leaves the screen.
     */
    private Animator buildFadeOutAnimator() {
        ValueAnimator fadeOut = ValueAnimator.ofFloat(1f, 0f);
        fadeOut.setStartDelay(dismissDelay);
        fadeOut.setDuration(SLIDE_DURATION);
        fadeOut.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                stripeContainer.setAlpha((Float) valueAnimator.getAnimatedValue());
            }
        });
        return fadeOut;
    }

    /**
     * animatorSet is only assigned inside start's posted runnable, so a call made before that
     * runnable has run has nothing to cancel.
     */
    @Override
    public void release() {
        if (animatorSet != null) {
            animatorSet.cancel();
        }
    }

    /**
     * Read by the next bindNotice, so a new id changes the title of the following notice, not the
     * one already showing.
     */
    public void setCurrentLiveID(String currentLiveID) {
        this.currentLiveId = currentLiveID;
    }
    @Override
    public boolean accept(Notice notice) {
        return notice.isRedPackage;
    }

    /**
     * 设置是否横屏
     *
     * @param landscape	true：横屏，false：竖屏
     */
    public void adjustForOrientation(boolean landscape) {
        int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
        // In landscape, the field screenWidth takes the longer side and the stripe is sized from
        // the shorter side; in portrait both use the shorter side. Example: 1920 x 1080 in
        // landscape at density 3 gives screenWidth 1920, a stripe of 1080 - 120 = 960 and a
        // resting left of (1920 - 960) / 2 = 480.
        int gift_screen_w = 0;
        if (landscape) {
            if (screenWidth <= screenHeight) {
                // bigger length is width
                this.screenWidth = screenHeight;
                gift_screen_w = screenWidth;
            } else {
                this.screenWidth = screenWidth;
                gift_screen_w = screenHeight;
            }
        } else {
            if (screenWidth <= screenHeight) {
                // bigger length is height
                this.screenWidth = screenWidth;
                gift_screen_w = screenWidth;
            } else {
                this.screenWidth = screenHeight;
                gift_screen_w = screenHeight;
            }
        }
        // The animators are rebuilt on each start, so these widths take effect from the next
        // notice.
        stripeWidth = gift_screen_w - dpToPx(MARGIN_LEFT_DP) - dpToPx(MARGIN_RIGHT_DP);
        ViewGroup.LayoutParams stripeParams = stripeContainer.getLayoutParams();
        stripeParams.width = gift_screen_w - dpToPx(MARGIN_LEFT_DP) - dpToPx(MARGIN_RIGHT_DP);

    }
}
