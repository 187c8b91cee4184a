package com.bralefen.me;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.base.BaseActivity;
import com.bralefen.user.UserUtils;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.TopBarView;

import java.util.HashMap;
import java.util.Map;

/**
 * A verified student's school and whether it is shown on the profile (option_student). Each tap
 * flips the stored flag, sends it and returns RESULT_OK, so ModifyUserActivity redraws its row.
 */
public class StudentSettingActivity extends BaseActivity implements View.OnClickListener {

	private TopBarView topBar;
	private TextView schoolText;
	private ImageView showStudentIcon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_student_setting);
		initViews();
	}

	private void initViews() {
		topBar = (TopBarView) findViewById(R.id.top_bar);
		topBar.mCenter.setText(StringUtils.getString(R.string.me_student_setting));
		schoolText = (TextView) findViewById(R.id.personal_school);
		schoolText.setText(StringUtils.getString(R.string.profile_school, UserUtils.getVsSchool()));
		showStudentIcon = (ImageView) findViewById(R.id.show_student_option);
		showStudentIcon.setOnClickListener(this);
		refreshOptionIcon();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.show_student_option) {
			UserUtils.setOptionStudent(!UserUtils.isOptionStudent());
			refreshOptionIcon();
			Map<String, String> postParams = new HashMap<String, String>();
			postParams.put(UserUtils.optionStudent, UserUtils.isOptionStudent() ? "Y" : "N");
			UserNetHelper.updateSettings(postParams);
			setResult(Activity.RESULT_OK);
		}
	}

	private void refreshOptionIcon() {
		if (UserUtils.isOptionStudent()) {
			showStudentIcon.setImageResource(R.drawable.option_checked);
		} else {
			showStudentIcon.setImageResource(R.drawable.option_unchecked);
		}
	}
}
