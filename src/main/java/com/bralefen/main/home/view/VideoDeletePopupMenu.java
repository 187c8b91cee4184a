/*
 * Confirmation dialog that deletes one feed item on the server by its relate id. Call setTarget
 * before the user confirms, since the request reads relateId and the success path hands back
 * target. A zero errno posts the target to the app event bus and passes it to onDeleteSuccess;
 * server errors and transport failures go to onDeleteFailed.
 */
package com.bralefen.main.home.view;

import android.content.Context;
import android.view.View;

import com.bralefen.R;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.StringUtils;
import com.lidroid.xutils.BaseBean;

public class VideoDeletePopupMenu {
	private String relateId;
	private Object target;
	private CustomDialogNew dialog;
	private VideoDeletePopupMenu.DeleteVideoListener deleteListener;

	public interface DeleteVideoListener {
		void onDeleteStart();

		void onDeleteSuccess(Object target);

		void onDeleteFailed(int error, String msg);
	}

	public void setDeleteListener(VideoDeletePopupMenu.DeleteVideoListener listener) {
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

	public void show(Context context, View parent) {
		// While a dialog is held, show does nothing; the Trigger callback clears the field so a
		// later call builds a new dialog.
		if (dialog == null) {
			showDialog(context);
		}
	}

	private void showDialog(Context context) {
		if (dialog == null) {
			dialog = new CustomDialogNew(context);
		}
		dialog.show();
		dialog.setMessageText(StringUtils.getString(R.string.comfirm_delete));
		dialog.setDismissListener(new CustomDialogNew.DismissListener(){
			@Override
			public void onCLickOk() {
				requestDelete();
			}

			@Override
			public void Trigger(Object obj) {
				dialog = null;
			}

			@Override
			public void onClickCancel() {

			}
		});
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
				// The event-bus post and onDeleteSuccess both sit under the listener check, so
				// with no listener neither happens. A non-zero errno is reported as 1099 with a
				// generic message, while onFailure passes on the server's own errno and message.
				if (response.errno == 0) {
					if (deleteListener != null) {
						EventBusManager.getInstance().getBus().post(target);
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
}
