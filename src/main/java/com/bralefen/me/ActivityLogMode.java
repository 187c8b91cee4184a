/*
 * Builds a settings screen of diagnostic switches and log-upload actions. onCreate reads each
 * stored flag from PreferenceManager or PreferenceCacheManager, picks one of two images for its
 * switch, and routes every switch click to onClick, which flips the flag, swaps the image and
 * writes the new value back. An extra debug switch appears only when a file named mm_log under
 * FileUtils.getRootDir() holds the text "open". There are two upload paths: the xE button hands
 * the current user id to DirAndUploadUtils, while the dialog from showExtractLogDialog sends a
 * typed uid to a server URL through uploadLog, with loadingDialog shown until the request answers.
 */
package com.bralefen.me;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.engine.logfile.DirAndUploadUtils;
import com.bralefen.R;
import com.bralefen.base.BaseActivity;
import com.bralefen.env.AppEnv;
import com.bralefen.manager.PreferenceCacheManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.network.utils.EmulatorCheck;
import com.bralefen.party.dialog.LoadingDialog;
import com.bralefen.plugin.PluginDebug;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.FileUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.video_render.VideoRenderSurfaceViewPlugin;
import com.bralefen.views.TopBarView;
import com.pelmevio.newmine.ExtractLogDialog;
import com.lidroid.xutils.BaseBean;
import com.shumei.ShumeiUtilsLite;

import java.io.File;

/**
 * Acts as the single click listener for every switch and the xE button, so the switch views are
 * kept as fields that onClick can update.
 */
public class ActivityLogMode extends BaseActivity implements OnClickListener {
    private TextView uploadButton;
    private TopBarView topBar;
    private ImageView watchesToastSwitch;
    private TextView infoText;
    private ImageView liveMonitorSwitch, watchesMonitorSwitchNew;
    private ImageView canLoadH5PluginSwitch;
    private ImageView forceSoftDecodeSwitch;
    private ImageView giftTopRenderSwitch;
    private ImageView gift3dSwitch, lowPhoneModeSwitch;
    private ImageView rtcLogDebugSwitch;
    /**
     * Stays null unless the mm_log check in onCreate passes, so every use of it must check for
     * null first.
     */
    private ImageView debugSwitch;
    private LinearLayout watchesMonitorLayout;

    /**
     * Created on the first showExtractLogDialog call and reused afterwards, so its button
     * listeners are attached only once.
     */
    private ExtractLogDialog extractLogDialog;
    /**
     * Created in onCreate but set back to null by uploadLog's callbacks, which is why uploadLog
     * checks for null before showing it.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityAgent.a("com.bralefen.me.ActivityLogMode", "onCreate", true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aq);
        loadingDialog = new LoadingDialog(this);
        watchesMonitorLayout = findViewById(R.id.vt);
        // Only a stored value of exactly 1 makes the section visible; any other value, including
        // the default 0 when the key is missing, leaves the visibility the layout gives it.
        if (PreferenceManager.getInt("key_watches_monitor_switch_show", 0) == 1) {
            watchesMonitorLayout.setVisibility(View.VISIBLE);
        }
        infoText = (TextView) findViewById(R.id.xD);
        // Stays empty unless the debug switch is on, so the OAID appears in the info text only in
        // that case.
        String oaid = "";
        if (PreferenceCacheManager.isDebugSwitchOn()) {
            oaid = "(oaid:" + Utils.getOaid() + ")";
        }
        // Each value goes on its own line; the text is built once here and is not refreshed while
        // the screen stays open.
        infoText.setText("渠道：" + AppEnv.getChannel() + oaid + "\n" + "isEmulator:" + EmulatorCheck.getInstance().isEmulator() + "\n" + "MODEL:" + Build.MODEL + "\n" + "deviceid:" + Utils.getDeviceId() + "\n" + "shumei:" + ShumeiUtilsLite.b);
        infoText.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Copies the whole displayed text, so the clipboard gets every line shown,
                // including the OAID when it is present.
                UserUtils.copyToClipboard(infoText.getText().toString(), "复制成功");
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
        topBar = (TopBarView) findViewById(R.id.bc);
        topBar.mCenter.setText("日志模式");
        uploadButton = (TextView) findViewById(R.id.xE);
        // The mS view opens the uid dialog rather than starting an upload directly.
        findViewById(R.id.mS).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showExtractLogDialog();
            }
        });
        watchesToastSwitch = (ImageView) findViewById(R.id.XW);
        uploadButton.setOnClickListener(this);

        // Every switch follows this pattern: a stored 1 (or a true getter) selects drawable rK and
        // anything else selects rJ; onClick uses the same mapping when it toggles.
        if (PreferenceManager.getInt(PreferenceManager.watchesToastSwitchKey, 0) == 1) {
            watchesToastSwitch.setImageResource(R.drawable.rK);
        } else {
            watchesToastSwitch.setImageResource(R.drawable.rJ);
        }

        watchesToastSwitch.setOnClickListener(this);

        liveMonitorSwitch = (ImageView) findViewById(R.id.ww);

        if (PreferenceManager.getInt(PreferenceManager.watchesMonitorSwitchKey, 0) == 1) {
            liveMonitorSwitch.setImageResource(R.drawable.rK);
        } else {
            liveMonitorSwitch.setImageResource(R.drawable.rJ);
        }

        liveMonitorSwitch.setOnClickListener(this);

        watchesMonitorSwitchNew = (ImageView) findViewById(R.id.XV);
        if (PreferenceManager.getInt("key_watches_monitor_switch_new", 0) == 1) {
            watchesMonitorSwitchNew.setImageResource(R.drawable.rK);
        } else {
            watchesMonitorSwitchNew.setImageResource(R.drawable.rJ);
        }

        watchesMonitorSwitchNew.setOnClickListener(this);

        canLoadH5PluginSwitch = (ImageView) findViewById(R.id.mq);

        if (PreferenceManager.canLoadH5Plugin()) {
            canLoadH5PluginSwitch.setImageResource(R.drawable.rK);
        } else {
            canLoadH5PluginSwitch.setImageResource(R.drawable.rJ);
        }

        canLoadH5PluginSwitch.setOnClickListener(this);

        forceSoftDecodeSwitch = (ImageView) findViewById(R.id.nR);
        if (PreferenceManager.isForceSoftDecode()) {
            forceSoftDecodeSwitch.setImageResource(R.drawable.rK);
        } else {
            forceSoftDecodeSwitch.setImageResource(R.drawable.rJ);
        }

        forceSoftDecodeSwitch.setOnClickListener(this);

        giftTopRenderSwitch = (ImageView) findViewById(R.id.Qn);
        if (PreferenceManager.isSupportGiftTopRender()) {
            giftTopRenderSwitch.setImageResource(R.drawable.rK);
        } else {
            giftTopRenderSwitch.setImageResource(R.drawable.rJ);
        }
        giftTopRenderSwitch.setOnClickListener(this);

        gift3dSwitch = (ImageView) findViewById(R.id.Qm);
        if (PreferenceManager.isSupport3dGift()) {
            gift3dSwitch.setImageResource(R.drawable.rK);
        } else {
            gift3dSwitch.setImageResource(R.drawable.rJ);
        }
        gift3dSwitch.setOnClickListener(this);
        lowPhoneModeSwitch = (ImageView) findViewById(R.id.xP);

        if (PreferenceManager.isLowPhoneMode()) {
            lowPhoneModeSwitch.setImageResource(R.drawable.rK);
        } else {
            lowPhoneModeSwitch.setImageResource(R.drawable.rJ);
        }

        lowPhoneModeSwitch.setOnClickListener(this);

        rtcLogDebugSwitch = (ImageView) findViewById(R.id.Lr);
        // The listener is set before the image here, unlike the other switches; the order has no
        // effect because no click can be handled while onCreate is still running.
        rtcLogDebugSwitch.setOnClickListener(this);
        if (PreferenceCacheManager.isRtcLogDebugSwitchOn()) {
            rtcLogDebugSwitch.setImageResource(R.drawable.rK);
        } else {
            rtcLogDebugSwitch.setImageResource(R.drawable.rJ);
        }

        // An exception thrown before the section is made visible leaves it hidden and debugSwitch
        // null, because the catch block does nothing.
        try {

            // The file gates the hidden debug section: it must exist and its trimmed content must
            // equal "open" exactly, so "open\n" passes but "Open" does not.
            final File file = new File(FileUtils.getRootDir(), "mm_log");

            if (file.exists()) {

                String content = FileUtils.readString(file.getAbsolutePath());

                if (content != null && "open".equals(content.trim())) {

                    findViewById(R.id.jN).setVisibility(View.VISIBLE);

                    debugSwitch = (ImageView) findViewById(R.id.jO);
                    debugSwitch.setOnClickListener(this);

                    if (PreferenceCacheManager.isDebugSwitchOn()) {

                        debugSwitch.setImageResource(R.drawable.rK);

                    } else {

                        debugSwitch.setImageResource(R.drawable.rJ);

                    }

                }

            }


        } catch (Exception e) {

        }

        if (PreferenceManager.getInt(PreferenceManager.watchesToastSwitchKey, 0) == 1) {

            watchesToastSwitch.setImageResource(R.drawable.rK);

        } else {

            watchesToastSwitch.setImageResource(R.drawable.rJ);

        }

        if (PreferenceManager.getInt(PreferenceManager.watchesMonitorSwitchKey, 0) == 1) {

            liveMonitorSwitch.setImageResource(R.drawable.rK);

        } else {

            liveMonitorSwitch.setImageResource(R.drawable.rJ);

        }


        uploadButton.setBackgroundResource(R.drawable.yK);
        uploadButton.setTextColor(getResources().getColor(R.color.et));

        ActivityAgent.a("com.bralefen.me.ActivityLogMode", "onCreate", false);
    }


    /**
     * Builds the dialog and wires its buttons only on the first call; later calls just show the
     * existing instance again.
     */
    private void showExtractLogDialog() {
        if (extractLogDialog == null) {
            extractLogDialog = new ExtractLogDialog(this);
            extractLogDialog.cancelButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    extractLogDialog.dismiss();
                }
            });

            extractLogDialog.confirmButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Starts as an empty string, so a null Editable is handled the same way as
                    // blank input.
                    String uid = "";
                    if (extractLogDialog.uidInput.getText() != null) {
                        uid = extractLogDialog.uidInput.getText().toString();
                    }
                    // A blank uid stops here with a toast and the dialog stays open; only a
                    // non-empty uid reaches uploadLog.
                    if (TextUtils.isEmpty(uid)) {
                        ToastUtils.showShortToast(ActivityLogMode.this, "用户id不能为空！");
                    } else {
                        uploadLog(uid);
                    }
                }
            });

        }
        extractLogDialog.show();
    }

    @Override
    protected void onResume() {
        ActivityAgent.a("com.bralefen.me.ActivityLogMode", "onResume", true);
        super.onResume();
        ActivityAgent.a("com.bralefen.me.ActivityLogMode", "onResume", false);
    }


    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * Shows the loading dialog, then queues a request to callClientUploadLogUrl with the uid as a
     * GET parameter; both callbacks close the loading and extract dialogs, and the user can retry
     * by opening the dialog again.
     */
    private void uploadLog(final String uid) {
        // loadingDialog may already be null here, because an earlier response or failure clears
        // it, so it is rebuilt before showing.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();
        ModelRequest request = new ModelRequest<BaseBean>(0, HttpConstant.Other.callClientUploadLogUrl, new ModelRequestListener<BaseBean>() {

            @Override
            public void onResponse(BaseBean modelRequest) {
                // Skips all UI work once isDestroy is set, so no dialog is dismissed after that
                // point.
                if (isDestroy) {
                    return;
                }
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    // Once this is null, the next uploadLog call builds a new loading dialog.
                    loadingDialog = null;
                }
                if (extractLogDialog != null) {
                    extractLogDialog.dismiss();
                }
            }

            // Left empty; all handling happens in onResponse and onFailure.
            @Override
            public void onAsyncResponse(BaseBean arg0) {

            }

            @Override
            public void onFailure(HttpError error, int arg1, String arg2, BaseBean modelRequest) {
                if (isDestroy) {
                    return;
                }
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                if (extractLogDialog != null) {
                    extractLogDialog.dismiss();
                }
            }
        });
        request.addGetParameter("sign", "SIGN_SECRET_PLACEHOLDER");
        request.addGetParameter("uid", uid);
        // uploadLog returns right after queueing the request, and the loading dialog stays up
        // until one of the callbacks dismisses it.
        HttpClient.addRequest(request);
    }

    public void onClickTopLeftListener(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; each case decides the new state from the stored
        // value rather than from the image, so the image and the preference end up in step even if
        // the preference was changed elsewhere.
        switch (v.getId()) {
            case R.id.jO:
                // Guards the case where the mm_log check never created debugSwitch, even though a
                // click on the jO id would normally come from that view.
                if (debugSwitch != null) {
                    if (PreferenceCacheManager.isDebugSwitchOn()) {
                        debugSwitch.setImageResource(R.drawable.rJ);
                        PreferenceCacheManager.remove("key_watches_debug_switch_506");
                        // PluginDebug is switched in the same step as the stored flag so the two
                        // match.
                        PluginDebug.closeDebug();
                    } else {
                        debugSwitch.setImageResource(R.drawable.rK);
                        PreferenceCacheManager.setInt("key_watches_debug_switch_506", 1);
                        PluginDebug.openDebug();
                    }
                }
                break;
            case R.id.mq: {
                if (PreferenceManager.canLoadH5Plugin()) {
                    canLoadH5PluginSwitch.setImageResource(R.drawable.rJ);
                    PreferenceManager.setCanLoadH5Plugin(false);
                } else {
                    canLoadH5PluginSwitch.setImageResource(R.drawable.rK);
                    PreferenceManager.setCanLoadH5Plugin(true);
                }
            }
            break;
            case R.id.nR: {
                if (PreferenceManager.isForceSoftDecode()) {
                    forceSoftDecodeSwitch.setImageResource(R.drawable.rJ);
                    PreferenceManager.setForceSoftDecode(false);
                } else {
                    forceSoftDecodeSwitch.setImageResource(R.drawable.rK);
                    PreferenceManager.setForceSoftDecode(true);
                }
            }
            break;
            case R.id.ww: {
                if (PreferenceManager.getInt(PreferenceManager.watchesMonitorSwitchKey, 0) == 1) {
                    liveMonitorSwitch.setImageResource(R.drawable.rJ);
                    // Turning the switch off removes the key instead of storing 0; getInt with
                    // default 0 then reads it as off, the same as a key that was never set.
                    PreferenceManager.remove(PreferenceManager.watchesMonitorSwitchKey);
                } else {
                    liveMonitorSwitch.setImageResource(R.drawable.rK);
                    PreferenceManager.setInt(PreferenceManager.watchesMonitorSwitchKey, 1);
                }
            }
            break;
            case R.id.xE:

                // Uploads logs for the logged-in user through DirAndUploadUtils, unlike the dialog
                // path, which sends any typed uid to the server.
                ToastUtils.showToast(this, "正在上传,请稍候...", true);
                DirAndUploadUtils.getInstance().upload(UserUtils.getUserId());

                break;
            case R.id.xP: {
                if (PreferenceManager.isLowPhoneMode()) {
                    lowPhoneModeSwitch.setImageResource(R.drawable.rJ);
                    PreferenceManager.setLowPhoneMode(false);
                    // The static IS_LOW_FRAME flag on VideoRenderSurfaceViewPlugin is set together
                    // with the preference, so the value in memory matches the stored one.
                    VideoRenderSurfaceViewPlugin.IS_LOW_FRAME = false;
                } else {
                    lowPhoneModeSwitch.setImageResource(R.drawable.rK);
                    PreferenceManager.setLowPhoneMode(true);
                    VideoRenderSurfaceViewPlugin.IS_LOW_FRAME = true;
                }
            }
            break;
            case R.id.Lr: {
                // Uses the same remove-or-set-to-1 scheme as the debug switch, under its own key.
                if (PreferenceCacheManager.isRtcLogDebugSwitchOn()) {
                    rtcLogDebugSwitch.setImageResource(R.drawable.rJ);
                    PreferenceCacheManager.remove("key_watches_rtc_log_debug_switch_506");
                } else {
                    rtcLogDebugSwitch.setImageResource(R.drawable.rK);
                    PreferenceCacheManager.setInt("key_watches_rtc_log_debug_switch_506", 1);
                }
            }
            break;
            case R.id.Qm: {
                if (PreferenceManager.isSupport3dGift()) {
                    gift3dSwitch.setImageResource(R.drawable.rJ);
                    PreferenceManager.setSupport3dGift(false);
                } else {
                    gift3dSwitch.setImageResource(R.drawable.rK);
                    PreferenceManager.setSupport3dGift(true);
                }
                // The break here sits inside the braces, which behaves the same as the cases that
                // break after the block.
                break;
            }
            case R.id.Qn: {
                if (PreferenceManager.isSupportGiftTopRender()) {
                    giftTopRenderSwitch.setImageResource(R.drawable.rJ);
                    PreferenceManager.setSupportGiftTopRender(false);
                } else {
                    giftTopRenderSwitch.setImageResource(R.drawable.rK);
                    PreferenceManager.setSupportGiftTopRender(true);
                }
                break;
            }
            case R.id.XV: {
                // Uses a literal key rather than a PreferenceManager constant; onCreate reads the
                // same literal, so the two places must change together.
                if (PreferenceManager.getInt("key_watches_monitor_switch_new", 0) == 1) {
                    watchesMonitorSwitchNew.setImageResource(R.drawable.rJ);
                    PreferenceManager.remove("key_watches_monitor_switch_new");
                } else {
                    watchesMonitorSwitchNew.setImageResource(R.drawable.rK);
                    PreferenceManager.setInt("key_watches_monitor_switch_new", 1);
                }
            }
            break;
            case R.id.XW: {
                if (PreferenceManager.getInt(PreferenceManager.watchesToastSwitchKey, 0) == 1) {
                    watchesToastSwitch.setImageResource(R.drawable.rJ);
                    PreferenceManager.remove(PreferenceManager.watchesToastSwitchKey);
                } else {
                    watchesToastSwitch.setImageResource(R.drawable.rK);
                    PreferenceManager.setInt(PreferenceManager.watchesToastSwitchKey, 1);
                }
            }
            break;
        }


    }

    @Override
    public void onRestart() {
        // Each lifecycle override here surrounds the superclass call with a pair of
        // ActivityAgent.a calls, passing true before the call and false after it.
        ActivityAgent.a("com.bralefen.me.ActivityLogMode", "onRestart", true);
        super.onRestart();
        ActivityAgent.a("com.bralefen.me.ActivityLogMode", "onRestart", false);
    }

    @Override
    public void onStart() {
        // Same bracketing as onRestart, with the method name set to onStart.
        ActivityAgent.a("com.bralefen.me.ActivityLogMode", "onStart", true);
        super.onStart();
        ActivityAgent.a("com.bralefen.me.ActivityLogMode", "onStart", false);
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Only the opening ActivityAgent.a call, with true, comes before the superclass call here.
        ActivityAgent.a("com.bralefen.me.ActivityLogMode", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }
}
