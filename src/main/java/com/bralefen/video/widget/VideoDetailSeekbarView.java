/*
 * A thin progress bar for video playback that fades in and out as a whole and whose thumb can fade
 * separately. Player ticks come in through updateProgress. User drags go to the play manager's
 * seekTo or, after completion, to the callback's seekAndPlay. Ticks are dropped while a drag or a
 * whole-view fade is running, so they don't fight the user's drag or a fade. Touch is handled by
 * the inner DragSeekbar, which only responds to touch while it is made touchable.
 */
package com.bralefen.video.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import com.bralefen.R;
import com.bralefen.utils.LivingLog;
import com.bralefen.video.view.VideoPlayBaseView;

public class VideoDetailSeekbarView extends VideoPlayBaseView implements SeekBar.OnSeekBarChangeListener {

	public final static String TAG = "VideoDetailSeekbarView";

	private final static int ANIMATION_DURATION = 300;

	private DragSeekbar seekBar;
	private int         progress;
	/**
	 * Set when a thumb fade starts, not when it ends, so a second show or hide call during the
	 * fade is refused.
	 */
	private boolean isThumbShowing = false;
	private boolean isThumbAnimating = false;
	private boolean isTouchEnabled=false;
	private boolean isDragging = false;
	private boolean isAlphaAnimating = false;

	public VideoDetailSeekbarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.video_detail_seekbar;
	}

	@Override
	protected void initViews() {
		super.initViews();

		seekBar = (DragSeekbar) findViewById(R.id.seekbar_progress);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			seekBar.setSplitTrack(false);
		}
		seekBar.setOnSeekBarChangeListener(this);
		// Touch starts disabled; show() or a finished thumb fade-in enables it.
		setSeekBarTouchable(false);

	}
	private void showThumb(final Drawable thumb){
		LivingLog.log(TAG,"showThumb:mIsThumbAnimating:",isThumbAnimating,"mIsThumbShowing:",isThumbShowing);
		if(thumb!=null&&!isThumbAnimating&&!isThumbShowing){

			// The evaluator is used for its side effect: each frame sets the thumb alpha to
			// fraction × 255 (fraction 0.5 gives 127), and the animated value itself is discarded.
			final ValueAnimator seekBarThumAnimator = ValueAnimator.ofObject(new TypeEvaluator() {
				public Float evaluateAlpha(float fraction, Float startValue, Float endValue) {
					int alpha = (int)(255.0F*fraction);
					thumb.setAlpha(alpha);
					LivingLog.log(TAG,"showThumb:evaluate:fraction:",fraction);
					return fraction;
				}

				@Override
				public Object evaluate(float fraction, Object startValue, Object endValue) {

					return this.evaluateAlpha(fraction,(Float) startValue,(Float)endValue);
				}
			}, 0f, 1f);
			seekBarThumAnimator.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
					isThumbAnimating = true;
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					isThumbAnimating = false;
					// Touch is enabled only when the fade-in ends or is cancelled, so the thumb
					// cannot be dragged while it is still fading in.
					setSeekBarTouchable(true);

					// onThumbShown runs only when the fade-in finishes normally, not when it is
					// cancelled.
					onThumbShown();
				}

				@Override
				public void onAnimationCancel(Animator animation) {

					isThumbAnimating = false;
					setSeekBarTouchable(true);
				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}
			});
			seekBarThumAnimator.setDuration(ANIMATION_DURATION);
			seekBarThumAnimator.setRepeatCount(0);
			seekBarThumAnimator.start();
			isThumbShowing = true;
		}
	}

	/**
	 * An empty hook that subclasses can override to react once the thumb is fully visible.
	 */
	public void onThumbShown(){}

	private void hideThumb(final Drawable thumb){
		LivingLog.log(TAG,"hideThumb:mIsThumbAnimating:",isThumbAnimating,"mIsThumbShowing:",isThumbShowing);
		if(thumb!=null&&!isThumbAnimating&&isThumbShowing){

			final ValueAnimator seekBarThumAnimator = ValueAnimator.ofObject(new TypeEvaluator() {
				public Float evaluateAlpha(float fraction, Float startValue, Float endValue) {
					// Alpha falls as (1 − fraction) × 255, so fraction 0.25 gives 191 and the
					// thumb reaches 0 at the end.
					int alpha = (int)((1f-fraction)*255.0F);
					thumb.setAlpha(alpha);
					LivingLog.log(TAG,"showThumb:evaluate:fraction:",fraction);
					return fraction;
				}

				@Override
				public Object evaluate(float fraction, Object startValue, Object endValue) {

					return this.evaluateAlpha(fraction,(Float) startValue,(Float)endValue);
				}
			}, 1f, 0f);
			seekBarThumAnimator.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
					isThumbAnimating = true;
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					isThumbAnimating = false;
					// Touch is disabled only after the thumb has faded out, in both the end and
					// the cancel case.
					setSeekBarTouchable(false);

				}

				@Override
				public void onAnimationCancel(Animator animation) {

					isThumbAnimating = false;
					setSeekBarTouchable(false);
				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}
			});
			seekBarThumAnimator.setDuration(ANIMATION_DURATION);
			seekBarThumAnimator.setRepeatCount(0);
			seekBarThumAnimator.start();
			isThumbShowing=false;
		}
	}

	public void updateProgress(int total, int position) {
        // Without a callback on the play manager, the bar ignores all progress updates.
        if(getPlayManager2().getVideoPlayCallback() == null) {
            return;
		}

		// After completion the bar is frozen at its last position until playback restarts.
		if (getPlayManager2().isCompleted()) {
			return;
		}

		LivingLog.log(TAG,"onProgress:mIsDragging:",isDragging);
		// skip updates while the user drags or the view fades in or out
		if( isDragging || isAlphaAnimating ){
			return;
		}

		onTimeChanged(total,position);
		// setProgress also triggers onProgressChanged, which updates the stored progress.
		seekBar.setMax(total);
		seekBar.setProgress(position);
	}

	private void onTimeChanged(int max, int progress){}

	private void setSeekBarTouchable(boolean isTouchEnabled){
		// Keeps the local flag and the inner seek bar's touch state in step.
		this.isTouchEnabled=isTouchEnabled;
		seekBar.setTouchable(isTouchEnabled);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// While this flag is set, updateProgress returns early, so player ticks don't pull the
		// thumb away from the user's finger.
		this.isDragging = true;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		this.isDragging = false;
		if (getPlayManager2().isCompleted()) {
            // At completion, releasing the thumb restarts playback and passes whether it was
            // dropped at the end (progress ≥ max).
            getPlayManager2().getVideoPlayCallback().seekAndPlay(getProgress() >= this.seekBar.getMax());

			return;
		}

		// Seeks to the last value stored by onProgressChanged, which is the drop position.
		getPlayManager2().seekTo(this.progress);
	}

	@Override
	public void onProgressChanged(SeekBar _seekBar, int progress,
	                              boolean fromUser) {
		this.progress = progress;
		onTimeChanged(seekBar.getMax(),progress);
	}

	public int getProgress() {
		return progress;
	}


	public void show(){
		LivingLog.e(TAG,"show");
		setVisibility(View.VISIBLE);
		// Touch is enabled before the fade starts, so the bar can be dragged during the 300 ms
		// fade-in.
		seekBar.setTouchable(true);
		ObjectAnimator sa = ObjectAnimator.ofFloat(this, View.ALPHA, 0F, 1F);
		sa.addListener(new Animator.AnimatorListener(){
			@Override
			public void onAnimationStart(Animator animation) {
				// While the fade runs, updateProgress skips ticks.
				isAlphaAnimating=true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				isAlphaAnimating = false;

			}

			@Override
			public void onAnimationCancel(Animator animation) {
				isAlphaAnimating=false;

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});
		sa.setDuration(ANIMATION_DURATION);
		sa.start();
	}

	public void hideInstantly(){
		// A zero-length animator sets alpha to 0, so a later show() starts its fade from fully
		// transparent; INVISIBLE still keeps the view's layout space.
		ObjectAnimator sa = ObjectAnimator.ofFloat(this, View.ALPHA, 0F, 0F);
		sa.setDuration(0);
		sa.start();
		setVisibility(View.INVISIBLE);
	}

	public void hide(){
		LivingLog.e(TAG,"hide");
		// Touch is disabled before the fade-out starts, so a drag cannot begin on a bar that is
		// disappearing; the view stays VISIBLE at alpha 0 afterwards.
		seekBar.setTouchable(false);
		ObjectAnimator sa = ObjectAnimator.ofFloat(this, View.ALPHA, 1F, 0F);
		sa.addListener(new Animator.AnimatorListener(){
			@Override
			public void onAnimationStart(Animator animation) {
				isAlphaAnimating=true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				isAlphaAnimating = false;
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				isAlphaAnimating=false;
			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});

		sa.setDuration(ANIMATION_DURATION);
		sa.start();
	}

	public int getMax(){
		// Returns the last total set by updateProgress, in the same units as the positions.
		return seekBar.getMax();
	}

}
