/*
 * Shows one unpaged list of the room's current linking users, taken from the linking field of the
 * room info, with loading, error and empty states. Each call to loadData shows the loading view,
 * fetches through ProomNetUtils.fetchRoomInfo for roomId and replaces the list contents. Both
 * refresh buttons call loadData again. Successful responses are ignored when the callback is
 * missing or isRequestBlocked returns true, and the loading flag lets only one request run at a
 * time.
 */
package com.bralefen.detail.refactor.livefeature.proom.dialog.viewitem;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.bralefen.R;
import com.bralefen.detail.refactor.livefeature.proom.ProomNetUtils;
import com.bralefen.detail.refactor.livefeature.proom.bean.LinkUserListData;
import com.bralefen.detail.refactor.livefeature.proom.dialog.PRoomManagerLXSQListView;
import com.bralefen.detail.refactor.livefeature.proom.dialog.PRoomManagerMXListView;
import com.bralefen.detail.refactor.livefeature.proom.view.ProomEmptyView;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.common.ViewError;

public class PRoomManagerLinkRequestListDialogMaiXuItemView implements View.OnClickListener, ItemViewIMP {
    private Activity activity;
    private View rootView;
    private PRoomManagerMXListView listView;
    private ProomEmptyView emptyView;
    private ViewError errorView;
    private View loadingView;


    /**
     * callback
     */
    private ProomDialogManagerCallBack callBack=null;
    /**
     * Handed to the list on each successful load, so a new listener takes effect only at the next
     * loadData.
     */
    private PRoomManagerLXSQListView.OnItemClickListener itemClickListener=null;
    /**
     * Sent to fetchRoomInfo; it stays null until setRoomId is called.
     */
    private String roomId;
    /**
     * 状态相关
     */
    private boolean loading;

    public PRoomManagerLinkRequestListDialogMaiXuItemView setCallBack(ProomDialogManagerCallBack callBack) {
        this.callBack = callBack;
        return this;
    }

    /**
     * Getter & Setter
     */
    public PRoomManagerMXListView getListView() {
        return listView;
    }

    public View getRootView(){
        return rootView;
    }

    /**
     * Inflates the views at once; nothing is fetched until loadData is called.
     */
    public PRoomManagerLinkRequestListDialogMaiXuItemView(Activity act) {
        activity = act;
        initViews();
    }

    private void initViews() {
        // Inflated with no parent, so the caller must attach the view from getRootView itself.
        rootView = LayoutInflater.from(activity).inflate(R.layout.proommanagerlinkrequestlistdialogmiclistitemview_maixu_layout, null);
        listView = (PRoomManagerMXListView) rootView.findViewById(R.id.xcsq_list);
        loadingView = rootView.findViewById(R.id.loading_view);
        errorView = (ViewError) rootView.findViewById(R.id.error_view);
        errorView.findViewById(R.id.refresh_btn).setOnClickListener(this);
        emptyView = (ProomEmptyView) rootView.findViewById(R.id.empty_view);
        emptyView.findViewById(R.id.empty_refresh_btn).setOnClickListener(this);
        emptyView.setMessage("暂无人连麦");
        // This is the list's own empty text. The message on the separate empty view is set just
        // above.
        listView.setEmptyText(StringUtils.getAppString(R.string.proom_link_nomaixu_apply));
    }

    @Override
    public void onClick(View v) {
        // The empty and error refresh buttons both run the same full reload.
        switch (v.getId()) {
            case R.id.empty_refresh_btn:
                loadData();
                break;
            case R.id.refresh_btn:
                loadData();
                break;
        }
    }

    /**
     * True when no callback is set or the callback's isRequestBlocked returns true.
     */
    private boolean isCallBackInvalid() {
        if (callBack == null) {
            return true;
        }
        return callBack.isRequestBlocked();
    }

    public PRoomManagerLinkRequestListDialogMaiXuItemView setItemClickListener(PRoomManagerLXSQListView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        return this;
    }

    public PRoomManagerLinkRequestListDialogMaiXuItemView setRoomId(String roomId) {
        this.roomId = roomId;
        return this;
    }

    /**
     * There is no paging here. Every call fetches the whole room info and replaces the list.
     */
    public void loadData() {
        // Calls made while a request is in flight are ignored. The flag is cleared in both
        // onResponse and onFailure.
        if (loading) {
            return;
        }

        loading = true;
        showLoading();

        ModelRequestListener listener = new ModelRequestListener<LinkUserListData>() {
            @Override
            public void onAsyncResponse(LinkUserListData linkUserListData) {
            }
            @Override
            public void onResponse(LinkUserListData baseModel) {
                // The flag is cleared before the callback check, so a dropped response does not
                // block the next load.
                loading = false;
                if (isCallBackInvalid()) {
                    return;
                }
                // A model without linking is treated like a failure: the list's own empty text is
                // hidden and the error view is shown.
                if (baseModel != null && baseModel.linking!=null) {
                    listView.setAdapterData(baseModel.linking, itemClickListener);
                    // An empty linking list shows the empty view instead of the list.
                    if(listView.getDataCount()<=0){
                        showEmpty();
                    }else{
                        showList();
                    }
                } else {
                    listView.setEmptyVisible(false);
                    showError();
                }
            }
            @Override
            public void onFailure(HttpError error, int errno, String msg, LinkUserListData baseModel) {
                // Unlike onResponse, failure does not check the callback and always shows the
                // error view.
                loading = false;
                showError();
                listView.setEmptyVisible(false);
            }
        };
        // Room info is requested by roomId alone, with no offset.
        ProomNetUtils.fetchRoomInfo(roomId,listener);
    }

    private void showLoading() {
        listView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    private void showList() {
        listView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    private void showError() {
        listView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    private void showEmpty() {
        listView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }
}
