/*
 * Viewer-side LinkPrepare that runs the apply flow through four server calls. A successful apply
 * stores the apply id, moves to APPLYING, shows success and closes the panels a second later.
 * connectLink then uses that id to move to LINKED and store the link id, after which the base
 * exitLink quits instead of abandoning. disconnectLink and onAbandonLink also need the apply id
 * and reset state when they succeed. linkTask holds the apply request so onCancelRequest and
 * onAbandonLink can cancel it.
 */
package com.bralefen.link;

import android.app.Activity;
import android.text.TextUtils;

import com.bralefen.R;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpTask;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.lidroid.xutils.BaseBean;
import com.prinono.zego.bean.ApplyLinkBean;
import com.prinono.zego.bean.ConnectLinkBean;
import com.prinono.zego.linkapp.callback.LiveLinkViewCallback;

public class LinkWatchPrepare extends LinkPrepare implements LiveLinkViewCallback {
	
	/**
	 * Handle to the latest apply request, kept so onCancelRequest and onAbandonLink can cancel it.
	 */
	private HttpTask linkTask;
	/**
	 * Lock against sending a second apply while one is pending; cleared on response, failure and
	 * resetState.
	 */
	private boolean applying = false;
	/**
	 * Set from a successful apply and needed by connect, disconnect and abandon; cleared by
	 * resetState.
	 */
	private String applyId;

	public LinkWatchPrepare(Activity activity, String liveid) {
		super(activity, liveid);
	}
	
	/**
	 * 向服务端请求连线
	 */
	public void connectLink(String content) {
    	// Without an apply id there is nothing to connect. The content string is passed on
    	// unchanged.
    	if (TextUtils.isEmpty(applyId)) {
    		return;
    	}
    	ModelRequestListener listener = new ModelRequestListener<ConnectLinkBean>() {
    		
    		@Override
    		public void onAsyncResponse(ConnectLinkBean response) {
    		}
    		
    		@Override
    		public void onResponse(ConnectLinkBean response) {
    			LivingLog.e(LOG_TAG, "connect success, bean:" + response);
    			if (mDestroy) {
    				return;
    			}
    			// A non-null body moves the state to LINKED and stores the link id. A failure only
    			// logs, so the state stays APPLYING.
    			if (response != null) {
    				setState(STATE_LINKED);
    				setLinkId(response.getLinkid());
    			}
    		}
    		
    		@Override
    		public void onFailure(HttpError error, int errno, String msg, ConnectLinkBean bean) {
    			LivingLog.e(LOG_TAG, "connect falied, errno:" + errno + ", msg:" + msg);
    			if (mDestroy) {
    				return;
    			}
    		}
    	};
    	LinkNetUtils.connectLink(content, applyId, listener);
	}
	
	/**
	 * 请求主播断开
	 */
	public void disconnectLink() {
    	// Needs an apply id. On success resetState clears the state to idle and the link and apply
    	// ids; a failure leaves them set.
    	if (TextUtils.isEmpty(applyId)) {
    		return;
    	}
		ModelRequestListener listener = new ModelRequestListener<BaseBean>() {
    		
    		@Override
    		public void onAsyncResponse(BaseBean response) {
    			
    		}
    		
    		@Override
    		public void onResponse(BaseBean response) {
    			LivingLog.e(LOG_TAG, "disconnect success, bean:" + response);
    			if (mDestroy) {
    				return;
    			}
    			if (response != null) {
    				resetState();
    			}
    		}
    		
    		@Override
    		public void onFailure(HttpError error, int errno, String msg, BaseBean bean) {
    			LivingLog.e(LOG_TAG, "disconnect falied, errno:" + errno + ", msg:" + msg);
    			if (mDestroy) {
    				return;
    			}
    		}
    	};
    	LinkNetUtils.disconnectLink(applyId, listener);
	}

	/**
     * 尚未申请连麦就关闭
     */
	@Override
	protected void onAbandonLink() {
    	LivingLog.e(LOG_TAG, "call abandon, mApplyId:" + applyId);
        // Nothing was applied for, so there is nothing to abandon on the server.
        if (TextUtils.isEmpty(applyId)) {
            return;
        }
        // The pending apply request is cancelled before the abandon is sent.
        if (linkTask != null) {
        	linkTask.cancel();
        }
        
        ModelRequestListener listener = new ModelRequestListener<BaseBean>() {

            @Override
            public void onAsyncResponse(BaseBean response) {

            }

            @Override
            public void onResponse(BaseBean response) {
            	LivingLog.e(LOG_TAG, "abandonLink:onResponse:response:" + response);
                if (mDestroy) {
                    return;
                }
                // Same success path as the base quit: toast, close both containers, notify the
                // listener, reset. The toasts are skipped if the activity is gone.
                if (response != null) {
                	if(!isActivityGone()) {
                    	ToastUtils.showToast(mActivity, StringUtils.getString(R.string.link_cancel_link_success));
                    }
                    mLinkCallback.onDismiss();
                    if (mPrepareListener != null) {
                        mPrepareListener.onPrepared();
                    }
                    resetState();
                } else {
                	if(!isActivityGone()) {
                		ToastUtils.showToast(mActivity, StringUtils.getString(R.string.link_cancel_link_fail));
                	}
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean bean) {
            	LivingLog.e(LOG_TAG, "abandonLink:onFailure::errno:" + errno + ":msg:" + msg);
                if (mDestroy) {
                    return;
                }
            	ToastUtils.showToast(mActivity, StringUtils.getString(R.string.link_cancel_link_fail_with_msg, msg));
            }
            
        };
        LinkNetUtils.abandonLink(applyId, listener);
	}
	
	@Override
	protected void onApplyLink() {
		// The event is recorded on every tap, including taps ignored by the lock below.
		EventAgentWrapper.onEvent(mActivity, "visual_telephone_propos");
        LivingLog.e(LOG_TAG, "applyToLink:isApplyIng:" + applying);
        if (applying) {
            return;
        }
        applying = true;
        ModelRequestListener listener = new ModelRequestListener<ApplyLinkBean>() {

            @Override
            public void onAsyncResponse(ApplyLinkBean response) {
            }

            @Override
            public void onResponse(ApplyLinkBean response) {
            	LivingLog.e(LOG_TAG, "applyToLink:onResponse::response:" + response);
                if (mDestroy) {
                    return;
                }
                if (response != null) {
                	setApplyId(response.applyid);
                    setState(STATE_APPLYING);
                    showSuccess();
                    // Posted on the main handler, so the success view stays about 1000 ms before
                    // both containers close.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        	mLinkCallback.onDismiss();
                        }
                    }, 1000L);
                } else {
                    ToastUtils.showToast(mActivity, StringUtils.getString(R.string.link_apply_fail));
                }
                applying = false;
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, ApplyLinkBean bean) {
            	LivingLog.e(LOG_TAG, "applyToLink:onFailure::errno:" + errno + ":msg:" + msg);
                if (mDestroy) {
                    return;
                }
                // Re-applies the view for the current state, replacing the loading or pending
                // look. Error -1 shows network_invalid; other errors show link_apply_fail, a comma
                // and the server message.
                onStatusChanged(getState());
                if (errno == -1) {
                    ToastUtils.showToast(mActivity, StringUtils.getString(R.string.network_invalid));
                } else {
                    ToastUtils.showToast(mActivity, StringUtils.getString(R.string.link_apply_fail) + "," + msg);
                }
                // unlock
                applying = false;
            }
        };
        // Kept so a later abandon or quit can cancel this request.
        linkTask = LinkNetUtils.applyLink(getLiveId(), listener);
	}

	@Override
	protected void resetState() {
		// Also clears the apply id and the lock, so a new apply can start from idle.
		super.resetState();
		applyId = null;
		applying = false;
	}
	
    /**
     * 取消进行中的申请请求
     */
    @Override
    protected void onCancelRequest() {
        // Runs before a quit is sent; it cancels the apply request if one was made.
        if (linkTask != null) {
        	linkTask.cancel();
        }
    }
    
    protected void setApplyId(String applyId) {
    	this.applyId = applyId;
    }

	protected void setApplying(boolean applying) {
		this.applying = applying;
	}
}
