/*
 * A confirm dialog anchored to the bottom of the screen and stretched to screen width, with a
 * title, a subtitle and two text buttons. The constructor inflates and binds everything at once,
 * so setters may be called before show. A button click calls the listener's onConfirm or onCancel
 * and then dismiss. Every dismiss reports onDismissed first. A back press goes through the base
 * class first and then calls onBackPressed2.
 */
package com.bralefen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.utils.DisplayUtils;

/*
 * 弹出自定义对话框
 */
public class CustomBottomDialog extends Dialog implements
		android.view.View.OnClickListener {

	public TextView positiveButton;
	public TextView negativeButton;
	public TextView titleView;
	public TextView subtitleView;
	public View divider;
	private Context context;
	private View rootView;
	private DismissListener dismissListener = null;

	private String titleText;
	private String subtitleText;
	private String negativeText;
	private String positiveText;

	public CustomBottomDialog(Context context) {
		super(context, R.style.hf);
		this.context = context;
		initViews();
		getWindow().setGravity(Gravity.BOTTOM);
		// The width comes from DisplayUtils.getScreenWidth and the height wraps the content, so
		// the dialog fills the bottom edge.
		getWindow().setLayout(DisplayUtils.getScreenWidth(), LayoutParams.WRAP_CONTENT);
	}

	public void initViews() {
		rootView = LayoutInflater.from(context).inflate(
				R.layout.cN, null);
		setContentView(rootView);
		positiveButton = (TextView) rootView
				.findViewById(R.id.Vc);
		negativeButton = (TextView) rootView
				.findViewById(com.bralefen.baseui.R.id.eq);
		titleView = (TextView) rootView
				.findViewById(R.id.Vi);
		subtitleView = (TextView) rootView.findViewById(com.bralefen.baseui.R.id.er);
		divider = rootView.findViewById(R.id.Ub);
		positiveButton.setOnClickListener(this);
		negativeButton.setOnClickListener(this);
		// On the constructor's first call all four text fields are still null. The title and
		// subtitle are therefore hidden, and both buttons keep the layout's own labels because
		// empty text is ignored.
		setTitleText(titleText);
		setSubtitleText(subtitleText);
		setPositiveText(positiveText);
		setNegativeText(negativeText);
		// Touches outside the dialog never close it; only the buttons, the back key or a caller's
		// dismiss do.
		setCanceledOnTouchOutside(false);
		int color = context.getResources().getColor(R.color.fn);
		positiveButton.setTextColor(color);
		negativeButton.setTextColor(color);
	}

	/**
	 * Hides the divider and the negative button, leaving one button, and swaps the positive
	 * button's background to R.drawable.gx.
	 */
	public void hideNegativeButton() {
		divider.setVisibility(View.GONE);
		negativeButton.setVisibility(View.GONE);
		positiveButton.setBackgroundResource(R.drawable.gx);
	}
	
	public void removeDimAmount(){
		getWindow().setDimAmount(0.0f);
	}

	public void setTitleText(String text) {
		this.titleText = text;
		if (titleView != null) {
			titleView.setText(text);
		}
		// Null or empty text hides the title entirely instead of leaving a blank line.
		if (TextUtils.isEmpty(text)) {
			titleView.setVisibility(View.GONE);
		} else {
			titleView.setVisibility(View.VISIBLE);
		}
	}

	public void setSubtitleText(String text) {
		subtitleText = text;
		if (subtitleView != null) {
			subtitleView.setText(text);
		}
		if (TextUtils.isEmpty(text)) {
			subtitleView.setVisibility(View.GONE);
		} else {
			subtitleView.setVisibility(View.VISIBLE);
		}
	}

	public void setSubtitleTextSize(float size) {
		if (subtitleView != null) {
			subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
		}
	}

	public void setNegativeText(String text) {
		// Null or empty text is ignored and the previous label stays, so this setter cannot blank
		// a button.
		if (!TextUtils.isEmpty(text)) {
			negativeText = text;
			negativeButton.setText(text);
		}
	}

	public void setPositiveText(String text) {
		if (!TextUtils.isEmpty(text)) {
			positiveText = text;
			positiveButton.setText(text);
		}
	}

	public void setDismissListener(DismissListener dismissListener) {
		this.dismissListener = dismissListener;
	}

	@Override
	public void dismiss() {
		// onDismissed fires with a null tag before the window closes, on every path that reaches
		// dismiss.
		if (dismissListener != null) {
			dismissListener.onDismissed(null);
		}
		super.dismiss();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Each button calls its listener callback before dismiss, so a listener sees onCancel or
		// onConfirm followed by onDismissed.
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

	@Override
	public void onBackPressed() {
		// The base class runs first. When the dialog is cancelable this dismisses it and fires
		// onDismissed, and only after that is onBackPressed2 called.
		super.onBackPressed();
		if (dismissListener != null) {
			dismissListener.onBackPressed2();
		}
	}

	/**
	 * It is an abstract class so that onBackPressed2 can stay optional, with an empty default.
	 */
	public static abstract class DismissListener {

		public abstract void onDismissed(Object tag);

		public void onBackPressed2() {
		}

		public abstract void onConfirm();

		public abstract void onCancel();
	}
}
