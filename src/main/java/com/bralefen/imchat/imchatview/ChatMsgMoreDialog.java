/*
 * A full-width popup with two actions on a chat message, clone and delete. The chosen action is
 * passed to a DialogOnclickListener together with the message position. The caller picks which
 * buttons appear with setPendingStyle and opens the dialog with showAt, and the OnShowListener
 * applies that style each time the dialog appears. A button click reports index 0 for clone or 1
 * for delete and then dismisses the dialog. Back or an outside touch cancels it without notifying
 * the listener.
 */
package com.bralefen.imchat.imchatview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bralefen.im.R;
import com.bralefen.imchat.ui.onclicklistener.DialogOnclickListener;

public class ChatMsgMoreDialog extends Dialog implements android.content.DialogInterface, View.OnClickListener {

	private Button cloneButton;

	private Button deleteButton;

	private LinearLayout layout;

	private boolean shown = false;

	private Activity activity;

	/**
	 * Set by showAt and passed back unchanged as the second argument of onItemClick.
	 */
	private int messagePosition;

	private boolean ownMessage;

	/**
	 * Style 0, 1 or 2 read by updateBackground on each show; 0, the default, shows both buttons.
	 */
	private int pendingStyle = 0;

	/**
	 * May stay null; a click then only dismisses the dialog.
	 */
	private DialogOnclickListener clickListener = null;

	public ChatMsgMoreDialog(Activity activity) {
		super(activity, R.style.dialog_tran);
		this.activity = activity;
	}

	public void setOnDialogClickListener(DialogOnclickListener listener) {
		this.clickListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With the window focusable, this flag keeps the dialog from interacting with the soft
		// input method.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		setContentView(R.layout.dialog_chatmsgmoredialog);
		// Width MATCH_PARENT and height WRAP_CONTENT stretch the dialog across the screen while
		// keeping it only as tall as its layout needs.
		WindowManager.LayoutParams attributes = getWindow().getAttributes();
		attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
		attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(attributes);
		// Must follow setContentView, because findViewById in initViews searches the content that
		// was just set.
		initViews(activity);
	}

	private void initViews(Context activity) {
		cloneButton = (Button) findViewById(R.id.chatmoremsgdialog_clone);
		deleteButton = (Button) findViewById(R.id.chatmoremsgdialog_delete);

		layout = (LinearLayout) findViewById(R.id.chatmoremsgdialog_layout);

		cloneButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				// Applied on show, not in setPendingStyle, because the buttons only exist after
				// onCreate.
				updateBackground(pendingStyle);
			}
		});
		setCancelable(true);
		// Outside touches and back both cancel; neither path calls clickListener.
		setCanceledOnTouchOutside(true);

	}

	public void setPendingStyle(int style) {
		pendingStyle = style;
	}

	/**
	 * Must run after onCreate, since the buttons are null until initViews. Style 0 gives top and
	 * bottom drawables, while 1 and 2 give the one remaining button a single-item drawable; any
	 * other value changes nothing. Each branch reads the padding before setBackgroundResource and
	 * restores it afterwards, because a new background drawable can replace the view's padding
	 * with its own.
	 */
	public void updateBackground(int style) {
		if (style == 0) { // all of them
			cloneButton.setVisibility(View.VISIBLE);
			int l, r, t, b;
			l = cloneButton.getPaddingLeft();
			r = cloneButton.getPaddingRight();
			t = cloneButton.getPaddingTop();
			b = cloneButton.getPaddingBottom();
			cloneButton.setBackgroundResource(R.drawable.popup_menu_item_top);
			cloneButton.setPadding(l, t, r, b);

			deleteButton.setVisibility(View.VISIBLE);
			l = deleteButton.getPaddingLeft();
			r = deleteButton.getPaddingRight();
			t = deleteButton.getPaddingTop();
			b = deleteButton.getPaddingBottom();
			deleteButton.setBackgroundResource(R.drawable.popup_menu_item_bottom);
			deleteButton.setPadding(l, t, r, b);

		} else if (style == 1) { // only delete
			// Styles 1 and 2 hide one button and set the other back to VISIBLE.
			cloneButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.VISIBLE);
			int l, r, t, b;

			l = deleteButton.getPaddingLeft();
			r = deleteButton.getPaddingRight();
			t = deleteButton.getPaddingTop();
			b = deleteButton.getPaddingBottom();
			deleteButton.setBackgroundResource(R.drawable.popup_menu_item_single);
			deleteButton.setPadding(l, t, r, b);

		} else if (style == 2) { // only clone
			deleteButton.setVisibility(View.GONE);
			cloneButton.setVisibility(View.VISIBLE);
			int l, r, t, b;
			l = cloneButton.getPaddingLeft();
			r = cloneButton.getPaddingRight();
			t = cloneButton.getPaddingTop();
			b = cloneButton.getPaddingBottom();
			cloneButton.setBackgroundResource(R.drawable.popup_menu_item_single);
			cloneButton.setPadding(l, t, r, b);
		}
	}

	@Override
	public void onClick(View v) {
		// The listener runs first and the dialog is dismissed afterwards, whether or not a
		// listener is set.
		if (v.getId() == R.id.chatmoremsgdialog_clone) {
			if (clickListener != null)
				clickListener.onItemClick(0, messagePosition);
			dismissIfShowing();
		} else if (v.getId() == R.id.chatmoremsgdialog_delete) {
			if (clickListener != null)
				clickListener.onItemClick(1, messagePosition);
			dismissIfShowing();
		}
	}

	/**
	 * The position is stored before show, so a click reports the message the dialog was opened
	 * for; calling it again while showing only updates the stored values.
	 */
	public void showAt(int position, boolean own) {
		messagePosition = position;
		ownMessage = own;
		if (!isShowing())
			show();
	}

	/**
	 * Makes dismissal a no-op when the dialog is not on screen.
	 */
	public void dismissIfShowing() {
		if (isShowing())
			dismiss();
	}

	@Override
	public void show() {
		super.show();
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}
}
