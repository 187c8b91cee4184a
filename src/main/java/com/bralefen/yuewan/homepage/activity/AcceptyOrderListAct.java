/*
 * Shows a list of demand entries fetched by HttpNetHelper.demandCanRECSelf and rendered through
 * AcceptyOrderListAdapter. loadingData starts the fetch. Tapping a row's accept button sends that
 * row's demand id through recSelfToDemand, and on success the list is fetched again so the rows
 * reflect the change. Both requests share the base class loading indicator, and a transport
 * failure shows the callback message as a toast. Most lifecycle overrides wrap their superclass
 * call in ActivityAgent trace markers, and startToActivity opens this screen through ARouter.
 */
package com.bralefen.yuewan.homepage.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.bralefen.R;
import com.bralefen.base.BaseActivityNew;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.party.dialog.LoadingDialog;
import com.bralefen.utils.ToastUtils;
import com.bralefen.yuewan.adapter.AcceptyOrderListAdapter;
import com.bralefen.yuewan.bean.AcceptyOrderListBean;
import com.bralefen.yuewan.net.HttpNetHelper;
import com.lidroid.xutils.BaseBean;

/**
 * The route string must match the one built in startToActivity, since ARouter finds this screen by
 * that path.
 */
@Route(path = "/activity/order_list_accept_order")
public class AcceptyOrderListAct extends BaseActivityNew {

    private LoadingDialog mLoadingDialog;

    private RecyclerView mRecyclerView;

    /**
     * Holds the list rows. Each successful fetch replaces its data wholesale, and its getData() is
     * what click positions index into.
     */
    private AcceptyOrderListAdapter mAcceptyOrderListAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_accepty_order_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Each traced lifecycle method reports a start marker before calling super and an end
        // marker after, so the superclass call is bracketed by the two traces.
        ActivityAgent.onTrace("com.bralefen.yuewan.homepage.activity.AcceptyOrderListAct", "onCreate", true);
        super.onCreate(savedInstanceState);
        ActivityAgent.onTrace("com.bralefen.yuewan.homepage.activity.AcceptyOrderListAct", "onCreate", false);
    }

    @Override
    protected void onResume() {
        ActivityAgent.onTrace("com.bralefen.yuewan.homepage.activity.AcceptyOrderListAct", "onResume", true);
        super.onResume();
        ActivityAgent.onTrace("com.bralefen.yuewan.homepage.activity.AcceptyOrderListAct", "onResume", false);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void initView() {
        // mTitleTv is not declared in this class, so it comes from the base activity and must
        // already be bound when initView runs.
        mTitleTv.setText(getString(com.bralefen.R.string.accepty_order_list_title));

        mRecyclerView = (RecyclerView) findViewById(R.id.accepty_order_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAcceptyOrderListAdapter = new AcceptyOrderListAdapter();
        // Only the accept button inside a row is handled; any other registered child view falls to
        // the default branch and does nothing.
        mAcceptyOrderListAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.accepty_order_btn:
                        // position is the index into the adapter data, so a tap on the third row
                        // gives position 2 and the bean comes from getData().get(2). The cast
                        // assumes the adapter holds ListBean items.
                        AcceptyOrderListBean.ListBean listBean = (AcceptyOrderListBean.ListBean) adapter.getData().get(position);
                        // The numeric demand id is turned into text because the accept request
                        // takes a String.
                        requestRecSelfToDemand(String.valueOf(listBean.getDemand_id()));
                        break;
                    default:
                        break;
                }
            }
        });
        mRecyclerView.setAdapter(mAcceptyOrderListAdapter);

        // Inflated without a parent. The adapter shows this view in place of rows while its data
        // is empty, which is what a successful fetch of an empty list produces.
        View emptyErrorView = LayoutInflater.from(this).inflate(R.layout.empty_view_layout, null);
        ((ImageView) emptyErrorView.findViewById(R.id.empty_image)).setImageResource(R.drawable.accepty_order_empty_icon);
        mAcceptyOrderListAdapter.setEmptyView(emptyErrorView);

    }

    @Override
    public void initData() {

        mLoadingDialog = new LoadingDialog(AcceptyOrderListAct.this);

    }

    @Override
    public void loadingData() {
        super.loadingData();

        // The list is fetched again every time the base class asks this screen to load its data.
        requestDemandCanRECSelf();

    }

    @Override
    public Object loadingPagerHostView() {
        // The base class hosts its loading pager in this view, so the id must exist in the
        // activity layout.
        return findViewById(R.id.accepty_order_content);
    }

    /**
     * Replaces the adapter's rows with the server list. A null bean or a nonzero errno returns
     * quietly and leaves the rows shown before. A transport failure shows the message as a toast.
     * The loading indicator is dismissed on both paths.
     */
    private void requestDemandCanRECSelf() {
        HttpNetHelper.demandCanRECSelf(new ModelRequestListener<AcceptyOrderListBean>() {
            @Override
            public void onResponse(AcceptyOrderListBean bean) {
                dismissLoading();
                if (bean == null || bean.errno != 0) {
                    return;
                }
                mAcceptyOrderListAdapter.setNewData(bean.getList());
            }

            @Override
            public void onFailure(HttpError error, int responseCode, String msg, AcceptyOrderListBean response) {
                dismissLoading();
                ToastUtils.showToastText(AcceptyOrderListAct.this, msg);
            }

            @Override
            public void onAsyncResponse(AcceptyOrderListBean response) {

            }
        });
    }

    private void requestRecSelfToDemand(String demand_id) {
        // The indicator is shown here and dismissed in both callbacks.
        showLoading();
        HttpNetHelper.recSelfToDemand(demand_id, new ModelRequestListener<BaseBean>() {
            @Override
            public void onResponse(BaseBean bean) {
                dismissLoading();

                // Only errno 0 triggers a refetch. Any other code dismisses the indicator and
                // leaves the list unchanged, with no message shown.
                if (bean.errno == 0) {

                    //重新获取数据
                    requestDemandCanRECSelf();

                }
            }

            @Override
            public void onFailure(HttpError error, int responseCode, String msg, BaseBean response) {
                dismissLoading();
                ToastUtils.showToastText(AcceptyOrderListAct.this, msg);
            }

            @Override
            public void onAsyncResponse(BaseBean response) {

            }
        });
    }

    public static void startToActivity() {

        // Uses the same path as the @Route annotation, and passes no extras because this screen
        // reads none.
        ARouter.getInstance()
                .build("/activity/order_list_accept_order")
                .navigation();

    }

    @Override
    public void onRestart() {
        ActivityAgent.onTrace("com.bralefen.yuewan.homepage.activity.AcceptyOrderListAct", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.bralefen.yuewan.homepage.activity.AcceptyOrderListAct", "onRestart", false);
    }

    @Override
    public void onStart() {
        ActivityAgent.onTrace("com.bralefen.yuewan.homepage.activity.AcceptyOrderListAct", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.bralefen.yuewan.homepage.activity.AcceptyOrderListAct", "onStart", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Unlike the other traced methods, this one logs only the start marker.
        ActivityAgent.onTrace("com.bralefen.yuewan.homepage.activity.AcceptyOrderListAct", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }

}
