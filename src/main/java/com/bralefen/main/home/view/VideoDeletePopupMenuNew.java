/*
 * Bottom-sheet dialog for a video that offers delete and cancel, with an optional save row. The
 * dialog is inflated once and reused, and each show re-applies the save-row visibility and the
 * window layout. Confirming delete sends one delete request for relateId and closes the sheet. The
 * result goes to DeleteVideoListener, but unlike VideoDeletePopupMenu nothing is posted to the
 * event bus.
 */
package com.bralefen.main.home.view;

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
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtils;
import com.lidroid.xutils.BaseBean;

public class VideoDeletePopupMenuNew implements View.OnClickListener {
	private Dialog dialog;
	private View contentView;
	private TextView deleteButton;
	private View saveButton;
	private View saveDivider;

	private String relateId;
	private Object target;
	private DeleteVideoListener deleteListener;
	private boolean showSaveOption;

	public interface DeleteVideoListener {
		void onDeleteStart();

		void onDeleteSuccess(Object target);

		void onDeleteFailed(int error, String msg);
	}

	public void show(Context context, View parent) {
		if (dialog == null) {
			createDialog(context);
		}
		// With the save row hidden, the delete button takes the single-button background; the
		// visible branch leaves the background as it is.
		if (showSaveOption) {
			saveDivider.setVisibility(View.VISIBLE);
			saveButton.setVisibility(View.VISIBLE);
		} else {
			saveDivider.setVisibility(View.GONE);
			saveButton.setVisibility(View.GONE);
			deleteButton.setBackgroundResource(R.drawable.btn_selector_single);
		}

		Window window = dialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// Recomputed on every show: full screen width, the sheet at the bottom.
		params.x = 0;
		params.gravity = Gravity.BOTTOM;
		params.width = DisplayUtils.getScreenWidth();
		window.setAttributes(params);

		dialog.show();
	}

	public void setDeleteListener(DeleteVideoListener listener) {
		deleteListener = listener;
	}

	/**
	 * @param relateId
	 * @param target
	 *            — 要删除的视频的引用，删除成功后会原样传入onDeleteSuccess函数
	 */
	public void setTarget(String relateId, Object target) {
		this.relateId = relateId;
		this.target = target;
	}

	private void createDialog(Context context) {
		// Inflated with a null parent, so the layout params given to setContentView decide its
		// width and height.
		contentView = LayoutInflater.from(context).inflate(R.layout.video_more_popup_menu, null);
		dialog = new Dialog(context, R.style.UserMiniDialog);
		dialog.setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Tapping outside closes the sheet without sending a request.
		dialog.setCanceledOnTouchOutside(true);
		contentView.findViewById(R.id.cancel_tv).setOnClickListener(this);
		// The view with the report id serves as the delete button and gets the delete text below.
		deleteButton = (TextView) contentView.findViewById(R.id.video_action_report);

		saveButton = contentView.findViewById(R.id.video_action_save);
		saveDivider = contentView.findViewById(R.id.video_save_divider);

		saveButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);

		deleteButton.setText(StringUtils.getString(R.string.user_delete_text));

	}

	private void requestDelete() {
		if (deleteListener != null) {
			deleteListener.onDeleteStart();
		}

		ModelRequestListener<BaseBean> listener = new ModelRequestListener<BaseBean>() {

			@Override
			public void onAsyncResponse(BaseBean response) {
			}

			@Override
			public void onFailure(HttpError error, int errno, String errmsg, BaseBean response) {
				if (deleteListener != null) {
					deleteListener.onDeleteFailed(errno, errmsg);
				}
			}

			@Override
			public void onResponse(BaseBean response) {
				// A zero errno means success and hands back the target given to setTarget. A
				// non-zero errno becomes error 1099 with a generic message, while transport
				// failures pass on the server's errno and message.
				if (response.errno == 0) {
					if (deleteListener != null) {
						deleteListener.onDeleteSuccess(target);
					}
				} else {
					if (deleteListener != null) {
						deleteListener.onDeleteFailed(1099, StringUtils.getString(R.string.toast_delete_failure));
					}
				}
			}
		};

		ModelRequest request = new ModelRequest(HttpConstant.FEED.DELETE, listener);
		request.addParam("relateid", this.relateId);
		HttpClient.send(request);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Delete starts the request and then closes the sheet; cancel only closes it.
		case R.id.video_action_report: {
			requestDelete();
			dialog.dismiss();
			break;
		}
		case R.id.cancel_tv:
			dialog.dismiss();
			break;
		}
	}
}
