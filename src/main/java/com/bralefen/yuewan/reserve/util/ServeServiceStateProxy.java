/*
 * Handles reject and accept on rows of the list of orders taken by the user. Rejecting first asks
 * for confirmation in an OrderCancelDialog, then calls ServeOrderOperateUtil.confirmOrder with
 * REJECT; accepting calls it at once with CONFIRMED. On success the row is updated from the
 * server's returned status, and on failure a toast shows the message.
 */
package com.bralefen.yuewan.reserve.util;

import com.bralefen.utils.ToastUtils;
import com.bralefen.yuewan.Constants;
import com.bralefen.yuewan.bean.OderResultBean;
import com.bralefen.yuewan.reserve.adapter.ServeServiceItemHolder;
import com.bralefen.yuewan.reserve.view.OrderCancelDialog;

/**
 * @Package com.bralefen.yuewan.reserve.util
 * @Description: 我接的单
 */
public class ServeServiceStateProxy {
    /**
     * Both methods dereference holder and holder.data with no null checks, so both must be set
     * before a handler is called.
     */
    private ServeServiceItemHolder holder;

    public static ServeServiceStateProxy bind(ServeServiceItemHolder holder) {
        return new ServeServiceStateProxy(holder);
    }

    public ServeServiceStateProxy(ServeServiceItemHolder holder) {
        this.holder = holder;
    }

    /**
     * 拒绝订单
     */
    public void handleRejectState(Constants.State state, final int pos) {
        // The prompt text is set before show so the dialog opens with it.
        OrderCancelDialog dialog = new OrderCancelDialog(holder.getContext());
        dialog.setContextText("确定要拒绝该订单吗？");
        dialog.setClickListener(new OrderCancelDialog.OnDialogClickListener() {
            @Override
            public void clickConfirm() {
                ServeOrderOperateUtil.confirmOrder(String.valueOf(holder.data.getOrder_id()), Constants.HttpParam.Value.REJECT, new ServeOrderOperateUtil.Result() {
                    @Override
                    public void onSuccess(OderResultBean orderResponse) {
                        // The row's new state comes from the server's status, at the index
                        // captured when the handler was called.
                        ServeOrderOperateUtil.updateListOrderItem(holder.adapter, Constants.State.fromStateName(orderResponse.status), pos);
                    }

                    @Override
                    public void onFail(String msg) {
                        ToastUtils.showToastText(holder.getContext(), msg);
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * 确认接单
     */
    public void handleConfirmState(Constants.State state, final int pos) {
        // No dialog here: the request goes out as soon as the handler runs, and a success toast
        // comes before the row update.
        ServeOrderOperateUtil.confirmOrder(String.valueOf(holder.data.getOrder_id()), Constants.HttpParam.Value.CONFIRMED, new ServeOrderOperateUtil.Result() {
            @Override
            public void onSuccess(OderResultBean orderResponse) {
                ToastUtils.showToastText(holder.getContext(), "接单成功");
                ServeOrderOperateUtil.updateListOrderItem(holder.adapter, Constants.State.fromStateName(orderResponse.status), pos);
            }

            @Override
            public void onFail(String msg) {
                ToastUtils.showToastText(holder.getContext(), msg);
            }
        });
    }
}
