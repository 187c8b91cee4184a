/*
 * Shows a world-gift notice in which a stripe with airplane, background and gift icon images
 * slides in from the right. The icon fades in and pulses, text wider than its area scrolls, and
 * then the stripe slides out left while the stripe and the icon fade. start builds every animator
 * into one AnimatorSet but does not start it. bindNotice fills the text at once and then loads the
 * gift icon, the airplane and the background one after another through loadImage, and the final
 * callback posts set.start. A failed or empty image URL falls back to a drawable and the chain
 * goes on. The set's listener shows the view on start, and hides it and returns status to IDLE on
 * end.
 */
package com.bralefen.gift.notice;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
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

import com.engine.imageloader.FrescoImageLoader;
import com.engine.logfile.LogManager;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.gift.schedule.AnimViewInterface;
import com.bralefen.gift.schedule.AnimViewStatus;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;

public class WorldGiftMessageView extends RelativeLayout implements AnimViewInterface<Notice> {

    public static final String TYPE = "worldGift";
    public static final int MARGIN_LEFT_DP = 20;
    public static final int MARGIN_RIGHT_DP = 20;
    /**
     * Moved by the enter and exit animators and faded by the fade animator; the gift icon is a
     * separate view that the entry places at a fixed offset from it.
     */
    public RelativeLayout stripeContainer;
    public Notice currentNotice;
    private static final long SLIDE_DURATION = 2000; // stripe slide in / slide out time
    private static final long ICON_FADE_IN_DELAY = 1500;
    private static final long ICON_FADE_IN_DURATION = 500;
    private static final long ICON_SCALE_DURATION = 300;
    private static final long HOLD_DURATION = 1000;
    private static final long ICON_SCALE_DELAY = 2000;
    private static final long TEXT_SCROLL_DELAY = 3000; // wait for text scroll

    private long textScrollDuration = 5000; // text scroll time
    /**
     * Evaluated once at construction as 5000 + 3000 = 8000 ms; changing textScrollDuration
     * afterwards does not move it.
     */
    private long dismissDelay = textScrollDuration + TEXT_SCROLL_DELAY; // when to dismiss window

    // data
    private int stripeWidth; // stripe width
    private int screenWidth; // screen width
    private int textStartX;
    /**
     * How far left of the stripe's right edge the gift icon sits; it is subtracted from
     * stripeWidth to give giftIconOffset.
     */
    private int giftIconInset;
    /**
     * Recomputed from stripeWidth in init and in adjustForOrientation, so the two stay in step.
     */
    private int giftIconOffset; // gift icon offset from stripe left
    /**
     * Written by buildEnterAnimator and read by buildExitAnimator, so the enter animator has to be
     * built first, as start does.
     */
    private int stripeLeft; // distance from stripe to screen left

    // views
    private SimpleDraweeView airplaneView; // airplane
    private SimpleDraweeView stripeBackground; // stripe
    private SimpleDraweeView giftIconView;
    private TextView textView;
    private int textWidth; //default text width
    private FrameLayout textContainer;
    /**
     * Width of textContainer read in bindNotice; it is 0 before the first layout pass, and then
     * any non-empty text is scrolled.
     */
    private int textAreaWidth;// view width

    /**
     * CONSUMEING from the moment start is called until the set ends, including the time the images
     * are loading.
     */
    private AnimViewStatus status = AnimViewStatus.IDLE;


    private AnimatorSet animatorSet;


    public WorldGiftMessageView(Context context) {
        super(context);
        init(context);
    }

    public WorldGiftMessageView(Context context, AttributeSet attrs) {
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
        LayoutInflater.from(context).inflate(R.layout.world_message_layout, this, true);
        stripeContainer = (RelativeLayout) findViewById(R.id.stripe_container);
        airplaneView =  (SimpleDraweeView) findViewById(R.id.airplane);
        stripeBackground =  (SimpleDraweeView) findViewById(R.id.text_container_bg);
        giftIconView =  (SimpleDraweeView) findViewById(R.id.gift_icon);
        textView = (TextView) findViewById(R.id.text);
        textContainer = (FrameLayout) findViewById(R.id.text_container);
        giftIconInset = DisplayUtils.dpToPx(45);
        screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        // Leaves 20 dp on each side: a 1080 px screen at density 3 gives 960 px.
        stripeWidth = screenWidth - dpToPx(MARGIN_LEFT_DP) - dpToPx(MARGIN_RIGHT_DP);
        ViewGroup.LayoutParams stripeParams = stripeContainer.getLayoutParams();
        stripeParams.width = stripeWidth;
        textStartX = DisplayUtils.dpToPx(20);
        // Example: a 960 px stripe and a 135 px inset put the icon 825 px right of the stripe's
        // left edge.
        giftIconOffset = stripeWidth - giftIconInset;
        setVisibility(View.INVISIBLE);

    }

    /**
     * Runs on the caller's thread and builds and fills the set at once, but the set is started
     * only from the completion callback passed to bindNotice.
     */
    @Override
    public void start(Notice notice, final Animator.AnimatorListener listener) {
        status = AnimViewStatus.CONSUMEING;

        Animator intro = buildEnterAnimator();//滑入
        Animator giftFadeIn = buildIconFadeInAnimator();
        Animator giftPopOut = buildIconScaleAnimator();
        final AnimatorSet set = new AnimatorSet();
        // The text and the widths are set before this call returns, while the images arrive
        // asynchronously through the callback.
        bindNotice(notice, new UpdateViewCallBack() {
            @Override
            public void onUpdateComplete() {
                // Posting delays set.start until start has returned when it runs on the UI thread,
                // so playTogether below has already filled the set even if all three URLs are
                // empty and the chain completes inside bindNotice.
                post(new Runnable() {
                    @Override
                    public void run() {
                        set.start();
                    }
                });
            }

            // Reached only for a null notice, and nothing starts the set in that case.
            @Override
            public void onUpdateSkipped() {
                //do nothing
            }
        });

        Animator welcomeScroll = null;//字符串
        // textWidth and textAreaWidth were assigned synchronously by bindNotice above, so this
        // comparison does not wait for the images.
        if (textWidth > textAreaWidth) {
            welcomeScroll = buildTextScrollAnimator();
        }
        Animator outro = buildExitAnimator();//滑出
        Animator fadeOut = buildFadeOutAnimator();//渐变消失
        Animator iconFadeOut = buildIconFadeOutAnimator();


        // Kept in the field so that release can cancel it.
        animatorSet = set;
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Undoes the previous run: the scroll leaves textView translated and the fade
                // leaves the stripe at alpha 0.
                textView.setTranslationX(0);
                stripeContainer.setAlpha(1);
                setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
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
        // Added after the internal listener, so the view's own state is updated before the caller
        // is notified.
        if (listener != null) {
            animatorSet.addListener(listener);
        }
        // Timeline set by start delays: entry 0 to 2000 ms, icon fade-in 1500 to 2000 ms, icon
        // pulse 2000 to 2600 ms, scroll 3000 to 8000 ms, and stripe exit with both fades 8000 to
        // 10000 ms.
        if (welcomeScroll != null) {
            animatorSet.playTogether(
                    intro,
                    giftFadeIn,
                    giftPopOut,
                    welcomeScroll,
                    outro,
                    iconFadeOut,
                    fadeOut
            );
        } else {
            animatorSet.playTogether(
                    intro,
                    giftFadeIn,
                    giftPopOut,
                    outro,
                    iconFadeOut,
                    fadeOut
            );
        }
    }


    /**
     * Fills the text, records its measured width and area width, then chains the three image loads
     * and reports completion through callBack.
     */
    private void bindNotice(Notice notice, final UpdateViewCallBack callBack) {
        if (notice == null) {
            callBack.onUpdateSkipped();
            return;
        }
        currentNotice = notice;
        // A notice without its own template uses the default string resource.
        String title = currentNotice.worldTitle;
        if (TextUtils.isEmpty(title)) {
            title = StringUtils.getString(R.string.redpackage_send_gift_forcomein,new Object[0]);
        }
        String sender = "";
        String receiver = "";
        String author = "";
        if (currentNotice.sender != null) {
            sender = currentNotice.sender.getVerifiedName();
        }
        if (currentNotice.receiver != null) {
            receiver = currentNotice.receiver.getVerifiedName();
            // The author shown is the display uid when it is present, otherwise the plain uid.
            if (!TextUtils.isEmpty(currentNotice.receiver.getDisplayUid())) {
                author = currentNotice.receiver.getDisplayUid();
            } else {
                author = currentNotice.receiver.getUid();
            }
        }
        String giftName = currentNotice.giftname;
        // Prefers the world icon and falls back to the notice's ordinary icon when the world icon
        // is empty.
        String giftIcon = TextUtils.isEmpty(currentNotice.worldIcon) ? currentNotice.icon : currentNotice.worldIcon;
        final String planeIcon = currentNotice.worldHeadIcon;
        final String bg = currentNotice.worldBackground;
        String worldDesc = currentNotice.worldDesc;


        // String.replace throws on a null replacement, so every missing value becomes empty text.
        sender = sender == null ? "" : sender;
        receiver = receiver == null ? "" : receiver;
        giftName = giftName == null ? "" : giftName;
        worldDesc = worldDesc == null ? "" : worldDesc;
        author = author == null ? "" : author;
        String welcome = title.replace("#sender#", sender)
                .replace("#receiver#", receiver)
                .replace("#gift_name#", giftName)
                .replace("#gift_desc#", worldDesc)
                .replace("#author#", author);
        // indexOf returns the first occurrence anywhere in the filled text; for example, the
        // sender "Al" in "Al sent Bo a rose" is found at 0 and coloured from 0 to 2.
        int senderBeanIndex = welcome.indexOf(sender);
        SpannableStringBuilder builder = new SpannableStringBuilder(welcome);
        // indexOf of an empty string is 0, so the isEmpty check is what keeps an empty name from
        // getting a span.
        if (!TextUtils.isEmpty(sender) && senderBeanIndex > -1) {
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#C1510D")),
                    senderBeanIndex,
                    senderBeanIndex + sender.length(),
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        int receiveBeanIndex = welcome.indexOf(receiver);
        if (!TextUtils.isEmpty(receiver) && receiveBeanIndex > -1) {
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#C1510D")),
                    receiveBeanIndex,
                    receiveBeanIndex + receiver.length(),
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        // Same lookup for the author id; if the same string occurs earlier, that earlier
        // occurrence is the one coloured.
        int authorBeanIndex = welcome.indexOf(author);
        if (!TextUtils.isEmpty(author) && authorBeanIndex > -1) {
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#C1510D")),
                    authorBeanIndex,
                    authorBeanIndex + author.length(),
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        textView.setText(builder);
        // Measured on the plain string with the view's paint, and the text view is then given
        // exactly this width.
        textWidth = (int) (textView.getPaint().measureText(textView.getText().toString()));
        ViewGroup.LayoutParams lp = textView.getLayoutParams();
        lp.width = textWidth;
        // Passes back the same params object, which now carries the new width.
        textView.setLayoutParams(textView.getLayoutParams());
        textAreaWidth = textContainer.getWidth();

        // gift icon, then airplane, then stripe background; the animation starts once all are set
        loadImage(giftIcon, giftIconView, 0, new LoadBitmapCallBack() {
            @Override
            public void onLoaded() {
                loadImage(planeIcon, airplaneView, R.drawable.world_gift_plane, new LoadBitmapCallBack() {
                    @Override
                    public void onLoaded() {
                        stripeBackground.setScaleType(ImageView.ScaleType.FIT_XY);
                        loadImage(bg, stripeBackground, R.drawable.world_gift_stripe, new LoadBitmapCallBack() {
                            @Override
                            public void onLoaded() {
                                stripeBackground.setScaleType(ImageView.ScaleType.FIT_XY);
                                // Runs only after the background has been set, so every image is
                                // in place before the set is started.
                                callBack.onUpdateComplete();
                            }
                        });

                    }
                });
            }
        });
        // Logged right after the first load is requested, before any image has been set.
        LogManager.getInstance().e("world-gift, updateView, sender:" + sender + ", receiver:" + receiver + ", giftName:" + giftName);
    }


    @Override
    public AnimViewStatus getStatus() {
        return status;
    }

    // slides the stripe and gift icon in from the right edge to the resting position
    private Animator buildEnterAnimator() {

        // Centres the stripe: a 1080 px screen and a 960 px stripe give 60, so the stripe travels
        // from x 1080 to x 60 in 2000 ms.
        stripeLeft = (screenWidth - stripeWidth) / 2;//中间位置
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(screenWidth, stripeLeft);
        valueAnimator.setDuration(SLIDE_DURATION);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float x = (float) valueAnimator.getAnimatedValue();
                LivingLog.e("notice_dev","buildEnterAnimator x = "+x);
                stripeContainer.setX(x);
                // Keeps the icon at a fixed distance from the stripe; at rest, x 60 plus an offset
                // of 825 puts it at 885.
                giftIconView.setX(x+giftIconOffset);
            }

        });
        return valueAnimator;
    }

    /**
     * Raises the icon's alpha from 0 to 1 between 1500 and 2000 ms, finishing as the stripe comes
     * to rest.
     */
    private Animator buildIconFadeInAnimator() {
        ValueAnimator iconAnimator = ValueAnimator.ofFloat(0f, 1f);
        iconAnimator.setStartDelay(1500);
        iconAnimator.setDuration(500);
        iconAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float alpha = (float) valueAnimator.getAnimatedValue();
                giftIconView.setAlpha(alpha);
            }
        });
        iconAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Makes the icon visible when this fade-in starts.
                giftIconView.setVisibility(VISIBLE);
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
        return iconAnimator;
    }

    /**
     * Grows the icon to 1.3 times its size over 300 ms, then runs once more in reverse, so it is
     * back at scale 1 at 2600 ms.
     */
    private Animator buildIconScaleAnimator() {
        ValueAnimator iconAnimator = ValueAnimator.ofFloat(1f, 1.3f);
        iconAnimator.setStartDelay(2000);
        iconAnimator.setDuration(300);
        iconAnimator.setRepeatCount(1);
        iconAnimator.setRepeatMode(ValueAnimator.REVERSE);
        iconAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float scale = (float) valueAnimator.getAnimatedValue();
                giftIconView.setScaleX(scale);
                giftIconView.setScaleY(scale);
            }
        });
        return iconAnimator;
    }

    private Animator buildTextScrollAnimator() {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) textView.getLayoutParams();
        // The text starts 20 dp in from the area's left edge.
        int left = textStartX;
        lp.setMargins(left, 0, 0, 0);
        textView.setLayoutParams(lp);


        // The end position puts the text's right edge 100 px inside the area: an 800 px area and
        // 1200 px of text give 800 - 1200 - 100 = -500.
        int maxDistance = textAreaWidth - textWidth - 100;
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(left, maxDistance);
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
     * Moves only the stripe, from stripeLeft to -stripeWidth; the icon stays where it is and is
     * hidden by buildIconFadeOutAnimator over the same window.
     */
    private Animator buildExitAnimator() {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(stripeLeft, -stripeWidth);
        valueAnimator.setStartDelay(dismissDelay);
        valueAnimator.setDuration(SLIDE_DURATION);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                stripeContainer.setX((float) valueAnimator.getAnimatedValue());
            }

        });
        return valueAnimator;
    }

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
     * Takes the icon from alpha 1 to 0 between 8000 and 10000 ms, alongside the stripe's exit.
     */
    private Animator buildIconFadeOutAnimator() {
        ValueAnimator iconFadeOut = ValueAnimator.ofFloat(1f, 0f);
        iconFadeOut.setStartDelay(dismissDelay);
        iconFadeOut.setDuration(SLIDE_DURATION);
        iconFadeOut.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float alpha = (float) valueAnimator.getAnimatedValue();
                giftIconView.setAlpha(alpha);
            }
        });
        return iconFadeOut;
    }

    /**
     * Cancels the set that start assigned, including one whose images are still loading.
     */
    @Override
    public void release() {
        if (animatorSet != null) {
            animatorSet.cancel();
        }
    }

    @Override
    public boolean accept(Notice notice) {
        // 68: world gift notice
        return notice.type == 68;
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
        // the shorter side; in portrait both use the shorter side, for example 1920 x 1080 in
        // landscape gives a slide distance based on 1920 and a stripe based on 1080.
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
        stripeWidth = gift_screen_w - dpToPx(MARGIN_LEFT_DP) - dpToPx(MARGIN_RIGHT_DP);
        ViewGroup.LayoutParams stripeParams = stripeContainer.getLayoutParams();
        stripeParams.width = gift_screen_w - dpToPx(MARGIN_LEFT_DP) - dpToPx(MARGIN_RIGHT_DP);

        // Kept in step with the new stripe width so that the next entry places the icon correctly.
        giftIconOffset = stripeWidth - giftIconInset;
    }

    /**
     * Sets either the image at url or the placeholder, then calls onLoaded. With an empty url both
     * happen at once on the caller's thread; otherwise both are posted to the view's queue before
     * the ImageView is touched.
     */
    private void loadImage(String url, final ImageView imageView, final int placeholderRes, final LoadBitmapCallBack callBack) {
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(placeholderRes);
            callBack.onLoaded();
            return;
        }
        FrescoImageLoader.getInstance().loadBitmap(
                url,
                BaseApplication.getContext(), new BaseBitmapDataSubscriber() {
                    @Override
                    protected void onNewResultImpl(Bitmap bitmap) {
                        // A null result is handled like a failure, so the chain continues with the
                        // placeholder.
                        if (bitmap == null) {
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    imageView.setImageResource(placeholderRes);
                                    callBack.onLoaded();
                                }
                            });
                            return;
                        }
                        // The bitmap passed to onNewResultImpl is only guaranteed to be valid
                        // during this call, so the posted runnable uses the result of
                        // Bitmap.createBitmap instead.
                        final Bitmap palyBmp = Bitmap.createBitmap(bitmap);
                        post(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageBitmap(palyBmp);
                                callBack.onLoaded();
                            }
                        });
                    }

                    // A failed load sets the placeholder and still calls onLoaded, so one missing
                    // image does not stop the images after it.
                    @Override
                    protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        imageView.setImageResource(placeholderRes);
                                        callBack.onLoaded();
                                    }
                                });
                            }
                        });
                    }
                });
    }

    /**
     * A single callback serves both success and fallback, so the chain treats a placeholder the
     * same as a loaded image.
     */
    interface LoadBitmapCallBack{
        void onLoaded();
    }

    /**
     * onUpdateComplete fires after the last image is set; onUpdateSkipped fires when there is no
     * notice to bind.
     */
    interface UpdateViewCallBack{
        void onUpdateComplete();
        void onUpdateSkipped();
    }

}
