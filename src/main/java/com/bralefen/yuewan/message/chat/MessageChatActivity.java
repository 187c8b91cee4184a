/*
 * Hosts a one-to-one chat screen. start packs the peer's uid, nickname and avatar URL, and
 * optionally an origin tag, into Intent extras. onCreate turns these into a UserBase and passes
 * it, together with the origin, to the MessageChatFragment it adds. Back presses and activity
 * results are forwarded to that fragment. The activity also reacts to BindPhoneBean events by
 * showing a reusable bind-phone prompt, and it posts REFRESH_MSG_HEADER on the event bus on each
 * pause.
 */
package com.bralefen.yuewan.message.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.bralefen.R;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.bean.BindPhoneBean;
import com.bralefen.imchat.newVersion.UserBase;
import com.bralefen.manager.CheckMessageTipManager;
import com.bralefen.manager.EventBusManager;
import com.bralefen.proom.dialog.BindPhoneTipsDialog;
import com.bralefen.proom.dialog.OnClickBtnListener;
import com.bralefen.user.UserUtils;
import com.bralefen.user.bind.BindMobileActivity;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.DensityUtil;
import com.bralefen.views.fragment.FragmentController;
import com.bralefen.views.keyboard.EmoticonsKeyboardUtils;
import com.bralefen.yuewan.message.chat.common.MessageChatFragment;
import com.bralefen.yuewan.view.worldnotice.RollNoticeView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageChatActivity extends BaseFragmentActivity{
	public static final String REFRESH_MSG_HEADER = "refresh_Message_chat_header";
	public static final int MESSAGECONTENT = 10;
	private BindPhoneTipsDialog mBindPhoneDialog;

	private String[] channel_mode = new String[]{"channel.message"};
	private MessageChatFragment chatFragment;
	private FragmentController mFragmentManager;
	private UserBase sendUser;
	private RollNoticeView mRollNoticeView;
	private String from;
	private boolean mIsForce;
	/**
	 * Both start overloads send logged-out users to login. This one leaves param4 unset, so from
	 * is null and the roll-notice steps in onResume and onPause are skipped.
	 */
	public static void start(Activity context,String uid,String nickname,String url){
		if (!UserUtils.isLogin()){
			ActivityJumpUtils.jumpLoginActivity(context);
			return;
		}
		Intent intent = new Intent(context, MessageChatActivity.class);
		intent.putExtra("param1", uid);
		intent.putExtra("param2", nickname);
		intent.putExtra("param3", url);
		context.startActivity(intent);
	}

	public static void start(Activity context, String uid, String nickname,
			String url, String from) {
		if (!UserUtils.isLogin()){
			ActivityJumpUtils.jumpLoginActivity(context);
			return;
		}
		Intent intent = new Intent(context, MessageChatActivity.class);
		intent.putExtra("param1", uid);
		intent.putExtra("param2", nickname);
		intent.putExtra("param3", url);
		intent.putExtra("param4", from);
		context.startActivity(intent);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		// If the fragment reports that it handled the back press, the activity stays open;
		// otherwise normal back behavior runs.
		if (chatFragment.onBackPressed()) {
			return;
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onResume() {
		ActivityAgent.a("com.bralefen.yuewan.message.chat.MessageChatActivity", "onResume", true);
		super.onResume();
		// Binding to the message channel happens only for the origin tag from_message and only
		// when a notice view exists. onPause unbinds it under the same condition.
		if (null != mRollNoticeView && "from_message".equals(from))
			mRollNoticeView.bindView(channel_mode);
		ActivityAgent.a("com.bralefen.yuewan.message.chat.MessageChatActivity", "onResume", false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityAgent.a("com.bralefen.yuewan.message.chat.MessageChatActivity", "onCreate", true);
		super.onCreate(savedInstanceState);
		// The message tip is marked as shown even when the activity finishes below because it has
		// no user.
		CheckMessageTipManager.markMessageTipShown();
		// Extras are read only on a fresh launch. When the activity is recreated from saved state,
		// sendUser stays null and the check below finishes it.
		if(savedInstanceState == null){
			String uid = getIntent().getStringExtra("param1");
			String nickname = getIntent().getStringExtra("param2");
			String userimg = getIntent().getStringExtra("param3");
			sendUser = new UserBase();
			sendUser.setNickname(nickname);
			sendUser.setUid(uid);
			sendUser.setAvatar(userimg);
			from = getIntent().getStringExtra("param4");
		}
		setContentView(R.layout.hG);
		mFragmentManager = new FragmentController(getSupportFragmentManager(),R.id.nV);
		// The fragment is added and started before the user check, and it receives sendUser and
		// from only afterwards.
		chatFragment = mFragmentManager.addFragment(MessageChatFragment.class);
		mFragmentManager.start(0);
		if (sendUser == null){
			finish();
			ActivityAgent.a("com.bralefen.yuewan.message.chat.MessageChatActivity", "onCreate", false);
			return;
		}
		chatFragment.sendUser = sendUser;
		chatFragment.from = from;
		ActivityAgent.a("com.bralefen.yuewan.message.chat.MessageChatActivity", "onCreate", false);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results without data are dropped; all others are forwarded to the chat fragment.
		if (data == null) {
			return;
		}
		chatFragment.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// This plain string event is posted on every pause, whatever the origin.
		EventBusManager.getInstance().getBus().post(REFRESH_MSG_HEADER);
		if (null != mRollNoticeView && "from_message".equals(from))
			mRollNoticeView.unBindView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(BindPhoneBean bindPhoneBean) {

		// A missing level anywhere in the jump_data chain ends the handler without showing the
		// dialog. A force value of 1 marks the binding as forced.
		if (bindPhoneBean == null || bindPhoneBean.getJump_data() == null || bindPhoneBean.getJump_data().getData() == null) {
			return;
		}
		mIsForce = bindPhoneBean.getJump_data().getData().getForce() == 1;
		showBindPhoneDialog();
	}

	private void showBindPhoneDialog(){
		EmoticonsKeyboardUtils.closeSoftKeyboard(this);
		// The dialog and its listener are created once and then reused. The OK handler reads
		// mIsForce at click time, so it passes the force flag of the latest event to
		// BindMobileActivity as the forced extra.
		if(mBindPhoneDialog == null){
			mBindPhoneDialog = new BindPhoneTipsDialog(this);
			mBindPhoneDialog.setOnClickBtnListener(new OnClickBtnListener() {
				@Override
				public void onClickOk() {
					Intent intent = new Intent(MessageChatActivity.this, BindMobileActivity.class);
					intent.putExtra("forced",mIsForce);
					startActivity(intent);
				}
				@Override
				public void onClickCancel() {

				}
			});
		}
		// The dialog window's current attributes are copied and only the size is overridden: 240
		// dp wide, converted to pixels by DensityUtil, and as tall as its content.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.copyFrom(mBindPhoneDialog.getWindow().getAttributes());
		params.width = DensityUtil.dp2px(240f);
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		mBindPhoneDialog.getWindow().setAttributes(params);
		mBindPhoneDialog.show();
	}

	@Override
	public void onRestart() {
		ActivityAgent.a("com.bralefen.yuewan.message.chat.MessageChatActivity", "onRestart", true);
		super.onRestart();
		ActivityAgent.a("com.bralefen.yuewan.message.chat.MessageChatActivity", "onRestart", false);
	}

	@Override
	public void onStart() {
		ActivityAgent.a("com.bralefen.yuewan.message.chat.MessageChatActivity", "onStart", true);
		super.onStart();
		ActivityAgent.a("com.bralefen.yuewan.message.chat.MessageChatActivity", "onStart", false);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		ActivityAgent.a("com.bralefen.yuewan.message.chat.MessageChatActivity", "onWindowFocusChanged", true);
		super.onWindowFocusChanged(hasFocus);
	}

}
