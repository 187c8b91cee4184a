/*
 * Shows the contacts list as a full-size dialog window anchored to the bottom. The constructor
 * builds the ContactsView at once; show() then starts and refreshes it, and dismiss() stops it, so
 * each show/dismiss pair opens and ends one worker thread. Button codes from the view become a
 * dismissal plus an optional OpenChatListCallBack call. close() also posts a close event on the
 * shared event bus.
 */
package com.bralefen.contacts.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.bralefen.R;
import com.bralefen.contacts.ui.view.ContactsView;
import com.bralefen.imchat.model.ColoseEventBusModel;
import com.bralefen.imchat.ui.onclicklistener.ChatClickListerner;
import com.bralefen.manager.EventBusManager;
import com.bralefen.utils.LivingLog;

public class ContactsDialog extends Dialog {

	private View contentView; // 对话框视图
	private ContactsView contactsView; // 联系人
	private OpenChatListCallBack callback = null;
	private int contactType = 0;
	/**
	 * Set when a press begins inside the blank upper strip; a release there dismisses only if the
	 * press also began there. Reset in dismiss() so the next showing starts clean.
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

	public ContactsDialog(FragmentActivity activity, int dialogType, int type,
			boolean from) {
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

		lp.height = LinearLayout.LayoutParams.MATCH_PARENT;
		lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
		lp.gravity = Gravity.BOTTOM;
		getWindow().setAttributes(lp);
		// Resize mode lets the window shrink when the soft keyboard opens, keeping the list above
		// it.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	private void setupContent(FragmentActivity activity) {

		contactsView = new ContactsView(contactType, activity, listType,
				fromChat);
		if (contactsView != null) {
			contentView = contactsView.getRootView();
			this.setContentView(contentView);
			// Tapping the empty strip above the list acts like tapping outside: press then release
			// dismisses without calling the callback.
			contactsView.getContactLayoutUp().setOnTouchListener(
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
			contactsView.setClickListener(new ChatClickListerner() {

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
					// Code 2 comes from a list row opening a chat or from the search dialog
					// closing; here the dialog just closes with no callback.
					if (code == 2) { // 会话
						dismiss();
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
		// start() must run before refresh(), because refresh() posts to the worker handler that
		// start() creates.
		super.show();
		if (contactsView != null) {
			contactsView.start();
			contactsView.refresh();
		}
	}

	@Override
	public void dismiss() {

		if (contactsView != null) {
			contactsView.stop();
		}
		touchDown = false;
		LivingLog.debug("Contacts", "111111111111");
		super.dismiss();
	}

	@Override
	public void onBackPressed() {
		if (callback != null) {
			callback.onReturn();
		}
		super.onBackPressed();
	}

	/**
	 * Dismisses, then posts a ColoseEventBusModel with type 1 to the shared event bus for any
	 * subscriber.
	 */
	public void close() {
		if (contactsView != null) {
			dismiss();
			ColoseEventBusModel mode = new ColoseEventBusModel();
			mode.type = 1;
			EventBusManager.getInstance().getBus().post(mode);
		}
	}
}
