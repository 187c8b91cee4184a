/*
 * Sends order status changes to the server (accept or reject, cancel, accept a dispatch, finish)
 * and turns each reply into a call on a Result callback. Each method builds a ModelRequest with an
 * OderResultBean listener, adds its id as a post parameter and hands it to HttpClient.enqueue. A
 * reply succeeds only when it is non-null with errno 0; otherwise onFail gets the server's errmsg
 * or a fixed fallback text. cancelOrder sends nothing until the user confirms an
 * OrderCancelDialog. updateListOrderItem lets callers write the new state into one adapter row
 * afterwards.
 */
package com.bralefen.yuewan.reserve.util;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.views.adapter.HeaderEasyAdapter;
import com.bralefen.yuewan.Constants;
import com.bralefen.yuewan.bean.OderResultBean;
import com.bralefen.yuewan.reserve.bean.OrderListBean;
import com.bralefen.yuewan.reserve.view.OrderCancelDialog;

/**
 * @Package com.bralefen.yuewan.reserve.util
 * @Description: 订单状态变更操作
 */
public class ServeOrderOperateUtil {

	/**
	 * 主播确认或拒绝订单
	 *
	 * @param orderId 订单id
	 * @param status  目标状态
	 */
	public static void confirmOrder(String orderId, String status, final Result result) {
		// The Result is reached only from onResponse or onFailure; onAsyncResponse is left empty,
		// so nothing happens on that path.
		ModelRequest request = new ModelRequest<>(1, HttpConstant.Play.confirmOrderUrl, new ModelRequestListener<OderResultBean>() {

			@Override
			public void onAsyncResponse(OderResultBean oderResultBean) {

			}

			@Override
			public void onResponse(OderResultBean oderResultBean) {
				// A non-null bean with a non-zero errno is a failure, and the server's errmsg is
				// shown; a null bean falls back to the fixed text.
				if (oderResultBean != null && oderResultBean.errno == 0) {
					result.onSuccess(oderResultBean);
				} else {
					result.onFail(oderResultBean != null ? oderResultBean.errmsg : "操作失败");
				}
			}

			@Override
			public void onFailure(HttpError httpError, int i, String s, OderResultBean oderResultBean) {
				// On a failed request the message s is passed on as it is; the error object, code
				// and bean are dropped.
				result.onFail(s);
			}
		});
		// Parameters must be added before enqueue, since the request goes out from that call.
		request.addPostParameter(Constants.HttpParam.Key.ORDER_ID, orderId);
		request.addPostParameter(Constants.HttpParam.Key.STATUS, status);
		HttpClient.enqueue(request);
	}

	/**
	 * 取消订单，弹窗确认后发出请求
	 *
	 * @param orderId 订单id
	 */
	public static void cancelOrder(Context context, int user_skill_id, String orderId, final Result result) {
		// The request is built and sent only inside clickConfirm, so result is called only after
		// the user confirms the dialog.
		OrderCancelDialog dialog = new OrderCancelDialog(context);
		dialog.setClickListener(new OrderCancelDialog.OnDialogClickListener() {
			@Override
			public void clickConfirm() {
				ModelRequest request = new ModelRequest<>(1, HttpConstant.Play.cancelOrderUrl, new ModelRequestListener<OderResultBean>() {

					@Override
					public void onAsyncResponse(OderResultBean oderResultBean) {

					}

					@Override
					public void onResponse(OderResultBean oderResultBean) {
						if (oderResultBean != null && oderResultBean.errno == 0) {
							result.onSuccess(oderResultBean);
						} else {
							result.onFail(oderResultBean != null ? oderResultBean.errmsg : "取消订单失败");
						}
					}

					@Override
					public void onFailure(HttpError httpError, int i, String s, OderResultBean oderResultBean) {
						result.onFail(s);
					}
				});
				// Only the order id is posted; the cancel endpoint gets no target status.
				request.addPostParameter(Constants.HttpParam.Key.ORDER_ID, orderId);
				HttpClient.enqueue(request);
			}
		});
		dialog.show();

	}

	/**
	 * 主播已经接单
	 */
	public static void acceptDisp(String disp_id, final Result result){
		// Same errno check as the other calls, but the id is posted under the DISP_ID key rather
		// than ORDER_ID.
		ModelRequest request = new ModelRequest<>(1, HttpConstant.Play.acceptDispUrl, new ModelRequestListener<OderResultBean>() {

			@Override
			public void onAsyncResponse(OderResultBean data) {

			}

			@Override
			public void onResponse(OderResultBean data) {
				if (data != null && data.errno == 0) {
					result.onSuccess(data);
				} else {
					result.onFail( data != null ? data.errmsg : "确认完成订单失败");
				}
			}

			@Override
			public void onFailure(HttpError error, int errno, String msg, OderResultBean data) {
				result.onFail( msg);
			}
		});
		request.addPostParameter(Constants.HttpParam.Key.DISP_ID, disp_id);
		HttpClient.enqueue(request);
	}

	/**
	 * 订单完成
	 */
	public static void finishOrder(String orderId, final Result result) {
		String url = HttpConstant.Play.finishOrderUrl;
		// Same reply handling as confirmOrder; only the URL and the fallback text differ.
		ModelRequest request = new ModelRequest<>(1, url, new ModelRequestListener<OderResultBean>() {
			@Override
			public void onAsyncResponse(OderResultBean data) {
			}

			@Override
			public void onResponse(OderResultBean data) {
				if (data != null && data.errno == 0) {
					result.onSuccess(data);
				} else {
					result.onFail( data != null ? data.errmsg : "确认完成订单失败");
				}
			}

			@Override
			public void onFailure(HttpError error, int errno, String msg, OderResultBean data) {
				result.onFail( msg);
			}
		});
		request.addPostParameter(Constants.HttpParam.Key.ORDER_ID, orderId);
		HttpClient.enqueue(request);
	}

	/**
	 * Each reply ends in exactly one of these two calls.
	 */
	public interface Result {
		public void onSuccess(OderResultBean orderResponse);

		public void onFail(String msg);
	}

	/**
	 * 局部更新订单列表里面的某项数据
	 *
	 * @param state    最新的状态
	 * @param position item所对应的列表下标
	 */
	public static void updateListOrderItem(@NonNull HeaderEasyAdapter adapter, @NonNull Constants.State state, int position) {
		// The row at position must hold an OrderListBean.OrderBean, or the cast throws
		// ClassCastException.
		OrderListBean.OrderBean bean = (OrderListBean.OrderBean) adapter.getItem(position);
		// Both the machine status name and the display text come from the same State, so they stay
		// in step.
		bean.setStatus(state.getName());
		bean.setStatus_info(state.getText());
		// Only the changed row is redrawn, not the whole list.
		adapter.notifyItemChanged(position);
	}

}
