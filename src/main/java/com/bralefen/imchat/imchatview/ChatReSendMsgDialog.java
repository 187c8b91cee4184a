/*
 * A two-button confirmation dialog. It reports cancel as item 0 and confirm as item 1, together
 * with the position given to showAt, and then dismisses itself. The mode fixed at construction
 * decides the wording. Mode 0 keeps the texts from the layout, while mode 1 replaces the confirm
 * label and the body with the notice that unfollowing stops messages. Each time the dialog
 * appears, its content layout scales in vertically.
 */
package com.bralefen.imchat.imchatview;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.im.R;
import com.bralefen.imchat.ui.onclicklistener.DialogOnclickListener;
import com.bralefen.utils.StringUtilsLite;

public class ChatReSendMsgDialog extends Dialog implements android.content.DialogInterface, View.OnClickListener {

	private Button cancelButton;

	private Button confirmButton;

	private RelativeLayout layout;
	
	private TextView contentText;

	private Activity activity;

	private int messagePosition;

	//resend 0, unfollow 1
	private int mode = 0;


	/**
	 * May stay null; clicks then only dismiss.
	 */
	private DialogOnclickListener clickListener = null;

	public ChatReSendMsgDialog(Activity activity, int mode) {
		super(activity, R.style.dialog_tran);
		this.activity = activity;
		// Read only in initViews, so the wording is settled when the dialog is first created.
		this.mode = mode;
	}

	public void setOnDialogClickListener(DialogOnclickListener listener) {
		this.clickListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		setContentView(R.layout.dialog_chatresendmagdialog);
		WindowManager.LayoutParams attributes = getWindow().getAttributes();
		attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
		attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(attributes);
		// Runs after setContentView so findViewById finds the buttons and text.
		initViews(activity);
	}

	private void initViews(Context activity) {
		cancelButton = (Button) findViewById(R.id.resenddialog_cancle);
		confirmButton = (Button) findViewById(R.id.resenddialog_right);
		layout = (RelativeLayout) findViewById(R.id.resenddialog_layout);
		
		contentText = (TextView) findViewById(R.id.resenddialog_text_content);

		cancelButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				// scaleY runs from 0 to 1 over 300 ms with overshoot tension 2, so the panel
				// briefly grows past full height before settling.
				ObjectAnimator animator = ObjectAnimator.ofFloat(layout, "scaleY", 0, 1).setDuration(300);
				animator.setInterpolator(new OvershootInterpolator(2));
				animator.start();
			}
		});
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		
		// Only mode 1 rewrites texts; every other value leaves the layout's own resend wording.
		if(mode == 1){
			confirmButton.setText(StringUtilsLite.getString(R.string.imchat_confirm, new Object[0]));
			contentText.setText(StringUtilsLite.getString(R.string.imchat_black_will_cancel_follow_cant_send_msg, new Object[0]));
		}

	}

	@Override
	public void onClick(View v) {
		// Cancel still notifies the listener with item 0, unlike back or an outside touch, which
		// dismiss silently.
		if (v.getId() == R.id.resenddialog_cancle) {
			if (clickListener != null)
				clickListener.onItemClick(0, messagePosition);
			dismissIfShowing();
		} else if (v.getId() == R.id.resenddialog_right) {
			if (clickListener != null)
				clickListener.onItemClick(1, messagePosition);
			dismissIfShowing();
		}
	}

	/**
	 * Stores the position first so a later click reports it; if already showing, only the position
	 * changes.
	 */
	public void showAt(int position) {
		messagePosition = position;
		if (!isShowing())
			show();
	}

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
