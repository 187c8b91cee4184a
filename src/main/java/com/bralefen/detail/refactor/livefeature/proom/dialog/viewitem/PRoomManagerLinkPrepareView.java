/*
 * Drives a paged list panel fed by the applies part of each LinkUserListData response, loading
 * pages through ProomNetUtils.fetchRoomPage. loadData(true) restarts at offset "0" and rebinds the
 * list, while loadData(false) appends from the list's own offset and is fired by the scroll
 * listener when the bottom is reached. One requesting flag keeps a single request in flight. Set
 * the callback and room id before loading: with no callback every successful response is
 * discarded.
 */
package com.bralefen.detail.refactor.livefeature.proom.dialog.viewitem;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import android.support.v7.widget.RecyclerView;

import com.bralefen.R;
import com.bralefen.detail.refactor.livefeature.proom.ProomNetUtils;
import com.bralefen.detail.refactor.livefeature.proom.bean.LinkUserListData;
import com.bralefen.detail.refactor.livefeature.proom.dialog.PRoomManagerPrepareListView;
import com.bralefen.detail.refactor.livefeature.proom.view.ProomEmptyView;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;

public class PRoomManagerLinkPrepareView {

    private View rootView;
    private Activity activity;
    private String roomId;
    private PRoomManagerPrepareListView listView;
    private ProomEmptyView emptyView;
    private View footerView;
    /**
     * While null, shouldStopLoading returns true and every successful response is dropped;
     * failures still update the views.
     */
    private ProomDialogManagerCallBack callBack = null;
    private PRoomManagerPrepareListView.OnItemClickListener itemClickListener = null;

    public PRoomManagerLinkPrepareView setCallBack(ProomDialogManagerCallBack callBack) {
        this.callBack = callBack;
        return this;
    }

    public PRoomManagerPrepareListView getListView() {
        return listView;
    }

    public View getRootView() {
        return rootView;
    }

    public PRoomManagerLinkPrepareView(Activity activity) {
        this.activity = activity;
        initView();
    }

    private void initView() {
        // Inflated without a parent; the caller attaches it using getRootView.
        rootView = LayoutInflater.from(activity).inflate(R.layout.jh, null);
        listView = rootView.findViewById(R.id.YB);
        footerView = rootView.findViewById(R.id.xz);
        emptyView = rootView.findViewById(R.id.mp);
        listView.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Runs on each scroll state change; canScrollVertically(1) being false means the
                // list is at its bottom, so the next page is requested, and repeats while one is
                // in flight are dropped by the requesting flag.
                if (listView.hasMore() && !recyclerView.canScrollVertically(1)) {
                    loadData(false);
                }
            }
        });
    }

    /**
     * Set by loadData and cleared only in the response and failure handlers, so calls made in
     * between return at once.
     */
    private boolean requesting;

    private boolean shouldStopLoading() {
        if (callBack == null) {
            return true;
        }
        return callBack.isRequestBlocked();
    }

    public PRoomManagerLinkPrepareView setOnItemClickListener(PRoomManagerPrepareListView.OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
        return this;
    }

    public PRoomManagerLinkPrepareView setRoomId(String roomId) {
        this.roomId = roomId;
        return this;
    }

    public void loadData(boolean reset) {
        if (requesting) {
            return;
        }
        requesting = true;
        // Only a reset shows the footer; page loads leave the current views as they are until the
        // result arrives.
        if (reset) {
            showListWithFooter();
        }
        ModelRequestListener<LinkUserListData> listener = new ModelRequestListener<LinkUserListData>() {

            @Override
            public void onAsyncResponse(LinkUserListData linkUserListData) {

            }

            @Override
            public void onResponse(LinkUserListData data) {
                handleResponse(data);
            }

            private void handleResponse(LinkUserListData data) {
                // Cleared before the stop check so a dropped response still lets later loads run.
                requesting = false;
                if (shouldStopLoading()) {
                    return;
                }
                if (data != null) {
                    LinkUserListData.LinkUserListBean requestData = null;
                    // When applies is null, requestData stays null and is handed to bindData on a
                    // reset; appendData gets the same null.
                    if (data.applies != null) {
                        int total = data.applies.total;
                        requestData = data.applies;
                    }
                    if (null != callBack) {
                        callBack.onListDataLoaded();
                    }
                    if (reset) {
                        listView.bindData(requestData, itemClickListener);
                    } else {
                        listView.appendData(data.applies);
                    }
                    // The item count after binding or appending, not the size of this page, picks
                    // the state: zero shows the empty view, anything more shows the list without
                    // footer.
                    if (listView.getItemCount2() <= 0) {
                        showEmptyPlaceholder();
                    } else {
                        showListOnly();
                    }
                } else {
                    // showEmptyView and showEmptyPlaceholder set the same visibilities, so a null
                    // response shows the empty view when the list has no items and the list alone
                    // otherwise.
                    if (reset && listView.getItemCount2() <= 0) {
                        showEmptyView();
                    } else {
                        if (listView.getItemCount2() <= 0) {
                            showEmptyPlaceholder();
                        } else {
                            showListOnly();
                        }
                    }
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, LinkUserListData data) {
                handleFailure(error, errno, msg, data);
            }

            public void handleFailure(HttpError error, int errno, String msg, LinkUserListData data) {
                requesting = false;
                // Unlike the response path, this does not consult shouldStopLoading, so the views
                // change even with no callback set.
                if (reset && listView.getItemCount2() <= 0) {
                    showEmptyView();
                } else {
                    if (listView.getItemCount2() <= 0) {
                        showEmptyPlaceholder();
                    } else {
                        showListOnly();
                    }
                }
            }
        };
        // A reset asks from offset "0"; a page load passes whatever listView.getOffset returns.
        ProomNetUtils.fetchRoomPage(roomId, reset ? "0" : listView.getOffset(), "", listener);
    }

    /**
     * The footer is visible only in this state, which a reset load enters before its request.
     */
    private void showListWithFooter() {
        listView.setVisibility(View.VISIBLE);
        footerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    private void showListOnly() {
        listView.setVisibility(View.VISIBLE);
        footerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    private void showEmptyView() {
        listView.setVisibility(View.GONE);
        footerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    private void showEmptyPlaceholder() {
        listView.setVisibility(View.GONE);
        footerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }
}
