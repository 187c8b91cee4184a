/*
 * A single-button message dialog whose layout is set in the constructor, so every setter works
 * before show. The title and secondary text start hidden and appear only when given non-empty
 * text. The message sits inside a scroll view, and that scroll view is hidden when the message is
 * empty. The confirm button calls onConfirm and then dismiss, which reports onDismissed with a
 * null tag.
 */
package com.bralefen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bralefen.R;

/*
 * 弹出自定义对话框
 */
public class CustomDialogConfirm extends Dialog implements
		android.view.View.OnClickListener {

	public TextView confirmButton;
	public TextView secondaryView;
	public TextView titleView;
	public TextView messageView;
	private Context context;
	private DismissListener dismissListener = null;

	private String titleText;
	private String messageText;
	private ScrollView scrollView = null;

	public CustomDialogConfirm(Context context) {
		super(context, R.style.da);
		this.context = context;
		initLayout();
	}

	public void initLayout() {
		setContentView(R.layout.cO);
		bindViews();
	}

	public void bindViews() {
		confirmButton = (TextView) findViewById(R.id.Vc);
		titleView = (TextView) findViewById(R.id.Vi);
		confirmButton.setOnClickListener(this);
		secondaryView = (TextView) findViewById(com.bralefen.baseui.R.id.er);
		// These views start hidden; setSecondaryText and setTitleText make them visible again when
		// given non-empty text.
		secondaryView.setVisibility(View.GONE);
		titleView.setVisibility(View.GONE);
		scrollView = (ScrollView) findViewById(R.id.LR);
		messageView = (TextView) findViewById(R.id.LU);
	}

	public void setTitleText(String text) {
		this.titleText = text;
		if (titleView != null) {
			titleView.setText(text);
		}
		if (TextUtils.isEmpty(text)) {
			titleView.setVisibility(View.GONE);
		} else {
			titleView.setVisibility(View.VISIBLE);
		}
	}

	public void setMessageText(String text) {
		this.messageText = text;
		if (messageView != null) {
			messageView.setText(text);
		}
		// Visibility is switched on the surrounding ScrollView, not the TextView. An empty message
		// therefore removes the whole scrolling area.
		if (TextUtils.isEmpty(text)) {
			scrollView.setVisibility(View.GONE);
		} else {
			scrollView.setVisibility(View.VISIBLE);
		}
	}

	public void setSecondaryText(String text) {
		this.messageText = text;
		if (secondaryView != null) {
			secondaryView.setText(text);
		}
		if (TextUtils.isEmpty(text)) {
			secondaryView.setVisibility(View.GONE);
		} else {
			secondaryView.setVisibility(View.VISIBLE);
		}
	}

	public void setSecondaryTextSize(float size) {
		if (secondaryView != null) {
			secondaryView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
		}
	}

	public void setTextSize(float size) {
		if (messageView != null) {
			messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
		}
	}

	/**
	 * Forwards to setMessageText, so the message's visibility rules apply here too.
	 */
	public void setContentText(String text) {
		setMessageText(text);
	}

	/**
	 * Forwards to setConfirmText.
	 */
	public void setButtonText(String text) {
		setConfirmText(text);
	}

	/**
	 * Unlike the bottom and new dialogs, empty or null text is applied as it is, which clears the
	 * label.
	 */
	public void setConfirmText(String text) {
		confirmButton.setText(text);
	}

	@Override
	public void show() {
		super.show();
	}

	public void setDismissListener(DismissListener dismissListener) {
		this.dismissListener = dismissListener;
	}

	@Override
	public void dismiss() {
		if (dismissListener != null) {
			dismissListener.onDismissed(null);
		}
		super.dismiss();
	}

	@Override
	public void onClick(View v) {
		// A matching id calls its listener callback first; dismiss then adds onDismissed.
		int id = v.getId();
		if (id == com.bralefen.baseui.R.id.eq) {
			if (dismissListener != null) {
				dismissListener.onCancel();
			}
			dismiss();
		} else if (id == R.id.Vc) {
			if (dismissListener != null) {
				dismissListener.onConfirm();
			}
			dismiss();
		}
	}

	public static interface DismissListener {

		public void onDismissed(Object tag);

		public void onConfirm();

		public void onCancel();
	}
}
