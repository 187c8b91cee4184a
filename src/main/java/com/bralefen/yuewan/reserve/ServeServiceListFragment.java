/*
 * Lists service orders page by page. It reuses the loading overlay, helper, adapter and event
 * handling it inherits from ServeOrderListFragment, and replaces how the list is built, which
 * helper call feeds it and how IM messages reach the rows. The RefreshListWidget asks for pages
 * through requestPageIndex, requestDada fetches them with helper.requestAcceptRecordsData, and
 * each result or error goes back to the widget.
 */
package com.bralefen.yuewan.reserve;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bralefen.R;
import com.bralefen.imchat.newVersion.IMMessageEvent;
import com.bralefen.main.square.view.PlaceHolderView;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.adapter.HeaderEasyAdapter;
import com.bralefen.views.adapter.ItemViewHolder;
import com.bralefen.views.refresh.RefreshListWidget;
import com.bralefen.yuewan.reserve.adapter.ServeServiceItemHolder;
import com.bralefen.yuewan.reserve.bean.OrderListBean;
import com.bralefen.yuewan.reserve.util.ServeOrderListHelper;

import java.util.ArrayList;
import java.util.List;

@Route(
        path = "/serve/fragment/service_list"
)
public class ServeServiceListFragment extends ServeOrderListFragment {

    /**
     * Opens the shared secondary activity with this fragment's route path and title; no id is
     * passed, unlike the detail screen.
     */
    public static void newInstance(){
        ARouter.getInstance().build("/play/activity/secondary")
                .withString("fragment_path", "/serve/fragment/service_list")
                .withString("title", StringUtils.getString(R.string.serve_service_list_title))
                .navigation();
    }

    @Override
    protected void initRefreshListWidget(@NonNull View view) {
        // Assigns the inherited refreshListWidget and adapter fields, which requestDada and the
        // inherited code read later.
        refreshListWidget = new RefreshListWidget<OrderListBean.OrderBean>() {
            @Override
            protected void requestPageIndex(int pageindex) {
                requestDada(pageindex, false);
            }

            @Override
            public View setEmptyLayout(ViewGroup parent) {
                return PlaceHolderView.createEmptyView(ServeServiceListFragment.this.getContext());
            }

            @Override
            public View setErrorLayout(ViewGroup parent) {
                return PlaceHolderView.createErrorView(ServeServiceListFragment.this.getContext());
            }

        };
        refreshListWidget.bindView((ViewGroup) view);
        RecyclerView recyclerView = refreshListWidget.getRecyclerView();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        List<OrderListBean.OrderBean> list = new ArrayList<OrderListBean.OrderBean>();
        adapter = new HeaderEasyAdapter<OrderListBean.OrderBean>(getContext(), list) {

            @Override
            protected ItemViewHolder getViewHolder(int viewType) {
                // Reads the adapter field when a holder is created, by which time the assignment
                // to adapter has finished.
                return new ServeServiceItemHolder(adapter);
            }
        };
        adapter.setItems(list);
        recyclerView.setAdapter(adapter);
        refreshListWidget.setAdapter(adapter);
    }

    @Override
    protected void requestDada(int pageindex, final boolean loadcache){
        // The overlay shows for a cached first load and for later pages, but not for a plain
        // page-1 request. For example, requestDada(1, false) leaves it hidden, while
        // requestDada(3, false) shows it.
        if(pageindex > 1 || loadcache){
            loading.setVisibility(View.VISIBLE);
        }

        helper.requestAcceptRecordsData(pageindex, new ServeOrderListHelper.Result() {
            @Override
            public void onSuccess(List<OrderListBean.OrderBean> list, int totalPage) {
                // finishRefresh runs in both callbacks, so the widget's refresh ends whether the
                // page loaded or failed.
                refreshListWidget.finishRefresh();
                refreshListWidget.onGetListData(list, totalPage);
                loading.setVisibility(View.GONE);
            }

            @Override
            public void onFail() {
                refreshListWidget.finishRefresh();
                refreshListWidget.addListError();
                loading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Any logic-type-19 message is forwarded with its orderId and orderStatus. An empty string and null fill
     * the last two arguments.
     */
    @Override
    public void onEventMainThread(IMMessageEvent eventBean) {
        // The event and its message are null-checked first; matching the orderId to a row is left
        // to updateItemState.
        if (eventBean != null && eventBean.message != null && eventBean.message.logicType == 19){
            updateItemState(eventBean.message.orderId, eventBean.message.orderStatus, "", null);
        }
    }
}
