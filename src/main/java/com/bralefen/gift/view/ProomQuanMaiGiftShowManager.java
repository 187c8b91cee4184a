/*
 * Shows queued full-mic gift notices one after another in a single banner. enqueue keeps only
 * gifts flagged isFirstProomQuanmaiQiftMessage and, when idle and enabled, posts MSG_SHOW_NEXT.
 * showNext binds the next gift and runs a two-second fade in, hold and fade out on the container,
 * and the animation's end calls showNext again until the queue is empty. The showing flag marks a
 * running chain, so enqueue does not start a second one while it runs.
 */
package com.bralefen.gift.view;

import android.animation.Animator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.comment.GiftBean;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.views.RoundedImageView;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 麦上全麦礼物显示逻辑
 */
public class ProomQuanMaiGiftShowManager implements WeakHandler.IHandler {
	private static final int MSG_SHOW_NEXT = 0;
	private static final int MSG_HIDE = 1;
	private RoundedImageView giftImage;
	private TextView nameView;
	public TextView amountView;
	private GiftBean giftBean;
	private LinearLayout container;
	private boolean showing = false;
	private Queue<ChatGift> giftQueue = new ConcurrentLinkedQueue<>();
	private boolean enabled = true;
	private Handler handler = new WeakHandler(this);

	public ProomQuanMaiGiftShowManager(LinearLayout container, RoundedImageView giftImage, TextView nameView, TextView amountView) {
		this.container = container;
		this.giftImage = giftImage;
		this.nameView = nameView;
		this.amountView = amountView;
		// Starting fully transparent keeps the banner hidden until the evaluator raises alpha.
		container.setAlpha(0.0f);
	}

	private void bindGift(ChatGift gift) {
		if (gift == null) return;
		GiftBean giftBean = gift.mGiftBean;
		if (giftBean == null) return;
		FrescoImageLoader.getInstance().loadImage(giftImage, giftBean.getAnimPic());
		long amount;
		// A missing repeat count or one below 1 falls back to 1; the shown total is receivers
		// times repeat, e.g. 8 receivers with a repeat of 3 gives ×24.
		if (giftBean.relativeInfo != null && giftBean.relativeInfo.customRepeat != null && giftBean.relativeInfo.customRepeat.number >= 1) {
			amount = giftBean.relativeInfo.customRepeat.number;
		} else {
			amount = 1;
		}
		amountView.setText(" 全麦打赏 " + giftBean.giftname + " ×" + gift.mReceiverSize * amount);
		// The name width depends on the amount text's measured width, which is only known after
		// layout, so it is set in a one-shot layout listener.
		amountView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// removeOnGlobalLayoutListener exists only from API 16, so older devices use the
				// deprecated name.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					amountView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				} else {
					amountView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
				// The name gets whatever screen width the amount text and a fixed 138dp leave
				// over.
				int maxWidth = DisplayUtils.getScreenWidth() - amountView.getWidth() - DisplayUtils.dpToPx(138);
				nameView.setMaxWidth(maxWidth);
				if (gift.mAuthorBean != null) {
					nameView.setText(gift.mAuthorBean.nickname);
				} else {
					nameView.setText("");
				}
			}
		});
	}

	public class AlpahBean {
		public AlpahBean(float alpha) {
			this.alpha = alpha;
		}

		public float alpha = 0;
	}

	public class AlpahEvaluator implements TypeEvaluator {
		private float fraction = 0;

		public AlpahEvaluator(float fraction) {
			this.fraction = fraction;
		}

		/**
		 * this.fraction is the width of each fade edge, and the start and end values are ignored.
		 * With 0.1, alpha climbs linearly over the first 10%, so 0.05 gives 0.5, then holds at 1
		 * until 90%. It then falls, so 0.95 gives 0.5 and 1 gives 0.
		 */
		public AlpahBean evaluateAlpha(float fraction, AlpahBean startValue,
									   AlpahBean endValue) {
			AlpahBean alpahBean = new AlpahBean(0.0f);
			if (fraction <= this.fraction) {//(0,fraction):透明度0-10
				alpahBean.alpha = fraction / (this.fraction * 10) * 10;
			} else if (fraction <= (1.0 - this.fraction)) {//[fraction,1-fraction]:透明度10
				alpahBean.alpha = 1.0f;
			} else if (fraction < 1) {//[1-fraction,1):透明度10-0
				float temp = (float) (1.0 - (fraction - (1.0 - this.fraction)) / (this.fraction * 10) * 10.0);
				alpahBean.alpha = temp;
			} else {//fraction==1:透明度0
				alpahBean.alpha = 0f;
			}
			return alpahBean;
		}

		@Override
		public Object evaluate(float fraction, Object startValue, Object endValue) {
			return evaluateAlpha(fraction, (AlpahBean) startValue,
					(AlpahBean) endValue);
		}
	}

	private void playAnimation(ChatGift gift) {
		bindGift(gift);
		// With 2000 ms and an edge of 0.1, each fade takes 200 ms and the full-opacity hold lasts
		// 1600 ms.
		ValueAnimator valueAnimator = new ValueAnimator().setDuration(2000);
		valueAnimator.setObjectValues(new AlpahBean(0), new AlpahBean(1f));//通过估值器取得中间插值的属性值
		valueAnimator.setEvaluator(new AlpahEvaluator(0.1f));
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				AlpahBean style = (AlpahBean) animation.getAnimatedValue();
				if (style != null) {
					container.setAlpha(style.alpha);
				}
			}
		});
		valueAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				container.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Each finished animation starts the next gift, so gifts play strictly one after
				// another.
				showNext();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});
		valueAnimator.start();
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case MSG_SHOW_NEXT:
				showNext();
				break;
		}
	}

	private void showNext() {
		// When disabled, the chain stops here and showing is left unchanged.
		if (!enabled) {
			container.setVisibility(View.GONE);
			return;
		}
		ChatGift gift = giftQueue.poll();
		if (gift == null) {
			showing = false;
			container.setVisibility(View.GONE);
			return;
		}
		playAnimation(gift);
	}

	public void enqueue(ChatGift gift) {
		if (gift == null) return;
		// Only flagged gifts are queued, and they are still queued while disabled but not played.
		if (!gift.isFirstProomQuanmaiQiftMessage) return;
		giftQueue.add(gift);
		if (!enabled) return;
		if (!showing) {
			showing = true;
			handler.sendEmptyMessage(MSG_SHOW_NEXT);
		}
	}

	public void disable() {
		enabled = false;
		container.setVisibility(View.GONE);
	}
}
