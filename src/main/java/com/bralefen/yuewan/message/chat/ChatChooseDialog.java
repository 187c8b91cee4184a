/*
 * Shows a small action menu over a chat message that lets the user copy its text, delete it, or
 * dismiss the menu. The caller passes the message through the static MessageUtils.selectedMessage
 * rather than the Intent, so start must run before onCreate reads it, and onCreate finishes at
 * once if that field is null. The menu pops in when the activity is created. Every click path runs
 * excuteDismiss, which dismisses the menu and finishes the activity.
 */
package com.bralefen.yuewan.message.chat;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.engine.logfile.HLog;
import com.bralefen.R;
import com.bralefen.base.BaseActivity;
import com.bralefen.imchat.newVersion.baseUtil.MessageUtils;
import com.bralefen.imchat.newVersion.message.TextMessage;
import com.bralefen.imchat.newVersion.message.XMessage;
import com.bralefen.imchat.newVersion.provider.ChatInfoProvider;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.ViewUtils;
import com.bralefen.views.MenuRelativeLayout;

public class ChatChooseDialog extends BaseActivity implements View.OnClickListener {

	private MenuRelativeLayout mMenuLayout = null;
	private RelativeLayout mCopyLayout = null;
	private RelativeLayout mDeleteLayout = null;
	private RelativeLayout mCancelLayout = null;
	private View rootLayout;
	private XMessage mMessage;

	/**
	 * A logged-out user is sent to login instead. Otherwise the message is stored in the shared
	 * static field and the menu activity opens with no transition animation.
	 */
	public static void start(Activity context, XMessage message) {
		if (!UserUtils.isLogin()){
			ActivityJumpUtils.jumpLoginActivity(context);
			return;
		}
		Intent intent = new Intent(context, ChatChooseDialog.class);
		MessageUtils.selectedMessage = message;
		context.overridePendingTransition(0, 0);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityAgent.a("com.bralefen.yuewan.message.chat.ChatChooseDialog", "onCreate", true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hC);
		
		mMessage = MessageUtils.selectedMessage;
		initView();
		if(mMessage == null){
			finish();
			ActivityAgent.a("com.bralefen.yuewan.message.chat.ChatChooseDialog", "onCreate", false);
			return;
		}
		// Copy is offered only for content type 0, and any other type hides the copy row. Even
		// then, onClick copies only when the message is a TextMessage.
		if(mMessage.contentType != 0){
			ViewUtils.hideView(mCopyLayout);
		}else{
			ViewUtils.showView(mCopyLayout);
		}
		ActivityAgent.a("com.bralefen.yuewan.message.chat.ChatChooseDialog", "onCreate", false);
	}

	private void initView() {
		rootLayout = findViewById(R.id.ul);
		mMenuLayout = (MenuRelativeLayout) findViewById(R.id.uz);
		mCopyLayout = (RelativeLayout) findViewById(R.id.us);
		mDeleteLayout = (RelativeLayout) findViewById(R.id.ut);
		mCancelLayout = (RelativeLayout) findViewById(R.id.uo);

		mCopyLayout.setOnClickListener(this);
		mDeleteLayout.setOnClickListener(this);
		mCancelLayout.setOnClickListener(this);
		rootLayout.setOnClickListener(this);
		
		mMenuLayout.setMenuPopTime(300);
		mMenuLayout.setMenuDismissTime(200);
		mMenuLayout.PopMenu();
	}

	@Override
	public void onClick(View v) {
		// Every branch dismisses first. The copy branch then puts the text on the clipboard and
		// shows a confirmation toast, and any exception from the clipboard is logged under the
		// cliptag tag instead of propagating.
		switch (v.getId()) {
		case R.id.us:
			excuteDismiss();
			if (mMessage instanceof TextMessage) {
				try {
					ClipboardManager clip = (ClipboardManager) getApplicationContext().getSystemService(
							Context.CLIPBOARD_SERVICE);
					clip.setText(((TextMessage)mMessage).text); // 复制
					ToastUtils.showToastText(getApplicationContext(), "已复制到剪切板");
				} catch (Exception e) {
					HLog.log("cliptag", "msg clip error: " + e.getMessage());
				}
			}
			break;
		case R.id.ut:
			excuteDismiss();
			// Deletion is handed to the ChatInfoProvider singleton after excuteDismiss has already
			// called finish.
			ChatInfoProvider.getInstance().deleteMessage(mMessage);
			break;
		// Tapping the root area outside the menu only dismisses, the same as the cancel row.
		case R.id.ul:
			excuteDismiss();
			break;
		case R.id.uo:
			excuteDismiss();
			break;
		}
	}

	/**
	 * Shared by all four click branches: it runs the menu's dismiss step and then finishes, and
	 * the finish override below also recolors the root.
	 */
	private void excuteDismiss() {
		mMenuLayout.DismissMenu();
		finish();
	}

	@Override
	public void finish() {
		// rootLayout is still null if finish runs before initView has bound the views, so the
		// background is only swapped once they exist.
		if (rootLayout != null) {
			rootLayout.setBackgroundColor(getResources().getColor(R.color.bC));
		}
		super.finish();
	}

	@Override
	public void onRestart() {
		ActivityAgent.a("com.bralefen.yuewan.message.chat.ChatChooseDialog", "onRestart", true);
		super.onRestart();
		ActivityAgent.a("com.bralefen.yuewan.message.chat.ChatChooseDialog", "onRestart", false);
	}

	@Override
	public void onResume() {
		ActivityAgent.a("com.bralefen.yuewan.message.chat.ChatChooseDialog", "onResume", true);
		super.onResume();
		ActivityAgent.a("com.bralefen.yuewan.message.chat.ChatChooseDialog", "onResume", false);
	}

	@Override
	public void onStart() {
		ActivityAgent.a("com.bralefen.yuewan.message.chat.ChatChooseDialog", "onStart", true);
		super.onStart();
		ActivityAgent.a("com.bralefen.yuewan.message.chat.ChatChooseDialog", "onStart", false);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		ActivityAgent.a("com.bralefen.yuewan.message.chat.ChatChooseDialog", "onWindowFocusChanged", true);
		super.onWindowFocusChanged(hasFocus);
	}
}
