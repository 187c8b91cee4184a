/*
 * Popup anchored to the top of the screen, shown after a capture and dismissed after three seconds
 * by a WeakHandler message. The popup is built on first show from the weakly held activity, and
 * later shows reuse it. A click on the view with id capture_toast_container calls the listener's
 * onDisplayClick when the last show enabled the button, then dismisses. Creating, showing and
 * dismissing all return early once the activity has been collected.
 */
package com.bralefen.share;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.base.WeakHandler;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;

import java.lang.ref.WeakReference;

/**
 * capture 弹出框
 */
public class CaptureToast implements View.OnClickListener, WeakHandler.IHandler {

	/**
	 * Weakly held, so this object does not keep the activity reachable.
	 */
	private WeakReference<Activity> activityRef = null;

	private PopupWindow popupWindow;

	private View contentView;

	private TextView textView;

	private TextView displayButton;

	private static final int MSG_DISMISS = 99;

	private static final int DISMISS_DELAY_MS = 3000;

	/**
	 * WeakHandler delivers messages to handleMessage on this object. MSG_DISMISS is the only
	 * message sent here.
	 */
	private WeakHandler handler = new WeakHandler(this);

	/**
	 * Set on each show. When false, the display button is hidden and a click only dismisses.
	 */
	private boolean callbackEnabled = true;

	private CaptureToastClickListener clickListener;

	public CaptureToast(Activity activity, CaptureToastClickListener listener) {
		activityRef = new WeakReference<>(activity);
		clickListener = listener;
	}

	/**
	 * When the popup is already visible, only the button visibility and callbackEnabled change;
	 * the dismiss timer is not restarted.
	 */
	public void show(View parent, boolean callback) {
		// Runs before the activity checks, because it does its own null checks.
		ensurePopupCreated();

		if (activityRef == null) {
			return;
		}

		Activity activity = activityRef.get();
		if (activity == null || activity.isFinishing()) {
			return ;
		}
		callbackEnabled = callback;
		if (displayButton != null) {
			if (callback) {
				displayButton.setVisibility(View.VISIBLE);
			} else {
				displayButton.setVisibility(View.GONE);
			}
		}
		if (popupWindow != null) {
			if (!popupWindow.isShowing()) {
				// Clears any pending dismiss before scheduling a new one DISMISS_DELAY_MS from
				// now.
				handler.removeMessages(MSG_DISMISS);
				handler.sendEmptyMessageDelayed(MSG_DISMISS, DISMISS_DELAY_MS);

				int topVisibleHeight = 0;
				// Outside full-screen mode the popup is pushed down by the status bar height, so
				// it sits below the status bar.
				if (!DisplayUtils.isFullScreen()) {
					topVisibleHeight = DisplayUtils.getStatusBarHeight((Context) activity);
				}
				popupWindow.showAtLocation(parent, Gravity.TOP, 0, topVisibleHeight);
			}
		}
	}

	private void ensurePopupCreated() {
		if (popupWindow == null) {

			if (activityRef == null) {
				return;
			}
			Activity activity = activityRef.get();
			if (activity == null) {
				return;
			}
			// Inflated with a null parent, so the root's XML layout params are dropped and the
			// PopupWindow's MATCH_PARENT x WRAP_CONTENT size applies.
			contentView = LayoutInflater.from(activity).inflate(R.layout.capture_toast, null);
			contentView.setOnClickListener(this);

			popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.setOutsideTouchable(false);
			popupWindow.setAnimationStyle(R.style.AnimationPopupReverseWindow);
			popupWindow.update();
			popupWindow.setTouchable(true);
			popupWindow.setFocusable(true);

			ColorDrawable dw = new ColorDrawable(0x10000000);
			popupWindow.setBackgroundDrawable(dw);
			textView = (TextView) contentView.findViewById(R.id.capture_text);
			displayButton = (TextView) contentView.findViewById(R.id.display_btn);

			Resources resources = activity.getResources();
			textView.setTextColor(resources.getColor(R.color.color_black));
			contentView.setBackgroundColor(resources.getColor(R.color.alpha90_white));
			displayButton.setBackgroundResource(R.drawable.pink_btn_selector_bingbing);
			displayButton.setTextColor(resources.getColor(R.color.pink_btn_text_color));
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
			case R.id.capture_toast_container:
				LivingLog.e("dev-capture", "onclick display btn");
				if (callbackEnabled && clickListener != null) {
					clickListener.onDisplayClick();
				}
				// Dismisses whether or not the listener ran.
				dismiss();
				break;
			default:
				break;
		}
	}

	private void dismiss() {
		if (popupWindow != null) {
			// Does nothing when the activity is gone, leaving the popup untouched.
			if (activityRef == null) {
				return;
			}
			Activity activity = activityRef.get();
			if (activity == null) {
				return;
			}
			popupWindow.dismiss();
		}
	}

	@Override
	public void handleMessage(Message msg) {
		// Arrives DISMISS_DELAY_MS after the latest show that found the popup hidden.
		if (msg.what == MSG_DISMISS) {
			dismiss();
		}
	}

	public interface CaptureToastClickListener {

		void onDisplayClick();
	}
}
