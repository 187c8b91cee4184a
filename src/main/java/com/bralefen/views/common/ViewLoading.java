/*
 * Shows a loading animation whose layout AsyncLayoutInflater inflates off the main thread; the
 * result is added to this view when inflation finishes. The frame animation runs only while the
 * view is visible: setVisibility starts or stops it, and the inflate callback starts it if the
 * view is already visible. view and loadingAnim stay null until that callback runs. Until then
 * setWrapContent keeps rescheduling itself, while setMatchParent does nothing. The view also
 * consumes every touch, so nothing beneath it can be tapped while it is showing.
 */
package com.bralefen.views.common;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.asynclayoutinflater.view.AsyncLayoutInflater;

import com.bralefen.baseui.R;

public class ViewLoading extends RelativeLayout {
	private AnimationDrawable loadingAnim;
	private ViewGroup view;
	private boolean mLoadingSuccess = false;

	public ViewLoading(Context context) {
		super(context);
		initView(context, 0);
	}

	public ViewLoading(Context context, int h) {
		super(context);
		initView(context, 0);
	}

	public ViewLoading(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, 0);
	}

	public ViewLoading(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, 0);
	}

	private void initView(final Context context, int h) {
		// In the layout editor preview nothing is inflated, and the view stays empty.
		if (isInEditMode()) {
			return;
		}
		setBackgroundResource(android.R.color.transparent);

		int layoutId = R.layout.J;
		AsyncLayoutInflater asyncLayoutInflater = new AsyncLayoutInflater(context);
		// Passing this as parent only supplies layout params; the callback adds the view itself.
		asyncLayoutInflater.inflate(layoutId, this, new AsyncLayoutInflater.OnInflateFinishedListener() {
			@Override
			public void onInflateFinished(@NonNull View view, int resid, @Nullable ViewGroup parent) {
				ViewLoading.this.view = (ViewGroup) view;
				ImageView loadImageView = (ImageView) view.findViewById(R.id.bM);
				// The ImageView's background must be an AnimationDrawable for this cast to
				// succeed.
				loadingAnim = (AnimationDrawable) loadImageView.getBackground();
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

				addView(view, layoutParams);
				// setVisibility calls made before inflation finished found loadingAnim null, so
				// the current visibility is checked here to start the animation.
				if (getVisibility() == View.VISIBLE) {
					loadingAnim.start();
				}
				// Set last, after the view is attached, so setWrapContent proceeds only once view
				// has its params.
				mLoadingSuccess = true;
			}
		});

	}

	public void setWrapContent(final int topMargin) {
		// The delay passed below is 3 milliseconds, so the call polls every 3 ms until inflation
		// ends and then applies topMargin once.
		if (!mLoadingSuccess) {
			// layout is still inflating asynchronously, retry shortly
			postDelayed(new Runnable() {
				@Override
				public void run() {
					setWrapContent(topMargin);
				}
			}, 3);
			return;
		}
		if (view != null) {
			// These are RelativeLayout params, since the callback attached the view with them.
			LayoutParams params = (LayoutParams) view.getLayoutParams();
			if (params != null) {
				params.height = LayoutParams.WRAP_CONTENT;
				params.width = LayoutParams.MATCH_PARENT;
				params.setMargins(0, topMargin, 0, 0);
				view.setLayoutParams(params);
			}
		}
	}

	/**
	 * Before inflation finishes view is null, and this call is dropped with no retry.
	 */
	public void setMatchParent() {
		if (view != null) {
			LayoutParams params = (LayoutParams) view.getLayoutParams();
			if (params != null) {
				params.height = LayoutParams.MATCH_PARENT;
				params.width = LayoutParams.MATCH_PARENT;
				params.setMargins(0, 0, 0, 0);
				view.setLayoutParams(params);
			}
		}
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (visibility == View.VISIBLE) {
			if (loadingAnim != null)
				loadingAnim.start();
		} else {
			if (loadingAnim != null)
				loadingAnim.stop();
		}

	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning true takes every touch away from the children and hands it to onTouchEvent,
		// which also returns true. Taps never reach the views inside it or the views below it.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}
}
