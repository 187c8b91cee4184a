/*
 * Screen that lists the accounts bound to the signed-in user, excluding that user's own entry, and
 * lets each account be deleted or have its notices switched on or off. loadAccounts fetches the
 * list with the user's token and moves the screen between loading, error, empty and list states. A
 * row's more button reaches onMoreClick, which opens a shared AccountManagerDialog; its choices
 * lead to toggleNotice or to showDeleteConfirm and its delete request. Both changes edit the
 * adapter's list in place and post the changed BindAccountInfo on the event bus, with type 2 for a
 * notice switch and 1 for a delete.
 */
package com.bralefen.me.accountswitch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.base.BaseActivity;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.manager.EventBusManager;
import com.bralefen.me.bean.BindAccountData;
import com.bralefen.me.bean.BindAccountInfo;
import com.bralefen.me.dialog.AccountManagerDialog;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.TopBarView;
import com.bralefen.views.common.BlackBGViewLoading;
import com.bralefen.views.common.ViewEmpty;
import com.bralefen.views.common.ViewError;
import com.bralefen.views.common.ViewLoading;
import com.lidroid.xutils.BaseBean;

import java.util.List;

public class AccountManagerActivity extends BaseActivity implements AccountManagerAdapter.OnAccountManagerMoreListener {

    /**
     * Created on the first more click and reused afterwards; its listener is replaced each time it
     * opens.
     */
    AccountManagerDialog accountDialog;
    private AccountManagerAdapter adapter;
    private ViewError errorView;
    private ViewLoading loadingView;
    private ViewEmpty emptyView;
    private TextView tipView;
    /**
     * Overlay shown while a delete request runs; the show and hide helpers skip it when the layout
     * has none.
     */
    private BlackBGViewLoading requestView;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, AccountManagerActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_account_manager);
        TopBarView topBarView = (TopBarView) this.findViewById(R.id.topBarView);

        topBarView.titleView.setText(StringUtils.getAppString(R.string.account_manager));
        tipView = findViewById(R.id.tv_tip);

        errorView = (ViewError) findViewById(R.id.error_view);
        loadingView = (ViewLoading) findViewById(R.id.loading_view);
        emptyView = (ViewEmpty) findViewById(R.id.empty_view);
        emptyView.setEmptyText(StringUtils.getAppString(R.string.no_account_delete));
        requestView = findViewById(R.id.request_view);

        RecyclerView recyclerView = findViewById(R.id.rv);
        View refreshBtn = findViewById(R.id.refresh_btn);
        // Tapping this starts a fresh loadAccounts request, which shows the loading view again.
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadAccounts();
            }
        });
        adapter = new AccountManagerAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        adapter.setOnAccountManagerMoreListener(this);
        loadAccounts();
    }

    private void loadAccounts() {
        showLoadingView();

        ModelRequestListener listener = new ModelRequestListener<BindAccountData>() {
            @Override
            public void onAsyncResponse(BindAccountData bindAccountData) {
            }

            @Override
            public void onResponse(BindAccountData bindAccountData) {
                // A response that arrives after the activity has started finishing only resets the
                // views and leaves the adapter unchanged.
                if (isFinishing()) {
                    showListView();
                    return;
                }
                // A null body counts as an error, while a null or empty list counts as empty.
                if (bindAccountData == null) {
                    showErrorView();
                    return;
                }
                // The entry whose uid equals UserUtilsLite.getUid() is dropped. The list is shown only
                // when other accounts remain, otherwise the empty view.
                List<BindAccountInfo> accounts = bindAccountData.list;

                if (accounts != null && accounts.size() > 0) {
                    // Stopping right after the first removal keeps the for-each loop from
                    // advancing its iterator over the list it just changed, so at most one
                    // matching entry is removed.
                    for (BindAccountInfo info : accounts) {
                        if (info.uid.equals(UserUtilsLite.getUid())) {
                            accounts.remove(info);
                            break;
                        }
                    }
                    // Checked again because removing the user's own entry can leave nothing; for
                    // example, a list holding one entry becomes empty.
                    if (accounts.size() > 0) {
                        adapter.setAccounts(accounts);
                        showListView();
                    } else {
                        showEmptyView();
                    }
                } else {
                    showEmptyView();
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, BindAccountData bindAccountData) {
                if (isFinishing()) {
                    return;
                }
                showErrorView();
            }
        };
        // Sends the current token as a GET parameter; the outcome returns through the listener
        // above.
        ModelRequest request = new ModelRequest(0, HttpConstant.Account.accountListUrl, listener);
        request.addGetParameter("token", UserUtilsLite.getToken());
        HttpClient.addRequest(request);
    }

    @Override
    public void onMoreClick(BindAccountInfo info, int position) {
        if (accountDialog == null) {
            accountDialog = new AccountManagerDialog(this);
        }
        // The listener is set on each open so its callbacks use this click's info and position
        // rather than those of an earlier row.
        accountDialog.setListener(new AccountManagerDialog.OnAccountManagerDialogListener() {
            @Override
            public void onNoticeSwitchClick() {
                accountDialog.dismiss();
                // Analytics use the state before the switch: 0 logs an open click, 1 logs a close
                // click, and other values log nothing.
                if (info.is_notice == 0) {
                    EventAgentWrapper.onEvent(AccountManagerActivity.this, "my_news_open_click");
                } else if (info.is_notice == 1) {
                    EventAgentWrapper.onEvent(AccountManagerActivity.this, "my_news_close_click");
                }
                toggleNotice(position, info);
            }

            @Override
            public void onDeleteAccountClick() {
                EventAgentWrapper.onEvent(AccountManagerActivity.this, "my_account_delete_click");
                showDeleteConfirm(info, position);
                accountDialog.dismiss();
            }

            @Override
            public void onCancelClick() {
                accountDialog.cancel();
            }
        });
        // Sets the switch label from the current is_notice before the dialog shows.
        accountDialog.setNoticeSwitchText(info.is_notice);
        accountDialog.show();
    }

    private void showDeleteConfirm(BindAccountInfo info, int position) {
        // The delete request uses user_info.uid, while the confirmation text prefers display_uid
        // when it is non-empty.
        String uid = info.user_info.uid;
        CustomDialogNew dialog = new CustomDialogNew(this);
        dialog.setMessageText(StringUtils.getAppString(R.string.delete_bind_account, TextUtils.isEmpty(info.user_info.display_uid) ? uid : info.user_info.display_uid));
        dialog.messageView.setTextColor(getResources().getColor(R.color.dialog_content));
        dialog.cancelButton.setTextColor(getResources().getColor(R.color.dialog_content));
        dialog.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void onCLickOk() {
                dialog.dismiss();

                showRequestProgress();
                ModelRequestListener listener = new ModelRequestListener<BaseBean>() {
                    @Override
                    public void onAsyncResponse(BaseBean baseBean) {
                    }

                    @Override
                    public void onResponse(BaseBean baseBean) {
                        if (isFinishing()) {
                            return;
                        }

                        // A null body ends the progress overlay without touching the list, so the
                        // row stays.
                        if (baseBean == null) {
                            hideRequestProgress();
                            return;
                        }
                        // position was captured when the row was bound, and the bounds check skips
                        // removal if the list has shrunk below it. notifyItemRangeChanged rebinds
                        // the following rows so their more buttons capture their new positions.
                        if (adapter.getAccounts() != null && adapter.getAccounts().size() > position) {
                            adapter.getAccounts().remove(position);
                            adapter.notifyItemRemoved(position);
                            adapter.notifyItemRangeChanged(position, adapter.getItemCount());
                        }
                        // Set to 1 before posting, so subscribers receive the deleted entry tagged
                        // with type 1.
                        info.type = 1;
                        EventBusManager.getInstance().getEventBus().post(info);
                        // Removing the last account switches the screen to the empty view.
                        if (adapter.getAccounts().size() > 0) {
                            showListView();
                        } else {
                            showEmptyView();
                        }
                        hideRequestProgress();
                    }

                    @Override
                    public void onFailure(HttpError error, int errno, String errmsg, BaseBean baseBean) {
                        if (isFinishing()) {
                            return;
                        }
                        hideRequestProgress();
                        // On failure the row stays and errmsg is shown as a toast.
                        ToastUtils.showToastText(AccountManagerActivity.this, errmsg);
                    }
                };
                ModelRequest request = new ModelRequest(0, HttpConstant.Account.accountDeleteUrl, listener);
                request.addGetParameter("token", UserUtilsLite.getToken());
                request.addGetParameter("uid", uid);
                HttpClient.addRequest(request);
            }

            @Override
            public void onClickCancel() {
                dialog.cancel();
            }

            @Override
            public void Trigger(Object o) {

            }
        });
        dialog.show();
    }

    /**
     * Applies the switch optimistically: is_notice is flipped before the request and flipped back
     * if the request fails or returns a null body.
     */
    private void toggleNotice(int position, BindAccountInfo info) {
        ModelRequestListener listener = new ModelRequestListener<BindAccountData>() {
            @Override
            public void onAsyncResponse(BindAccountData bindAccountData) {
            }

            @Override
            public void onResponse(BindAccountData bindAccountData) {
                if (isFinishing()) {
                    return;
                }
                if (bindAccountData == null) {
                    // XOR with 1 swaps 0 and 1, so applying it again undoes the earlier flip; for
                    // example, a 1 that became 0 for the request returns to 1 here.
                    info.is_notice ^= 1;
                    return;
                }
                List<BindAccountInfo> accounts = adapter.getAccounts();
                if (accounts == null || accounts.size() <= position) {
                    return;
                }
                // info is the same object the adapter bound from its own list, so the flipped
                // value is already stored at this position; the dialog label and the row are
                // redrawn from it.
                accountDialog.setNoticeSwitchText(accounts.get(position).is_notice);
                // Payload 0 makes AccountManagerAdapter redraw only the notice label instead of
                // the whole row.
                adapter.notifyItemChanged(position, 0);
                // Set to 2 before posting, so subscribers receive the entry tagged as a notice
                // change.
                info.type = 2;
                EventBusManager.getInstance().getEventBus().post(info);
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, BindAccountData bindAccountData) {
                if (isFinishing()) {
                    return;
                }
                info.is_notice ^= 1;
                ToastUtils.showToastText(AccountManagerActivity.this, errmsg);
            }
        };
        // Flipped before the request is built because is_notice is sent as the new desired value.
        info.is_notice ^= 1;
        ModelRequest request = new ModelRequest(0, HttpConstant.Account.accountSetNoticeUrl, listener);
        request.addGetParameter("token", UserUtilsLite.getToken());
        request.addGetParameter("uid", info.user_info.uid);
        request.addGetParameter("is_notice", String.valueOf(info.is_notice));
        HttpClient.addRequest(request);
    }

    /**
     * The error, loading and empty helpers each show one status view and hide the other two.
     */
    protected void showErrorView() {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    public void showLoadingView() {
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    protected void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
    }

    /**
     * The list state hides all three status views and shows the tip text.
     */
    private void showListView() {
        tipView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    private void showRequestProgress() {
        if (requestView != null) {
            requestView.setVisibility(View.VISIBLE);
        }
    }

    private void hideRequestProgress() {
        if (requestView != null) {
            requestView.setVisibility(View.GONE);
        }
    }
}
