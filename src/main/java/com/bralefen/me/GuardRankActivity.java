/*
 * Shows one icon that flips a stored guard-rank option between 1 and 2 and reports the new value
 * to the server. onCreate reads the option through UserUtils to pick the icon. Each tap on the
 * icon goes through onClick to toggleHiddenGuardRank, which updates the stored value, the icon and
 * a toast, then sends option_hidden_guard_rank and the device timezone through
 * UserNetHelper.updateUserOption. Most lifecycle callbacks wrap the super call in ActivityAgent.a
 * markers, true before and false after.
 */
package com.bralefen.me;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.bralefen.R;
import com.bralefen.base.BaseActivity;
import com.bralefen.network.HttpUtils;
import com.bralefen.user.UserUtils;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.TopBarView;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class GuardRankActivity extends BaseActivity implements View.OnClickListener {

	private ImageView guardRankIcon;
	private TopBarView topBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityAgent.a("com.bralefen.me.GuardRankActivity", "onCreate", true);
		super.onCreate(savedInstanceState);
			setContentView(R.layout.an);
		guardRankIcon = (ImageView) findViewById(R.id.SR);
		guardRankIcon.setOnClickListener(this);

		topBar = (TopBarView)findViewById(R.id.Az);
		topBar.mCenter.setText(StringUtils.getFormattedString(R.string.iw));
		topBar.mLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GuardRankActivity.this.finish();
			}
		});

		// Only 1 and 2 map to an icon; 0 or any other stored value keeps the icon the layout
		// declares.
		if (UserUtils.getOptionHiddenGuardRank() != 0) {
			if (UserUtils.getOptionHiddenGuardRank() == 1) {
				guardRankIcon.setImageResource(R.drawable.rK);
			} else if (UserUtils.getOptionHiddenGuardRank() == 2) {
				guardRankIcon.setImageResource(R.drawable.rJ);
			}
		}
		ActivityAgent.a("com.bralefen.me.GuardRankActivity", "onCreate", false);
	}

	@Override
	protected void onResume() {
		ActivityAgent.a("com.bralefen.me.GuardRankActivity", "onResume", true);
		super.onResume();
		ActivityAgent.a("com.bralefen.me.GuardRankActivity", "onResume", false);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}


	@Override
	public void onClick(View view) {
		// Only the icon's id leads to a toggle; the top bar's left button has its own listener,
		// which just finishes the activity.
		if (view.getId() == R.id.SR) {
			LivingLog.logWarn("zhangshuo", "onclick---SettingHiddenGuardRank==" + UserUtils.getOptionHiddenGuardRank());
			toggleHiddenGuardRank();
		}
	}

	private void toggleHiddenGuardRank() {
		// The connectivity check comes before any local change, so an offline tap leaves the
		// stored option and the icon as they were and sends nothing.
		if (!HttpUtils.isNetworkConnected(this)) {
			ToastUtils.showToastRes(this, R.string.jO);
			return;
		}

		// The stored value flips before the request is built, so the map below carries the new
		// state. A stored value outside 1 and 2 is left as is, and the request then reports it as
		// "N".
		if (UserUtils.getOptionHiddenGuardRank() == 1) {
			UserUtils.setOptionHiddenGuardRank(2);
			guardRankIcon.setImageResource(R.drawable.rJ);
			ToastUtils.showToastText(getApplicationContext(), StringUtils.getFormattedString(R.string.ir));
		} else if (UserUtils.getOptionHiddenGuardRank() == 2) {
			UserUtils.setOptionHiddenGuardRank(1);
			guardRankIcon.setImageResource(R.drawable.rK);
			ToastUtils.showToastText(getApplicationContext(), StringUtils.getFormattedString(R.string.it));
		}
		// Example: toggling from 2 to 1 sends option_hidden_guard_rank=Y. The timezone uses
		// integer division, which truncates, so +5:30 (19,800,000 ms) becomes "+5", -3:30 becomes
		// "-3" and UTC becomes "+0".
		Map<String, String> kidsMap = new HashMap<String, String>();
		if (UserUtils.getOptionHiddenGuardRank() == 1) {
			kidsMap.put("option_hidden_guard_rank", "Y");
		} else {
			kidsMap.put("option_hidden_guard_rank", "N");
		}
		// raw UTC offset in whole hours, with sign
		kidsMap.put("timezone",
				String.format("%+d", TimeZone.getDefault().getRawOffset() / 1000 / 60 / 60));
		LivingLog.logWarn("zhangshuo", "update---SettingHiddenGuardRank==" + UserUtils.getOptionHiddenGuardRank());
		UserNetHelper.updateUserOption(kidsMap);
	}

	@Override
	public void onRestart() {
		ActivityAgent.a("com.bralefen.me.GuardRankActivity", "onRestart", true);
		super.onRestart();
		ActivityAgent.a("com.bralefen.me.GuardRankActivity", "onRestart", false);
	}

	@Override
	public void onStart() {
		ActivityAgent.a("com.bralefen.me.GuardRankActivity", "onStart", true);
		super.onStart();
		ActivityAgent.a("com.bralefen.me.GuardRankActivity", "onStart", false);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		ActivityAgent.a("com.bralefen.me.GuardRankActivity", "onWindowFocusChanged", true);
		super.onWindowFocusChanged(hasFocus);
	}
}
