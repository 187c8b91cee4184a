/*
 * Hosts the private-message session list. Once the permission request is granted, it styles the
 * top bar and attaches a TrendMessageFragment, and the bar's right icon calls that fragment's
 * markAllRead. On every resume it checks whether system notifications are enabled. If they are on,
 * it may confirm this once with a toast and an event. If they are off and
 * SystemNotifyManager.isFirstChatNotify() is true, it posts a prompt into the window's content
 * view. systemNotifyShown links these two resume paths.
 */
package com.bralefen.main.message.chatlist;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import com.bralefen.R;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.base.permission.PermissionManager;
import com.bralefen.env.AppEnv;
import com.bralefen.main.systemnotify.SystemNotifyManager;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.NotificationsUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.TopBarView;

public class ChatSessionListActivity extends BaseFragmentActivity {
	private TopBarView topBar;
	private TrendMessageFragment trendFragment;
	/**
	 * Starts true, which keeps the confirmation toast off. It becomes false only when the prompt
	 * is shown while notifications are off, and that lets a later resume with notifications on
	 * show the toast once.
	 */
	private boolean systemNotifyShown=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chatsessionlistactivity);
		// initViews runs only from the granted callback. If permission is denied, nothing is
		// built, and topBar and trendFragment stay null.
		new PermissionManager().requestPermission(this, new PermissionManager.PermissionRequstCallBack() {
			@Override
			public void onPermissionGranted() {
				initViews();
			}

			@Override
			public void onPermissionDenied() {

			}
		});
	}

	private void initViews(){
		topBar = (TopBarView) findViewById(R.id.topbar);
		topBar.titleText.setText(StringUtils.getString(R.string.message_private_letter));
		topBar.mRightImage.setImageResource(R.drawable.geren_zuijinxiaoxi_icon_hl);
		topBar.mRightImage.setVisibility(View.VISIBLE);
		topBar.mRightImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				trendFragment.markAllRead();
			}
		});

		topBar.backButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.chat_fanhui, 0, 0, 0);
		ViewGroup.LayoutParams params=topBar.backButton.getLayoutParams();
		// The cast requires the back button to sit in a RelativeLayout. Its width is fixed at 30
		// dp and its content is centred.
		if(params!=null){
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) params;
			layoutParams.width= DisplayUtils.dpToPx(30.0f);
			topBar.backButton.setLayoutParams(layoutParams);
			topBar.backButton.setGravity(Gravity.CENTER);
		}

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();

		// Looking up the fragment by tag first reuses one that the FragmentManager restored after
		// recreation, instead of adding a second copy.
		trendFragment = (TrendMessageFragment) fragmentManager.findFragmentByTag(TrendMessageFragment.TAG);
		if (trendFragment == null) {
			Bundle trendArgs = new Bundle();
			trendFragment = TrendMessageFragment.newInstance(trendArgs);
			ft.add(R.id.chatsessionlistactivity_main_layout,trendFragment, TrendMessageFragment.TAG);
			// commitAllowingStateLoss avoids the exception a plain commit throws once the
			// activity's state has been saved.
			ft.commitAllowingStateLoss();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Notifications on: confirm once after the user enabled them; off: show the prompt to enable them.
		if (NotificationsUtils.isNotificationEnabled(AppEnv.getContext())) {
			// The toast fires only when systemNotifyShown is false and isFirstChatNotify() is
			// false. Example: the prompt was shown earlier, leaving the flag false; the user
			// enables notifications and comes back; the toast shows once and the flag returns to
			// true.
			if (!(systemNotifyShown || SystemNotifyManager.isFirstChatNotify())) {
				systemNotifyShown = true;
				ToastUtils.showToast(AppEnv.getContext(), "系统通知已打开");
				EventAgentWrapper.onEvent(this, "push_new_open_","push_new_open_","message");
			}
			return;
		}
		if(!SystemNotifyManager.isFirstChatNotify()){
			return;
		}
		// Notifications are off on this path, so this stores false and arms the confirmation for a
		// later resume.
		systemNotifyShown = NotificationsUtils.isNotificationEnabled(AppEnv.getContext());
		// Deferred through the decor view so the prompt is attached only once the window's content
		// view exists.
		getWindow().getDecorView().post(new Runnable() {
			@Override
			public void run() {
				Window window = ChatSessionListActivity.this.getWindow();
				View view = window.getDecorView();
				View parent = view.findViewById(android.R.id.content);
				// If the content view is not a ViewGroup, no prompt is shown.
				if (parent instanceof ViewGroup) {
					SystemNotifyManager systemNotify = new SystemNotifyManager(ChatSessionListActivity.this, (ViewGroup) parent);
					systemNotify.show("以免错过好友消息哦～", 2);
				}
			}
		});

	}
}
