/*
 * Shows the bound phone number passed as the "mobile" extra and starts a phone change through
 * SmsLoginActivity with type 2. When that screen returns RESULT_OK, its result Intent is passed
 * back unchanged to this screen's caller and this screen finishes; any other result leaves it
 * open.
 */
package com.bralefen.user.bind;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.user.SmsLoginActivity;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.TopBarView;

public class ChangeBindPhoneActivity extends BaseFragmentActivity implements View.OnClickListener {
	
	private TopBarView topBar;
	private TextView mobileText;
	private Button changeMobileButton;
	private String mobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_bind_phone_view);
		try {
			// When the extra is absent, mobile stays null and the number text shows empty.
			mobile = getIntent().getStringExtra("mobile");
		} catch (Exception e) {
		}
		initViews();
	}

	private void initViews() {
		topBar = (TopBarView)findViewById(R.id.topbar_view);
		topBar.titleView.setText(StringUtils.getAppString(R.string.user_bind_phone_num));
		mobileText = (TextView)findViewById(R.id.mobile_tv);
		mobileText.setText(mobile);
		changeMobileButton = (Button)findViewById(R.id.change_mobile_btn);
		changeMobileButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.change_mobile_btn) {
			Intent intent = new Intent(this, SmsLoginActivity.class);
			intent.putExtra("type", 2);
			if (!TextUtils.isEmpty(mobile)) {
				intent.putExtra("mobile", mobile);
			}
			startActivityForResult(intent, 100);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 100) {
			if (resultCode == RESULT_OK) {
				// Returns the SMS screen's data as is, so the caller's request-100 handler can
				// read its "mobile" extra.
				setResult(RESULT_OK, data);
				finish();
			}
		}
	}

}
