/*
 * Drives an order comment screen: it reloads the order detail, fetches the label choices for the
 * order, and submits the user's rating and comment. requestOrderDetailData reuses the order detail
 * helper's Result callback type. requestSkillLabel parses the raw label array inside
 * RxUtils.runAsync before calling LabelResult. After a successful submit, the new status, status
 * info and comment are copied into the fragment's detailBean. That bean is then posted on the
 * event bus and the hosting activity is closed. A rejected submit only shows a toast, so the
 * fragment's detailBean must be set before the reply arrives.
 */
package com.bralefen.yuewan.reserve.util;

import android.text.TextUtils;

import com.engine.utils.JSONUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.bralefen.main.square.question.util.Utils;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.rx.RxUtils;
import com.bralefen.yuewan.Constants;
import com.bralefen.yuewan.bean.OderResultBean;
import com.bralefen.yuewan.reserve.ServeOrderCommentFragment;
import com.bralefen.yuewan.reserve.bean.LabelInfoBean;
import com.bralefen.yuewan.reserve.bean.OrderDetailBean;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.List;

public class ServeOrderCommentHelper {

    /**
     * The bound fragment. It holds the detailBean that is updated after a successful comment, and
     * its context is the activity that gets finished.
     */
    private ServeOrderCommentFragment context;

    public static ServeOrderCommentHelper bind(ServeOrderCommentFragment context) {
        return new ServeOrderCommentHelper(context);
    }

    public ServeOrderCommentHelper(ServeOrderCommentFragment context) {
        this.context = context;
    }

    /**
     * A null body is reported as failure, so onSuccess always receives a bean. The id is sent
     * under the shared ID parameter key.
     */
    public void requestOrderDetailData(String id, final ServeOrderDetailHelper.Result result) {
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
     * Posts the order id, content, label and star rating. The star is sent as its decimal string,
     * so 4 becomes "4".
     */
    public void submitComment(String id, String content, String label, int star) {
        ModelRequest request = new ModelRequest<>(1, HttpConstant.Play.orderCommentUrl, new ModelRequestListener<OderResultBean>() {


            @Override
            public void onResponse(OderResultBean response) {
                // Success needs a body with errno 0. Any other reply leaves detailBean untouched.
                if (response != null && response.errno == 0){
                    context.detailBean.setStatus(response.status);
                    context.detailBean.setStatus_info(response.status_info);
                    context.detailBean.setComment(response.comment);
                    // The bean is posted only after all three fields are set, so subscribers see
                    // the new status and comment together.
                    EventBusManager.getInstance().getEventBus().post(context.detailBean);
                    // Closes the activity hosting the fragment once the update has been posted.
                    context.getContext().finish();
                }else {
                    // Shows the server's errmsg when a body exists. Only a null body falls back to
                    // the fixed text.
                    ToastUtils.showToastText(context.getContext(), response != null ? response.errmsg : "评论订单失败");
                }
            }

            @Override
            public void onAsyncResponse(OderResultBean response) {
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, OderResultBean returnData) {
                // Shows the message passed with the failure, unchanged.
                ToastUtils.showToastText(context.getContext(), msg);
            }
        });
        request.addPostParameter(Constants.HttpParam.Key.ORDER_ID, id);
        request.addPostParameter(Constants.HttpParam.Key.CONTENT, content);
        request.addPostParameter(Constants.HttpParam.Key.LABEL, label);
        request.addPostParameter(Constants.HttpParam.Key.STAR, String.valueOf(star));
        HttpClient.enqueue(request);
    }

    public void requestSkillLabel(String orderId, final LabelResult result){
        ModelRequest request = new ModelRequest<>(0, HttpConstant.Play.skillLabelUrl, new ModelRequestListener<BaseBean>() {


            @Override
            public void onResponse(BaseBean response) {
                RxUtils.runAsync(context.getContext(), new RxUtils.Work<List<LabelInfoBean>>() {
                    @Override
                    public List<LabelInfoBean> get() {
                        // Starts empty, so a null body or empty data yields an empty label list
                        // rather than onFail.
                        List<LabelInfoBean> list = new ArrayList<>();
                        if (response != null && !TextUtils.isEmpty(response.data)) {
                            // data must hold a JSON array. Gson throws IllegalStateException for
                            // any other top-level value.
                            JsonArray array = new JsonParser().parse(response.data).getAsJsonArray();
                            for (JsonElement element : array) {
                                LabelInfoBean bean = JSONUtils.fromJson(element, LabelInfoBean.class);
                                // Entries for which fromJson returns null are skipped, so the list
                                // can be shorter than the array.
                                if (bean != null) {
                                    list.add(bean);
                                }
                            }
                        }
                        return list;
                    }
                }, new RxUtils.Main<List<LabelInfoBean>>() {
                    @Override
                    public void doOnMain(List<LabelInfoBean> s) {
                        result.onSuccess(s);
                    }
                });
            }

            @Override
            public void onAsyncResponse(BaseBean response) {
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean returnData) {
                result.onFail();
            }
        });
        request.addGetParameter(Constants.HttpParam.Key.ORDER_ID, orderId);
        HttpClient.enqueue(request);
    }

    /**
     * Callback for requestSkillLabel. onSuccess receives a non-null list.
     */
    public interface LabelResult{
        void onSuccess(List<LabelInfoBean> result);
        void onFail();
    }
}
