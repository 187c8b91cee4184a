/*
 * Shows the room's current linking list in one unpaged load: loadData fetches room info through
 * ProomNetUtils.fetchRoomInfo and binds only its linking part, replacing the whole list each time.
 * The empty view's R.id.ml button reloads, so an empty or failed result can be retried from the
 * panel itself. A requesting flag keeps a single request in flight, and a null or blocking
 * callback makes successful responses be ignored.
 */
package com.bralefen.detail.refactor.livefeature.proom.dialog.viewitem;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.bralefen.R;
import com.bralefen.detail.refactor.livefeature.proom.ProomNetUtils;
import com.bralefen.detail.refactor.livefeature.proom.bean.LinkUserListData;
import com.bralefen.detail.refactor.livefeature.proom.dialog.PRoomManagerListView;
import com.bralefen.detail.refactor.livefeature.proom.dialog.PRoomManagerPrepareListView;
import com.bralefen.detail.refactor.livefeature.proom.view.ProomEmptyView;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;

/**
 * PRoom dialog 管理-连麦 View <br/>
 */

public class PRoomManagerLinkView implements View.OnClickListener, ItemViewIMP {

    private View rootView;
    private Activity activity;
    private String roomId;
    /**
     * Uses getCount, not getItemCount2 as the prepare panel does, to tell whether anything was
     * bound.
     */
    private PRoomManagerListView listView;
    private ProomEmptyView emptyView;
    private View footerView;
    private ProomDialogManagerCallBack callBack = null;
    private PRoomManagerPrepareListView.OnItemClickListener itemClickListener = null;

    public PRoomManagerLinkView setCallBack(ProomDialogManagerCallBack callBack) {
        this.callBack = callBack;
        return this;
    }

    public PRoomManagerListView getListView() {
        return listView;
    }

    public View getRootView() {
        return rootView;
    }

    public PRoomManagerLinkView(Activity activity) {
        this.activity = activity;
        initView();
    }

    private void initView() {
        rootView = LayoutInflater.from(activity).inflate(R.layout.jI, null);
        listView = rootView.findViewById(R.id.YB);
        footerView = rootView.findViewById(R.id.xz);
        emptyView = rootView.findViewById(R.id.mp);
        // Makes the retry button inside the empty view reload the list.
        emptyView.findViewById(R.id.ml).setOnClickListener(this);
        emptyView.setMessage("暂无人连麦");
    }

    @Override
    public void onClick(View v) {
        // Both ids run the same reload; initView registers this listener only on R.id.ml.
        if (v.getId() == R.id.ml) {
            loadData();
        } else if (v.getId() == R.id.JZ) {
            loadData();
        }
    }

    /**
     * Set by loadData and cleared by either handler; a click while a request is in flight does
     * nothing.
     */
    private boolean requesting;

    private boolean shouldStopLoading() {
        if (callBack == null) {
            return true;
        }
        return callBack.isRequestBlocked();
    }

    public PRoomManagerLinkView setOnItemClickListener(PRoomManagerPrepareListView.OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
        return this;
    }

    public PRoomManagerLinkView setRoomId(String roomId) {
        this.roomId = roomId;
        return this;
    }

    public void loadData() {
        if (requesting) {
            return;
        }
        requesting = true;
        // Shows the list with its footer and hides the empty view until the result arrives.
        showLoadingState();
        ModelRequestListener<LinkUserListData> listener = new ModelRequestListener<LinkUserListData>() {

            @Override
            public void onAsyncResponse(LinkUserListData data) {

            }

            @Override
            public void onResponse(LinkUserListData data) {
                handleResponse(data);
            }

            private void handleResponse(LinkUserListData data) {
                // Cleared before the stop check so an ignored response still frees later reloads.
                requesting = false;
                if (shouldStopLoading()) {
                    return;
                }
                // A null response or one without linking counts as empty; a present but empty
                // linking is bound first and then shows the same empty view through the count
                // check.
                if (data != null && data.linking != null) {
                    LinkUserListData.LinkUserListBean requestData = null;
                    requestData = data.linking;
                    listView.bindData(requestData, itemClickListener);
                    if (listView.getCount() <= 0) {
                        showEmptyPlaceholder();
                    } else {
                        showListOnly();
                    }
                } else {
                    showEmptyView();
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, LinkUserListData data) {
                handleFailure(error, errno, msg, data);
            }

            public void handleFailure(HttpError error, int errno, String msg, LinkUserListData data) {
                // Shows the empty view whatever the callback, so its retry button is reachable
                // after a failed request.
                requesting = false;
                showEmptyView();
            }
        };
        // No offset is passed; each call fetches the full room info again.
        ProomNetUtils.fetchRoomInfo(roomId, listener);
    }

    private void showLoadingState() {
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
