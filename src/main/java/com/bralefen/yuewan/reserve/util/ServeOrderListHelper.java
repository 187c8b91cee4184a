/*
 * Fetches pages of the user's orders and of the accept records, and builds a minimal order detail
 * from a list item. Both list requests send only the page number and return that same page through
 * Result, so the caller can match each reply to the page it asked for. A null body becomes an
 * empty page, and onFail is called only from onFailure.
 */
package com.bralefen.yuewan.reserve.util;

import com.bralefen.main.square.question.util.Utils;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.yuewan.reserve.ServeOrderListFragment;
import com.bralefen.yuewan.reserve.bean.OrderDetailBean;
import com.bralefen.yuewan.reserve.bean.OrderListBean;

import java.util.ArrayList;
import java.util.List;

public class ServeOrderListHelper {

    private ServeOrderListFragment context;

    public static ServeOrderListHelper bind(ServeOrderListFragment context) {
        return new ServeOrderListHelper(context);
    }

    public ServeOrderListHelper(ServeOrderListFragment context) {
        this.context = context;
    }

    /**
     * page is final so the listener can pass it back together with the result.
     */
    public void requestOrderListData(final int page, final Result result) {
        ModelRequest request = new ModelRequest<>(0, HttpConstant.Play.orderListUrl, new ModelRequestListener<OrderListBean>() {


            @Override
            public void onResponse(OrderListBean response) {
                if (response != null) {
                    // The list is passed on exactly as the bean returned it. Only a missing body
                    // is replaced with an empty list.
                    result.onSuccess(response.getList(), page);
                } else {
                    result.onSuccess(new ArrayList<>(), page);
                }
            }

            @Override
            public void onAsyncResponse(OrderListBean response) {
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, OrderListBean returnData) {
                result.onFail();
            }
        });
        request.addGetParameter(Utils.HttpParam.Key.PAGE, String.valueOf(page));
        HttpClient.enqueue(request);
    }

    /**
     * Same flow as requestOrderListData, but against the accept records endpoint and with the same
     * OrderListBean shape.
     */
    public void requestAcceptRecordsData(final int page, final Result result) {
        ModelRequest request = new ModelRequest<>(0, HttpConstant.Play.acceptRecordsUrl, new ModelRequestListener<OrderListBean>() {


            @Override
            public void onResponse(OrderListBean response) {
                if (response != null) {
                    result.onSuccess(response.getList(), page);
                } else {
                    result.onSuccess(new ArrayList<>(), page);
                }
            }

            @Override
            public void onAsyncResponse(OrderListBean response) {
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, OrderListBean returnData) {
                result.onFail();
            }
        });
        request.addGetParameter(Utils.HttpParam.Key.PAGE, String.valueOf(page));
        HttpClient.enqueue(request);
    }

    /**
     * Copies only the order id, avatar and user name. Every other field stays as the no-argument
     * constructor left it.
     */
    public static OrderDetailBean wrapperOrderBean(OrderListBean.OrderBean item) {
        OrderDetailBean bean = new OrderDetailBean();
        bean.setId(item.getOrder_id());
        bean.setUser_avatar(item.getUser_avatar());
        bean.setUser_name(item.getUser_name());
        return bean;
    }

    /**
     * onSuccess carries the page that was requested: a request for page 3 reports page 3, whatever
     * the list holds.
     */
    public interface Result {
        void onSuccess(List<OrderListBean.OrderBean> result, int page);

        void onFail();
    }
}
