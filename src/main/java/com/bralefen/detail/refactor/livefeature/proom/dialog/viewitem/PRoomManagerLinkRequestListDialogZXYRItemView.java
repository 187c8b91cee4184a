/*
 * Shows a paged list of the room's livings entries, with loading and error states. loadData(true)
 * shows the loading view and rebuilds the list from offset "0". loadData(false), which the scroll
 * listener triggers at the bottom, appends the next page from the list's own offset. There is no
 * separate empty view: showList turns the list's own empty text on or off by item count. Responses
 * are dropped while the callback is missing or blocks requests, and the loading flag lets only one
 * fetch run at a time.
 */
package com.bralefen.detail.refactor.livefeature.proom.dialog.viewitem;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.bralefen.R;
import com.bralefen.detail.refactor.livefeature.proom.ProomNetUtils;
import com.bralefen.detail.refactor.livefeature.proom.bean.LinkUserListData;
import com.bralefen.detail.refactor.livefeature.proom.dialog.PRoomManagerLXSQListView;
import com.bralefen.detail.refactor.livefeature.proom.dialog.PRoomManagerZXYRListView;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.common.ViewError;

public class PRoomManagerLinkRequestListDialogZXYRItemView implements View.OnClickListener, ItemViewIMP {
    private Activity activity;
    private View rootView;

    private PRoomManagerZXYRListView listView;
    private ViewError errorView;
    private View loadingView;

    /**
     * While this is null, isCallBackInvalid returns true and successful responses are dropped.
     */
    private ProomDialogManagerCallBack callBack = null;
    /**
     * Passed to the list only when a refresh rebuilds the adapter.
     */
    private PRoomManagerLXSQListView.OnItemClickListener itemClickListener = null;
    private String roomId;
    /**
     * Pushed into the list only on a refreshing load, so a change takes effect at the next
     * loadData(true).
     */
    private boolean standardMode;
    /**
     * 状态相关
     */
    private boolean loading;

    public PRoomManagerLinkRequestListDialogZXYRItemView setCallBack(ProomDialogManagerCallBack callBack) {
        this.callBack = callBack;
        return this;
    }

    public PRoomManagerZXYRListView getListView() {
        return listView;
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Inflates the views at once; nothing is fetched until loadData is called.
     */
    public PRoomManagerLinkRequestListDialogZXYRItemView(Activity act) {
        activity = act;
        initViews();
    }

    private void initViews() {
        // Inflated with no parent, so the caller must attach the view from getRootView itself.
        rootView = LayoutInflater.from(activity).inflate(R.layout.proommanagerlinkrequestlistdialogmiclistitemview_zxyr_layout, null);
        listView = (PRoomManagerZXYRListView) rootView.findViewById(R.id.zxyr_list);
        loadingView = rootView.findViewById(R.id.loading_view);
        errorView = (ViewError) rootView.findViewById(R.id.error_view);
        errorView.findViewById(R.id.refresh_btn).setOnClickListener(this);

        listView.setEmptyText(StringUtils.getAppString(R.string.proom_link_no_invite));
        listView.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // 滑到底部时加载下一页
                if (listView.hasMore() && !recyclerView.canScrollVertically(1)) {
                    // Runs once the list reports more pages and cannot scroll further down. The
                    // loading flag ignores repeats while a page is in flight.
                    loadData(false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the error view has a refresh button here, and it reloads from offset "0".
        switch (v.getId()) {
            case R.id.refresh_btn:
                loadData(true);
                break;
        }
    }

    private boolean isCallBackInvalid() {
        if (callBack == null) {
            return true;
        }
        return callBack.isRequestBlocked();
    }

    public PRoomManagerLinkRequestListDialogZXYRItemView setItemClickListener(PRoomManagerLXSQListView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        return this;
    }

    public PRoomManagerLinkRequestListDialogZXYRItemView setRoomId(String roomId) {
        this.roomId = roomId;
        return this;
    }

    public PRoomManagerLinkRequestListDialogZXYRItemView setStandardMode(boolean standardMode) {
        this.standardMode = standardMode;
        return this;
    }

    /**
     * With refresh true, it shows the loading view and rebuilds the list. With refresh false, it
     * appends the next page without a loading view.
     */
    public void loadData(final boolean refresh) {
        // Only one fetch runs at a time. Both onResponse and onFailure clear the flag.
        if (loading) {
            return;
        }

        loading = true;
        if (refresh) {
            showLoading();
        }
        ModelRequestListener listener = new ModelRequestListener<LinkUserListData>() {
            @Override
            public void onAsyncResponse(LinkUserListData linkUserListData) {
            }
            @Override
            public void onResponse(LinkUserListData baseModel) {
                // The flag is cleared before the callback check, so a dropped response does not
                // block later loads.
                loading = false;
                if (isCallBackInvalid()) {
                    return;
                }

                if (baseModel != null) {
                    int total = 0;
                    LinkUserListData.LinkUserListBean listBean = null;
                    // A model without livings leaves total at 0 and hands a null bean to the list.
                    if (baseModel.livings != null) {
                        total = baseModel.livings.total;
                        listBean = baseModel.livings;
                    }
                    // The invite title resource is formatted with total; for example, a total of 3
                    // fills its placeholder with 3.
                    String listTitle = StringUtils.getAppString(R.string.proom_link_invite_title, total);
                    // On refresh, standardMode is pushed to the list just before the data is
                    // replaced.
                    if (refresh) {
                        listView.setStandardMode(standardMode);
                        listView.setAdapterData(listTitle, listBean, itemClickListener);
                    } else {
                        // Paging appends livings as received, even when it is null.
                        listView.appendData(baseModel.livings);
                    }
                    // Any non-null model shows the list, and showList then decides whether the
                    // empty text appears.
                    showList();
                } else {
                    // A null model shows the error view only on a refresh with no rows. Otherwise
                    // the current rows stay visible.
                    if (refresh && listView.getItemCount4() <= 0) {
                        showError();
                    } else {
                        showList();
                    }
                }
            }
            @Override
            public void onFailure(HttpError error, int errno, String msg, LinkUserListData baseModel) {
                loading = false;
                // Failure uses the same rule, so a failed next-page fetch keeps the rows already
                // loaded.
                if (refresh && listView.getItemCount4() <= 0) {
                    showError();
                } else {
                    showList();
                }

            }
        };
        // The offset is "0" on refresh, or the list's offset when paging; the third argument is
        // always an empty string.
        ProomNetUtils.fetchLivingPage(roomId,refresh?"0":listView.getOffset(),"",listener);
    }

    private void showLoading() {
        listView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
    }

    private void showList() {
        listView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);

        // The list's own empty text stands in for an empty view: it is shown when the item count
        // is zero or less.
        if (listView.getItemCount4() <= 0) {
            listView.setEmptyVisible(true);
        } else {
            listView.setEmptyVisible(false);
        }
    }

    /**
     * Hides the list and the loading view together, so only the error view with its refresh button
     * remains.
     */
    private void showError() {
        listView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }
}
