/*
 * Shows a clickable cover with a background image, a looping frame animation and a title, and
 * treats its own visibility as the loading state that isLoading reports. The show variants make
 * the view visible, start the animation and choose whether the background shows. showDelayAnim
 * shows the view at once but starts the animation and content only when a message sent 2000 ms
 * later is handled. hideLoading and showLoadingScroll stop everything through destoryAnimation,
 * which nulls the drawable so the next start reads it again from the image view.
 */
package com.bralefen.views.live;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.base.WeakHandler;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 加载中遮罩：背景图、加载动画和标题
 */

public class LiveLoadingView extends RelativeLayout implements WeakHandler.IHandler {

	public static final String TAG = "LiveLoadingView";
	private LinearLayout mContentLayout;

	private ImageView mLoadingLayout;

	private TextView mTitle;
	private SimpleDraweeView mBg;
	private boolean isShowBG = true;
	/**
	 * Set by showPause; while true, showBackground ignores every request. hideLoading,
	 * showDelayAnim and showLoadingScroll clear it.
	 */
	public boolean pause = false;
	public int key = -1;

	/**
	 * Becomes null after destoryAnimation, so each start path re-reads it from mLoadingLayout when
	 * it is null.
	 */
	private AnimationDrawable animationDrawable;

	public LiveLoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public LiveLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LiveLoadingView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		inflate(context, R.layout.hk, this);
		setBackgroundColor(context.getResources().getColor(R.color.fF));
		mContentLayout = (LinearLayout) findViewById(R.id.xu);

		mLoadingLayout = (ImageView) findViewById(R.id.xw);
		mLoadingLayout.setImageResource(R.drawable.GD);
		animationDrawable = (AnimationDrawable) mLoadingLayout.getDrawable();
		LivingLog.logWarn("selnetor_LiveLoading", "init--" + animationDrawable);
		mTitle =  (TextView) findViewById(R.id.xy);
		mBg = (SimpleDraweeView) findViewById(R.id.xs);

		// A clickable view consumes touches, so taps on the cover do not reach views underneath.
		setClickable(true);
	}

	public void setLoadingData(String url) {
		try {
			if (!TextUtils.isEmpty(url)) {
			}
			mBg.setVisibility(VISIBLE);

		} catch (Throwable t) {
			t.printStackTrace();

		}

	}

	public void startLoading() {
		show(StringUtils.getFormattedString(R.string.ms));
	}

	public void showBackground(boolean show) {
		if (!pause) {
			if (show) {
				mBg.setVisibility(View.VISIBLE);
			} else {
				mBg.setVisibility(View.GONE);
			}
		}
	}

	public void resetBackground() {
		isShowBG = true;
		mBg.setVisibility(View.VISIBLE);
	}

	/**
	 * Uses isShown, so it is false when mBg or any ancestor, this view included, is not visible.
	 */
	public boolean isbgShow() {
		if (null != mBg) {
			return mBg.isShown();
		} else {
			return false;
		}
	}

	/**
	 * Shows the overlay with R.string.tu as title, then sets pause so later showBackground calls
	 * cannot hide the background.
	 */
	public void showPause() {
		if (animationDrawable != null) {
			animationDrawable.start();
		}
		mContentLayout.setVisibility(View.VISIBLE);
		show(StringUtils.getFormattedString(R.string.tu));
		pause = true;
	}

	public void show(String title) {
		this.setVisibility(View.VISIBLE);
		if (animationDrawable != null) {
			animationDrawable.start();
		} else {
			animationDrawable = (AnimationDrawable) mLoadingLayout.getDrawable();
			animationDrawable.start();
		}

		mBg.setVisibility(View.VISIBLE);
		isShowBG = true;
		mContentLayout.setVisibility(View.VISIBLE);
		mTitle.setText(title);
	}

	public void showDefaultBg(String title) {
		mBg.setVisibility(View.VISIBLE);
		mBg.getHierarchy().setPlaceholderImage(R.drawable.uz);
		this.setVisibility(View.VISIBLE);
		if (animationDrawable != null) {
			animationDrawable.start();
		} else {
			animationDrawable = (AnimationDrawable) mLoadingLayout.getDrawable();
			animationDrawable.start();
		}

		mContentLayout.setVisibility(View.VISIBLE);
		mTitle.setText(title);
	}

	/**
	 * 显示加载，不显示背景图
	 * 
	 * @param title
	 */
	public void showNoBg(String title) {
		this.setVisibility(View.VISIBLE);
		if (animationDrawable != null) {
			animationDrawable.start();
		} else {
			animationDrawable = (AnimationDrawable) mLoadingLayout.getDrawable();
			animationDrawable.start();
		}

		mBg.setVisibility(View.GONE);
		isShowBG = false;
		mContentLayout.setVisibility(View.VISIBLE);
		mTitle.setText(title);
	}

	public void show() {
		this.setVisibility(View.VISIBLE);
		if (animationDrawable != null) {
			animationDrawable.start();
		} else {
			animationDrawable = (AnimationDrawable) mLoadingLayout.getDrawable();
			animationDrawable.start();
		}

		mBg.setVisibility(View.VISIBLE);
		isShowBG = true;
		mContentLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Carries message 0, which showDelayAnim posts and handleMessage answers; destoryAnimation
	 * removes every pending message from it.
	 */
	private Handler handler = new WeakHandler(this);

	public void showDelayAnim(String title) {
		LivingLog.logFormat(TAG, "showDelayAnim:title:", title + ", this:" + this);
		this.setVisibility(View.VISIBLE);

		// 如果2秒钟之内，有地方进行了hideloading,此消息将不会再执行
		handler.removeMessages(0);
		// Removing first keeps at most one message pending, so calling showDelayAnim twice
		// restarts the 2000 ms wait instead of queueing two starts.
		handler.sendEmptyMessageDelayed(0, 2000);

		mBg.setVisibility(View.VISIBLE);
		isShowBG = true;
		pause = false;
		mTitle.setText(title);
	}

	/**
	 * Runs the deferred part of showDelayAnim: unless mCanShowLoadingAnim is false it starts the
	 * animation, shows the content layout and sets animStart.
	 */
	@Override
	public void handleMessage(Message msg) {
		LivingLog.logFormat(TAG, "msg:anim:mCanShowLoadingAnim:", mCanShowLoadingAnim);
		if(!mCanShowLoadingAnim){
			return;
		}

		if (animationDrawable != null) {
			animationDrawable.start();
		} else {
			animationDrawable = (AnimationDrawable) mLoadingLayout.getDrawable();
			animationDrawable.start();
		}
		mContentLayout.setVisibility(View.VISIBLE);
		animStart.set(true);
	}

	public void showLoadingIcon(boolean value) {
		if (value) {
			mContentLayout.setVisibility(View.VISIBLE);
		} else {
			mContentLayout.setVisibility(View.GONE);
		}
	}

	public void hideLoading() {
		hideLoading(false);
	}

	/**
	 * Acts only when the view is visible or force is true; then it hides the view, content and
	 * background, stops the animation, cancels the delayed message and resets pause and animStart.
	 */
	public void hideLoading(boolean force) {
		LivingLog.logFormat(TAG, "hideLoading:isLoading:",
				isLoading()+ ", this:" + this);
		if (isLoading() || force) {
			this.setVisibility(View.GONE);
			destoryAnimation();
			mContentLayout.setVisibility(View.GONE);

			mBg.setVisibility(View.GONE);
			pause = false;
			animStart.set(false);
		}

	}

	/**
	 * 显示本视图，但停止加载动画并隐藏加载内容
	 */
	public void showLoadingScroll() {
		LivingLog.writeLog("LiveLoadingView","showLoadingScroll");

		this.setVisibility(View.VISIBLE);
		destoryAnimation();
		pause = false;
		mContentLayout.setVisibility(View.GONE);
		animStart.set(false);

	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		destoryAnimation();
	}

	/**
	 * Gate read by handleMessage; when false, a delayed showDelayAnim leaves the animation
	 * stopped. Subclasses toggle it.
	 */
	protected boolean mCanShowLoadingAnim = true;

	/**
	 * True once the delayed animation of showDelayAnim has started; hideLoading and
	 * showLoadingScroll set it back to false.
	 */
	public AtomicBoolean animStart = new AtomicBoolean(false);

	private void destoryAnimation() {
		if (animationDrawable != null) {
			animationDrawable.stop();
			LivingLog.logWarn("selnetor_LiveLoading", "stop-destoryAnimation-" + animationDrawable);
			animationDrawable = null;
		}
		// Clearing all messages cancels a pending showDelayAnim step, so the animation cannot
		// restart after a hide or detach.
		handler.removeCallbacksAndMessages(null);
	}

	public boolean isLoading() {
		return getVisibility() == VISIBLE;
	}

	public void setTitle(String title) {
		if (mTitle != null) {
			mTitle.setText(title);
		}
	}

}
