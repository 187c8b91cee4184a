/*
 * Wraps an Android PopupWindow so that a touch outside it dismisses it, and lets a subclass
 * configure the window before showing it. The constructor installs the outside-touch interceptor.
 * A caller supplies the content through setContentView or setContentViewById. A subclass then
 * calls preShow, which refuses to run without content, calls the onPreShow hook, and applies the
 * background, size and touch settings.
 */
package com.bralefen.views.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class PopupWindows {
	protected Context context;
	protected PopupWindow popupWindow;
	protected WindowManager windowManager;

	protected View contentView;
	protected Drawable background = null;

	public PopupWindows(Context context) {
		this.context = context;

		popupWindow = new PopupWindow(context);
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// ACTION_OUTSIDE reaches this listener because preShow makes the window
				// outside-touchable. Returning true consumes the event, while every other event
				// falls through to normal handling.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					popupWindow.dismiss();

					return true;
				}

				return false;
			}
		});

		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

	}

	/**
	 * On show
	 */
	protected void preShow() {
		// Checked before onPreShow, so the hook can rely on the content view being present.
		if (contentView == null) {
			throw new IllegalStateException(
					"setContentView was not called with a view to display.");
		}
		onPreShow();

		// An empty BitmapDrawable stands in when no background was set, so the window receives a
		// background drawable in both branches.
		if (background == null) {
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
		} else {
			popupWindow.setBackgroundDrawable(background);
		}

		// setup the popup window
		popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setContentView(contentView);
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	/**
	 * On content view prepared (can use for attach click event)
	 */
	protected void onPreShow() {
	}

	/**
	 * On popup window dismissed
	 */
	public void onDismiss() {
	}

	/**
	 * Set content view
	 */
	public void setContentView(View contentView) {
		// Also kept in the field, because preShow checks it and then sets it on the window again.
		this.contentView = contentView;
		popupWindow.setContentView(contentView);
	}

	/**
	 * Set content view
	 */
	public void setContentViewById(int layoutResID) {
		LayoutInflater inflator = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflated with no parent, so the layout_* attributes on the layout's root view are not
		// applied.
		setContentView(inflator.inflate(layoutResID, null));
	}

	/**
	 * Set listener on window dismissed
	 */
	public void setOnDismissListener(
			PopupWindow.OnDismissListener listener) {
		popupWindow.setOnDismissListener(listener);
	}

	/**
	 * Dismiss the popup window
	 */
	public void dismiss() {
		popupWindow.dismiss();
	}
}
