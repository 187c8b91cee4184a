/*
 * Shows the message-setting screen: two on/off switches for do-not-disturb and sound tips, plus
 * two rows that open further notification screens. Each switch reads its current value from
 * UserUtils, writes the flipped value back there and swaps its icon; the do-not-disturb switch
 * also logs an analytics event. Nothing goes to the server on a tap. onStop gathers both flags and
 * the device's hour offset into one map and uploads it, so changes made here reach the server only
 * when the screen stops.
 */
package com.bralefen.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bralefen.R;
import com.bralefen.base.BaseActivity;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.TopBarView;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class MessageSettingActivity extends BaseActivity implements View.OnClickListener{

	private ImageView notDisturbToggle;
	private ImageView soundTipsToggle;
	private View notificationLayout;
    private View startLiveNotificationLayout;

    private TopBarView topBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_setting);
       topBar = (TopBarView) findViewById(R.id.actionbar_view_layout);
        topBar.titleView.setText(StringUtils.getString(R.string.me_new_msg, new Object[0]));
        notDisturbToggle = (ImageView) findViewById(R.id.toggle_trouble);
        soundTipsToggle = (ImageView) findViewById(R.id.sound_tips);
        notificationLayout = findViewById(R.id.notification_layout);
        startLiveNotificationLayout = findViewById(R.id.startlive_notification_layout);

        // The icons start from the values UserUtils reports, so reopening the screen shows the
        // flags as last set through UserUtils.
        if(UserUtils.isOptionDnd())
        	notDisturbToggle.setImageResource(R.drawable.icon_toggle_on_bingbing);
        else
        	notDisturbToggle.setImageResource(R.drawable.icon_toggle_off_bingbing);

        if(UserUtils.isSettingSound())
        	soundTipsToggle.setImageResource(R.drawable.icon_toggle_on_bingbing);
        else
        	soundTipsToggle.setImageResource(R.drawable.icon_toggle_off_bingbing);

        notDisturbToggle.setOnClickListener(this);
        soundTipsToggle.setOnClickListener(this);
        notificationLayout.setOnClickListener(this);
        startLiveNotificationLayout.setOnClickListener(this);
    }
    /**
     * Closes the screen without any prompt; the settings upload still happens in onStop.
     */
    public void onClickTopLeftListener(View view) {
        finish();
    }
	@Override
	public void onClick(View v) {
		// Each toggle picks its direction from the current UserUtils value rather than from a
		// field. For example, when isOptionDnd() is true, a tap stores false and shows the off
		// icon.
		switch (v.getId()) {
		case R.id.toggle_trouble:
			if(UserUtils.isOptionDnd()){
				UserUtils.setOptionDnd(false);
				notDisturbToggle.setImageResource(R.drawable.icon_toggle_off_bingbing);
				EventAgentWrapper.onEvent(MessageSettingActivity.this, "notDisturb_unset");
			}else{
				UserUtils.setOptionDnd(true);
				notDisturbToggle.setImageResource(R.drawable.icon_toggle_on_bingbing);
				EventAgentWrapper.onEvent(MessageSettingActivity.this, "notDisturb_set");
			}
			break;
		case R.id.sound_tips:
			if(UserUtils.isSettingSound()){
				UserUtils.setSettingSound(false);
				soundTipsToggle.setImageResource(R.drawable.icon_toggle_off_bingbing);
			}else{
				UserUtils.setSettingSound(true);
				soundTipsToggle.setImageResource(R.drawable.icon_toggle_on_bingbing);
			}
			break;
		// Starting either sub-screen normally stops this activity, so onStop uploads the settings
		// at that point too, not only when the screen is left for good.
		case R.id.notification_layout:
			Intent intent = new Intent(MessageSettingActivity.this, NotificationSettingActivity.class);
			startActivity(intent);
			EventAgentWrapper.onEvent(MessageSettingActivity.this, "notification_enter");
			break;
		case R.id.startlive_notification_layout:
			Intent i = new Intent(MessageSettingActivity.this, StartLiveNotificationActivity.class);
			startActivity(i);
			EventAgentWrapper.onEvent(MessageSettingActivity.this, "showRemind_enter");
			break;
		}
	}

	@Override
	public void onStop()
	{
		// Both flags are sent as "Y"/"N" strings on every upload, whether or not they were
		// changed.
		Map<String,String> map = new HashMap<String,String>();
		if (UserUtils.isOptionDnd()) {
			map.put("option_dnd","Y");
		}else{
			map.put("option_dnd","N");
		}
		if (UserUtils.isSettingSound()) {
			map.put("setting_sound","Y");
		}else{
			map.put("setting_sound","N");
		}
        // getRawOffset is in milliseconds and ignores daylight saving. Dividing by 1000, 60 and 60
        // keeps whole hours with integer truncation, so UTC+5:30 (19800000 ms) becomes "+5" and
        // UTC-3 becomes "-3". UTC gives "+0", because %+d always prints the sign.
        String timezone=String.format("%+d",  TimeZone.getDefault().getRawOffset() / 1000 / 60 / 60);
        map.put("timezone", timezone);
		// The upload runs before super.onStop() on every stop, even when nothing was toggled.
		UserNetHelper.uploadUserSettings(map);
		super.onStop();
	}
}
