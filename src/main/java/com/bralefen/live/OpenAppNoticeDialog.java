/*
 * Shows a two-button notice and reports the user's action to an optional
 * CustomDialogNew.DismissListener. Both constructors inflate the layout and wire the buttons
 * before returning. The ok button calls onCLickOk and then dismisses, while the other button only
 * dismisses. When a listener is set, each dismiss calls Trigger(null) first.
 */
package com.bralefen.live;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.im.R;

public class OpenAppNoticeDialog extends Dialog implements View.OnClickListener {

	private TextView okButton,cancelButton;
	private Context context;
	private CustomDialogNew.DismissListener dismissListener = null;

	public void setDismissListener(CustomDialogNew.DismissListener dismissListener) {
		this.dismissListener = dismissListener;
	}

	public OpenAppNoticeDialog(Context context) {
		super(context, R.style.cT);
		this.context = context;
		setupContent();
	}

	public OpenAppNoticeDialog(Context context, boolean cancelable) {
		super(context, R.style.cT);
		this.context = context;
		setupContent();
		setCancelable(cancelable);
	}

	public void setupContent() {
		setContentView(R.layout.ag);
		initViews();
	}

	@Override
	public void setCanceledOnTouchOutside(boolean cancel) {
		super.setCanceledOnTouchOutside(cancel);
	}

	@Override
	public void show() {
		// Any exception from showing is caught and ignored, so show never throws to the caller.
		try {
			super.show();
		} catch (Exception e) {
		}
	}

	public void initViews() {
		okButton = (TextView) findViewById(R.id.eX);
		okButton.setOnClickListener(this);
		cancelButton = (TextView) findViewById(R.id.ev);
		cancelButton.setOnClickListener(this);
	}

	/**
	 * Has the same effect as setDismissListener: the old listener is replaced, not chained.
	 */
	public void replaceDismissListener(CustomDialogNew.DismissListener listener) {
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
		int id = v.getId();
		if (id == R.id.eX) {
			if (dismissListener != null) {
				dismissListener.onCLickOk();
			}
			dismiss();
			} else if (id == R.id.ev) {
				dismiss();
			}
	}

	@Override
	public void onBackPressed() {
		// For a cancelable dialog the default handling cancels and so dismisses, which means
		// Trigger(null) reaches the listener before onBackPressed.
		super.onBackPressed();
		if (dismissListener != null) {
			dismissListener.onBackPressed();
		}
	}
}
