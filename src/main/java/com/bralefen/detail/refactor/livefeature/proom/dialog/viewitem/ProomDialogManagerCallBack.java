/*
 * Host callback for the manager dialog's panels; the list panels here call only isRequestBlocked,
 * before applying a response, and onListDataLoaded.
 */
package com.bralefen.detail.refactor.livefeature.proom.dialog.viewitem;

public interface ProomDialogManagerCallBack {

    void onLoadingStateChanged(boolean loading);

    /**
     * 返回 true 时, 列表请求结果将被忽略<br/>
     */
    boolean isRequestBlocked();

    /**
     * 列表数据加载成功时 call <br/>
     */
    void onListDataLoaded();

    void onListRefreshed();

    void onLinkStopped();

    void onLinkStarted();

    void onMicMuteChanged(boolean mute);
}
