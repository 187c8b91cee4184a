/*
 * Hosts a MeDynamicFragment for the signed-in user under a titled top bar. It registers with
 * NetworkStateManager in onCreate and unregisters in onDestroy. In between it keeps the latest
 * NetWorkBean delivered on the main thread and hands it out through getNetWorkBean. On pause it
 * posts CommentKeyboardPauseEvent.
 */
package com.bralefen.profile.me;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.bralefen.R;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.main.keybroaddialog.CommentKeyboardPauseEvent;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.NetWorkBean;
import com.bralefen.network.NetworkStateManager;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.TopBarView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MeDynamicActivity extends BaseFragmentActivity implements NetWorkBean.NetWorkObserver {

	private MeDynamicFragment meDynamicFragment;
	private NetWorkBean networkBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_dynamic);
		NetworkStateManager.getInstance().register3(this);
		initDynamicFragment();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		NetworkStateManager.getInstance().unregister2(this);
	}

	private void initDynamicFragment() {
		TopBarView topbar = (TopBarView) findViewById(R.id.topbar_view);
		topbar.setBackgroundColor(getResources().getColor(R.color.white));
		topbar.titleView.setText(StringUtils.getString(R.string.profile_my_dynamic));
		FragmentManager fragmentManager = getSupportFragmentManager();
		MeDynamicFragment dynamicFragment = (MeDynamicFragment) fragmentManager
				.findFragmentById(R.id.dynamic_fragment_container);
		// A new fragment is added only when the container has none, so a restored activity reuses
		// the fragment the FragmentManager brought back and does not stack a second one.
		if (dynamicFragment == null) {
			Bundle bundle=new Bundle();
			// Arguments: the current user's id, refresh_silent false and padding_top 1.
			bundle.putString("uid",UserUtils.getUserId());
			bundle.putBoolean("refresh_silent",false);
			bundle.putInt("padding_top",1);
			dynamicFragment = MeDynamicFragment.newInstance(bundle);
			fragmentManager.beginTransaction().add(R.id.dynamic_fragment_container, dynamicFragment).commit();
			meDynamicFragment = dynamicFragment;
		}
	}

	@Override
	protected void onPause() {
		// Tells CommentKeyboardPauseEvent subscribers that this screen is pausing; the event is
		// posted before super.onPause runs.
		EventBusManager.getInstance().getBus().post(new CommentKeyboardPauseEvent());
		super.onPause();
	}

	@Override
	public NetWorkBean getNetWorkBean() {
		return networkBean;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(NetWorkBean event) {
		this.networkBean = event;
	}
}
