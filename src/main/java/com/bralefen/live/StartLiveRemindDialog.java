/*
 * Shows a confirmation dialog with a sure button and a cancel button, and reports the outcome to a
 * CustomDialogNew.DismissListener. Both buttons end in dismiss, which calls the listener's Trigger
 * before closing; the sure button calls onCLickOk first.
 */
package com.bralefen.live;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.dialog.CustomDialogNew;

public class StartLiveRemindDialog extends Dialog implements View.OnClickListener {

	private TextView sureView;
	private TextView cancelView;
	private CustomDialogNew.DismissListener dismissListener = null;
	private Context context;

	public void setDismissListener(CustomDialogNew.DismissListener dismissListener) {
		this.dismissListener = dismissListener;
	}

	public StartLiveRemindDialog(Context context) {
		super(context, R.style.CustomDialog);
		this.context = context;
		initContent();
	}

	public StartLiveRemindDialog(Context context, boolean bb) {
		super(context, R.style.CustomDialog);
		this.context = context;
		initContent();
	}

	public void initContent() {
		setContentView(R.layout.dialog_startliveremind);
		initViews();
	}

	@Override
	public void setCanceledOnTouchOutside(boolean bb) {
		super.setCanceledOnTouchOutside(bb);
	}

	@Override
	public void show() {
		// Any exception thrown while showing the window is caught and dropped, so callers never
		// see a show failure.
		try {
			super.show();
		} catch (Exception e) {

		}
	}

	public void initViews() {

		sureView = (TextView) findViewById(R.id.tv_sure);
		sureView.setOnClickListener(this);
		cancelView = (TextView) findViewById(R.id.text_cancel);
		cancelView.setOnClickListener(this);
	}

	/**
	 * Sets the same field as setDismissListener; because the parameter type differs, it overloads
	 * rather than overrides Dialog's own setOnDismissListener.
	 */
	public void setOnDismissListener(CustomDialogNew.DismissListener listener) {
		dismissListener = listener;
	}

	@Override
	public void dismiss() {
		if (dismissListener != null) {
			dismissListener.Trigger(null);
		}
		super.dismiss();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.text_cancel:
			dismiss();

			break;
		case R.id.tv_sure:
			if (dismissListener != null) {
				dismissListener.onCLickOk();
			}
			dismiss();
			break;
		default:
			break;

		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (dismissListener != null)
			dismissListener.onBackPressed();
	}
}
