/*
 * Shows the About screen. It holds the installed version, pages opened through JumpUtils.H5Inner,
 * an upgrade check, network detection and a hidden log-mode entry. Five quick taps on the version
 * text turn on log mode: taps under 500 ms apart are counted, and a WeakHandler message scheduled
 * 2000 ms after each tap clears the count. The log-mode flag is stored in preferences, so later
 * visits show the entry at once and disable the version text. Result and permission callbacks with
 * request code 1900 lead to Upgrade.installPendingApk.
 */
package com.bralefen.me;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.bralefen.R;
import com.bralefen.base.BaseActivity;
import com.bralefen.base.WeakHandler;
import com.bralefen.env.AppEnv;
import com.bralefen.h5.H5UrlConstants;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.upgrade.Upgrade;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.TopBarView;

@SuppressWarnings("PMD")
public class AboutUsActivity extends BaseActivity implements WeakHandler.IHandler {

    private Upgrade upgrade;

    private RelativeLayout _content_layout;

    private TopBarView _title_bar;
    private View logModeView;

    private TextView _tv_have_new_version_tip;

    /**
     * Carries message 0, which resets clickCount; it is emptied and nulled in onDestroy.
     */
    private WeakHandler handler = new WeakHandler(this);
    private int clickCount = 0;
    private long lastClickTime = 0;
    private long clickIntervalMs = 500;//连击判定的最大间隔
    private int clickThreshold = 5;//点击次数阈值
    private int clickResetDelayMs = 2000;//连续点击无效时重置点击次数的时长


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityAgent.onTrace("com.bralefen.me.AboutUsActivity", "onCreate", true);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        initViews();
        ActivityAgent.onTrace("com.bralefen.me.AboutUsActivity", "onCreate", false);
    }

    private void initViews() {
        _title_bar = (TopBarView) findViewById(R.id.top_bar);
        _title_bar.mCenter.setText(StringUtils.getFormattedString(R.string.about_us_title));

        _content_layout = (RelativeLayout) findViewById(R.id.content_layout);
        _content_layout.setVisibility(View.VISIBLE);
        logModeView = findViewById(R.id.log_mode_entry);
        TextView textView = (TextView) findViewById(R.id.version_text);
        // getVersionName returns an empty string on failure, in which case the text reads just
        // "v".
        textView.setText("v" + getVersionName());
        // If log mode was enabled earlier, the entry is shown and the version text is disabled so
        // the tap counter cannot run again.
        if (PreferenceManager.getIntValue(PreferenceManager.zipLogModeKey, 0) == 1) {
            logModeView.setVisibility(View.VISIBLE);
            textView.setEnabled(false);
        } else {
            logModeView.setVisibility(View.GONE);
            textView.setEnabled(true);
        }
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long now = System.currentTimeMillis();
                // The first tap always takes the else branch, since lastClickTime starts at 0.
                // Taps at 0, 300, 600, 900 and 1200 ms give counts 1 to 5, and the fifth stores
                // the flag. A gap over 500 ms restarts the count at 1.
                if (now - lastClickTime <= clickIntervalMs) {
                    clickCount++;
                    if (clickCount < clickThreshold) {
                        Toast.makeText(AboutUsActivity.this, "还差" + (clickThreshold - clickCount) + "次将开启日志模式", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(AboutUsActivity.this, "已开启日志模式", Toast.LENGTH_SHORT).show();
                        PreferenceManager.setIntValue(PreferenceManager.zipLogModeKey, 1);
                        logModeView.setVisibility(View.VISIBLE);
                        textView.setEnabled(false);
                    }
                } else {
                    clickCount = 1;
                    Toast.makeText(AboutUsActivity.this, "连击" + clickThreshold + "次将开启日志模式", Toast.LENGTH_SHORT).show();
                }

                // Replacing the pending reset means the count is cleared 2000 ms after the last
                // tap, not the first.
                handler.removeMessages(0);
                handler.sendEmptyMessageDelayed(0, clickResetDelayMs);
                // Updated on every tap, so the 500 ms window is always measured from the previous
                // tap.
                lastClickTime = now;
            }
        });
        _tv_have_new_version_tip = (TextView) findViewById(R.id.new_version_tip);
    }

    public void onClickTopLeftListener(View view) {
        finish();
    }

    public void onClickAgreenListener(View view) {
        JumpUtils.H5Inner.open(H5UrlConstants.REGISTER_URL).setShare(false).launch();
    }

    public void onClickUserPrivateAgreenListener(View view) {
        JumpUtils.H5Inner.open(H5UrlConstants.PRIVACY_URL).setShare(false).launch();
    }

    public void onClickWenMingListener(View view) {
        JumpUtils.H5Inner.open(H5UrlConstants.CIVILIZATION_PLEDGE_URL).setTitle(StringUtils.getFormattedString(R.string.civilization_pledge_title)).setShare(false).launch();
    }

    public void onClickSheQuGuanLiGuiFanListener(View view) {
        JumpUtils.H5Inner.open(H5UrlConstants.COMMUNITY_PLEDGE_URL).setTitle(StringUtils.getFormattedString(R.string.community_rules_title)).setShare(false).launch();
    }

    public void onClickZhuBoGuanLiGuiFanListener(View view) {
        JumpUtils.H5Inner.open(H5UrlConstants.STANDARD_URL).setTitle(StringUtils.getFormattedString(R.string.anchor_rules_title)).setShare(false).launch();
    }

    /**
     * Creates the Upgrade lazily and keeps it, so onDestroy can detach it from this activity.
     */
    public void onClickUpdate(View view) {
        if (upgrade == null) {
            upgrade = new Upgrade(this);
        }
        upgrade.checkUpgrade(true);

        EventAgentWrapper.onCheckUpdateClickEvent(this, UserUtils.getUid());
    }

    public void onClickGoWebSiteListener(View view) {
        JumpUtils.H5Inner.open(H5UrlConstants.HOME_URL).setTitle("星语").setShare(false).launch();
    }

    public void onClickGoLogListener(View view) {
        startActivity(new Intent(this, ActivityLogMode.class));
    }

    public void onClickGoNetDetectListener(View view) {
        NetworkDetectActivity.start(this);
    }

    public void onClickGoContactUsListener(View view) {
        JumpUtils.H5Inner.open(H5UrlConstants.CONTACT_US_URL).setShare(false).launch();
    }

    /**
     * Returns an empty string if the package lookup fails.
     */
    public String getVersionName() {
        // 获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        PackageInfo packInfo;
        String version = "";
        try {
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            version = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    @Override
    protected void onResume() {
        ActivityAgent.onTrace("com.bralefen.me.AboutUsActivity", "onResume", true);
        // Runs on every return to the screen, so a version code stored in the meantime is picked
        // up.
        refreshNewVersionTip();
        super.onResume();
        Upgrade.installPendingApk(this, false);
        ActivityAgent.onTrace("com.bralefen.me.AboutUsActivity", "onResume", false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result with request code 1900 retries the pending install.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1900:
                    Upgrade.installPendingApk(this, false);
                default:
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // On a grant, the pending install is retried. On a denial, the unknown-source dialog is
        // shown only on Android O and later.
        if (requestCode == 1900) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Upgrade.installPendingApk(this, false);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Upgrade.showUnknownSourceDialog(this);
                }
            }
        }
    }

    private void refreshNewVersionTip() {
        if (_tv_have_new_version_tip == null)
            return;
        // A stored 0 means no newer version is known. For example, stored 120 with installed 118
        // shows the tip, while 118 or 0 hides it. INVISIBLE keeps the tip's layout space.
        long appVersion = PreferenceManager.getLongValue("versioncode", 0L);

        if (appVersion == 0) {
            _tv_have_new_version_tip.setVisibility(View.INVISIBLE);
        } else if (appVersion > AppEnv.getVersionCode()) {
            _tv_have_new_version_tip.setVisibility(View.VISIBLE);
        } else {
            _tv_have_new_version_tip.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 获取当前本地apk的版本
     */
    public int getVersionCode() {
        // Stays -1 when the package lookup fails.
        int versionCode = -1;
        try {
            // 获取软件版本号
            PackageManager packageManager = getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing message 0 keeps a pending reset from reaching a destroyed activity. Upgrade is
        // detached only if a check was started on this screen.
        if (handler != null) {
            handler.removeMessages(0);
            handler = null;
        }
        if (upgrade != null) {
            upgrade.detachActivity();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Runs 2000 ms after the last tap. By then any next tap is also outside the 500 ms window,
        // so counting restarts at 1.
        clickCount = 0;
    }

    @Override
    public void onRestart() {
        ActivityAgent.onTrace("com.bralefen.me.AboutUsActivity", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.bralefen.me.AboutUsActivity", "onRestart", false);
    }

    @Override
    public void onStart() {
        ActivityAgent.onTrace("com.bralefen.me.AboutUsActivity", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.bralefen.me.AboutUsActivity", "onStart", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.bralefen.me.AboutUsActivity", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }

}
