/*
 * Lists service orders page by page. RefreshListWidget asks for page indexes, requestDada forwards
 * them to ServeOrderListHelper, and successes or failures are reported back to the widget, which
 * owns the adapter's data. Each row is a ServeOrderItemHolder. The fragment stays registered on
 * EventBus from onCreate to onDestroy, so order changes made elsewhere, whether as an IM message
 * of logic type 18 or as a full OrderDetailBean, rewrite the matching row in place without a
 * reload.
 */
package com.bralefen.yuewan.reserve;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bralefen.R;
import com.bralefen.base.BaseFragment;
import com.bralefen.imchat.newVersion.IMMessageEvent;
import com.bralefen.main.square.view.PlaceHolderView;
import com.bralefen.manager.EventBusManager;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.adapter.HeaderEasyAdapter;
import com.bralefen.views.adapter.ItemViewHolder;
import com.bralefen.views.common.ViewLoading;
import com.bralefen.views.refresh.RefreshListWidget;
import com.bralefen.yuewan.reserve.adapter.ServeOrderItemHolder;
import com.bralefen.yuewan.reserve.bean.CommentBean;
import com.bralefen.yuewan.reserve.bean.OrderDetailBean;
import com.bralefen.yuewan.reserve.bean.OrderListBean;
import com.bralefen.yuewan.reserve.util.ServeOrderListHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/serve/fragment/order_list")
public class ServeOrderListFragment extends BaseFragment {

    /**
     * Shared by the widget and every row holder; its item list is the one updateItemState scans
     * and changes.
     */
    protected HeaderEasyAdapter adapter;
    protected RefreshListWidget<OrderListBean.OrderBean> refreshListWidget;

    protected ViewLoading loading;
    protected ServeOrderListHelper helper;

    /**
     * Opens the shared secondary activity route with this fragment's route path and a title.
     */
    public static void newInstance(){
        ARouter.getInstance().build("/play/activity/secondary").withString("fragment_path",
                "/serve/fragment/order_list")
                .withString("title", StringUtils.getFormattedString(R.string.oz))
                .navigation();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.jO, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The helper must be bound before the first requestDada call.
        helper = ServeOrderListHelper.bind(this);
        initRefreshListWidget(view);
        initLoadingView((ViewGroup) view);
        // The first page is loaded with the spinner forced on.
        requestDada(1, true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Guarded because EventBus rejects a second registration of the same subscriber.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
    }

    private void initLoadingView(@NonNull ViewGroup container) {
        loading = new ViewLoading(getContext());
        container.addView(loading);
        loading.setVisibility(View.GONE);
    }

    /**
     * Builds the widget, attaches it to the root view and gives its RecyclerView a vertical layout
     * and the adapter.
     */
    protected void initRefreshListWidget(@NonNull View view) {
        refreshListWidget = new RefreshListWidget<OrderListBean.OrderBean>() {

            @Override
            protected void requestPageIndex(int pagIndex) {
                // Pages the widget asks for are loaded without forcing the spinner.
                requestDada(pagIndex, false);
            }

            @Override
            public View setEmptyLayout(ViewGroup wrapContent) {
                return PlaceHolderView.createEmptyView(ServeOrderListFragment.this.getContext());
            }

            @Override
            public View setErrorLayout(ViewGroup wrapContent) {
                return PlaceHolderView.createErrorView(ServeOrderListFragment.this.getContext());
            }
        };
        refreshListWidget.bindView((ViewGroup) view);
        RecyclerView contentView = refreshListWidget.getRecyclerView();
        contentView.setLayoutManager(new LinearLayoutManager(getContext()));
        List<OrderListBean.OrderBean> datas = new ArrayList<>();
        adapter = new HeaderEasyAdapter<OrderListBean.OrderBean>(getContext(), datas) {
            @Override
            protected ItemViewHolder getViewHolder(int i) {
                // The adapter field is read only when a holder is built, which happens after the
                // assignment completes, so every holder receives this adapter.
                return new ServeOrderItemHolder(ServeOrderListFragment.this.adapter);
            }
        };
        adapter.setItems(datas);
        contentView.setAdapter(adapter);
        refreshListWidget.setAdapter(adapter);
    }

    /**
     * The spinner shows for any page past the first, or when forced. For example, (1, true) on
     * start and (3, false) both show it, while (1, false) does not.
     */
    protected void requestDada(int pageIndex, boolean showProgress) {
        if (pageIndex > 1 || showProgress) {
            loading.setVisibility(View.VISIBLE);
        }

        helper.requestOrderListData(pageIndex, new ServeOrderListHelper.Result(){
            @Override
            public void onSuccess(List<OrderListBean.OrderBean> list, int pageIndex) {
                // The refresh is stopped before the new page is handed to the widget.
                refreshListWidget.finishRefresh();
                refreshListWidget.onGetListData(list, pageIndex);
                loading.setVisibility(View.GONE);
            }

            @Override
            public void onFail() {
                refreshListWidget.finishRefresh();
                // On failure the widget is told about the error, so it can show its error layout.
                refreshListWidget.addListError();
                loading.setVisibility(View.GONE);
            }


        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(IMMessageEvent msg) {
        // message type 18 carries an order state change
        if (msg != null && msg.message != null && msg.message.logicType == 18) {
            // An IM event carries no status text or comment, so each matching row's status info
            // becomes "" and its comment is left as it was.
            updateItemState(msg.message.orderId, msg.message.orderStatus, "", null);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(OrderDetailBean detail) {
        // A full detail passes its own status text, and its comment is copied onto the row.
        updateItemState(String.valueOf(detail.getId()), detail.getStatus(), detail.getStatus_info(), detail);
    }

    /**
     * Every row whose order_id, as a string, equals orderId is updated and redrawn by position;
     * the loop does not stop at the first match. The comment is copied only when a detail with a
     * comment is given, and its label list becomes the row's tags.
     */
    protected void updateItemState(String orderId, String state, String text, @Nullable OrderDetailBean orderDetailBean) {
        List<OrderListBean.OrderBean> datas = adapter.getItems();
        for (int i = 0; i < datas.size(); i++) {
            OrderListBean.OrderBean orderBean = datas.get(i);
            if (TextUtils.equals(orderId, String.valueOf(orderBean.getOrder_id()))) {
                orderBean.setStatus(state);
                orderBean.setStatus_info(text);
                if (orderDetailBean != null && orderDetailBean.getComment() != null) {
                    CommentBean comment = new CommentBean();
                    comment.setStar(orderDetailBean.getComment().getStar());
                    comment.setStar_hint(orderDetailBean.getComment().getStar_hint());
                    comment.setContent(orderDetailBean.getComment().getContent());
                    comment.setTags(orderDetailBean.getComment().getLabel());
                    orderBean.setComment(comment);
                }
                adapter.notifyItemChanged(i);
            }
        }
    }
}
