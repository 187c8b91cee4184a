/*
 * Wraps a comment input view, limited to 140 characters, and a tap area, and detects the soft
 * keyboard from changes in this view's height. Most methods pass straight through to the input
 * view. Growth or shrinkage beyond a threshold is reported to the KeyboardListener, which must be
 * set before the first resize.
 */
package com.bralefen.video.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.bralefen.R;
import com.bralefen.base.CustomBaseView;
import com.bralefen.utils.LivingLog;
import com.bralefen.video.callback.VideoDetailInputCallback;

public class VideoInputDialogView extends CustomBaseView implements VideoDetailInputCallback {

	public static final String TAG = "VideoInputDialogView";

	/**
	 * A height change of more than 200 px in either direction is taken as the keyboard moving.
	 */
	private static final int KEYBOARD_THRESHOLD = 200;

	public interface  KeyboardListener {

		public void onKeyboardShown();

		public  void onKeyboardHidden();

	}

	private View eventView;

	private VideoDetailInputView inputView;

	public VideoInputDialogView(Context context) {
		super(context);
	}

	@Override
	protected void initViews() {
		eventView = findViewById(R.id.event_view);
		inputView = (VideoDetailInputView) findViewById(R.id.comment_input);
		inputView.setInputLength(140);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.video_detail_input_dialog;
	}


	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		LivingLog.d(TAG, "onSizeChanged:w:", w, "h:", h, "oldw:", oldw, "oldh:", oldh);
		// The first layout, with an old size of 0, is skipped because there is no previous height
		// to compare against.
		if(oldw==0||oldh==0) return;
		// E.g. going from 1800 to 1000 px gives -800, so the keyboard is reported shown; going
		// back up by 800 reports it hidden; changes within 200 px report nothing.
		if (h - oldh > KEYBOARD_THRESHOLD) {
			keyboardListener.onKeyboardHidden();
			LivingLog.e(TAG, "onSizeChanged:键盘落下");
		} else if (h - oldh < -KEYBOARD_THRESHOLD) {
			LivingLog.e(TAG, "onSizeChanged:键盘弹起");
			keyboardListener.onKeyboardShown();
		}
	}

	public void setClickListener(OnClickListener listener) {
		eventView.setOnClickListener(listener);
	}

	public void setInputCallback(VideoDetailInputView.InputCallback callback) {
		inputView.setInputCallback(callback);
	}

	public void setCommentBgColor(int resId) {
		inputView.setBackgroundColor(getResources().getColor(resId));
	}

	public void showInputDelayed() {
		// Waits 200 ms before showing the keyboard.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				inputView.showKeyboard();
			}
		}, 200);
	}

	@Override
	public boolean isSendEnabled() {
		return inputView.isSendEnabled();
	}

	public void hideInput() {
		inputView.toggleEmojiPanel();
	}

	@Override
	public boolean isInputVisible() {
		return inputView.isInputVisible();
	}

	public void showInput() {
		inputView.hideEmojiPanel();
	}


	public void setInputVisible(boolean val) {
		inputView.setInputVisible(val);
	}

	private KeyboardListener keyboardListener;

	public void setKeyboardListener(KeyboardListener keyboardListener) {
		this.keyboardListener = keyboardListener;
	}

	@Override
	public void setEditTextHintText(String hint) {
		inputView.setEditTextHintText(hint);
	}

	@Override
	public void setSendButtonText(String text) {
		inputView.setSendButtonText(text);
	}

	@Override
	public void setEditTextText(String src) {
		// Null or empty text clears the input instead of setting it.
		if(TextUtils.isEmpty(src)) {
			inputView.clearInput();
		}else{
			inputView.setEditTextText(src);
		}
	}

	@Override
	public String getEditText() {
		return inputView.getEditText();
	}
}
