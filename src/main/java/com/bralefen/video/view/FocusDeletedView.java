/*
 * Inflates the focus_deleted layout through CustomBaseView and offers two hooks into it: a setter
 * for the tip text, and a way to attach a click listener to the close view.
 */
package com.bralefen.video.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.base.CustomBaseView;

public class FocusDeletedView extends CustomBaseView {

	private TextView tipText;

	public FocusDeletedView(Context context) {
		super(context);
	}

	@Override
	protected void initViews() {
		tipText = (TextView) findViewById(R.id.txt_tip);
	}

	public void setTip(String tip) {
		tipText.setText(tip);
	}

	public void setCloseClickListener(View.OnClickListener listener) {
		View view = findViewById(R.id.delete_video_close);
		view.setOnClickListener(listener);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.focus_deleted;
	}

}
