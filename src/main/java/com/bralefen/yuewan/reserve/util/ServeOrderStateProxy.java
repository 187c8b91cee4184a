/*
 * Maps the state of an order-list row to the action for it: cancelling, finishing, paying,
 * commenting or opening a details screen. It wraps one ServeOrderItemHolder, which supplies the
 * context, the row's order data and the adapter. Each handler returns at once if the holder, its
 * context or its data is null. Network actions update the row through
 * ServeOrderOperateUtil.updateListOrderItem, using the state named by the server's status, or show
 * a toast on failure.
 */
package com.bralefen.yuewan.reserve.util;

import android.support.v7.app.AppCompatActivity;

import com.bralefen.utils.ToastUtils;
import com.bralefen.yuewan.Constants;
import com.bralefen.yuewan.bean.OderResultBean;
import com.bralefen.yuewan.reserve.ServeAnchorSkillDetailFragment;
import com.bralefen.yuewan.reserve.ServeOrderCommentFragment;
import com.bralefen.yuewan.reserve.ServeOrderDetailFragment;
import com.bralefen.yuewan.reserve.adapter.ServeOrderItemHolder;
import com.bralefen.yuewan.view.dialog.PayOrderDialog;

/**
 * @Package com.bralefen.yuewan.reserve.util
 * @Description: 订单列表页 item 状态处理操作
 */
public class ServeOrderStateProxy {
	/**
	 * The wrapped row; its data is the order being acted on and its adapter is the list that gets
	 * updated.
	 */
	private ServeOrderItemHolder holder;

	public static ServeOrderStateProxy bind(ServeOrderItemHolder holder) {
		return new ServeOrderStateProxy(holder);
	}

	public ServeOrderStateProxy(ServeOrderItemHolder holder) {
		this.holder = holder;
	}

	/**
	 * 申诉相关
	 *
	 * @param state 目标状态
	 */
	public void handleAppealState(Constants.State state, int pos) {
		// If any of these is missing, no action is taken and no message is shown.
		if (holder == null || holder.getContext() == null || holder.data == null) {
			return;
		}
		switch (state) {
			case FINISHED://查看详情
				ServeOrderDetailFragment.newInstance(String.valueOf(holder.data.getOrder_id()), false);
				break;
		}
	}

	/**
	 * 查看详情
	 *
	 * @param state 目标状态
	 */
	public void handleLookUpState(Constants.State state, int pos) {
		if (holder == null || holder.getContext() == null || holder.data == null) {
			return;
		}
		switch (state) {
			case HAD_PAY://取消订单
				// pos is the row index at click time, and it is reused when the reply arrives
				// later.
				ServeOrderOperateUtil.cancelOrder(holder.getContext(), holder.data.getUser_skill_id(),
						String.valueOf(holder.data.getOrder_id()), new ServeOrderOperateUtil.Result() {
							@Override
							public void onSuccess(OderResultBean orderResponse) {
								// The row takes the state the server returns, not a state chosen
								// here.
								ServeOrderOperateUtil.updateListOrderItem(holder.adapter, Constants.State.fromStateName(orderResponse.status), pos);
							}

							@Override
							public void onFail(String msg) {
								ToastUtils.showToastText(holder.getContext(), msg);
							}
						});
				break;
			// These three states fall through to the same details branch.
			case APPEAL_SUCCESS:
			case CANCEL:
			case CONFIRMED:
				ServeOrderDetailFragment.newInstance(String.valueOf(holder.data.getOrder_id()), false);
				break;
		}
	}


	/**
	 * 在主页 item 中处理相应状态
	 *
	 * @param state 目标状态
	 */
	public void handleConfirmState(Constants.State state, int pos) {
		if (holder == null || holder.getContext() == null || holder.data == null) {
			return;
		}
		// 按状态在枚举中的序号分发
		switch (state.ordinal()) {
			case 4://确认完成
				ServeOrderOperateUtil.finishOrder(String.valueOf(holder.data.getOrder_id()), new ServeOrderOperateUtil.Result() {
					@Override
					public void onSuccess(OderResultBean orderResponse) {
						ServeOrderOperateUtil.updateListOrderItem(holder.adapter, Constants.State.fromStateName(orderResponse.status), pos);
					}

					@Override
					public void onFail(String msg) {
						ToastUtils.showToastText(holder.getContext(), msg);
					}
				});
				break;
			case 5://去评价
				ServeOrderCommentFragment.newInstance(null, String.valueOf(holder.data.getOrder_id()));
				break;
			case 1://付款
				// The pay dialog needs holder.getContext() to be an AppCompatActivity for the cast
				// below; any other context throws ClassCastException.
				PayOrderDialog payOrderDialog = new PayOrderDialog();
				payOrderDialog.setBundler(String.valueOf(holder.data.getOrder_id()), holder.data.getPrice());
				payOrderDialog.show(((AppCompatActivity)holder.getContext()).getSupportFragmentManager());
				payOrderDialog.setOnPayOrderListener(new PayOrderDialog.OnPayOrderListener() {
					@Override
					public void onPaySuccess(final OderResultBean orderResponse) {
						// Only a successful payment updates the row; onPayFail and onCancel leave
						// it as it was.
						ServeOrderOperateUtil.updateListOrderItem(holder.adapter, Constants.State.fromStateName(orderResponse.status), pos);
					}

					@Override
					public void onPayFail() {

					}

					@Override
					public void onCancel() {

					}
				});
				break;
			case 6://查看详情
				// This branch passes the skill id, not the order id.
				ServeAnchorSkillDetailFragment.newInstance(String.valueOf(holder.data.getUser_skill_id()));
				break;
		}
	}
}
