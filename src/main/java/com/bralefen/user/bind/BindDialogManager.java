/*
 * Builds and shows one CustomDialogNew at a time for the binding flows, setting button texts and
 * visibility by BindType and forwarding button taps to the listener the caller supplies. show
 * dismisses any dialog still showing, stores the listener, creates a fresh dialog, configures it
 * in applyButtons and displays it. clickListener dismisses the dialog before calling onCancel or
 * onConfirm, so callbacks need not dismiss it themselves.
 */
package com.bralefen.user.bind;

import android.content.Context;
import android.view.View;

import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.im.R;
import com.bralefen.utils.StringUtilsLite;

public class BindDialogManager {

	private Context context;
	/**
	 * Both fields are replaced on each show, so only the most recent listener receives taps.
	 */
	public CustomDialogNew dialog;
	public ButtonClickListener buttonListener;

	public BindDialogManager(Context context) {
		this.context = context;
	}

	public void show(BindType type, String title, String msg, ButtonClickListener listener) {
		dismiss();
		this.buttonListener = listener;
		dialog = new CustomDialogNew(context);
		applyButtons(type, title, msg);
		// Tapping outside closes the dialog without calling either listener method.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Both buttons get the shared clickListener. UnBindSuc and BindFail hide the ok button,
	 * leaving onCancel as their only route. Any type not listed keeps the dialog's default button
	 * setup.
	 */
	private void applyButtons(BindType type, String title, String msg) {
		dialog.cancelButton.setOnClickListener(clickListener);
		dialog.okButton.setOnClickListener(clickListener);
		dialog.setTitleText(title);
		dialog.setMessageText(msg);
		if (type == BindType.GoBind) {
			dialog.cancelButton.setText(StringUtilsLite.getAppString(R.string.dialog_redirect_quit));
			dialog.cancelButton.setVisibility(View.VISIBLE);
			dialog.okButton.setBackgroundResource(R.drawable.round4_blue_btn_bg_selector);

			dialog.okButton.setText(StringUtilsLite.getAppString(R.string.confirm));
			dialog.okButton.setVisibility(View.VISIBLE);
		} else if (type == BindType.UnBind) {
			dialog.cancelButton.setText(StringUtilsLite.getAppString(R.string.cancel));
			dialog.cancelButton.setVisibility(View.VISIBLE);
			dialog.okButton.setText(StringUtilsLite.getAppString(R.string.dialog_unbind));
			dialog.okButton.setVisibility(View.VISIBLE);
		} else if (type == BindType.UnBindSuc || type == BindType.BindFail) {
			dialog.cancelButton.setText(StringUtilsLite.getAppString(R.string.dialog_iknow));
			dialog.cancelButton.setVisibility(View.VISIBLE);
			dialog.okButton.setVisibility(View.GONE);
		} else if (type == BindType.Logout) {
			dialog.cancelButton.setText(StringUtilsLite.getAppString(R.string.cancel));
			dialog.cancelButton.setVisibility(View.VISIBLE);
			dialog.okButton.setText(StringUtilsLite.getAppString(R.string.dialog_quit));
			dialog.okButton.setVisibility(View.VISIBLE);
		} else if (type == BindType.UnBindFail) {
			dialog.cancelButton.setText(StringUtilsLite.getAppString(R.string.cancel));
			dialog.cancelButton.setVisibility(View.VISIBLE);
			dialog.okButton.setText(StringUtilsLite.getAppString(R.string.confirm));
			dialog.okButton.setVisibility(View.VISIBLE);
		} else if (type == BindType.RegisterFail) {
			dialog.cancelButton.setText(StringUtilsLite.getAppString(R.string.cancel));
			dialog.cancelButton.setVisibility(View.VISIBLE);
			dialog.okButton.setText(StringUtilsLite.getAppString(R.string.dialog_immediately_login));
			dialog.okButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Does nothing when no dialog has been created or it is already hidden, so show can call it
	 * unconditionally.
	 */
	public void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}

	}

	public enum BindType {
		GoBind,// 重定向绑定
		UnBind, // 是否解绑
		UnBindSuc, // 解绑完成
		BindFail, // 绑定失败
		Logout, // 退出登录
		UnBindFail,// 无法解绑
		RegisterFail,// 无法注册解绑
	}

	public interface ButtonClickListener {
		void onConfirm();
		void onCancel();
	}

	private View.OnClickListener clickListener=new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// root_layout only dismisses. tv_cancel calls onCancel and tv_sure calls onConfirm,
			// each after dismissing. Other ids are ignored.
			int i = v.getId();
			if (i == R.id.root_layout) {
				dismiss();
			} else if (i == R.id.tv_cancel) {
				dismiss();
				if (buttonListener != null) {
					buttonListener.onCancel();
				}
			} else if (i == R.id.tv_sure) {
				dismiss();
				if (buttonListener != null) {
					buttonListener.onConfirm();
				}
			}
		}
	};
}
