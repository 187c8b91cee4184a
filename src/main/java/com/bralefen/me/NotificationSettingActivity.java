/*
 * Shows a settings screen with five reminder toggles, a row for live-start reminders and a tip row
 * for system notifications, and keeps the toggle images in step with flags read and written
 * through UserUtils. onCreate records whether the notification check passes, then initViews paints
 * each toggle from its flag and routes every clickable view to onClick. Turning a toggle on is
 * refused, with a dialog, while that check fails, but turning one off is always allowed. The tip
 * row and the dialog both send the user to the app's page in system settings and record which one
 * did it in pushOpenSource, so onResume can log where a re-enable came from. onStop sends all
 * flags to the server.
 */
package com.bralefen.me;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bralefen.R;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.env.AppEnv;
import com.bralefen.env.AppEnvLite;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.NotificationsUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.TopBarView;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * Acts as the single click listener for its own views, so onClick tells them apart only by view
 * id.
 */
public class NotificationSettingActivity extends BaseFragmentActivity implements View.OnClickListener {
    private ImageView informToggle;
    private ImageView commentToggle;
    private ImageView focusToggle;
    private ImageView officialToggle;
    private ImageView privateLetterToggle;
    private TopBarView topBar;
    private RelativeLayout liveRemindLayout;
    private RelativeLayout notificationTipLayout;
    /**
     * Set from the notification check in onCreate and switched to true by onResume once the check
     * passes. Nothing shown sets it back to false, so the toast and open event in onResume fire at
     * most once per activity instance.
     */
    private boolean pushEnabled = true;
    private int pushOpenSource = 0;//打开push 0:默认  1:点击系统通知提示栏 2:点击弹窗按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_setting);
        // Read before the first onResume runs. If the check already passes here, no toast or open
        // event is logged later for this instance.
        pushEnabled = NotificationsUtils.isNotificationEnabled(AppEnv.getAppContext());
        initViews();
    }

    private void initViews() {
        topBar = (TopBarView) findViewById(R.id.actionbar_view_layout);
        topBar.titleView.setText(StringUtils.getAppString(R.string.me_msg_notification_set));
        informToggle = (ImageView) findViewById(R.id.toggle_inform);
        commentToggle = (ImageView) findViewById(R.id.toggle_comment);
        focusToggle = (ImageView) findViewById(R.id.toggle_focus);
        officialToggle = (ImageView) findViewById(R.id.toggle_official);
        privateLetterToggle = (ImageView) findViewById(R.id.toggle_sixin);
        liveRemindLayout = (RelativeLayout) findViewById(R.id.kaibotx);
        notificationTipLayout = (RelativeLayout) findViewById(R.id.notifi_seting);
        // Each toggle image starts out matching its flag, and onClick always changes image and
        // flag together so they keep matching.
        if (UserUtils.isOptionSixin()) {
            privateLetterToggle.setImageResource(R.drawable.icon_toggle_on_bingbing);
        } else {
            privateLetterToggle.setImageResource(R.drawable.icon_toggle_off_bingbing);
        }
        if (UserUtils.isOptionNotice()) {
            informToggle.setImageResource(R.drawable.icon_toggle_on_bingbing);
        } else {
            informToggle.setImageResource(R.drawable.icon_toggle_off_bingbing);
        }
        if (UserUtils.isOptionReply()) {
            commentToggle.setImageResource(R.drawable.icon_toggle_on_bingbing);
        } else {
            commentToggle.setImageResource(R.drawable.icon_toggle_off_bingbing);
        }
        if (UserUtils.isOptionFollow()) {
            focusToggle.setImageResource(R.drawable.icon_toggle_on_bingbing);
        } else {
            focusToggle.setImageResource(R.drawable.icon_toggle_off_bingbing);
        }
        if (UserUtils.isOptionMessage()) {
            officialToggle.setImageResource(R.drawable.icon_toggle_on_bingbing);
        } else {
            officialToggle.setImageResource(R.drawable.icon_toggle_off_bingbing);
        }
        // All seven views share this listener, so any new clickable view needs both a listener
        // here and a case in onClick.
        informToggle.setOnClickListener(this);
        commentToggle.setOnClickListener(this);
        focusToggle.setOnClickListener(this);
        officialToggle.setOnClickListener(this);
        privateLetterToggle.setOnClickListener(this);
        liveRemindLayout.setOnClickListener(this);
        notificationTipLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every toggle case follows one pattern: if its flag is on, clear it and show the off
        // image; if it is off, set it only when the notification check passes, otherwise show the
        // dialog. The reply, follow, message and sixin cases also log a set or unset event, and
        // the inform case logs none.
        switch (v.getId()) {
            case R.id.toggle_inform:
                if (UserUtils.isOptionNotice()) {
                    UserUtils.setOptionNotice(false);
                    informToggle.setImageResource(R.drawable.icon_toggle_off_bingbing);
                } else {
                    // The return skips the flag and the image, so the toggle stays off. The user
                    // has to enable notifications and then tap again.
                    if (!NotificationsUtils.isNotificationEnabled(AppEnvLite.getAppContext())) {
                        showOpenPushDialog();
                        return;
                    }
                    UserUtils.setOptionNotice(true);
                    informToggle.setImageResource(R.drawable.icon_toggle_on_bingbing);
                }
                break;
            case R.id.toggle_comment:
                if (UserUtils.isOptionReply()) {
                    UserUtils.setOptionReply(false);
                    commentToggle.setImageResource(R.drawable.icon_toggle_off_bingbing);
                    EventAgentWrapper.onEvent(this, "commentRemind_unset");
                } else {
                    if (!NotificationsUtils.isNotificationEnabled(AppEnvLite.getAppContext())) {
                        showOpenPushDialog();
                        return;
                    }
                    UserUtils.setOptionReply(true);
                    commentToggle.setImageResource(R.drawable.icon_toggle_on_bingbing);
                    EventAgentWrapper.onEvent(this, "commentRemind_set");
                }
                break;
            case R.id.toggle_focus:
                if (UserUtils.isOptionFollow()) {
                    UserUtils.setOptionFollow(false);
                    focusToggle.setImageResource(R.drawable.icon_toggle_off_bingbing);
                    EventAgentWrapper.onEvent(this, "followRemind_unset");
                } else {
                    if (!NotificationsUtils.isNotificationEnabled(AppEnvLite.getAppContext())) {
                        showOpenPushDialog();
                        return;
                    }
                    UserUtils.setOptionFollow(true);
                    focusToggle.setImageResource(R.drawable.icon_toggle_on_bingbing);
                    EventAgentWrapper.onEvent(this, "followRemind_set");
                }
                break;
            case R.id.toggle_official:
                if (UserUtils.isOptionMessage()) {
                    UserUtils.setOptionMessage(false);
                    officialToggle.setImageResource(R.drawable.icon_toggle_off_bingbing);
                    EventAgentWrapper.onEvent(this, "officailNewsRemind_unset");
                } else {
                    if (!NotificationsUtils.isNotificationEnabled(AppEnvLite.getAppContext())) {
                        showOpenPushDialog();
                        return;
                    }
                    UserUtils.setOptionMessage(true);
                    officialToggle.setImageResource(R.drawable.icon_toggle_on_bingbing);
                    EventAgentWrapper.onEvent(this, "officailNewsRemind_set");
                }
                break;
            case R.id.toggle_sixin:
                if (UserUtils.isOptionSixin()) {
                    UserUtils.setOptionSixin(false);
                    privateLetterToggle.setImageResource(R.drawable.icon_toggle_off_bingbing);
                    EventAgentWrapper.onEvent(this, "privateLetterRemind_unset");
                } else {
                    if (!NotificationsUtils.isNotificationEnabled(AppEnvLite.getAppContext())) {
                        showOpenPushDialog();
                        return;
                    }
                    UserUtils.setOptionSixin(true);
                    privateLetterToggle.setImageResource(R.drawable.icon_toggle_on_bingbing);
                    EventAgentWrapper.onEvent(this, "privateLetterRemind_set");
                }
                break;
            case R.id.kaibotx:
                openLiveNotification();
                break;
            // Setting source 1 before leaving lets onResume credit a later re-enable to this row.
            // A later OK in the dialog overwrites it with 2, so the last path used wins.
            case R.id.notifi_seting:
                pushOpenSource = 1;
                EventAgentWrapper.onEvent(this, "push_new_click_", "push_new_click_", "settings");
                openAppSettings(this);
                break;

        }
    }

    @Override
    public void onStop() {
        // Sends all five reminder flags to the server each time the screen stops, as "Y"/"N".
        // option_message carries the official toggle and option_sixin the private-letter
        // toggle.
        Map<String, String> param = new HashMap<>();
        if (UserUtils.isOptionNotice()) {
            param.put("option_notice", "Y");
        } else {
            param.put("option_notice", "N");
        }
        if (UserUtils.isOptionReply()) {
            param.put("option_reply", "Y");
        } else {
            param.put("option_reply", "N");
        }
        if (UserUtils.isOptionFollow()) {
            param.put("option_follow", "Y");
        } else {
            param.put("option_follow", "N");
        }
        if (UserUtils.isOptionMessage()) {
            param.put("option_message", "Y");
        } else {
            param.put("option_message", "N");
        }
        if (UserUtils.isOptionSixin()) {
            param.put("option_sixin", "Y");
        } else {
            param.put("option_sixin", "N");
        }
        // getRawOffset is in milliseconds and leaves out daylight saving. Integer division
        // truncates to whole hours, so UTC+5:30 (19800000 ms) becomes "+5", UTC-5 becomes "-5",
        // and UTC becomes "+0", because %+d always prints a sign.
        param.put("timezone", String.format("%+d", TimeZone.getDefault().getRawOffset() / 1000 / 60 / 60));
        // This runs on every stop, even when nothing changed, and also when the user leaves for
        // system settings through the tip row or the dialog.
        UserNetHelper.updateSettings(param);
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (NotificationsUtils.isNotificationEnabled(AppEnv.getAppContext())) {
            notificationTipLayout.setVisibility(View.GONE);
            // The toast and the "open" event fire once, when notifications were off at creation and
            // are on now. pushOpenSource attributes the change to the tip row (1) or the dialog
            // (2); 0 logs nothing.
            if (pushEnabled == false) {
                pushEnabled = true;
                ToastUtils.showToastText(AppEnv.getAppContext(), "系统通知已打开");
                if (pushOpenSource == 1) {
                    EventAgentWrapper.onEvent(this, "push_new_open_", "push_new_open_", "settings");
                } else if (pushOpenSource == 2) {
                    EventAgentWrapper.onEvent(this, "push_new_pop_open");
                }
            }
        } else {
            // While the check fails, the tip row is shown and the display event is logged again on
            // every resume, which counts each return to this screen.
            notificationTipLayout.setVisibility(View.VISIBLE);
            EventAgentWrapper.onEvent(this, "push_new_dispaly_", "push_new_dispaly_", "settings");
        }
    }

    /**
     * Opens the live-start reminder screen as its own activity. No result comes back here.
     */
    private void openLiveNotification() {
        startActivity(new Intent(this, StartLiveNotificationActivity.class));
    }


    /**
     * Asks the user to turn on system notifications. Outside touches don't close it, so the user
     * has to pick a button. Cancel only logs an event. OK sets source 2 and opens the app's
     * settings page, and whether it worked is only seen in onResume when the user comes back. The
     * display event is logged right after show.
     */
    public void showOpenPushDialog() {
        CustomDialogNew cdn = new CustomDialogNew(this);
        cdn.setContentText("第一时间获得开播提醒、好友私信聊天等消息通知");
        cdn.setCancelText("下次再说");
        cdn.setOkText("立即开启");
        cdn.setCanceledOnTouchOutside(false);
        cdn.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void onClickCancel() {
                EventAgentWrapper.onEvent(NotificationSettingActivity.this, "push_new_pop_click_no");
            }

            @Override
            public void Trigger(Object object) {
            }

            @Override
            public void onCLickOk() {
                pushOpenSource = 2;//直接打开系统设置
                EventAgentWrapper.onEvent(NotificationSettingActivity.this, "push_new_pop_click");
                openAppSettings(NotificationSettingActivity.this);
            }
        });
        cdn.show();
        EventAgentWrapper.onEvent(this, "push_new_pop_dispaly");
    }

    /**
     * Builds an intent for this app's detail page in system settings. From API 9 (GINGERBREAD) up,
     * it uses the standard details action with a package: URI. At API 8 (FROYO) and below, it
     * names the legacy settings component by class and passes the package as an extra. The two
     * conditions cover every SDK level, so the intent always gets an action.
     */
    private void openAppSettings(Context context) {
        Intent mIntent = new Intent();
        // NEW_TASK lets startActivity work with a context that is not an Activity. Both callers
        // here pass this activity, so the flag only matters if another caller is added.
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            mIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            mIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            mIntent.setAction(Intent.ACTION_VIEW);
            mIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            mIntent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
        }
        context.startActivity(mIntent);
    }
}
