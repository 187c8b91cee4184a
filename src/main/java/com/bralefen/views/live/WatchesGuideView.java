/*
 * Dims the screen with a translucent black overlay that shows one of two guide images, cancel or
 * clear. Each show method makes the overlay visible with only its image and records a preference
 * flag. The matching Shown check reads that flag, so callers can show each guide just once. A tap
 * anywhere hides both images and the overlay; hideGuide and a handler message with what 0 also
 * hide it. Pending handler messages are dropped on detach.
 */
package com.bralefen.views.live;

import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bralefen.R;
import com.bralefen.base.WeakHandler;
import com.bralefen.manager.PreferenceCacheManager;

public class WatchesGuideView extends LinearLayout implements WeakHandler.IHandler{

	private ImageView cancelView;
	private ImageView clearView;
	/**
	 * Preference keys that record whether each guide has been displayed.
	 */
	private final String clearKey = "guide_clear";
	private final String cancelKey = "guide_cancel";
	/**
	 * Delivers messages on the main looper to handleMessage.
	 */
	private WeakHandler handler = new WeakHandler(this,Looper.getMainLooper());

	public WatchesGuideView(Context context) {
		super(context);
		initView(context);
	}

	public WatchesGuideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public WatchesGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	private void initView(Context context)
	{
		inflate(context, R.layout.watches_guide_view, this);
		cancelView = (ImageView)findViewById(R.id.guide_cancel);
		clearView = (ImageView)findViewById(R.id.guide_clear);
		setGravity(Gravity.CENTER);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				cancelView.setVisibility(View.GONE);
				clearView.setVisibility(View.GONE);
				setVisibility(GONE);
			}
		});
		setBackgroundColor(Color.parseColor("#8f000000"));
	}

	/**
	 * Records the flag as soon as the guide is shown, not when it is dismissed. Always returns
	 * true.
	 */
	public boolean showCancelGuide()
	{
		setVisibility(View.VISIBLE);
		clearView.setVisibility(View.GONE);
		cancelView.setVisibility(View.VISIBLE);
		PreferenceCacheManager.putBoolean(cancelKey, true);
		return true;
	}

	public boolean isCancelGuideShown(){
		return PreferenceCacheManager.getBoolean(cancelKey, false);
	}

	public boolean isClearGuideShown(){
		return PreferenceCacheManager.getBoolean(clearKey, false);
	}

	public void showClearGuide()
	{
		setVisibility(View.VISIBLE);
		clearView.setVisibility(View.VISIBLE);
		cancelView.setVisibility(View.GONE);
		PreferenceCacheManager.putBoolean(clearKey, true);
	}

	public void hideGuide(){
		handler.removeMessages(0);
		setVisibility(GONE);
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case 0:
				setVisibility(GONE);
				break;

			default:
				break;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Drops every pending message before detaching, so no hide runs on a view that has left
		// the window.
		handler.removeCallbacksAndMessages(null);
		super.onDetachedFromWindow();
	}
}
