/*
 * Bottom-anchored action dialog with comment, delete and cancel rows that forwards each tap to a
 * CommentActionListener, passing the dialog along so the listener decides whether to dismiss it.
 * The dialog is built on the first show call and reused afterwards. The listener may be set before
 * or after showing, because clicks read it at tap time.
 */
package com.bralefen.video.menu;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.utils.DisplayUtils;

public class VideoCommentMenu implements View.OnClickListener{

	public static final String TAG = "VideoDetailMoreMenu";

	private Dialog dialog;
	private CommentActionListener listener;

	public void setListener(CommentActionListener listener) {
		this.listener = listener;
	}

	/**
	 * The layout is inflated with a null parent, which is why InflateParams is suppressed; its
	 * size comes from the explicit MATCH_PARENT by WRAP_CONTENT params instead, and every row
	 * routes back to onClick.
	 */
	@SuppressLint("InflateParams")
	private void createDialog(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View dialogView = inflater.inflate(R.layout.video_comment_menu, null);

		dialog = new Dialog(context, R.style.UserMiniDialog);
		dialog.setContentView(dialogView, new ViewGroup.LayoutParams(
		  ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		dialog.setCanceledOnTouchOutside(true);

		TextView commentView = (TextView) dialogView.findViewById(R.id.txt_comment);
		commentView.setOnClickListener(this);

		TextView deleteView = (TextView) dialogView.findViewById(R.id.txt_delete);
		deleteView.setOnClickListener(this);

		TextView botView = (TextView) dialogView.findViewById(R.id.txt_cancel);
		botView.setOnClickListener(this);
	}

	public void show(Context context) {
		// The context only matters on first creation; later calls reuse the dialog built with the
		// first context.
		if (null == dialog) {
			createDialog(context);
		}

		Window dialogWindow = dialog.getWindow();
		if (dialogWindow == null) {
			return;
		}
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = 0;
		lp.gravity = Gravity.BOTTOM;
		lp.width = DisplayUtils.getScreenWidth();
		dialogWindow.setAttributes(lp);

		dialog.show();
	}

	@Override
	public void onClick(View v) {
		// With no listener set, a tap does nothing and the dialog stays open, since dismissing is
		// left to the listener.
		switch (v.getId()){
			case R.id.txt_delete:
				if (listener == null) {
					break;
				}
				listener.onDeleteClick(dialog);
				break;
			case R.id.txt_comment:
				if (listener == null) {
					return;
				}
				listener.onCommentClick(dialog);
				break;
			case R.id.txt_cancel:
				if (listener == null) {
					return;
				}
				listener.onCancelClick(dialog);
				break;

			default:
				break;
		}
	}

	public interface CommentActionListener{
		void onDeleteClick(Dialog dialog);
		void onCommentClick(Dialog dialog);
		void onCancelClick(Dialog dialog);
	}
}
