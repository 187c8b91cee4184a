/*
 * Plays one large gift picture at a time as a fly-in, a hold and a fly-out. show picks the hold
 * time from the gift's duration band and preferences, prefetches the image through Fresco and
 * copies the bitmap; then, on the UI thread, it measures the view and starts the animation. The
 * three stages run in one AnimatorSet: a 2 s decelerating move from the right edge with the image
 * scaling from 0.2 to 1, a hold whose start pauses capture, and a 0.5 s accelerating exit to the
 * left. When the set ends, or the image fails to load, loadNextListener is asked for the next
 * gift, so the caller drives the queue.
 */
package com.bralefen.detail.refactor.livefeature.gift;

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
import com.engine.logfile.HLog;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.bralefen.R;
import com.bralefen.animation.core.FloatArrayEvaluator;
import com.bralefen.animation.core.SimpleListener;
import com.bralefen.gift.anim.AnimCaptureCallback;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.utils.LivingLog;

/**
 * 大金额礼物
 *
 */
public class BigGiftView extends RelativeLayout {

	public static String TAG = "BigGiftView";
	/**
	 * Hold time in ms. show replaces it with any positive preference value, and that value then
	 * stays for later gifts.
	 */
	private int duration = 5000;// ms
	private SimpleDraweeView imageView;
	private LoadNextBigGiftListener loadNextListener;
	private AnimCaptureCallback captureCallback;

	private int screenHeight;
	private int screenWidth;
	private int startX;
	private int startY;

	private String giftName;

	public BigGiftView(Context context) {
		super(context);
		init(context);
	}

	public BigGiftView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public BigGiftView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		// Parks the view just past the right edge, kept invisible until an animation runs.
		setX(screenWidth);
		inflate(context, R.layout.big_gift_view, this);// 大礼物控件
		imageView = (SimpleDraweeView) findViewById(R.id.big_gift_image);// 大礼物控件
		setVisibility(INVISIBLE);
	}

	public void setLoadNextListener(LoadNextBigGiftListener l) {
		this.loadNextListener = l;
	}

	public void setCaptureCallback(AnimCaptureCallback captureCallback) {
		this.captureCallback = captureCallback;
	}

	public void clearImage() {
		if (imageView != null) {
			imageView.setController(null);
		}
	}

	/**
	 * id serves as the image key for the prefetch, as the event tag and in the failure log. If
	 * imageView is null, nothing loads and loadNextListener is never called.
	 */
	public void show(final String id, String name, long giftDuration) {
		this.giftName = name;
		GiftUtil.setEventTag(id);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		setX(screenWidth);

		// A giftDuration of 800 uses the first preference, 2500 the second, and 3000 or more the
		// third. A preference of 0 or less keeps the previous duration.
		int t = 0;
		if(giftDuration < 1000) {
			t = PreferenceManager.getGiftAnimationDuration1();
		} else if(giftDuration < 3000) {
			t = PreferenceManager.getGiftAnimationDuration2();
		} else if(giftDuration >= 3000) {
			t = PreferenceManager.getGiftAnimationDuration3();
		}
		if (t > 0) {
			duration = t;
		}
		if (imageView != null) {
			FrescoImageLoader.getInstance().prefetchWithSubscriber(id, getContext(), new BaseBitmapDataSubscriber() {
				@Override
				protected void onNewResultImpl(Bitmap result) {
					// The copy from the previous load is recycled before it is replaced.
					if (bitmap != null) {
						bitmap.recycle();
						bitmap = null;
					}
					if (result != null) {
						// A copy is made because a bitmap handed to a BaseBitmapDataSubscriber is
						// valid only during this callback.
						bitmap = Bitmap.createBitmap(result);
					}
					ThreadUtils.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// With a null result the image is cleared, but the animation still
							// runs.
							imageView.setImageBitmap(bitmap);
							prepareAnimation();
						}
					});
				}

				@Override
				protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
					HLog.log(TAG, "big anim pic load error, url:" + id);
					GiftUtil.reportRenderFailure(10, id);
					// A failed load skips this gift by asking for the next one right away.
					if (loadNextListener != null) {
						loadNextListener.onLoadNext();
					}
				}
			});
		}
	}

	private void prepareAnimation() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		startX = screenWidth;
		startY = 0;

		// UNSPECIFIED specs give the view's natural size before layout; the centring offset and
		// the exit offset both depend on it.
		measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		LivingLog.e("wzt-hj", "gift width:" + width + ", height:" + height);

		setX(startX);
		setY(startY);

		playAnimation(width, height);
	}

	private void playAnimation(int width, int height) {

		setVisibility(VISIBLE);

		AnimatorSet set = new AnimatorSet();
		// Each array is {x, y, scale}. The entry starts at the right edge, top, at scale 0.2.
		float[] in = { startX, startY, 0.2f };
		// The x that centres the view horizontally: a 1080 px screen and a 600 px view give (1080
		// - 600) × 0.5 = 240.
		float move = (screenWidth - width) * 0.5f;
		// tan(27°)
		float animEndY = startY + (float) ((screenWidth - move) * Math.tan(0.47123889803846897));
		if (screenWidth > screenHeight) {
			// In landscape the view is centred vertically after subtracting an offset: height 1080
			// and offset 200 give (1080 - 200) / 2 = 440. The division is done in integers.
			animEndY = (screenHeight - getResources().getDimensionPixelOffset(R.dimen.big_gift_landscape_offset)) / 2;
		}
		float[] out = { move, animEndY, 1f };
		ValueAnimator countAnim = ValueAnimator.ofObject(new FloatArrayEvaluator(), in, out);
		countAnim.setInterpolator(new DecelerateInterpolator(2f));
		countAnim.setDuration(2000);
		countAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float[] value = (float[]) animation.getAnimatedValue();
				setX(value[0]);
				setY(value[1]);
				imageView.setScaleX(value[2]);
				imageView.setScaleY(value[2]);
			}
		});

		// The values 0 to 3 are never read; this animator only fills the hold time. The started
		// flag makes pauseCapture run once for this animator.
		ValueAnimator vaPauseAnim = ValueAnimator.ofInt(0, 3);
		vaPauseAnim.addListener(new SimpleListener() {
			boolean started = false;

			@Override
			public void onAnimationStart(Animator animation) {
				if (!started) {
					LivingLog.e("wzt-gift", "big gift, pause");
					if (captureCallback != null) {
						captureCallback.pauseCapture();
					}
					started = true;
				}
			}
		});
		vaPauseAnim.setDuration(duration);

		// The exit starts exactly where the entry stopped, with scale 1 at the hold point.
		float[] out2 = { out[0], out[1], out[2] };
		// The exit ends one view width past the left edge and one view height above the hold
		// point, shrinking back to 0.2.
		float[] end = { 0 - width, animEndY - height, 0.2f };
		ValueAnimator exitAnim = ValueAnimator.ofObject(new FloatArrayEvaluator(), out2, end);
		exitAnim.setInterpolator(new AccelerateInterpolator(2f));
		exitAnim.setDuration(500);

		exitAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float[] value = (float[]) animation.getAnimatedValue();
				setX(value[0]);
				setY(value[1]);
				imageView.setScaleX(value[2]);
				imageView.setScaleY(value[2]);
			}
		});

		set.playSequentially(countAnim, vaPauseAnim, exitAnim);
		set.start();
		set.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// The view returns to its parked start and hides before the next gift is
				// requested, so each show begins from the same state.
				setX(startX);
				setY(startY);
				setVisibility(View.INVISIBLE);

				if (loadNextListener != null) {
					loadNextListener.onLoadNext();
				}

				if (bitmap != null) {
					bitmap.recycle();
					bitmap = null;
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				// A cancel only hides the view: no next gift is requested, and the bitmap stays
				// until the next load or detach.
				setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Frees the copied bitmap when the view leaves the window.
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	/** 带回调的加载下一个 */
	public interface LoadNextBigGiftListener {
		void onLoadNext();
	}

	/**
	 * The copy from the latest load, shared by the loader callback, the animation end and detach;
	 * each of them recycles it and sets it to null.
	 */
	private Bitmap bitmap;

	/**
	 * After this, a running animation ends without asking for a next gift, and capture is no
	 * longer paused.
	 */
	public void release() {
		this.loadNextListener = null;
		this.captureCallback = null;
	}

}
