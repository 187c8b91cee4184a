/*
 * Drives the viewer's link-preparation panel for one live room. It lazily builds a bottom dialog
 * for portrait and, for landscape video only, a sidebar popup, each holding its own LiveLinkView
 * wired to the shared mLinkCallback. showDialog shows the container that fits the orientation,
 * pushes mState to both views, and in idle or applying state asks the server for queue info
 * through prepareLink. LinkPrepare itself implements LiveLinkViewCallback, so each display call is
 * forwarded to whichever views exist. Subclasses drive mState and mLinkId through the protected
 * setters. exitLink quits when a link id is held and otherwise calls the onAbandonLink hook; a
 * successful quit closes both containers, fires PrepareLinkLisener and resets to idle.
 */
package com.bralefen.link;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.WindowManager;

import com.bralefen.R;
import com.bralefen.base.dialog.BottomShowDialogHolder;
import com.bralefen.live.landsidebar.LiveSidebar;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.lidroid.xutils.BaseBean;
import com.prinono.zego.bean.PrepareLinkBean;
import com.prinono.zego.linkapp.callback.LinkCallback;
import com.prinono.zego.linkapp.callback.LiveLinkViewCallback;
import com.prinono.zego.linkapp.view.LiveLinkView;

public class LinkPrepare implements LiveLinkViewCallback {
	
    /**
     * Shared log tag; LinkWatchPrepare logs under it too.
     */
    public static final String LOG_TAG = "link-zego";
	
    /**
     * States passed to the views by onStatusChanged. Only IDLE and APPLYING make showDialog send a
     * prepare request. Subclasses move between states with setState, and resetState returns to
     * IDLE.
     */
    public static final int STATE_IDLE = 1;
    public static final int STATE_APPLYING = 2;
    public static final int STATE_WAITING = 3;
    public static final int STATE_LINKED = 4;
	
    /**
     * Portrait container; stays null if initDialog ran while the activity was null or finishing.
     */
    private BottomShowDialogHolder mDialog;
    /**
     * Landscape container; created only when initDialog is given isLandspaceVideo true.
     */
    private LiveSidebar mSidebar;
    protected Activity mActivity;
    /**
     * The views inside the dialog and the sidebar. Either may be null, so every forwarding method
     * checks both.
     */
    private LiveLinkViewCallback mDialogLinkView;
    private LiveLinkViewCallback mSidebarLinkView;

    /**
     * Bound to the main looper, so delayed UI work such as LinkWatchPrepare's post-apply dismiss
     * runs on the UI thread.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper());
    private String mLiveId;
    /**
     * A non-empty link id marks an established link; exitLink and quitLink use it to choose
     * between quitting and abandoning.
     */
    private String mLinkId;
    private int mState = STATE_IDLE;
    /**
     * Set once by destroy() and never cleared; the request callbacks check it and then do nothing.
     */
    protected boolean mDestroy = false;
    
    /**
     * One callback shared by both LiveLinkView instances, so actions from either panel take the
     * same paths. onDismiss hides both containers, and both onQuit and onClose go to exitLink.
     */
    protected LinkCallback mLinkCallback = new LinkCallback() {
        @Override
        public void onDismiss() {
            Utils.dismissDialog(mDialog);
            Utils.dismissPopup(mSidebar);
        }

        @Override
        public void onApply() {
            onApplyLink();
        }

        @Override
        public void onQuit() {
            exitLink();
        }

        @Override
        public void onClose() {
            exitLink();
        }
    };
    protected LinkPrepare.PrepareLinkLisener mPrepareListener;

    /**
     * Only stores the arguments; the containers are built later, on the first showDialog.
     */
    public LinkPrepare(Activity activity, String liveid) {
        mActivity = activity;
        mLiveId = liveid;
    }

    public void setPrepareListener(PrepareLinkLisener listener) {
        mPrepareListener = listener;
    }

    /**
     * 显示连麦预备对话框
     * @param isLandscape 当前直播是否为横屏, false-竖屏,true-横屏
     * @param isLandspaceVideo 当前直播是否为横屏视频, false-竖屏视频, true-横屏视频
     */
    public void showDialog(boolean isLandscape, boolean isLandspaceVideo) {
        LivingLog.e(LOG_TAG, "showDialog:isLandscape:" + isLandscape + "isLandspaceVideo:" + isLandspaceVideo);
        // init
        initDialog(isLandspaceVideo);
        // show dialog/sidebar
        if (!isLandscape) {
        	LivingLog.e(LOG_TAG, "showDialog:isSidebarShowing:" + Utils.isPopupShowing(mSidebar));
            // Hides both containers first so that only the one for the current orientation ends up
            // visible. For example, going from landscape to portrait closes the sidebar before the
            // dialog is shown.
            mLinkCallback.onDismiss();
            if (mDialog == null) return;
            LivingLog.e(LOG_TAG, "showDialog:isShowing:" + mDialog.isShowing());
            if (!mDialog.isShowing()) {
            	if(isActivityGone()) {
            		return;
            	}
                mDialog.show();
            }
        } else {
        	LivingLog.e(LOG_TAG, "showDialog:isDialogShowing:" + Utils.isDialogShowing(mDialog));
            mLinkCallback.onDismiss();
            // A landscape call after initDialog got isLandspaceVideo false leaves mSidebar null,
            // so nothing is shown and the state push below is skipped.
            if (mSidebar == null) return;
            LivingLog.e(LOG_TAG, "showDialog:isShowing:" + mSidebar.isShowing());
            if (!mSidebar.isShowing()) {
            	if(isActivityGone()) {
            		return;
            	}
                mSidebar.show();
            }
        }
        LivingLog.e(LOG_TAG, "showDialog:mState:" + mState);
        // update layout
        onStatusChanged(mState);
        // Only idle and applying refresh the queue info from the server; other states keep the
        // layout set by onStatusChanged.
        switch (mState) {
        case STATE_IDLE:
        case STATE_APPLYING:
            prepareLink();
            break;
        case STATE_LINKED:
            break;
        }
    }
    
	/**
	 * Builds each container once and reuses it on later calls. The dialog is built whenever the
	 * activity is alive; the sidebar is built only for landscape video.
	 */
	private void initDialog(boolean isLandspaceVideo) {
    	LivingLog.e(LOG_TAG, "initDialog:isLandspaceVideo:" + isLandspaceVideo);
    	if(mActivity == null || mActivity.isFinishing()) {
    		return;
    	}
        if (mDialog == null) {
            mDialog = new BottomShowDialogHolder(mActivity);
            // Each container gets its own LiveLinkView with its own layout, but both share
            // mLinkCallback.
            LiveLinkView linkView = new LiveLinkView(mLinkCallback);
            linkView.initView(mActivity, R.layout.popup_menu_link);
            mDialogLinkView = linkView;
            mDialog.setContentView(linkView.getView());
            Utils.adaptContentView(mActivity, linkView.getView());
        }
        if(isLandspaceVideo) {
        	if (mSidebar == null) {
        		mSidebar = new LiveSidebar(mActivity);
        		mSidebar.setOutsideTouchable(true);
        		mSidebar.setFocusable(true);
        		mSidebar.setBackgroundDrawable(new ColorDrawable(mActivity.getResources().getColor(R.color.transparent)));
        		mSidebar.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            	
        		LiveLinkView linkView = new LiveLinkView(mLinkCallback);
        		linkView.initView(mActivity, R.layout.popup_menu_link_sidebar);
        		mSidebarLinkView = linkView;
        		mSidebar.setContentView(linkView.getView());
        	}
        }
	}

	/**
     * 主动关闭连麦预备对话框
     */
    public void dismissDialogs() {
        Utils.dismissDialog(mDialog);
        Utils.dismissPopup(mSidebar);
    }

    /**
     * Lock that keeps prepare requests from overlapping. It is set before the request is sent and
     * cleared when the response or the failure arrives.
     */
    private boolean isPrepareLink = false;

    /**
     * 向服务端请求连麦信息
     */
    private void prepareLink() {
    	LivingLog.e(LOG_TAG, "prepareLink:isPrepareLink:" + isPrepareLink);
        if (isPrepareLink) {
            return;
        }
        // The loading view is shown before the request, and the response or failure replaces it.
        showLoading();
        isPrepareLink = true;
        ModelRequestListener requestPrepareLink = new ModelRequestListener<PrepareLinkBean>() {

            @Override
            public void onAsyncResponse(PrepareLinkBean response) {

            }

            @Override
            public void onResponse(PrepareLinkBean response) {
            	LivingLog.e(LOG_TAG, "prepareLink:onResponse:response:" + response);
                if (mDestroy) {
                    return;
                }
                String statusText;
                if (response != null) {
                	if(response.errno == 0) {
                		// Example: errno 0 and num 3 in IDLE formats link_prepare_success with 3.
                		// In APPLYING it uses link_success_tip with 3. A num of 0 or below shows
                		// link_status_default.
                		if (response.num <= 0) {
                			statusText = StringUtils.getString(R.string.link_status_default);
                		} else {
                			statusText = StringUtils.getString(mState == STATE_IDLE ? R.string.link_prepare_success : R.string.link_success_tip, response.num);
                		}
                		showStatus(statusText);
                	} else if (response.errno == 2215){
                        onLinkBusy();
                	} else {
                        // Other error codes and a null body pass an empty prompt, which showStatus
                        // replaces with link_success_default.
                        showStatus("");
                	}
                } else {
                	showStatus("");
                }
                // unlock
                isPrepareLink = false;
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, PrepareLinkBean bean) {
            	LivingLog.e(LOG_TAG, "prepareLink:onFailure:errno:" + errno + ":msg:" + msg);
                if (mDestroy) {
                    return;
                }
                // Failure mapping: 2215 shows the busy view, 2200 the unavailable view, and any
                // other code the default status text.
                if (errno == 2215) {
                    onLinkBusy();
                } else if (errno == 2200) {
                    onLinkRejected();
                } else {
                    showStatus("");
                }
                // unlock
                isPrepareLink = false;
            }
        };
        LinkNetUtils.prepareLink(mLiveId, requestPrepareLink);
    }

    /**
     * 根据无/有连麦用户切换文字
     * @param prompt
     */
    private void showStatus(String prompt) {
        // A null or empty prompt falls back to link_success_default. The text is sent together
        // with the current mState.
        String statusText = prompt;
        if (TextUtils.isEmpty(prompt)) {
            statusText = StringUtils.getString(R.string.link_success_default);
        }
        onStatusChangedWithText(mState, statusText);
    }

    /**
     * 线路繁忙
     */
    private void onLinkBusy() {
        showPrepareFailed();
    }

    /**
     * 主播拒绝连麦
     */
    private void onLinkRejected() {
        showUnavailable();
    }

    /**
     * 申请连麦
     */
    protected void onApplyLink() {
    	
    }

    /**
     * 尚未申请连麦就关闭
     */
    protected void onAbandonLink() {

    }

    /**
     * Called for both quit and close from the panel. With a link id it quits and shows toasts on
     * failure. Without one it calls onAbandonLink, which does nothing in this base class.
     */
    public void exitLink() {
        if (!TextUtils.isEmpty(mLinkId)) {
            quitLink(true);
        } else {
            onAbandonLink();
        }
    }
    
    /**
     * Only sets the flag. It does not dismiss the containers or cancel requests, but later
     * responses are ignored.
     */
    public void destroy() {
    	mDestroy = true;
    }

    /**
     * 退出连麦
     */
    public void quitLink(boolean showToast) {
        LivingLog.e(LOG_TAG, "quitLink:linkid:" + mLinkId);
        // Without a link id there is nothing to quit, so no request is sent.
        if (TextUtils.isEmpty(mLinkId)) {
            return;
        }
        // Subclass hook that cancels in-flight requests before the quit is sent; it does nothing
        // here.
        onCancelRequest();
        
        ModelRequestListener listener = new ModelRequestListener<BaseBean>() {

            @Override
            public void onAsyncResponse(BaseBean response) {

            }

            @Override
            public void onResponse(BaseBean response) {
            	LivingLog.e(LOG_TAG, "quitLinks:onResponse:response:" + response);
                if (mDestroy) {
                    return;
                }
                // Any non-null body counts as success: both containers close, the listener is
                // told, and state goes back to idle. A null body only shows a toast when showToast
                // is true.
                if (response != null) {
                    mLinkCallback.onDismiss();
                    if (mPrepareListener != null) {
                        mPrepareListener.onPrepared();
                    }
                    resetState();
                } else {
                    if(showToast) {
                    	ToastUtils.showToast(mActivity, StringUtils.getString(R.string.link_quit_fail));
                    }
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean bean) {
            	LivingLog.e(LOG_TAG, "quitLink:onFailure::errno:" + errno + ":msg:" + msg);
                if (mDestroy) {
                    return;
                }
                // The failure toast includes the server message. Nothing else changes, so mLinkId
                // is kept and a later exitLink can retry.
                if(showToast) {
                	ToastUtils.showToast(mActivity, StringUtils.getString(R.string.link_quit_fail_with_msg, msg));
                }
            }
            
        };
        LinkNetUtils.quitLink(mLinkId, listener);
    }

    /**
     * 取消进行中的请求
     */
    protected void onCancelRequest() {

    }

    /**
     * Returns to idle and forgets the link id. LinkWatchPrepare also clears its apply data, and
     * LinkWatchManager calls this when the user's own link is removed.
     */
    protected void resetState() {
        mState = STATE_IDLE;
        mLinkId = null;
    }

    /**
     * Checked before any container is shown, so show is never called on a null or finishing
     * activity.
     */
    protected boolean isActivityGone() {
        return mActivity == null || mActivity.isFinishing();
    }

    /**
     * This method and the five after it forward the call to the sidebar view and then the dialog
     * view, skipping nulls, so both panels always show the same state.
     */
    @Override
    public void onStatusChanged(int status) {
        if (mSidebarLinkView != null) {
            mSidebarLinkView.onStatusChanged(status);
        }
        if (mDialogLinkView != null) {
            mDialogLinkView.onStatusChanged(status);
        }
    }

    @Override
    public void showLoading() {
        if (mSidebarLinkView != null) {
            mSidebarLinkView.showLoading();
        }
        if (mDialogLinkView != null) {
            mDialogLinkView.showLoading();
        }
    }

    @Override
    public void onStatusChangedWithText(int status, String prompt) {
        if (mSidebarLinkView != null) {
            mSidebarLinkView.onStatusChangedWithText(status, prompt);
        }
        if (mDialogLinkView != null) {
            mDialogLinkView.onStatusChangedWithText(status, prompt);
        }
    }

    @Override
    public void showPrepareFailed() {
        if (mSidebarLinkView != null) {
            mSidebarLinkView.showPrepareFailed();
        }
        if (mDialogLinkView != null) {
            mDialogLinkView.showPrepareFailed();
        }

    }

    @Override
    public void showUnavailable() {
        if (mSidebarLinkView != null) {
            mSidebarLinkView.showUnavailable();
        }
        if (mDialogLinkView != null) {
            mDialogLinkView.showUnavailable();
        }
    }

    @Override
    public void showSuccess() {
        if (mSidebarLinkView != null) {
            mSidebarLinkView.showSuccess();
        }
        if (mDialogLinkView != null) {
            mDialogLinkView.showSuccess();
        }
    }

    /**
     * Accessors for subclasses; LinkWatchPrepare uses them to read the room and to set the link id
     * and state after server replies.
     */
    protected String getLiveId() {
        return mLiveId;
    }

    protected void setLinkId(String linkId) {
        mLinkId = linkId;
    }

    protected void setState(int state) {
        mState = state;
    }
    
    protected int getState() {
    	return mState;
    }
    
    /**
     * True when either container is visible; LinkWatchManager.isPrepareActive reports this value.
     */
    public boolean isShowing() {
    	return Utils.isDialogShowing(mDialog) || Utils.isPopupShowing(mSidebar);
    }

    /**
     * Fired after a successful quit here, and after a successful abandon in LinkWatchPrepare, once
     * the containers are closed.
     */
    public interface PrepareLinkLisener {
        void onPrepared();
    }
}
