/*
 * Header view that inflates its layout straight into itself and finds the tips container.
 */
package com.bralefen.kmusic.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.bralefen.R;

public class MVHeadView extends LinearLayout{
	
	
	private View rootView;
	
	private LinearLayout tipsView;

	/**
	 * Returns this view itself, since inflating with this as root returns that root.
	 */
	public View getHeaderView() {
		return rootView;
	}

	public MVHeadView(Context context) {
        super(context);
        initView(context);
    }
	
    private void initView(Context context){
    	rootView = LinearLayout.inflate(context,R.layout.mv_headview, this);   
    	tipsView = (LinearLayout) rootView.findViewById(R.id.mvtips);
    }

}
