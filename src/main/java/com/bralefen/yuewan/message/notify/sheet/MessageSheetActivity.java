/*
 * Shows a paged list of order-related notifications for the type passed in the start intent: grab,
 * order or receive. onCreate reads the type, builds the refresh list, whose page requests go
 * through getMessageList, and loads page 1 behind a loading overlay; each row is a GrapSheetHolder
 * built with the same type. EventBus events carrying an order id and status rewrite matching rows
 * in place through updateItemState. Stopping the screen clears the unread count for the type.
 */
package com.bralefen.yuewan.message.notify.sheet;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.engine.utils.JSONUtils;
import com.bralefen.R;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.imchat.newVersion.IMMessageEvent;
import com.bralefen.imchat.newVersion.provider.NotifyInfoProvider;
import com.bralefen.imchat.newVersion.provider.NotifyMessageEvent;
import com.bralefen.main.square.view.PlaceHolderView;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.DensityUtil;
import com.bralefen.views.adapter.HeaderEasyAdapter;
import com.bralefen.views.adapter.ItemViewHolder;
import com.bralefen.views.common.ViewLoading;
import com.bralefen.views.refresh.RefreshListWidget;
import com.bralefen.yuewan.reserve.bean.OrderDetailBean;
import com.bralefen.yuewan.widget.ModelRequestIml;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageSheetActivity extends BaseFragmentActivity {
    private RefreshListWidget<MessageSheetBean> refreshListWidget;
    private ViewLoading loading;
    private TextView titleTv;
    /**
     * Defaults to 1, which matches none of the type constants, so a missing extra falls into the
     * else branches: the order-notice title, the "DEMAND_DISP" query, and rows with no top block
     * and no button actions.
     */
    private int mType = 1;
    private HeaderEasyAdapter<MessageSheetBean> adapter;
    protected LinearLayoutManager layoutManager;

    /**
     * These values are also what the holders and NotifyInfoProvider.clearUnread receive.
     */
    public static final int TYPE_GRAB_SHEET = 17;
    public static final int TYPE_ORDER_SHEET = 18;
    public static final int TYPE_RECIEVE_SHEET = 19;

    /**
     * Without a login token the user is sent to login instead; otherwise the type travels in the
     * "param1" extra that onCreate reads, and the transition runs with no animation.
     */
    public static void start(Activity activity, int type) {
        if (!UserUtils.hasToken()) {
            ActivityJumpUtils.jumpLoginActivity(activity);
            return;
        }
        Intent intent = new Intent(activity, MessageSheetActivity.class);
        intent.putExtra("param1", type);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    private void initLoadingView(ViewGroup view) {
        // A full-size overlay added after the list widget, so it is the container's last child and
        // draws over the list until the first response hides it.
        loading = new ViewLoading(this);
        loading.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.addView(loading);
    }

    private void initRefreshListWidget(@NonNull View view) {
        refreshListWidget = new RefreshListWidget<MessageSheetBean>() {
            @Override
            protected void requestPageIndex(int page) {
                getMessageList(page);
            }

            @Override
            public View setEmptyLayout(ViewGroup parent) {
                return PlaceHolderView.createEmptyView(MessageSheetActivity.this);
            }

            @Override
            public View setErrorLayout(ViewGroup parent) {
                return PlaceHolderView.createErrorView(MessageSheetActivity.this);
            }
        };
        refreshListWidget.bindView((ViewGroup) view);
        refreshListWidget.getRecyclerView().setBackgroundColor(Color.parseColor("#F8F6F9"));
        refreshListWidget.getController().getSmartRefreshLayout().setBackgroundColor(Color.parseColor("#F8F6F9"));
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        refreshListWidget.getRecyclerView().setLayoutManager(layoutManager);
        adapter = new HeaderEasyAdapter<MessageSheetBean>(this) {
            @Override
            protected ItemViewHolder getViewHolder(int viewType) {
                return new GrapSheetHolder(mType);
            }
        };
        refreshListWidget.setAdapter(adapter, true);
        refreshListWidget.getController().disableOverDrag();
        View view2 = new View(this);
        view2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(30.0f)));
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Clears this type's unread count each time the screen stops, including when the user only
        // switches away.
        NotifyInfoProvider.getInstance().clearUnread(mType);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Checking first avoids registering twice, which EventBus rejects with an exception.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
        setContentView(R.layout.bQ);
        // The type must be read before the title and the first request below are chosen from it.
        mType = getIntent().getIntExtra("param1", 1);
        ViewGroup view = (ViewGroup) findViewById(R.id.Am);
        initRefreshListWidget(view);
        // Created after the list so it sits on top, and before it is made visible below.
        initLoadingView(view);
        findViewById(R.id.uX).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        titleTv = (TextView) findViewById(R.id.SE);

        if (mType == TYPE_GRAB_SHEET) {
            titleTv.setText("抢单通知");
        } else if (mType == TYPE_RECIEVE_SHEET) {
            titleTv.setText("接单通知");
        } else {
            titleTv.setText("订单通知");
        }

        loading.setVisibility(View.VISIBLE);
        getMessageList(1);
    }

    private void getMessageList(int page) {

        // The page number rides along as the listener's extra, so each response is handed to the
        // widget with the page it was requested for.
        ModelRequestIml<BaseBean> listener = new ModelRequestIml<BaseBean>(Integer.valueOf(page)) {
            @Override
            public void onResponse(BaseBean entry) {
                // Responses that arrive after the activity starts finishing are dropped, so a
                // closing screen's views are not touched.
                if (isFinishing()) {
                    return;
                }
                loading.setVisibility(View.GONE);
                int page = (int) getExtra();
                if (entry != null && !TextUtils.isEmpty(entry.data)) {
                    try {
                        JSONObject obj = new JSONObject(entry.data);
                        // Expects data shaped like {"list": [...], "more": true}; when "more" is
                        // false, the third argument tells the widget there are no further pages.
                        List<MessageSheetBean> beans = JSONUtils.parseList(MessageSheetBean[].class, obj.getString("list"));
                        boolean hasMore = obj.getBoolean("more");
                        refreshListWidget.onGetListData(beans, page, !hasMore);
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // A missing body or a JSON parse error delivers an empty list for the page rather
                // than an error.
                refreshListWidget.onGetListData(new ArrayList<>(), page);
            }

            @Override
            public void onAsyncResponse(BaseBean entry) {

            }

            @Override
            public void onFailure(HttpError error, int httpCode, String message, BaseBean entry) {
                if (isFinishing()) {
                    return;
                }
                loading.setVisibility(View.GONE);
                // A network or server failure shows the list's error state rather than an empty
                // list.
                refreshListWidget.addListError();
            }
        };
        ModelRequest request = new ModelRequest(0, HttpConstant.Play.notifyListUrl, listener);
        request.addGetParameter("page", String.valueOf(page));
        // The list type selects the server's notice category; grab and any unknown type both
        // request "DEMAND_DISP".
        if (mType == TYPE_ORDER_SHEET) {
            request.addGetParameter("type", "USER_ORDER");
        } else if (mType == TYPE_RECIEVE_SHEET) {
            request.addGetParameter("type", "ORDER_CONFIRM");
        } else {
            request.addGetParameter("type", "DEMAND_DISP");
        }
        request.setResponseClass(BaseBean.class);
        HttpClient.enqueue(request);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(IMMessageEvent event) {
        if (event == null || event.message == null) {
            return;
        }
        // Only IM messages with logicType 18 change rows, using their order id and new order
        // status.
        if (event.message.logicType == 18) {
            updateItemState(event.message.orderId, event.message.orderStatus);
        }
    }

    /**
     * Scans all loaded rows and updates every one whose order_id matches, so duplicates are all
     * refreshed; notifyItemChanged rebinds the row, which reruns GrapSheetHolder.onSetValues with
     * the new status. TextUtils.equals treats two nulls as equal, so a null id matches rows
     * without an order_id.
     */
    protected void updateItemState(String order_id, String state) {
        List<MessageSheetBean> dataList = adapter.getItems();
        for (int i = 0; i < dataList.size(); ++i) {
            MessageSheetBean item = dataList.get(i);
            if (TextUtils.equals(order_id, item.order_id)) {
                item.order_status = state;
                adapter.notifyItemChanged(i);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(OrderDetailBean bean) {
        if (bean == null) {
            return;
        }
        // The numeric id is turned into a string to compare with the bean's string order_id, e.g.
        // 123 becomes "123".
        updateItemState(String.valueOf(bean.getId()), bean.getStatus());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProviderEvent(NotifyMessageEvent event) {
        if (event.message == null) {
            return;
        }
    }

}
