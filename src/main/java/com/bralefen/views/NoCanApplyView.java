/*
 * Inflates the view_no_can_apply layout into this RelativeLayout when it is constructed. It keeps
 * the layout's description TextView so that setDescription can change the text later.
 */
package com.bralefen.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.R;

public class NoCanApplyView extends RelativeLayout {
	
	private TextView descriptionView;
	public NoCanApplyView(Context context) {
		super(context);
		initView(context);
	}
	
	public NoCanApplyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	private void initView(Context context) {
		// Passing this as the root attaches the inflated views as children, which lets
		// findViewById below find the description view.
		LayoutInflater.from(context).inflate(R.layout.view_no_can_apply, this);
		descriptionView = (TextView) findViewById(R.id.description);
	}
	
	public void setDescription(String desc) {
		descriptionView.setText(desc);
	}

}
