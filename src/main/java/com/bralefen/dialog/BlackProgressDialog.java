/*
 * Wraps one CustomDialog as a cancelable progress indicator for an Activity. Each show call first
 * dismisses any dialog this object still shows, then builds and shows a new one, so this wrapper
 * keeps at most one dialog visible. Only showProgressWithMessage checks that the Activity exists
 * and is not finishing before it builds.
 */
package com.bralefen.dialog;

import android.app.Activity;

import com.bralefen.baseui.R;

/*
 * 弹出黑色progress dialog.
 */
public class BlackProgressDialog {
	
	private CustomDialog progressDialog = null;
	private Activity activity = null;

	public BlackProgressDialog(Activity activity) {
		this.activity = activity;
	}
	/**
	 * 显示ProgressDialog
	 */
	public void showProgress() {
		dismissProgress();
		this.progressDialog = new CustomDialog(activity, R.style.cS,
				R.layout.F);
		progressDialog.show();
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * 隐藏ProgressDialog
	 */
	public void dismissProgress() {
		if (this.progressDialog != null && this.progressDialog.isShowing()) {
			this.progressDialog.dismiss();
		}
	}

	public void showProgressWithMessage(String message) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		dismissProgress();
		this.progressDialog = new CustomDialog(activity, R.style.cS,
				R.layout.F);
		// The message is stored before show, so CustomDialog's bindViews, which runs when the
		// dialog is created, applies it to the message view.
		progressDialog.setMessageText(message);
		progressDialog.show();
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(true);
	}
}
