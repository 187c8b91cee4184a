/*
 * Dialog form of the contact search, which ContactsView opens from its search row in dialog mode
 * (type 1). It builds its SerachView in the constructor, starts it in show() and releases it in
 * dismiss(), pairing each showing with one release. Codes 0, 1 and 2 from the view each dismiss
 * first; code 1 then reports onReturn, while codes 0 and 2 both report onClose, which ContactsView
 * turns into its own code 2.
 */
package com.bralefen.contacts.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.bralefen.contacts.ui.view.SerachView;
import com.bralefen.im.R;
import com.bralefen.imchat.ui.onclicklistener.ChatClickListerner;

public class SerachContactsDialog extends Dialog {

	private View contentView; // 对话框视图
	private SerachView searchView; // 联系人
	private OpenChatListCallBack callback = null;
	private int contactType = 0;
	/**
	 * Set when a press begins in the upper area; only a release that follows such a press
	 * dismisses.
	 */
	private boolean touchDown = false;
	private FragmentActivity activity;
	private int listType = 1;

	public void setCallback(OpenChatListCallBack callback) {
		this.callback = callback;
	}

	public interface OpenChatListCallBack {

		void onClose();

		void onReturn();
	};

	public boolean fromChat = false;

	public SerachContactsDialog(FragmentActivity activity, int dialogType,
			int type, boolean from) {
		super(activity, R.style.imchatDialog);
		this.fromChat = from;
		this.activity = activity;
		this.contactType = dialogType;
		this.listType = type;
		setupContent(activity);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// No gravity is set here, so the full-size window keeps the style's default placement.
		lp.height = LinearLayout.LayoutParams.MATCH_PARENT;
		lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(lp);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	private void setupContent(FragmentActivity activity) {

		searchView = new SerachView(contactType, activity, listType, fromChat);
		if (searchView != null) {
			contentView = searchView.getRootView();
			this.setContentView(contentView);
			// Press then release on the empty upper area dismisses the dialog without any
			// callback.
			searchView.getUpperLayout().setOnTouchListener(
					new View.OnTouchListener() {
						public boolean onTouch(View v, MotionEvent event) {
							if (event.getAction() == MotionEvent.ACTION_DOWN) {
								touchDown = true;
								return true;
							}
							if (event.getAction() == MotionEvent.ACTION_UP
									&& touchDown) {
								dismiss();
								return true;
							}
							return false;
						}
					});
			searchView.setClickListener(new ChatClickListerner() {

				@Override
				public void onClick(int code) {
					if (code == 1) { // 返回按钮
						dismiss();
						if (callback != null) {
							callback.onReturn();
						}
					}
					if (code == 0) { // 关闭按钮
						dismiss();
						if (callback != null) {
							callback.onClose();
						}

					}
					// Code 2 is reported as onClose, the same as the close button, so the caller
					// treats it as a full close.
					if (code == 2) {
						dismiss();
						if (callback != null) {
							callback.onClose();
						}
					}
				}

			});

			setOnDismissListener(new OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
				}
			});

			setOnCancelListener(new OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
				}
			});
		}
	}

	private void setViewVisibility(View view, Object obj) {
		if (obj == null) {
			view.setVisibility(View.GONE);
		} else {
			view.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void show() {
		super.show();
		if (searchView != null) {
			searchView.start();
		}
	}

	@Override
	public void dismiss() {
		if (searchView != null) {
			searchView.release();
		}
		// Cleared so a later show() does not dismiss on a lone release.
		touchDown = false;
		super.dismiss();
	}
}
