/*
 * Shows a paged list of link applications for a room, with loading, error and empty states, plus a
 * delete mode for removing selected entries. loadApplies fetches one page through
 * ProomNetUtils.fetchRoomPage. A refresh starts at offset "0"; otherwise it uses the list's next
 * offset. The scroll listener asks for the next page when the list reaches its bottom. The clear
 * button toggles delete mode, which shows the select-all and delete buttons. Delete posts the
 * selected ids and, on success, clears the selection and calls onListRefreshed on the callback.
 * Responses are dropped while the callback is missing or isRequestBlocked returns true, and the
 * loading flag lets only one fetch run at a time.
 */
package com.bralefen.detail.refactor.livefeature.proom.dialog.viewitem;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.detail.refactor.livefeature.proom.ProomNetUtils;
import com.bralefen.detail.refactor.livefeature.proom.bean.LinkUserListData;
import com.bralefen.detail.refactor.livefeature.proom.dialog.PRoomManagerLXSQListView;
import com.bralefen.detail.refactor.livefeature.proom.view.ProomEmptyView;
import com.bralefen.env.AppEnvLite;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.common.ViewError;

import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;

/**
 * 连线申请
 */
public class PRoomManagerLinkRequestListDialogLXSQItemView implements View.OnClickListener, ItemViewIMP {
    private Activity activity;
    private View rootView;
    private PRoomManagerLXSQListView listView;
    private ProomEmptyView emptyView;
    private ViewError errorView;
    private View loadingView;
    private TextView clearButton;//清空连麦
    private TextView selectAllButton;//全选
    private TextView deleteButton;//删除

    private ProomDialogManagerCallBack callBack=null;
    private PRoomManagerLXSQListView.OnItemClickListener itemClickListener=null;
    /**
     * 状态相关
     */
    private boolean loading;
    /**
     * Mirrors the list's delete mode. The clear button toggles it, and reset() or an empty list
     * forces it back to false.
     */
    private boolean deleteMode = false;
    /**
     * Toggled by the select-all button and overwritten by the list's selection callback.
     * updateDeleteMode resets it to false whenever delete mode ends.
     */
    private boolean allSelected = false;
    /**
     * Sent with every page fetch; it stays null until setRoomId is called.
     */
    private String roomId;

    public PRoomManagerLinkRequestListDialogLXSQItemView setCallBack(ProomDialogManagerCallBack callBack) {
        this.callBack = callBack;
        return this;
    }

    /**
     * Getter & Setter
     */
    public PRoomManagerLXSQListView getListView() {
        return listView;
    }

    public View getRootView(){
        return rootView;
    }

    /**
     * Inflates and wires the views right away, so getRootView and getListView work after
     * construction. No data is fetched until loadApplies is called.
     */
    public PRoomManagerLinkRequestListDialogLXSQItemView(Activity act) {
        activity = act;
        initViews();
    }

    private void initViews() {
        // Inflated with no parent, so the caller must attach the view from getRootView itself.
        rootView = LayoutInflater.from(activity).inflate(R.layout.proommanagerlinkrequestlistdialogmiclistitemview_lxsq_layout, null);
        listView = (PRoomManagerLXSQListView) rootView.findViewById(R.id.xcsq_list);
        loadingView = rootView.findViewById(R.id.loading_view);
        errorView = (ViewError) rootView.findViewById(R.id.error_view);
        // The error and empty refresh buttons both lead to loadApplies(true) in onClick, which
        // restarts from offset "0".
        errorView.findViewById(R.id.refresh_btn).setOnClickListener(this);
        emptyView = (ProomEmptyView) rootView.findViewById(R.id.empty_view);
        emptyView.findViewById(R.id.empty_refresh_btn).setOnClickListener(this);
        emptyView.setMessage("暂无人申请连麦");
        clearButton = (TextView) rootView.findViewById(R.id.lianmai_clear_btn);
        clearButton.setOnClickListener(this);
        selectAllButton = (TextView) rootView.findViewById(R.id.proom_all_selected);
        selectAllButton.setOnClickListener(this);
        deleteButton = (TextView) rootView.findViewById(R.id.proom_delete);
        deleteButton.setOnClickListener(this);

        listView.setEmptyText(StringUtils.getAppString(R.string.proom_link_no_apply));
        listView.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // 滑到底部时加载下一页
                if (listView.hasMore() && !recyclerView.canScrollVertically(1)) {
                    // Runs on any scroll-state change once the list reports more pages and cannot
                    // scroll further down. While a page is in flight, the loading flag turns
                    // repeated triggers into no-ops.
                    loadApplies(false);
                }
            }
        });
        // Selection changes inside the list drive the button states through selectedListener.
        listView.setSelectListener(selectedListener);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.empty_refresh_btn:
            case R.id.refresh_btn:
                loadApplies(true);
                break;
            case R.id.lianmai_clear_btn:
                // The flag is flipped first, then pushed to the list and the buttons, so all three
                // stay in step.
                deleteMode = !deleteMode;
                listView.setDeleteMode(deleteMode);
                updateDeleteMode(deleteMode);
                break;
            case R.id.proom_all_selected:
                allSelected = !allSelected;
                listView.selectAll(allSelected);
                updateSelectAllIcon(allSelected);
                break;
            case R.id.proom_delete:
                Set<String> set = listView.getSelectedIds();
                StringBuffer buffer = new StringBuffer();
                // Joins the ids with commas and adds a separator only when another id follows. For
                // example, ids a, b, c give "a,b,c" with no trailing comma, in the set's iteration
                // order. An empty set gives "", and deleteLinks then returns without a request.
                for (Iterator<String> it = set.iterator(); it.hasNext(); ) {
                    buffer.append(it.next());
                    if (it.hasNext()) {
                        buffer.append(",");
                    }
                }
                deleteLinks(buffer.toString());
                break;
        }
    }

    /**
     * Leaves delete mode and clears the list's selection. Through updateDeleteMode it also calls
     * onMicMuteChanged(false) on the callback.
     */
    public void reset() {
        deleteMode = false;
        if (listView != null) {
            listView.resetSelection();
            listView.setDeleteMode(deleteMode);
        }
        updateDeleteMode(deleteMode);
    }

    /**
     * Posts the comma-joined ids as the "linkids" parameter. An empty or null string sends
     * nothing.
     */
    private void deleteLinks(String linkids) {
        if (TextUtils.isEmpty(linkids)) {
            return;
        }

        JsonRequestListener listener = new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // A response that arrives with no callback, or while the callback blocks requests,
                // leaves the list untouched.
                if (isCallBackInvalid()) {
                    return;
                }

                // This method does not reload the list after a successful delete. It only clears
                // the selection and leaves the refresh to the callback's onListRefreshed.
                listView.clearSelection();
                if (callBack != null) {
                    callBack.onListRefreshed();
                }
            }

            @Override
            public void onFailure(HttpError httpError, int errno, String error, JSONObject jsonObject) {
                // Failure shows the server's error text as a toast, and the selection and delete
                // mode stay as they were.
                ToastUtils.showToastText(AppEnvLite.getAppContext(), error);
            }
        };

        JsonRequest request = new JsonRequest(1, HttpConstant.Proom.adminLinkRemoveUrl, listener);
        request.addPostParameter("linkids", linkids);
        HttpClient.addRequest(request);
    }

    /**
     * Called by the list when its selection changes; the flag becomes the new select-all state. If
     * the list holds no links, this also leaves delete mode.
     */
    private PRoomManagerLXSQListView.SelectedListener selectedListener = new PRoomManagerLXSQListView.SelectedListener() {
        @Override
        public void onSelectionChanged(boolean selected) {
            if (listView.getLinkCount() > 0) {
                clearButton.setEnabled(true);
                allSelected = selected;
                updateSelectAllIcon(selected);

                // Delete is enabled only while at least one id is selected.
                if (listView.getSelectedIds().size() > 0) {
                    deleteButton.setEnabled(true);
                } else {
                    deleteButton.setEnabled(false);
                }
            } else {
                // With no links left, clearing is disabled and delete mode is dropped both here
                // and in the list.
                clearButton.setEnabled(false);
                selectAllButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.proom_item_clear_normal, 0, 0, 0);
                deleteMode = false;
                updateDeleteMode(deleteMode);
                if (listView != null) {
                    listView.setDeleteMode(false);
                }
            }
        }
    };

    /**
     * Notifies the callback with the new mode on every call, then swaps button visibility and the
     * clear button's label. Leaving delete mode also resets select-all and disables delete, so
     * delete starts disabled the next time delete mode is entered.
     */
    private void updateDeleteMode(boolean delete) {
        if (callBack != null) {
            callBack.onMicMuteChanged(delete);
        }

        if (delete) {
            selectAllButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            clearButton.setText("取消");
        } else {
            allSelected = false;
            updateSelectAllIcon(allSelected);
            selectAllButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            deleteButton.setEnabled(false);
            clearButton.setText("清空连线");
        }
    }

    private void updateSelectAllIcon(boolean selected) {
        if (selected) {
            selectAllButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.proom_item_clear_selected, 0, 0, 0);
        } else {
            selectAllButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.proom_item_clear_normal, 0, 0, 0);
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

    public PRoomManagerLinkRequestListDialogLXSQItemView setItemClickListener(PRoomManagerLXSQListView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        return this;
    }

    public PRoomManagerLinkRequestListDialogLXSQItemView setRoomId(String roomId) {
        this.roomId = roomId;
        return this;
    }

    /**
     * With refresh true, it shows the loading view and replaces the list from offset "0". With
     * refresh false, it appends the next page with no loading view.
     */
    public void loadApplies(final boolean refresh) {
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
            public void onResponse(LinkUserListData linkUserListData) {
                // The flag is cleared before the callback check, so a dropped response does not
                // block later loads.
                loading = false;
                if (isCallBackInvalid()) {
                    return;
                }

                if (linkUserListData != null) {
                    int total = 0;
                    LinkUserListData.LinkUserListBean listBean = null;

                    // A model without applies leaves total at 0 and passes a null bean to
                    // setAdapterData.
                    if (linkUserListData.applies != null) {
                        total = linkUserListData.applies.total;
                        listBean = linkUserListData.applies;
                    }

                    // The callback is told about every loaded page, not only refreshes.
                    if (callBack != null) {
                        callBack.onListDataLoaded();
                    }

                    // The title resource is formatted with total; for example, a total of 5 fills
                    // the resource's placeholder with 5.
                    String listTitle = StringUtils.getAppString(R.string.proom_link_apply_title, total);

                    // A refresh rebuilds the adapter with the title and click listener, while
                    // paging only appends, even when applies is null.
                    if (refresh) {
                        listView.setAdapterData(listTitle, listBean, itemClickListener);
                    } else {
                        listView.appendLinkUsers(linkUserListData.applies);
                    }

                    // The state is chosen from the item count after the update: no items shows the
                    // empty view, any items show the list.
                    if (listView.getItemCount3() <= 0) {
                        showEmpty();
                    } else {
                        showList();
                    }
                } else {
                    // A null model shows the error view only on a refresh with nothing shown.
                    // Otherwise the current rows or the empty view stay.
                    if (refresh && listView.getItemCount3() <= 0) {
                        showError();
                    } else {
                        if (listView.getItemCount3() <= 0) {
                            showEmpty();
                        } else {
                            showList();
                        }
                    }
                }
            }

            @Override
            public void onFailure(HttpError httpError, int errno, String error, LinkUserListData linkUserListData) {
                loading = false;
                // Failure follows the same rule, so a failed next-page fetch never hides rows
                // already loaded.
                if (refresh && listView.getItemCount3() <= 0) {
                    showError();
                } else {
                    if (listView.getItemCount3() <= 0) {
                        showEmpty();
                    } else {
                        showList();
                    }
                }
            }
        };

        // The offset is "0" on refresh, or the list's next offset when paging; the third argument
        // is always an empty string.
        ProomNetUtils.fetchRoomPage(roomId, refresh ? "0" : listView.getNextOffset(), "", listener);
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
