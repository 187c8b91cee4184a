/*
 * Builds a full-size loading overlay by inflating one layout and adding it over a transparent
 * background. It keeps handles to that layout's progress bar, text, icon and background view.
 * Callers then adjust the overlay: they set or clear the text, swap the spinner for a still icon,
 * replace the spinner drawable, or clear the background. Each setter checks its view for null
 * first, so a layout missing one of those ids turns that call into a no-op.
 */
package com.bralefen.views.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.baseui.R;

public class BlackBGViewLoading extends RelativeLayout {
	private ProgressBar mProgressBar;
	private TextView mLoadingTextView;
	private ImageView mImageIcon;
	private AnimationDrawable animationDrawable;
	private ImageView loadImageView;
	private View mBG;
	public BlackBGViewLoading(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context,0);
	}

	public BlackBGViewLoading(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context,0);
	}

	public BlackBGViewLoading(Context context) {
		super(context);
		initView(context,0);
	}
	
	public BlackBGViewLoading(Context context,int h) {
		super(context);
		initView(context,0);
	}
	
	/**
	 * The h argument plays no part here; the overlay's size comes only from the MATCH_PARENT
	 * params.
	 */
	private void initView(Context context,int h){
		setBackgroundResource(android.R.color.transparent);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		// Inflated with a null root, so the layout's own root params are dropped and layoutParams
		// is used when it is added below.
		ViewGroup view = (ViewGroup)View.inflate(context, R.layout.E, null);
		mProgressBar = (ProgressBar)view.findViewById(R.id.cp);
        mLoadingTextView = (TextView)view.findViewById(R.id.M);
		mImageIcon = (ImageView)view.findViewById(R.id.bi);
		mBG=view.findViewById(R.id.bN);
		addView(view,layoutParams);
	}
	
	public void setLoadingText(String text){
		// A null or empty string is ignored and keeps the previous text; removeLoadingText is the
		// way to clear it.
		if(mLoadingTextView != null && !TextUtils.isEmpty(text)){
			mLoadingTextView.setText(text);
		}
	}
	public void removeLoadingText(){
		if(null != mLoadingTextView) mLoadingTextView.setText("");
	}
	public void setImageIconVisible(){
		if(mImageIcon != null)
			mImageIcon.setVisibility(View.VISIBLE);
		// Stops any view animation on the bar, then hides it with GONE so it no longer takes space
		// next to the icon.
		if(mProgressBar != null){
			mProgressBar.clearAnimation();
			mProgressBar.setVisibility(View.GONE);
		}
	}
	public void setNoBg(){
		if(mBG != null)mBG.setBackgroundColor(Color.TRANSPARENT);
	}
	/**
	 * Same as the no-argument form, but also sets which image the icon shows.
	 */
	public void setImageIconVisible(int resId){
		if(mImageIcon != null){
			mImageIcon.setVisibility(View.VISIBLE);
			mImageIcon.setImageResource(resId);
		}
		if(mProgressBar != null){
			mProgressBar.clearAnimation();
			mProgressBar.setVisibility(View.GONE);
		}
	}
	
	public void setProgressDrawable(Drawable drawable){
		// A spinning bar draws its indeterminate drawable, so this replaces what the spinner looks
		// like.
		if(null != mProgressBar) mProgressBar.setIndeterminateDrawable(drawable);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
        if(null != animationDrawable) animationDrawable.start();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if(null != animationDrawable){
			animationDrawable.stop();
			animationDrawable = null;
		}
	}
}
