package com.bralefen.gift.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.bralefen.bean.chat.ChatGift;

/**
 * The gift barrage line: "sender gift" slides once across the view from right to left. After a pass the view
 * waits a moment for another gift of the same repeat id (state 2) before it reports the line finished.
 * States: 0 idle, 1 sliding, 2 waiting for a repeat.
 */
public class GiftBarrageAnimView extends TextView {

	private static final long PASS_TIME = 4000;
	private static final long REPEAT_WAIT = 1000;

	public interface OnAnimListener {
		void onAnimFinish(String repeatId);

		void onAnimRepeat(String id);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnAnimListener onAnimListener;
	private ObjectAnimator animator;
	private volatile int animState = 0;
	private String cycleRepeatId;

	public GiftBarrageAnimView(Context context) {
		super(context);
		setSingleLine(true);
	}

	public GiftBarrageAnimView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
	}

	public void setOnAnimListener(OnAnimListener listener) {
		this.onAnimListener = listener;
	}

	public int getAnimState() {
		return animState;
	}

	/** The repeat id of the line last shown, whose next gift may follow while the state is 2. */
	public String getCycleRepeatId() {
		return cycleRepeatId;
	}

	public void play(ChatGift gift) {
		if (gift == null || gift.mGiftBean == null) {
			return;
		}
		handler.removeCallbacksAndMessages(null);
		animState = 1;
		cycleRepeatId = gift.mGiftBean.relativeInfo == null ? null : gift.mGiftBean.relativeInfo.repeatId;
		String sender = gift.mAuthorBean == null ? "" : gift.mAuthorBean.getVerifiedName();
		setText(sender + " " + gift.mGiftBean.giftname);
		setVisibility(View.VISIBLE);
		if (animator != null) {
			animator.removeAllListeners();
			animator.cancel();
		}
		View parent = (View) getParent();
		float from = parent != null && parent.getWidth() > 0 ? parent.getWidth() : getResources().getDisplayMetrics().widthPixels;
		animator = ObjectAnimator.ofFloat(this, "translationX", from, -getPaint().measureText(getText().toString()));
		animator.setInterpolator(new LinearInterpolator());
		animator.setDuration(PASS_TIME);
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				onPassEnd();
			}
		});
		animator.start();
	}

	private void onPassEnd() {
		animState = 2;
		final String repeatId = cycleRepeatId;
		if (onAnimListener != null) {
			onAnimListener.onAnimRepeat(repeatId);
		}
		if (animState != 2) {
			return;
		}
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				animState = 0;
				setVisibility(View.INVISIBLE);
				if (onAnimListener != null) {
					onAnimListener.onAnimFinish(repeatId);
				}
			}
		}, REPEAT_WAIT);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		handler.removeCallbacksAndMessages(null);
		if (animator != null) {
			animator.removeAllListeners();
			animator.cancel();
		}
		animState = 0;
	}
}
