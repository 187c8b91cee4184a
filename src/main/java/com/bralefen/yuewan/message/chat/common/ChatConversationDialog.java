/*
 * Activity drawn as a full-width, full-height window anchored to the bottom, hosting the
 * conversation list fragment through FragmentController. A spacer view fills the area above the
 * content; tapping it finishes the activity, and its height follows the soft keyboard height
 * reported by MyKeyboardLayout. Activity results are forwarded to the fragment, and the fragment's
 * dismiss callback finishes the activity.
 */
package com.bralefen.yuewan.message.chat.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.bralefen.R;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.views.fragment.FragmentController;
import com.bralefen.views.keyboard.MyKeyboardLayout;
import com.prinono.zego.uitl.PlayViewUtil;

public class ChatConversationDialog extends BaseFragmentActivity implements MessageChatDialogFragment.OnDismissListen {

	private MyKeyboardLayout keyboardLayout;
	private FragmentController mFragmentManager;
	private ChatConversationDialogFragment chatFragment;
	private View spaceView;
	private String sixin_from;

	/**
	 * Users without a token are sent to login instead. Otherwise the activity opens with
	 * sixin_from set to "live", and both transition animations are set to 0.
	 */
	public static void start(final Activity context) {
		if(!UserUtils.hasToken()) {
			ActivityJumpUtils.jumpLoginActivity(context);
			return;
		}
		Intent intent = new Intent(context, ChatConversationDialog.class);
		intent.putExtra("sixin_from", "live");
		context.startActivity(intent);
		context.overridePendingTransition(0, 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cb);
		sixin_from = getIntent().getStringExtra("sixin_from");
		keyboardLayout = findViewById(R.id.tU);
		mFragmentManager = new FragmentController(getSupportFragmentManager(), R.id.nV);
		chatFragment = mFragmentManager.addFragment(ChatConversationDialogFragment.class);
		// sixin_from is copied onto the fragment after it is added but before start(0) shows it.
		chatFragment.sixin_from = sixin_from;
		mFragmentManager.start(0);

		spaceView = findViewById(R.id.PB);
		spaceView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.uX).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		keyboardLayout.setStateListener(new MyKeyboardLayout.KeyboardStateListener() {
			@Override
			public void onShow(int key, int height) {

			}

			@Override
			public void onDismiss() {

			}

			@Override
			public void onSoftHeightChange(int height) {
				onRefreshSpaceHeight(height);
			}
		});

		// Sizes the spacer once with the height the layout already knows; later changes arrive via
		// onSoftHeightChange.
		onRefreshSpaceHeight(keyboardLayout.getSoftbordHeight());
	}

	public void onRefreshSpaceHeight(int height) {
		// A height of zero or less leaves the spacer's current height unchanged.
		if(height <= 0) {
			return ;
		}
		ViewGroup.LayoutParams layoutParams = spaceView.getLayoutParams();
		// Layout params are reapplied only when the height actually differs, avoiding a needless
		// relayout.
		if(layoutParams.height != height) {
			layoutParams.height = height;
			spaceView.setLayoutParams(layoutParams);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that carry no Intent never reach the fragment.
		if(data == null){
			return;
		}
		chatFragment.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	@Override
	public void onStart() {
		super.onStart();
		Window window = this.getWindow();
		PlayViewUtil.getScreenHeight();
		WindowManager.LayoutParams wl = window.getAttributes();
		// Stretching to MATCH_PARENT with BOTTOM gravity makes the window cover the whole screen.
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		wl.height = WindowManager.LayoutParams.MATCH_PARENT;
		wl.gravity = Gravity.BOTTOM;
		window.setAttributes(wl);
	}


	@Override
	protected void onResume() {
		super.onResume();
		if(chatFragment != null){
			// Runs getTopTips() on the fragment on every resume.
			chatFragment.getTopTips();
		}
	}

	@Override
	public void onDismiss() {
		// Called when a hosted chat fragment asks to close; finishing the activity closes the
		// whole dialog.
		finish();
	}

	@Override
	@SuppressLint("RestrictedApi")
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is acted on when the key is released, and that release is not passed on to super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			onBackPressed();
			return true;
		}
		// Every other key event takes the normal path.
		return super.dispatchKeyEvent(event);
	}
}
