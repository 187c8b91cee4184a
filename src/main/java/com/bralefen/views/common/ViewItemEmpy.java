/*
 * Builds an empty-list placeholder in code: a vertical, centred LinearLayout with an image above a
 * line of text that starts with a default string. Its size is fixed when it is built, as the
 * screen width by either the given height or a height derived from the screen. onMeasure then
 * forces that size whatever the parent allows. setEmptyStyle uses the STYLE constants to choose
 * which of the image and the text are shown.
 */
package com.bralefen.views.common;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.utils.ConfigUtils;
import com.bralefen.utils.StringUtils;

public class ViewItemEmpy extends LinearLayout {
	private int mWidth;
	private int mHeight;
	public TextView text = null;
	private ImageView image = null;
	
	
	
	
	
	public ViewItemEmpy(Context context) {
		super(context);
		initView(context,0);
	}
	public ViewItemEmpy(Context context,int h) {
		super(context);
		initView(context,h);
	}

	public ViewItemEmpy(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context,0);
	}

	public ViewItemEmpy(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context,0);
	}
	
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// super still measures the children, but the view then reports mWidth by mHeight and
		// ignores the parent's limits.
		setMeasuredDimension(mWidth, mHeight);
	}
	
	private void initView(Context context,int h){
		this.removeAllViews();
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		setBackgroundResource(android.R.color.transparent);
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		mWidth = displayMetrics.widthPixels;
		// Only a zero h selects the screen-based height; any other value is used as it is.
		if(h == 0){
			// Subtracts ConfigUtils.getStatusBarHeight(context) plus two 48dp bars. At density 2.0 the bars are 2.0
			// * 48 * 2 = 192px. The sum is truncated to int.
			int bottomBarHeight = (int) (ConfigUtils.getStatusBarHeight(context) + displayMetrics.density * 48.0F * 2.0F);
			mHeight = displayMetrics.heightPixels - bottomBarHeight;
		}else{
			mHeight = h;
		}

		
		
		text = new TextView(context);
		text.setTextColor(context.getResources().getColor(R.color.by));
		text.setText(StringUtils.getAppString(R.string.tz, new Object[0]));
		text.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		
		image = new ImageView(context);
		// MATRIX draws the image at its own size from the top-left, with no fitting to the view.
		image.setScaleType(ImageView.ScaleType.MATRIX);
		LinearLayout.LayoutParams parmas = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The image is added before the text, so it sits above it in the vertical layout.
		addView(image, parmas);
		addView(text,layoutParams);
	}
	
	public TextView getTextView() {
		return text;
	}
	
	public static final int STYLE_DEFAULT = 0;
	public static final int STYLE_BLACK_LIST = 1;
	public static final int STYLE_RANK = 2;
	public void setEmptyStyle(int style) {
		// STYLE_BLACK_LIST loads the image but uses INVISIBLE, so the image keeps its space and
		// the text sits below an empty gap. STYLE_RANK shows the same image.
		if(style == STYLE_BLACK_LIST){
			image.setVisibility(View.INVISIBLE);
			image.setImageResource(R.drawable.En);
			text.setVisibility(View.VISIBLE);
		}else if(style == STYLE_RANK){ 
			image.setVisibility(View.VISIBLE);
			image.setImageResource(R.drawable.En);
			text.setVisibility(View.VISIBLE);
		}else{
			text.setVisibility(View.VISIBLE);
			image.setVisibility(View.GONE);
		}
	}
}
