/*
 * Wraps a loading dialog that is rebuilt on each showProgress call and replaces any one still
 * shown. The options from setOptions are read when the dialog is built, so they must be set before
 * showProgress. The listener is handed to that one dialog and notified when it closes.
 */
package com.bralefen.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.bralefen.baseui.R;

public class ProgressDialog {
	public interface Progressdialoglistener {
		/**
		 * 当对话框关闭时调用
		 */
		public void onDismiss2();
	}

	private CustomDialog dialog = null;
	private Context context = null;
	/**
	 * Defaults to true; the dialog is set cancelable regardless of this value.
	 */
	boolean canceledOnTouchOutside = true;
	private Progressdialoglistener listener;

	public ProgressDialog(Context context) {
		this.context = context;
	}

	public void showProgress() {
		// Dismissing first keeps this wrapper to one dialog on screen at a time.
		hideProgress();
		createAndShowDialog();
	}

	public boolean isShowing(){
		return dialog != null && dialog.isShowing();
	}
	
	public void hideProgress() {
		try {
			if (dialog != null) {
				dialog.dismiss();
			}
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), "hideProgressBar ", e);
		}
	}

	public void setOptions(boolean canceledOnTouchOutside, Progressdialoglistener listener) {
		this.canceledOnTouchOutside = canceledOnTouchOutside;
		this.listener = listener;
	}

	private void createAndShowDialog() {
		dialog = new CustomDialog(context, R.style.cS, R.layout.aI);

		// The dialog is shown before its views are looked up and its options are set.
		dialog.show();
		TextView text = (TextView) dialog.findViewById(R.id.ax);

		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
		text.setText(R.string.ci);

		// Captured so that this dialog notifies the listener it was built with, even if setOptions
		// changes the field later.
		final Progressdialoglistener dialogListener = listener;
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (dialogListener != null) {
					dialogListener.onDismiss2();
				}
				// The field is cleared only if it still holds this dialog's listener, so a
				// listener set for a later dialog survives.
				if (listener == dialogListener) {
					listener = null;
				}
			}
		});
	}

	public void updateMessage(String message, boolean isLoginProgress){
		// Needs showProgress to have run, because dialog is null until then.
		dialog.findViewById(R.id.aw).setVisibility(isLoginProgress?View.VISIBLE:View.GONE);
		TextView textView = (TextView) dialog.findViewById(R.id.ax);
		textView.setText(message);
	}
}
