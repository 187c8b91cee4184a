package com.bralefen.yuewan.reserve.util;

import androidx.appcompat.app.AppCompatActivity;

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
import com.bralefen.yuewan.reserve.ServeAnchorSkillDetailFragment;
import com.bralefen.yuewan.reserve.ServeOrderCommentFragment;
import com.bralefen.yuewan.reserve.ServeOrderDetailFragment;
import com.bralefen.yuewan.reserve.bean.OrderDetailBean;
import com.bralefen.yuewan.view.dialog.BottomDialog;
import com.bralefen.yuewan.view.dialog.PayOrderDialog;

/**
 * Order detail actions write their results back into the fragment's detailBean and broadcast that
 * bean on the event bus.
 */
public class ServeOrderDetailHelper {

    private ServeOrderDetailFragment context;
    private BottomDialog bottomDialog;

    public static ServeOrderDetailHelper bind(ServeOrderDetailFragment context) {
        return new ServeOrderDetailHelper(context);
    }

    public ServeOrderDetailHelper(ServeOrderDetailFragment context) {
        this.context = context;
    }

    public void requestOrderDetailData(String id, final Result result) {
        ModelRequest request = new ModelRequest<>(0, HttpConstant.Play.orderDetailUrl, new ModelRequestListener<OrderDetailBean>() {


            @Override
            public void onResponse(OrderDetailBean response) {
                if (response != null) {
                    result.onSuccess(response);
                } else {
                    result.onFail();
                }
            }

            @Override
            public void onAsyncResponse(OrderDetailBean response) {
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, OrderDetailBean returnData) {
                result.onFail();
            }
        });
        request.addGetParameter(Utils.HttpParam.Key.ID, id);
        HttpClient.enqueue(request);
    }

    /**
     * Does nothing when the fragment or its detailBean is missing. It also does nothing for any
     * state without a case below.
     */
    public void handleConfirmState(Constants.State state) {
        if (context == null || context.detailBean == null){
            return;
        }
        switch (state) {
            case NEED_COMM:
                ServeOrderCommentFragment.newInstance(null, String.valueOf(context.detailBean.getId()));
                break;
            case FINISHED:
                ServeAnchorSkillDetailFragment.newInstance(String.valueOf(context.detailBean.getUser_skill_id()));
                break;
            case INIT:
                // Paying needs the fragment's context to be an AppCompatActivity, because of the
                // cast for the fragment manager. On payment failure or cancel, the bean is left
                // unchanged.
                PayOrderDialog payOrderDialog = new PayOrderDialog();
                payOrderDialog.setBundler(String.valueOf(context.detailBean.getId()), context.detailBean.getPrice());
                payOrderDialog.show(((AppCompatActivity)context.getContext()).getSupportFragmentManager());
                payOrderDialog.setOnPayOrderListener(new PayOrderDialog.OnPayOrderListener() {
                    @Override
                    public void onPaySuccess(OderResultBean data) {
                        // Status and status_info are updated together before posting, so
                        // subscribers never see one without the other.
                        context.detailBean.setStatus(data.status);
                        context.detailBean.setStatus_info(data.status_info);
                        EventBusManager.getInstance().getEventBus().post(context.detailBean);
                    }

                    @Override
                    public void onPayFail() {
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                break;
            case UNDERWAY:
                // Finishing an in-progress order updates and posts the bean on success. On failure
                // it toasts the message passed to onFail.
                ServeOrderOperateUtil.finishOrder(String.valueOf(context.detailBean.getId()), new ServeOrderOperateUtil.Result() {
                    @Override
                    public void onSuccess(OderResultBean resultBean) {
                        context.detailBean.setStatus(resultBean.status);
                        context.detailBean.setStatus_info(resultBean.status_info);
                        EventBusManager.getInstance().getEventBus().post(context.detailBean);
                    }

                    @Override
                    public void onFail(String msg) {
                        ToastUtils.showToastText(context.getContext(), msg);
                    }
                });
                break;
        }
    }

    /**
     * This is a no-op when detailBean is null. On success the bean gets the new status pair and is
     * posted, as after paying or finishing.
     */
    public void cancelOrder() {
        if (context.detailBean != null) {
            ServeOrderOperateUtil.cancelOrder(context.getContext(), context.detailBean.getUser_skill_id(),
                    String.valueOf(context.detailBean.getId()), new ServeOrderOperateUtil.Result() {
                        @Override
                        public void onSuccess(OderResultBean resultBean) {
                            context.detailBean.setStatus(resultBean.status);
                            context.detailBean.setStatus_info(resultBean.status_info);
                            EventBusManager.getInstance().getEventBus().post(context.detailBean);
                        }

                        @Override
                        public void onFail(String msg) {
                            ToastUtils.showToastText(context.getContext(), msg);
                        }
                    });
        }
    }

    public interface Result {
        void onSuccess(OrderDetailBean result);

        void onFail();
    }
}
