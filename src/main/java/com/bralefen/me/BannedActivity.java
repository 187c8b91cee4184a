/*
 * Shows a blocking message screen built from the "errmsg" extra, split on "#" into a title line
 * and a detail line. Both buttons either just close the screen, when the "isFinish" extra is true,
 * or log the user out, post the logout on the event bus and open the login screen. Back presses
 * are ignored, so those two buttons are the only way out.
 */
package com.bralefen.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.bralefen.R;
import com.bralefen.base.BaseActivity;
import com.bralefen.manager.EventBusManager;
import com.bralefen.push.core.PushInitManager;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.bean.UserBean;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;

public class BannedActivity extends BaseActivity implements View.OnClickListener {
	public static final String EXTRA_AUTO_UNFORBIDDEN = "is_auto_unforbidden";
	public static final String EXTRA_USER_ID = "userid";
	private TextView titleText;
	private TextView detailText;
	private boolean finishOnConfirm;
	private String errorMessage = "";
	private boolean autoUnforbidden = false;
	private String userId = null;
	private String errorTitle;
	private String errorDetail;
	private View bannerView;
	private ImageView closeButton;
	private Button confirmButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityAgent.a("com.bralefen.me.BannedActivity", "onCreate", true);
		super.onCreate(savedInstanceState);
		try {
			Intent intent = getIntent();
			finishOnConfirm = intent.getBooleanExtra("isFinish", false);
			errorMessage = intent.getStringExtra("errmsg");
			autoUnforbidden = intent.getBooleanExtra(EXTRA_AUTO_UNFORBIDDEN, false);
			userId = intent.getStringExtra(EXTRA_USER_ID);
			LivingLog.d("dev_tag", "errReceivedMsg: " + errorMessage);
			// Only the first two "#"-separated parts are used: "Spam#Posted ads" gives title
			// "Spam" and detail "Posted ads". A message with no "#" leaves both null, and a null
			// message throws inside the try, so both text views end up hidden.
			String[] msg = errorMessage.split("#");
			if (msg != null && msg.length > 1) {
				errorTitle = msg[0];
				errorDetail = msg[1];
			}
		} catch (Exception e) {
		}
		// The layout is set after the try block, so the screen still appears when reading the
		// extras fails.
		setContentView(R.layout.activity_banned);
		showSnakBar(false);
		initViews();
		ActivityAgent.a("com.bralefen.me.BannedActivity", "onCreate", false);
	}

	@Override
	protected void onResume() {
		ActivityAgent.a("com.bralefen.me.BannedActivity", "onResume", true);
		super.onResume();
		ActivityAgent.a("com.bralefen.me.BannedActivity", "onResume", false);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private void initViews() {
		bannerView = findViewById(R.id.banned_content);
		closeButton = findViewById(R.id.banned_close);
		closeButton.setOnClickListener(this);
		confirmButton = findViewById(R.id.banned_confirm);
		confirmButton.setOnClickListener(this);
		titleText = findViewById(R.id.banned_title);
		// Each line is hidden, rather than shown with only its prefix, when its part of the
		// message is missing.
		if (TextUtils.isEmpty(errorTitle)) {
			titleText.setVisibility(View.GONE);
		} else {
			titleText.setText(StringUtils.getString(R.string.banned_title_prefix) + errorTitle);
		}
		detailText = findViewById(R.id.banned_detail);
		if (TextUtils.isEmpty(errorDetail)) {
			detailText.setVisibility(View.GONE);
		} else {
			detailText.setText(StringUtils.getString(R.string.banned_detail_prefix) + errorDetail);
		}
		// Card width is the screen width minus a 40 dp margin on each side, and height is 1.3
		// times that: on a 1080 px screen where 40 dp is 120 px, this gives 840 by 1092. If the
		// view has no layout params yet, only the width is set and the height wraps content.
		int width = DisplayUtils.getScreenWidth() - DisplayUtils.dp2px(40f) * 2;
		int height = (int) (width * 1.3);
		LinearLayout.LayoutParams headParams = (LinearLayout.LayoutParams) bannerView.getLayoutParams();
		if (headParams == null) {
			headParams = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
		} else {
			headParams.width = width;
			headParams.height = height;
		}
		bannerView.setLayoutParams(headParams);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.banned_confirm:
				// With isFinish true the screen only closes; otherwise confirming forces a logout.
				if (finishOnConfirm) {
					finish();
				} else {
					logoutAndJumpLogin();
				}
				break;
			case R.id.banned_close:
				if (finishOnConfirm) {
					finish();
				} else {
					logoutAndJumpLogin();
				}
				break;
		}
	}

	/**
	 * Logs out through the user manager, notifies push listeners, and posts a UserBean of type 2
	 * carrying the original message. Only then does it open login and close this screen.
	 */
	public void logoutAndJumpLogin() {
		UserHttpManager.getInstance().logout(0);
		PushInitManager.getInstance().notifyListener();
		UserBean bean = new UserBean();
		bean.type = 2;
		bean.errmsg = errorMessage;
		EventBusManager.getInstance().getEventBus().post(bean);
		ActivityJumpUtils.jumpLoginActivity(this);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Left empty so the back key cannot dismiss the notice.
	 */
	@Override
	public void onBackPressed() {

	}

	@Override
	public void onRestart() {
		ActivityAgent.a("com.bralefen.me.BannedActivity", "onRestart", true);
		super.onRestart();
		ActivityAgent.a("com.bralefen.me.BannedActivity", "onRestart", false);
	}

	@Override
	public void onStart() {
		ActivityAgent.a("com.bralefen.me.BannedActivity", "onStart", true);
		super.onStart();
		ActivityAgent.a("com.bralefen.me.BannedActivity", "onStart", false);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		ActivityAgent.a("com.bralefen.me.BannedActivity", "onWindowFocusChanged", true);
		super.onWindowFocusChanged(hasFocus);
	}
}
