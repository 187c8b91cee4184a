/*
 * Template activity. onCreate injects routed extras with ARouter, inflates getLayoutId, binds
 * three title views, then runs initView, initData, the optional state-page setup and loadingData
 * in that fixed order. Subclasses opt into a retryable loading page by returning a host from
 * loadingPagerHostView, and a retry simply calls loadingData again. Back press and the handled
 * click both go through finishAct, so overriding it changes both. onDestroy dismisses any loading
 * dialog and unregisters the activity from the EventBus if it was registered.
 */
package com.bralefen.base;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bralefen.R;
import com.bralefen.manager.EventBusManager;
import com.bralefen.party.dialog.LoadingDialog;
import com.bralefen.push.notification.PushBeanNew;
import com.bralefen.views.common.ViewLoading;
import com.bralefen.yuewan.view.pagerlayout.PageLayout;

public abstract class BaseActivityNew extends BaseFragmentActivity implements View.OnClickListener {
	protected PageLayout mStatePageLayout;
	protected LoadingDialog mLoadingDialog;

	protected TextView mLeftBackIv;
    protected TextView mTitleTv;
    protected TextView mRightTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ARouter.getInstance().inject(this);
		setContentView(getLayoutId());
		
		// Any of these is null when the layout lacks the id; only mLeftBackIv is null-checked
		// here.
		mLeftBackIv =(TextView)findViewById(R.id.Tc);
		mTitleTv =(TextView) findViewById(R.id.Vi);
		mRightTv =(TextView) findViewById(R.id.Tg);
		if(mLeftBackIv != null ){
            mLeftBackIv.setOnClickListener((View.OnClickListener) this);
		}
		initView();
		initData();
		setCommonStatePager();
		loadingData();
	}

	public abstract int getLayoutId();

	public abstract void initView();

	public abstract void initData();

	public void setCommonStatePager() {
		// With the default null host nothing is built and mStatePageLayout stays null, which
		// dismissLoading tolerates.
		if (loadingPagerHostView() != null) {

			ViewLoading loadingPager = new ViewLoading(this);
			loadingPager.setBackgroundColor(getResources().getColor(R.color.gw));
			mStatePageLayout = new PageLayout.Builder(this).initPage(loadingPagerHostView()).setLoading(loadingPager)
					.setOnRetryListener(new PageLayout.OnRetryClickListener() {
						@Override
						public void onRetry() {
							loadingData();
						}
					}).create();
			mStatePageLayout.setOnStateChangeListener(new PageLayout.OnStateListener() {
					@Override
					public void showLoading() {
					}

					@Override
					public void hide() {
					}
				});
		}
	}

	public Object loadingPagerHostView() {
		return null;
	}

	public void loadingData() {

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Only the view bound to mLeftBackIv is handled; a subclass that uses this listener on
		// other views must override onClick.
		if (id == R.id.Tc) {
			finishAct();
		}

	}

	public void finishAct() {
		finish();
	}

	@Override
	public void onBackPressed() {
		finishAct();
	}
	public void dismissLoading() {
		// isDestroyed exists only from API 17, so older devices rely on isFinishing alone.
		if (!isFinishing() && (Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN_MR1 ||!isDestroyed())) {
			if (mStatePageLayout != null)
				mStatePageLayout.hide();
			if (mLoadingDialog != null && mLoadingDialog.isShowing())
				mLoadingDialog.dismiss();
		}
	}

	public void showLoading() {
		// The dialog is created once and then reused; show is skipped while it is already showing.
		if (mLoadingDialog == null)
			mLoadingDialog = new LoadingDialog(this);
		if (mLoadingDialog != null && !mLoadingDialog.isShowing())
			mLoadingDialog.show();
	}

	// 跳转
	public static void startToActivity(Context context, Class<?> tartActivity) {
		context.startActivity(new Intent(context, tartActivity));
	}

	// 跳转，带push消息
	public static void startToActivityWithPush(Context context, Class<?> tartActivity, PushBeanNew push) {
		Intent intent = new Intent(context, tartActivity);
		Bundle bundle = new Bundle();
		// Without a push the intent still carries an empty bundle; a receiver reads the key push
		// as a Serializable.
		if (push != null)
			bundle.putSerializable("push", push);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		if (mLoadingDialog != null && mLoadingDialog.isShowing())
			mLoadingDialog.dismiss();
		super.onDestroy();
		dismissLoading();
		// The isRegistered check avoids unregistering an activity that never subscribed.
		if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
			EventBusManager.getInstance().getEventBus().unregister(this);
		
		}
	}
}
