/*
 * Lets the user toggle three privacy flags stored by UserUtils, each shown as a checked or
 * unchecked icon, and sends all three to the server when the screen stops. Clicks only flip the
 * stored flag and redraw the icons, so any number of toggles leads to a single upload per onStop
 * carrying the final state.
 */
package com.bralefen.me;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.bralefen.R;
import com.bralefen.base.BaseActivity;
import com.bralefen.user.UserUtils;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.TopBarView;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class DistancePrivacyActivity extends BaseActivity implements View.OnClickListener {

	private TopBarView topBar;
	private ImageView liveOptionIcon;
	private ImageView feedOptionIcon;
	private ImageView userOptionIcon;
	private final String tag = DistancePrivacyActivity.class.getSimpleName();

	@Override
	protected void onResume() {
		ActivityAgent.a("com.bralefen.me.DistancePrivacyActivity", "onResume", true);
		super.onResume();
		ActivityAgent.a("com.bralefen.me.DistancePrivacyActivity", "onResume", false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityAgent.a("com.bralefen.me.DistancePrivacyActivity", "onCreate", true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_distance_privacy);
		initViews();
		ActivityAgent.a("com.bralefen.me.DistancePrivacyActivity", "onCreate", false);
	}

	private void initViews() {
		topBar = (TopBarView) findViewById(R.id.top_bar);
		topBar.mCenter.setText(StringUtils.getString(R.string.distance_privacy_title));
		liveOptionIcon = (ImageView) findViewById(R.id.hide_live_option);
		liveOptionIcon.setOnClickListener(this);
		feedOptionIcon = (ImageView) findViewById(R.id.hide_feed_option);
		feedOptionIcon.setOnClickListener(this);
		userOptionIcon = (ImageView) findViewById(R.id.hide_user_option);
		userOptionIcon.setOnClickListener(this);
		// Icons are drawn from the stored flags once at start, so they match the saved state
		// before any click.
		refreshOptionIcons();
	}

	@Override
	public void onClick(View v) {
		// Each case flips exactly one stored flag; the shared refresh below then redraws all three
		// icons from storage.
		switch (v.getId()) {
			case R.id.hide_live_option:
				// 选择后关闭隐藏直播信息
				if (UserUtils.isOptionHiddenLive()) {
					UserUtils.setOptionHiddenLive(false);
				} else {
					UserUtils.setOptionHiddenLive(true);
				}
				break;
			case R.id.hide_feed_option:
				// 选择后关闭隐藏关注动态
				if (UserUtils.isOptionHiddenFeed()) {
					UserUtils.setOptionHiddenFeed(false);
				} else {
					UserUtils.setOptionHiddenFeed(true);
				}
				break;
			case R.id.hide_user_option:
				// 选择后关闭隐藏用户信息
				if (UserUtils.isOptionHiddenUser()) {
					UserUtils.setOptionHiddenUser(false);
				} else {
					UserUtils.setOptionHiddenUser(true);
				}
				break;
		}
		refreshOptionIcons();
	}

	@Override
	protected void onStop() {
		// Uploading on every stop rather than per click sends the settings even when nothing
		// changed, including each time the screen goes to the background.
		uploadPrivacySettings();
		super.onStop();
	}

	/**
	 * Reads the three flags back from UserUtils instead of keeping them in fields, so the icons
	 * always show what is stored.
	 */
	private void refreshOptionIcons() {
		// 选择后关闭隐藏直播信息
		if (UserUtils.isOptionHiddenLive()) {
			liveOptionIcon.setImageResource(R.drawable.option_checked);
		} else {
			liveOptionIcon.setImageResource(R.drawable.option_unchecked);
		}
		// 选择后关闭隐藏关注动态
		if (UserUtils.isOptionHiddenFeed()) {
			feedOptionIcon.setImageResource(R.drawable.option_checked);
		} else {
			feedOptionIcon.setImageResource(R.drawable.option_unchecked);
		}

		// 选择后关闭隐藏用户信息
		if (UserUtils.isOptionHiddenUser()) {
			userOptionIcon.setImageResource(R.drawable.option_checked);
		} else {
			userOptionIcon.setImageResource(R.drawable.option_unchecked);
		}
	}

	// 上传用户修改后的隐私选项内容
	private void uploadPrivacySettings() {

		// Each flag is sent as "Y" or "N" under its own key.
		Map<String, String> postParams = new HashMap<String, String>();

		// 选择后关闭隐藏直播信息
		if (UserUtils.isOptionHiddenLive()) {
			postParams.put("option_hidden_live", "Y");
		} else {
			postParams.put("option_hidden_live", "N");
		}
		// 选择后关闭隐藏关注动态
		if (UserUtils.isOptionHiddenFeed()) {
			postParams.put("option_hidden_feed", "Y");
		} else {
			postParams.put("option_hidden_feed", "N");
		}

		// 选择后关闭隐藏用户信息
		if (UserUtils.isOptionHiddenUser()) {
			postParams.put("option_hidden_user", "Y");
		} else {
			postParams.put("option_hidden_user", "N");
		}

		// Timezone is the default zone's raw offset in whole hours with an explicit sign.
		// getRawOffset gives milliseconds and leaves out daylight saving, so UTC+8 gives "+8",
		// UTC-5 gives "-5", and UTC+5:30 is truncated to "+5".
		postParams.put("timezone",
				String.format("%+d", TimeZone.getDefault().getRawOffset() / 1000 / 60 / 60));

		// The map is handed to UserNetHelper and its outcome is not checked here.
		UserNetHelper.updatePrivacyOptions(postParams);
	}

	@Override
	public void onRestart() {
		ActivityAgent.a("com.bralefen.me.DistancePrivacyActivity", "onRestart", true);
		super.onRestart();
		ActivityAgent.a("com.bralefen.me.DistancePrivacyActivity", "onRestart", false);
	}

	@Override
	public void onStart() {
		ActivityAgent.a("com.bralefen.me.DistancePrivacyActivity", "onStart", true);
		super.onStart();
		ActivityAgent.a("com.bralefen.me.DistancePrivacyActivity", "onStart", false);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		ActivityAgent.a("com.bralefen.me.DistancePrivacyActivity", "onWindowFocusChanged", true);
		super.onWindowFocusChanged(hasFocus);
	}
}
