/*
 * Shows the current user's room admins in a list and lets each one be removed. initViews binds the
 * list to an adapter over userList, and refresh fetches the list from the server and copies each
 * entry's user into userList. The adapter calls back into cancel, which asks the server to remove
 * one admin, drops that admin from userList and posts the remaining count on the event bus. cancel
 * also closes the panel once no admins are left, through the optional CloseListener set by the
 * owner.
 */
package com.bralefen.live.areacontroller;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.CustomBaseView;
import com.bralefen.bean.AuchorBean;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 房管列表View
 */
public class AreaControllerView extends CustomBaseView implements View.OnClickListener, AreaControllerListAdapter.CancelAreaControllerListener {

	private ListView listView;
	private ProgressBar loadingBar;
	private AreaControllerListAdapter adapter;
	/**
	 * Shared with the adapter and only assigned in initViews. Responses clear and refill it in
	 * place, so the adapter's reference stays valid.
	 */
	private List<AuchorBean> userList;
	private CloseListener closeListener;
	
	public AreaControllerView(Context context) {
		super(context);
	}

	public AreaControllerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initViews() {
		listView = (ListView) findViewById(R.id.list_area_controller);
		loadingBar = (ProgressBar) findViewById(R.id.loading_progressbar);
		// The view listens to its own clicks, and onClick closes only when this view's id is
		// R.id.container.
		setOnClickListener(this);
		userList = new ArrayList<AuchorBean>();
		adapter = createAdapter(getContext(), userList);
		adapter.setCancelListener(this);
		listView.setAdapter(adapter);
	}

	public void refresh() {
		// A null list means initViews has not run yet, so the views and adapter are set up before
		// use.
		if(userList == null) {
			initViews();
		}
		adapter.notifyDataSetChanged();
		// The spinner appears only while nothing is listed. When old entries are still shown, the
		// reload happens without it.
		if(adapter.getCount() <= 0){
			loadingBar.setVisibility(View.VISIBLE);
		}
		requestAreaControllerList();
	}
	
	public AreaControllerListAdapter createAdapter(Context context, List<AuchorBean> list){
		return new AreaControllerListAdapter(context, list);
	}

	/**
	 * 请求房管列表
	 */
	private void requestAreaControllerList(){
		ModelRequestListener listener = new ModelRequestListener<AreaControllerListBean>(){

			@Override
			public void onAsyncResponse(AreaControllerListBean bean) {
			}

			@Override
			public void onFailure(HttpError error, int errorCode, String message,
					AreaControllerListBean bean) {
				// Responses can arrive after the host activity has started finishing, and the UI
				// is left alone then.
				if (isActivityFinished()) {
					return;
				}
				loadingBar.setVisibility(View.INVISIBLE);
				if (!TextUtils.isEmpty(message)) {
					LivingLog.e("AreaControllerView", message);
				}
				// A failure empties the list rather than keeping admins from an earlier load.
				userList.clear();
				adapter.notifyDataSetChanged();
				
			}
			@Override
			public void onResponse(AreaControllerListBean bean) {
				if (isActivityFinished()) {
					return;
				}
				loadingBar.setVisibility(View.INVISIBLE);
				if (bean != null) {
					// A missing bean or an empty list is handled as a failure with an empty
					// message, so nothing is logged and the list is cleared.
					if (bean != null && bean.list != null && bean.list.size()>0) {
						List<AreaControllerUserBean> temp=bean.list;
						List<AuchorBean> users=new ArrayList<>(temp.size());
						// Only the user part of each entry is kept and roomAdmin is dropped. For
						// example, three entries yield three AuchorBean objects, which replace
						// userList's contents.
						for(AreaControllerUserBean atemp:temp){
							users.add(atemp.user);
						}
						userList.clear();
						userList.addAll(users);
						adapter.notifyDataSetChanged();
					}else{
						onFailure(null,-1,"",null);
					}
				} else {
					onFailure(null,-1,"",null);
				}
				
			}
			
		};
		
		ModelRequest request = new ModelRequest(HttpConstant.AreaController.LIST, listener);
		request.addParameter("userid", UserUtils.getUserId());
		HttpClient.send(request);
	}

	private boolean isActivityFinished(){
		// The cast requires the view's context to be an Activity.
		return (getContext() == null || ((Activity)getContext()).isFinishing());
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.container) {
			notifyClose();
		}
	}

	/**
	 * 撤掉某个房管
	 * @param userId 房管用户的ID
	 */
	@Override
	public void cancel(final String userId){
		// An empty id sends no request.
		if(TextUtils.isEmpty(userId)) {
			return;
		}
		ModelRequestListener listener = new ModelRequestListener<BaseBean>(){

			@Override
			public void onAsyncResponse(BaseBean bean) {
			}

			@Override
			public void onFailure(HttpError error, int errorCode, String message,
					BaseBean bean) {
				ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.dialog_cancel_fail_retry, new Object[0]));
			}

			@Override
			public void onResponse(BaseBean bean) {
				ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.dialog_cancel_live_holder_success, new Object[0]));
				for(int i = 0; i < userList.size(); i++) {
					AuchorBean user = userList.get(i);
					// Only the first entry with a matching uid is removed, and the break then ends
					// the loop, so the index shift caused by remove never affects later
					// iterations.
					if(TextUtils.equals(user.uid, userId)) {
						userList.remove(i);
						adapter.notifyDataSetChanged();
						
						//目前只是写死了
						AreaControllerStateBean areaControllerStateBean = new AreaControllerStateBean();
						areaControllerStateBean.type = 0;
						// The event carries the count left after removal. For example, removing
						// one of three admins posts number 2.
						areaControllerStateBean.number = userList.size();
						EventBusManager.getInstance().getEventBus().post(areaControllerStateBean);
						//如果房管已经全部取消则关闭列表
						if(userList.size()==0){
							notifyClose();
						}
						break;
					}
				}
			}
			
		};
		
		ModelRequest request = new ModelRequest(HttpConstant.AreaController.REMOVE, listener);
		request.addParameter("uid", userId);
		HttpClient.send(request);
	}
	
	/**
	 * Does nothing when no owner has registered a CloseListener.
	 */
	private void notifyClose() {
		if(closeListener == null) {
			return;
		}
		closeListener.onClose();
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.popup_area_controller;
	}
	
	public void setCloseListener(CloseListener closeListener) {
		this.closeListener = closeListener;
	}
	
	public interface CloseListener {
		public void onClose();
	}
}
