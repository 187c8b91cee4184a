/*
 * Draws a progress fill whose width is the given percentage of this view's width, with a label
 * that shows the two-decimal percentage, a loading text at 0, or the full text from 95 upward.
 */
package com.bralefen.detail.gift.views.gifttop;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.utils.StringUtils;

import java.text.DecimalFormat;

public class LuckyBagProgressBar extends RelativeLayout{

	public TextView percentText;
	private ImageView fillView;
	private final String fullText;
	
	public LuckyBagProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		fullText = StringUtils.getString(R.string.lucky_bag_full_text, new Object[0]);
		initView(context);
	}
	public LuckyBagProgressBar(Context context) {
		this(context, null);
	}

	public LuckyBagProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	private void initView(Context context){
		LayoutInflater.from(context).inflate(R.layout.lucky_bag_progress_bar, this);
		percentText=(TextView)findViewById(R.id.lucky_bag_percent_text);
		fillView=(ImageView)findViewById(R.id.lucky_bag_fill_view);
	}
	
	/**
	 * 
	 * @param rightMargin   0-100		百分比，不需要转换
	 */
	public void setProgress(float rightMargin){
		float lowerLimit = 3f;
		float upperLimit = 95f;
		if(rightMargin > 0 && rightMargin < lowerLimit)
			rightMargin = lowerLimit;
		float togoWidth = rightMargin / 100;
		int width = getWidth();
		LayoutParams params = (LayoutParams) fillView.getLayoutParams();
		// Equivalent to roughly percent × width: for a width of 300 and 40, 300 - (int)(0.6 × 300)
		// = 120px. Before layout getWidth is 0, so the fill is 0.
		params.width = width - (int)((1 - togoWidth) * width);
		fillView.setLayoutParams(params);
		fillView.postInvalidate();
		// From 95 up, the bar is treated as full and the label switches to fullText in a yellow
		// tint.
		if (rightMargin < upperLimit) {
			// The pattern always keeps two decimals, e.g. 45.5 becomes "45.50%".
			String progress = new DecimalFormat("##0.00").format(rightMargin) + "%";
			if (rightMargin == 0) {
				percentText.setText("加载中...");
			} else {
				percentText.setText(progress);
			}
			percentText.setTextColor(Color.parseColor("#FFFFFF"));
		} else {
			percentText.setText(fullText);
			percentText.setTextColor(Color.parseColor("#FFF3A5"));
		}
	}
}
