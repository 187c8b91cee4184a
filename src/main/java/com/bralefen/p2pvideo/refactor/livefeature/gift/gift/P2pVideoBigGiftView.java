/*
 * Shows one large gift image at a time. showGift picks a hold time from the gift's duration and
 * loads the picture through Fresco. On the UI thread it then sets the image and calls
 * prepareAndPlay, which measures the view and runs playAnimation. The animation slides the view in
 * from the right edge while scaling the image up, holds it, then flies it out to the upper left
 * while shrinking. When the sequence ends, or the image fails to load, LoadNextBigGiftListener is
 * told so the caller can move to the next gift. giftBitmap is shared by the load callback, the end
 * of the animation and detachment, and each of them recycles it.
 */
package com.bralefen.p2pvideo.refactor.livefeature.gift.gift;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import com.engine.imageloader.FrescoImageLoader;
import com.engine.logfile.LogManager;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.bralefen.R;
import com.bralefen.animation.core.FloatArrayEvaluator;
import com.bralefen.animation.core.SimpleListener;
import com.bralefen.detail.refactor.livefeature.gift.GiftUtil;
import com.bralefen.gift.anim.AnimCaptureCallback;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.utils.LivingLog;

public class P2pVideoBigGiftView extends RelativeLayout {
    /**
     * Hold time in milliseconds for the middle phase; it keeps its last positive value between
     * gifts and starts at 5000.
     */
    private int displayDuration = 5000;

    public interface LoadNextBigGiftListener {
        public void onLoadNext();
    }

    private SimpleDraweeView bigGiftImage;
    private int screenWidth, screenHeight;
    private int startX, startY;
    private Bitmap giftBitmap;
    private String giftUrl;
    private LoadNextBigGiftListener loadNextListener;
    private AnimCaptureCallback captureCallback;


    public P2pVideoBigGiftView(Context context) {
        super(context);
        init(context);
    }

    public P2pVideoBigGiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public P2pVideoBigGiftView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Parks the view at x = screen width, just past the right edge, and keeps it hidden until a
     * gift plays.
     */
    private void init(Context context) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        this.setX(screenWidth);
        inflate(context, R.layout.big_gift_view, this);
        bigGiftImage = (SimpleDraweeView) findViewById(R.id.big_gift_image);
        setVisibility(View.INVISIBLE);
    }

    public void setLoadNextBigGiftListener(LoadNextBigGiftListener listener) {
        this.loadNextListener = listener;
    }

    public void setCaputreListener(AnimCaptureCallback callback) {
        this.captureCallback = callback;
    }

    /**
     * Detaching the controller drops the image Fresco was showing in the drawee.
     */
    public void clearImage() {
        if (bigGiftImage != null) {
            bigGiftImage.setController(null);
        }
    }

    /**
     * url is the picture that is loaded and shown, while giftUrl_ is only stored. duration picks a
     * preference bucket: under 1000 uses the first, 1000 to 2999 the second, and 3000 and above
     * the third, so a duration of 2500 reads getGiftAnimationDuration2.
     */
    public void showGift(final String url, String giftUrl_, long duration) {
        giftUrl = giftUrl_;
        GiftUtil.setEventTag(url);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        // The width is read again on each call so the view still starts off the right edge after
        // the screen size changes.
        this.setX(screenWidth);
        int display = 0;
        if (duration < 1000) {
            display = PreferenceManager.getGiftAnimationDuration1();
        } else if (duration < 3000) {
            display = PreferenceManager.getGiftAnimationDuration2();
        } else if (duration >= 3000) {
            display = PreferenceManager.getGiftAnimationDuration3();
        }

        // A zero or negative preference leaves displayDuration as it was, so the previous hold, or
        // the default 5000 ms, is kept.
        if (display > 0) {
            displayDuration = display;
        }

        if (bigGiftImage != null) {
            FrescoImageLoader.getInstance().loadBitmap(url, getContext(), new BaseBitmapDataSubscriber() {
                @Override
                protected void onNewResultImpl(Bitmap bitmap) {
                    // The bitmap of any earlier gift is recycled before it is replaced, so only
                    // one is held at a time.
                    if (giftBitmap != null) {
                        giftBitmap.recycle();
                        giftBitmap = null;
                    }
                    if (bitmap != null) {
                        giftBitmap = Bitmap.createBitmap(bitmap);
                    }
                    // Setting the image and starting the animation are posted to the UI thread,
                    // and prepareAndPlay runs only after the image is set.
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bigGiftImage.setImageBitmap(giftBitmap);
                            prepareAndPlay();
                        }
                    });
                }

                // On failure nothing is shown; the error is logged, reported with code 10, and the
                // next gift is requested so the display does not stall here.
                @Override
                protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                    LogManager.getInstance().e("big anim pic load error, url:" + url);
                    GiftUtil.reportRenderFailure(10, url);
                    if (loadNextListener != null) {
                        loadNextListener.onLoadNext();
                    }
                }
            });
        }
    }

    /**
     * Measuring with UNSPECIFIED specs gives the view's natural width and height even before
     * layout, and playAnimation needs both for the centred and exit positions.
     */
    private void prepareAndPlay() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        startX = screenWidth;
        startY = 0;

        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        LivingLog.e("wzt-hj", "gift width:" + w + ", height:" + h);
        setX(startX);
        setY(startY);
        playAnimation(w, h);

    }

    private void playAnimation(final int w, final int h) {

        setVisibility(View.VISIBLE);

        // Centres the view horizontally; for example, with screenWidth 1080 and w 600, endX =
        // (1080 - 600) * 0.5 = 240.
        final float endX = (screenWidth - w) * 0.5f;
        // In portrait, the resting y grows with the horizontal travel from the right edge to endX,
        // times the tangent of a fixed angle, so the view lands on a downward slant from its top
        // start.
        float endY = startY + (float) ((screenWidth - endX) * Math.tan(0.47123889803846897));
        // In landscape the slant is replaced by centring a big_gift_size box vertically.
        if (screenWidth > screenHeight) {     // for the landscape view
            endY = (screenHeight - getResources().getDimensionPixelOffset(R.dimen.big_gift_size)) / 2;
        }

        AnimatorSet animatorSet = new AnimatorSet();

        // Each array holds x, y and scale, and FloatArrayEvaluator interpolates all three together
        // so position and size change in step. Position moves the whole view, but scale applies
        // only to bigGiftImage.
        float[] start = {startX, startY, 0.2f};
        float[] end = {endX, endY, 1.0f};
        // move in and scale big
        ValueAnimator in = ValueAnimator.ofObject(new FloatArrayEvaluator(), start, end);
        in.setInterpolator(new DecelerateInterpolator(2f));
        in.setDuration(2000);
        in.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float[] v = (float[]) animation.getAnimatedValue();
                P2pVideoBigGiftView.this.setX(v[0]);
                P2pVideoBigGiftView.this.setY(v[1]);
                bigGiftImage.setScaleX(v[2]);
                bigGiftImage.setScaleY(v[2]);
            }
        });

        // keep big
        ValueAnimator keep = ValueAnimator.ofInt(0, 3);
        // The keep phase animates 0 to 3 with no update listener, so it only waits for
        // displayDuration. Its start hook tells captureCallback once that the image is at rest,
        // and the started flag belongs to this listener, which is created anew for each gift.
        keep.addListener(new SimpleListener() {
            boolean started = false;

            @Override
            public void onAnimationStart(Animator animation) {
                if (!started) {
                    LivingLog.e("wzt-gift", "big gift, pause");
                    if (null != captureCallback) {
                        captureCallback.onBigGiftPause();
                    }
                    started = true;
                }
            }
        });
        keep.setDuration(displayDuration);

        // move out and disappear
        start = end;
        // The exit starts exactly where the entry ended and finishes at x = -w and y = endY - h,
        // one full width left of the screen and one full height above the resting point, back at
        // scale 0.2.
        end = new float[]{0 - w, endY - h, 0.2f};
        ValueAnimator out = ValueAnimator.ofObject(new FloatArrayEvaluator(), start, end);
        out.setInterpolator(new AccelerateInterpolator(2f));
        out.setDuration(500);
        out.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float[] v = (float[]) animation.getAnimatedValue();
                P2pVideoBigGiftView.this.setX(v[0]);
                P2pVideoBigGiftView.this.setY(v[1]);
                bigGiftImage.setScaleX(v[2]);
                bigGiftImage.setScaleY(v[2]);
            }
        });

        // The three phases run back to back: a 2000 ms entry, the displayDuration hold, then a 500
        // ms exit.
        animatorSet.playSequentially(in, keep, out);
        animatorSet.start();
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            // On end the view returns to its off-screen start and hides, then the next gift is
            // requested and the bitmap is recycled.
            @Override
            public void onAnimationEnd(Animator animation) {
                setX(startX);
                setY(startY);
                setVisibility(View.INVISIBLE);
                if (loadNextListener != null) {
                    loadNextListener.onLoadNext();
                }
                if (giftBitmap != null) {
                    giftBitmap.recycle();
                    giftBitmap = null;
                }
            }

            // Cancel only hides the view here; the rest of the reset comes from onAnimationEnd,
            // which Animator also calls after a cancel.
            @Override
            public void onAnimationCancel(Animator animation) {
                setVisibility(View.INVISIBLE);
            }
        });

    }

    /**
     * Recycles the held bitmap when the view leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (giftBitmap != null) {
            giftBitmap.recycle();
            giftBitmap = null;
        }
    }

    /**
     * Drops both callbacks so a running or finishing animation no longer notifies its owner.
     */
    public void clearListeners() {
        loadNextListener = null;
        captureCallback = null;
    }
}
