/*
 * Loads pages of stream items into a single-column RecyclerView through a BaseQuickAdapter. The
 * type argument read in onCreate picks the per-user or the general list endpoint. Pull-to-refresh,
 * the error view's retry button and loadingData all go through refreshData, which resets offset to
 * 0. The adapter's load-more callback reuses the current offset, and applyPageData merges each
 * response and stores the next offset. Child clicks on an item toggle its like, or open a popup
 * that reports the item or, for the signed-in user's own item in user mode, deletes it after
 * confirmation. An EventBus subscription, registered in onCreate and removed in onDestroy, pushes
 * share counts into the loaded items.
 */
package com.pelmevio.newdynamic;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.BaseFragmentNew;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.dialog.ReportDialog;
import com.bralefen.dialog.builder.TipDialogBuilder;
import com.bralefen.main.feed.stagged.component.RecyclerViewHeader;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.yuewan.view.recyclerstateview.CommonStateView;
import com.bralefen.yuewan.widget.ScrollableHelper;
import com.lidroid.xutils.BaseBean;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lists dynamics in one of two modes. Type "user" pages USER_DYNAMIC_LIST for uid and guards
 * against overlapping requests. Any other type pages DYNAMIC_LIST with no such guard, but drops a
 * response once offset has moved on from the one it was sent with. Both modes page by offset.
 */
public class DynamicNewListFragment extends BaseFragmentNew implements ScrollableHelper.ScrollableContainer {
    /**
     * Replaced in onCreate by the "type" argument. The comparison with "user" selects the mode at
     * each point where behaviour differs. The value is also sent to the server as the type
     * parameter.
     */
    private String type = "";
    /**
     * Sent only by user-mode requests. onCreate overwrites it from the arguments, so a value given
     * to setUid before onCreate is lost.
     */
    private String uid;
    private RecyclerView recyclerView;
    private DynamicNewListAdapter adapter;
    private View emptyView;
    private View errorView;
    /**
     * Read only by loadUserDynamics. Both of its callbacks reset it to false, so after a failure
     * the next load-more or retry can run.
     */
    private boolean loading;
    /**
     * A request sent with 0 replaces the list with its response. After each page it holds the
     * offset the server returned. For example, send 0, receive 20, and the next load-more sends 20
     * and appends.
     */
    private int offset;
    private SmartRefreshLayout refreshLayout;
    private RecyclerViewHeader header;
    private CustomPopup popup;
    /**
     * Records which content the shared popup was built with: true for delete, false for report.
     * The two show methods compare it to decide whether to rebuild.
     */
    private boolean deletePopup;
    /**
     * Checked by the like and delete callbacks so they stop before touching the adapter or showing
     * a toast after onDestroy.
     */
    private boolean destroyed;
    /**
     * The item the popup acts on. The popup's click handler reads this field at click time, so it
     * must be assigned before the popup is shown.
     */
    private DynamicNewStreamBean reportBean;
    /**
     * Set by the click handler before showDeletePopup. deleteDynamic reads it when sending the
     * request and again when the response arrives, to find the row to remove.
     */
    private DynamicNewStreamBean deleteBean;

    /**
     * Takes effect on the next user-mode request, as long as it is called after onCreate.
     */
    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // greenrobot EventBus throws when one subscriber registers twice, so the check keeps a
        // repeated onCreate from failing.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
        // getArguments() is dereferenced without a null check, so the fragment must be created
        // through newInstance or newInstanceWithUid.
        type = getArguments().getString("type");
        uid = getArguments().getString("uid");
    }

    @Override
    public int getLayoutId() {
        return R.layout.eG;
    }

    @Override
    public void initView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rj);
        // Inflated against the list's parent so it gets layout params, but it is not attached.
        // applyPageData later hands it to the adapter as the empty view.
        emptyView = LayoutInflater.from(getContext()).inflate(R.layout.gc, (ViewGroup) recyclerView.getParent(), false);
        TextView emptyText = (TextView) emptyView.findViewById(R.id.UO);
        emptyText.setText(getContext().getString(R.string.ku));

        errorView = getLayoutInflater().inflate(R.layout.iu, (ViewGroup) recyclerView.getParent(), false);
        // Retry goes through loadingData and refreshData, so it always restarts from offset 0.
        errorView.findViewById(R.id.UR).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingData();
            }
        });
        header = (RecyclerViewHeader) view.findViewById(R.id.rm);
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.rl);
        if (TextUtils.equals(type, "user")) {
            refreshLayout.f(false);
        } else {
            refreshLayout.f(true);
        }
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                refreshData();
            }
        });
    }

    /**
     * Setting offset to 0 makes the next response replace the list rather than append to it. In
     * user mode the loadUserDynamics guard drops this call if a request is already in flight, even
     * though offset has already been reset.
     */
    public void refreshData() {
        if (header != null) {
            header.action_normal_to_refresh();
        }
        offset = 0;
        if (TextUtils.equals(type, "user")) {
            loadUserDynamics();
        } else {
            loadDynamics();
        }
    }

    @Override
    public void loadingData() {
        super.loadingData();
        refreshData();
    }

    @Override
    public void initData() {
        // A staggered grid with one span lays items out in a single vertical column.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new DynamicNewListAdapter(type);
        adapter.setLoadMoreView(new CommonStateView());
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // position indexes the adapter's data list directly, and each entry is cast to
                // DynamicNewStreamBean.
                DynamicNewStreamBean bean = (DynamicNewStreamBean) DynamicNewListFragment.this.adapter.getData().get(position);
                switch (view.getId()) {
                    case R.id.YZ:
                        EventAgentWrapper.onEvent(mContext, "huazhinew_moment_moment_thumb");
                        toggleLike(bean);
                        break;
                    case R.id.lD:
                        // A logged-out user is sent to login and no popup opens.
                        if (!UserUtils.isLogin()) {
                            ActivityJumpUtils.jumpLoginActivity(getContext());
                            break;
                        }
                        // The delete popup opens only in user mode on an item whose user_id equals
                        // the current user's id. Every other item gets the report popup. The bean
                        // is stored before the popup is shown because the popup's click handlers
                        // read the field.
                        if (TextUtils.equals(type, "user")
                                && TextUtils.equals(bean.user_id, UserUtils.getUserId())) {
                            deleteBean = bean;
                            showDeletePopup(view);
                        } else {
                            reportBean = bean;
                            showReportPopup(view);
                        }
                        break;
                }
            }
        });
        // Load-more sends the current offset, which is the next-page offset stored by the last
        // applyPageData.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                if (TextUtils.equals(type, "user")) {
                    loadUserDynamics();
                } else {
                    loadDynamics();
                }
            }
        }, recyclerView);
        recyclerView.setAdapter(adapter);
    }

    private void showReportPopup(View anchorView) {
        // Built on first use and reused while the same kind is wanted; switching kind rebuilds it.
        if (popup == null || deletePopup) {
            DynamicReportView dynamicReportView = new DynamicReportView(mContext);
            dynamicReportView.reportItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The report dialog receives the item's id through setCommentId.
                    ReportDialog dialog = new ReportDialog(getContext(), "");
                    dialog.setCommentId(reportBean.id);
                    dialog.show();
                }
            });
            popup = new CustomPopup(mContext, dynamicReportView);
            deletePopup = false;
        }
        popup.show(anchorView);
    }

    private void showDeletePopup(View anchorView) {
        // Same reuse rule as the report popup, with the flag inverted: a popup built with report
        // content is replaced by delete content.
        if (popup == null || !deletePopup) {
            DynamicDeleteView dynamicDeleteView = new DynamicDeleteView(mContext);
            dynamicDeleteView.deleteItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TipDialogBuilder tipDialogBuilder = TipDialogBuilder.newBuilder(getContext());
                    tipDialogBuilder.setTitle("")
                            .setContent("删除后不可恢复，确认删除该动态？")
                            .setPositiveText(StringUtils.getFormattedString(R.string.ra, new Object[0]))
                            .setNegativeText(StringUtils.getFormattedString(R.string.qZ, new Object[0]))
                            .setDismissListener(new CustomDialogNew.DismissListener() {
                                @Override
                                public void onCLickOk() {
                                    // Confirming sends the delete and closes the popup at once,
                                    // without waiting for the server. Cancel does nothing.
                                    deleteDynamic();
                                    if (popup != null) {
                                        popup.dismiss();
                                    }
                                }

                                @Override
                                public void onClickCancel() {

                                }

                                @Override
                                public void Trigger(Object obj) {
                                }
                            }).build().show();
                }
            });
            popup = new CustomPopup(mContext, dynamicDeleteView);
            deletePopup = true;
        }
        popup.show(anchorView);
    }

    /**
     * Does nothing when no item has been chosen. On success it removes the chosen bean from the
     * adapter by indexOf; if the bean is no longer in the list, nothing changes. On failure it
     * toasts the server message when that message is non-empty.
     */
    private void deleteDynamic() {
        if (deleteBean == null) {
            return;
        }
        ModelRequest modelRequest = new ModelRequest(1, HttpConstant.Play.momentDeleteUrl,
                new ModelRequestListener<BaseBean>() {
                    @Override
                    public void onAsyncResponse(BaseBean result) {

                    }

                    @Override
                    public void onFailure(HttpError error, int errno, String msg, BaseBean result) {
                        if (destroyed) {
                            return;
                        }
                        if (!TextUtils.isEmpty(msg))
                            ToastUtils.showToastText(BaseApplication.getContext(), msg);
                    }

                    @Override
                    public void onResponse(BaseBean result) {
                        if (destroyed) {
                            return;
                        }
                        int index = adapter.getData().indexOf(deleteBean);
                        if (index >= 0) {
                            adapter.getData().remove(index);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
        modelRequest.addPostParameter("id", deleteBean.id);
        HttpClient.enqueue(modelRequest);
    }

    private void loadUserDynamics() {
        if (loading) {
            return;
        }
        loading = true;
        // Captured so the response decides replace or append from the offset the request was sent
        // with. applyPageData then moves offset on.
        final int requestOffset = offset;
        ModelRequest modelRequest = new ModelRequest(0, HttpConstant.Play.momentListMeUrl, new ModelRequestListener<DynamicNewBean>() {
            @Override
            public void onAsyncResponse(DynamicNewBean result) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, DynamicNewBean result) {
                // The error view replaces the empty view only when offset is 0, that is, when no
                // page has been applied since the last refresh. Load-more failures leave the list
                // as it is.
                showErrorView(offset == 0);
                dismissLoading();
                finishRefresh();
                loading = false;
            }

            @Override
            public void onResponse(DynamicNewBean result) {
                if (result != null) {
                    applyPageData(requestOffset == 0, result);
                } else {
                    // With no body, the empty view is shown only if the adapter holds no items.
                    int size = adapter.getData() == null ? 0 : adapter.getData().size();
                    if (size > 0) {
                        emptyView.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    // result is null in this branch, so the expression is 0 and loadMoreEnd is
                    // always called here.
                    if ((result == null ? 0 : result.more) == 1) {
                        adapter.loadMoreComplete();
                    } else {
                        adapter.loadMoreEnd(offset == 0);
                    }
                }
                dismissLoading();
                finishRefresh();
                loading = false;
            }
        });
        modelRequest.addGetParameter("type", type);
        modelRequest.addGetParameter("uid", uid);

        // 第一次加载为 0
        modelRequest.addGetParameter("offset", String.valueOf(offset));
        HttpClient.enqueue(modelRequest);
    }

    private void loadDynamics() {
        // Example: a load-more is sent with 20, then a refresh sets offset to 0 before it returns.
        // The page-20 response finds 20 != 0 and is dropped, so it cannot append onto the
        // refreshed list.
        final int requestOffset = offset;
        ModelRequest modelRequest = new ModelRequest(0, HttpConstant.Play.momentNewListUrl, new ModelRequestListener<DynamicNewBean>() {
            @Override
            public void onAsyncResponse(DynamicNewBean result) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, DynamicNewBean result) {
                showErrorView(offset == 0);
                dismissLoading();
                finishRefresh();
            }

            @Override
            public void onResponse(DynamicNewBean result) {
                if (requestOffset != offset) {
                    return;
                }
                if (result != null) {
                    // After the check above, offset still equals requestOffset, so this tests the
                    // offset the request was sent with.
                    applyPageData(offset == 0, result);
                } else {
                    int size = adapter.getData() == null ? 0 : adapter.getData().size();
                    if (size > 0) {
                        emptyView.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                    }

                    if ((result == null ? 0 : result.more) == 1) {
                        adapter.loadMoreComplete();
                    } else {
                        adapter.loadMoreEnd(offset == 0);
                    }
                }
                dismissLoading();
                finishRefresh();
            }
        });
        // 动态的类型
        modelRequest.addGetParameter("type", type);
        modelRequest.addGetParameter("offset", String.valueOf(offset));
        HttpClient.enqueue(modelRequest);
    }

    /**
     * Sets share_count on every loaded item to the event's value. No notify call follows, so rows
     * show the new count when they are next bound, for example by onResume.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DyShareEvent share) {
        if (share != null && adapter != null && adapter.getData() != null && adapter.getData().size() > 0) {
            for (Object bean : adapter.getData()) {
                ((DynamicNewStreamBean) bean).share_count = share.shareCount;
            }
        }
    }

    /**
     * Called after every list response and failure, so the header always leaves its refreshing
     * state.
     */
    private void finishRefresh() {
        if (refreshLayout != null) {
            refreshLayout.g();
        }
        if (header != null) {
            header.action_refresh_to_success();
        }
    }

    /**
     * No uid is stored, so onCreate sets uid to null.
     */
    public static DynamicNewListFragment newInstance(String type) {
        DynamicNewListFragment dynamicNewListFragment = new DynamicNewListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        dynamicNewListFragment.setArguments(bundle);
        return dynamicNewListFragment;
    }

    //  可以传入uid
    public static DynamicNewListFragment newInstanceWithUid(String type, String uid) {
        DynamicNewListFragment dynamicNewListFragment = new DynamicNewListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putString("uid", uid);
        dynamicNewListFragment.setArguments(bundle);
        return dynamicNewListFragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws every row so that item fields changed while the fragment was paused, such as
        // share counts, become visible.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The server's offset becomes the next request's offset. Example: clear with an empty list and
     * more 0 sets the empty view, installs the empty list and calls loadMoreEnd(true). Appending
     * an empty page adds nothing but still updates offset and the load-more state.
     */
    private void applyPageData(boolean clear, DynamicNewBean bean) {
        if (bean == null) {
            return;
        }
        offset = bean.offset;
        int size = (bean == null || bean.list == null) ? 0 : bean.list.size();
        if (clear) {
            if (size == 0) {
                adapter.setEmptyView(emptyView);
            }
            adapter.setNewData(bean.list);
        } else {
            if (size > 0) {
                adapter.addData(bean.list);
            }
        }
        if (bean.more == 0) {
            adapter.loadMoreEnd(clear);
        } else {
            adapter.loadMoreComplete();
        }
    }

    /**
     * Only a first-page failure swaps the error view in as the adapter's empty view. With clear
     * false the call does nothing.
     */
    public void showErrorView(boolean clear) {
        if (clear && adapter != null && errorView != null) {
            adapter.setEmptyView(errorView);
        }
    }

    /**
     * Example: a liked item with like_count 0 sends type 2. On success is_liked becomes false and
     * the count drops to -1, which is clamped back to 0.
     */
    private void toggleLike(final DynamicNewStreamBean item) {
        // 1 likes, 2 cancels the like
        int likeType;
        if (item.is_liked) {
            likeType = 2;
        } else {
            likeType = 1;
        }
        // The analytics event fires only when liking, and before the server answers.
        if (!item.is_liked) {
            EventAgentWrapper.onEvent(BaseApplication.getContext(), "post_like");
        }
        final int finalLikeType = likeType;
        ModelRequest modelRequest = new ModelRequest(1, HttpConstant.Play.momentLikeUrl, new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean result) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean result) {
                if (destroyed) {
                    return;
                }
                if (!TextUtils.isEmpty(msg))
                    ToastUtils.showToastText(BaseApplication.getContext(), msg);
            }

            @Override
            public void onResponse(BaseBean result) {
                if (destroyed) {
                    return;
                }
                if (getActivity().isFinishing()) {
                    return;
                }
                // Local state changes only after the server accepts the request. A failure leaves
                // the item as it was and shows the server's message if one is given.
                item.is_liked = finalLikeType == 1;
                if (item.is_liked) {
                    item.like_count++;
                } else {
                    item.like_count--;
                    if (item.like_count < 0) {
                        item.like_count = 0;
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
        modelRequest.addPostParameter("type", String.valueOf(likeType));
        modelRequest.addPostParameter("id", item.id);
        HttpClient.enqueue(modelRequest);
    }

    @Override
    public Object loadingPagerHostView() {
        return null;
    }

    /**
     * Returns the RecyclerView to ScrollableHelper as this fragment's scrolling view.
     */
    @Override
    public View getScrollableView() {
        return recyclerView;
    }

    @Override
    public void onDestroy() {
        // Set before super.onDestroy so that like and delete callbacks arriving later see it and
        // return early.
        destroyed = true;
        super.onDestroy();
        EventBusManager.getInstance().getEventBus().unregister(this);
    }
}
