/*
 * Drives the accept, reject and detail actions on an order-detail fragment. requestOrderDetailData
 * loads the order by id and reports any non-null reply as a success. handleRejectState asks for
 * confirmation in a dialog, while handleConfirmState sends at once. Both go through
 * ServeOrderOperateUtil.confirmOrder with a different status value. On success both copy the new
 * status into the fragment's detailBean and post that same bean on the event bus so other screens
 * can refresh.
 */
package com.bralefen.yuewan.reserve.util;

import com.bralefen.main.square.question.util.Utils;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.ToastUtils;
import com.bralefen.yuewan.Constants;
import com.bralefen.yuewan.bean.OderResultBean;
import com.bralefen.yuewan.reserve.ServeServiceDetailFragment;
import com.bralefen.yuewan.reserve.bean.OrderDetailBean;
import com.bralefen.yuewan.reserve.view.OrderCancelDialog;

public class ServeServiceDetailHelper {
	/**
	 * The fragment whose detailBean is read and changed, and whose context is used for dialogs and
	 * toasts.
	 */
	private ServeServiceDetailFragment context;

	public static ServeServiceDetailHelper bind(ServeServiceDetailFragment context) {
		return new ServeServiceDetailHelper(context);
	}

	public ServeServiceDetailHelper(ServeServiceDetailFragment context) {
		this.context = context;
	}

	/**
	 * 请求订单详情数据.
	 *
	 * @param id     订单id
	 * @param result 结果回调
	 */
	public void requestOrderDetailData(String id, final Result result) {
		ModelRequest modelRequest = new ModelRequest<>(0, HttpConstant.Play.acceptOrderDetailUrl,
				new ModelRequestListener<OrderDetailBean>() {
					@Override
					public void onAsyncResponse(OrderDetailBean data) {

					}

					@Override
					public void onResponse(OrderDetailBean data) {
						// Unlike ServeOrderOperateUtil, no errno is checked here; any non-null
						// bean counts as success.
						if (data != null) {
							result.onSuccess(data);
						} else {
							result.onFail();
						}
					}

					@Override
					public void onFailure(HttpError error, int errno, String msg, OrderDetailBean data) {
						// The error details are dropped, because onFail takes no arguments.
						result.onFail();
					}
				});
		// The id goes as a query parameter under the Utils.HttpParam key, not a Constants one.
		modelRequest.addGetParameter(Utils.HttpParam.Key.ID, id);
		HttpClient.enqueue(modelRequest);
	}

	public interface Result {
		void onSuccess(OrderDetailBean orderDetailBean);

		void onFail();
	}

	/**
	 * 拒绝处理
	 */
	public void handleRejectState() {
		// The null check runs only when the handler is called; the callbacks read
		// context.detailBean again when the reply arrives.
		if (context == null || context.detailBean == null) {
			return;
		}
		OrderCancelDialog dialog = new OrderCancelDialog(context.getContext());
		dialog.setContextText("确定要拒绝该订单吗？");
		dialog.setClickListener(new OrderCancelDialog.OnDialogClickListener() {
			@Override
			public void clickConfirm() {
				ServeOrderOperateUtil.confirmOrder(String.valueOf(context.detailBean.getId()), Constants.HttpParam.Value.REJECT, new ServeOrderOperateUtil.Result() {
					@Override
					public void onSuccess(OderResultBean orderResponse) {
						// The bean is changed in place and that same object is posted, so
						// subscribers get the fragment's own instance.
						context.detailBean.setStatus(orderResponse.status);
						context.detailBean.setStatus_info(orderResponse.status_info);
						//发出消息以通知相关界面进行局部刷新
						EventBusManager.getInstance().getEventBus().post(context.detailBean);
					}

					@Override
					public void onFail(String msg) {
						ToastUtils.showToastText(context.getContext(), msg);
					}
				});
			}
		});
		dialog.show();
	}

	/**
	 * 接单处理
	 */
	public void handleConfirmState() {
		if (context == null || context.detailBean == null) {
			return;
		}
		// Unlike rejecting, accepting needs no confirmation dialog.
		ServeOrderOperateUtil.confirmOrder(String.valueOf(context.detailBean.getId()), Constants.HttpParam.Value.CONFIRMED,
				new ServeOrderOperateUtil.Result() {

					@Override
					public void onSuccess(OderResultBean orderResponse) {
						// The success toast is shown before the bean is changed and posted.
						ToastUtils.showToastText(context.getContext(), "接单成功");
						context.detailBean.setStatus(orderResponse.status);
						context.detailBean.setStatus_info(orderResponse.status_info);
						//发出消息以通知相关界面进行局部刷新
						EventBusManager.getInstance().getEventBus().post(context.detailBean);
					}

					@Override
					public void onFail(String msg) {
						ToastUtils.showToastText(context.getContext(), msg);
					}
				});
	}


}
