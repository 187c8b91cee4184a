/*
 * Shows the noble user's stealth-privilege settings and lets each one be switched on the server.
 * onCreate decides which rows appear. The three hide rows depend on the hidden_profiles of the
 * user's hidden-privilege bean, and the mystery row depends on NobilityManager for the user's
 * noble id. Each row's toggle image reflects the state cached in UserUtils. A tap on a toggle
 * calls one of four toggle methods. Each sends the opposite of the cached value, with the device
 * timezone, to the profile sync endpoint, and only updates UserUtils and the image once the server
 * answers with errno 0.
 */
package com.bralefen.me.nobilitysetting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bralefen.R;
import com.bralefen.base.BaseActivity;
import com.bralefen.lashou.nobilityconfiguration.HiddenPrivilegeBean;
import com.bralefen.lashou.nobilityconfiguration.NobilityConfigHelper;
import com.bralefen.lashou.nobilityconfiguration.NobilityManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.me.dialog.MysteryExplainDialog;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.UserUtils;
import com.bralefen.user.bean.UserBean;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.TopBarView;
import com.lidroid.xutils.BaseBean;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class NobilityHideSettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Preference flag for the mystery explanation dialog. It reads true by default and is set to
     * false the first time that toggle is tapped, so the dialog appears only once per stored
     * preferences.
     */
    private static String mysteryExplainFlagKey = "first_mystery";
    private TopBarView topBarView;
    /**
     * Row containers for each privilege. The two sub layouts open the gift-rank and followings
     * hidden-list screens and are kept visible only while their matching toggle is on.
     */
    private RelativeLayout roomAccessLayout, rankLayout, followingsLayout,
            mysteryLayout,rankSubLayout,followingsSubLayout;
    /**
     * Toggle images act as switches. The drawable set on each, on or off, is the only on-screen
     * sign of the current state.
     */
    private ImageView roomAccessImage, rankImage, followingsImage,mysteryImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nobilityhidesetting);
        roomAccessImage = (ImageView) findViewById(R.id.nobilityhidesetting_didiaojinchang_image);
        roomAccessImage.setOnClickListener(this);

        rankImage = (ImageView) findViewById(R.id.nobilityhidesetting_bangdan_image);
        rankImage.setOnClickListener(this);

        followingsImage = (ImageView) findViewById(R.id.nobilityhidesetting_focus_image);
        followingsImage.setOnClickListener(this);

        mysteryImage = (ImageView) findViewById(R.id.nobilityhidesetting_yinshen_image);
        mysteryImage.setOnClickListener(this);

        roomAccessLayout = (RelativeLayout) findViewById(R.id.layout_didiaojinchang_layout);
        rankLayout = (RelativeLayout) findViewById(R.id.layout_bangdan_layout);
        followingsLayout = (RelativeLayout) findViewById(R.id.layout_focus_layout);
        mysteryLayout = (RelativeLayout) findViewById(R.id.layout_yinshen_layout);
        rankSubLayout = (RelativeLayout) findViewById(R.id.layout_bangdan_sub_layout);
        rankSubLayout.setOnClickListener(this);
        followingsSubLayout = (RelativeLayout) findViewById(R.id.layout_focus_sub_layout);
        followingsSubLayout.setOnClickListener(this);
        topBarView = (TopBarView) findViewById(R.id.nobilityhidesetting_activity_barlayout_activitytype);
        topBarView.titleText.setText(StringUtils.getString(R.string.me_stealth_privileges));
        topBarView.backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The bean's hidden_profiles decides which hide rows the user may see. The saved on/off
        // state comes separately from UserUtils.
        HiddenPrivilegeBean hiddenPrivilegeBean = UserUtils.getHiddenPrivilege();
        if (hiddenPrivilegeBean != null) {
            // For example, if hidden_profiles grants room access but UserUtils reports it off, the
            // row is shown with the off drawable.
            if (NobilityConfigHelper.hasHiddenRoomAccess(hiddenPrivilegeBean.hidden_profiles)) {
                roomAccessLayout.setVisibility(View.VISIBLE);
                if (UserUtils.isHiddenRoomAccess()) {
                    roomAccessImage.setImageResource(R.drawable.icon_toggle_on_bingbing);
                } else {
                    roomAccessImage.setImageResource(R.drawable.icon_toggle_off_bingbing);
                }
            } else {
                roomAccessLayout.setVisibility(View.GONE);
            }
            // The sub layout follows the toggle, so the hidden-list link only appears when hiding
            // is already on.
            if (NobilityConfigHelper.hasHiddenGiftRank(hiddenPrivilegeBean.hidden_profiles)) {
                rankLayout.setVisibility(View.VISIBLE);
                if (UserUtils.isHiddenGiftRank()) {
                    rankImage.setImageResource(R.drawable.icon_toggle_on_bingbing);
                    rankSubLayout.setVisibility(View.VISIBLE);
                } else {
                    rankImage.setImageResource(R.drawable.icon_toggle_off_bingbing);
                    rankSubLayout.setVisibility(View.GONE);

                }
            } else {
                // Without the privilege, the sub layout is hidden too, so the list screen cannot
                // be reached through it.
                rankLayout.setVisibility(View.GONE);
                rankSubLayout.setVisibility(View.GONE);
            }
            if (NobilityConfigHelper.hasHiddenFollowings(hiddenPrivilegeBean.hidden_profiles)) {
                followingsLayout.setVisibility(View.VISIBLE);
                if (UserUtils.isHiddenFollowings()) {
                    followingsImage.setImageResource(R.drawable.icon_toggle_on_bingbing);
                    followingsSubLayout.setVisibility(View.VISIBLE);
                } else {
                    followingsImage.setImageResource(R.drawable.icon_toggle_off_bingbing);
                    followingsSubLayout.setVisibility(View.GONE);
                }
            } else {
                followingsLayout.setVisibility(View.GONE);
                followingsSubLayout.setVisibility(View.GONE);
            }
        } else {
            // With no bean, all three hide rows and both list links are hidden. The mystery row
            // below is decided independently, so it may still show.
            roomAccessLayout.setVisibility(View.GONE);
            rankLayout.setVisibility(View.GONE);
            followingsLayout.setVisibility(View.GONE);
            rankSubLayout.setVisibility(View.GONE);
            followingsSubLayout.setVisibility(View.GONE);
        }
        // Mystery-man visibility comes from NobilityManager by noble id, not from hidden_profiles.
        if (NobilityManager.getInstance().isMysteryManOpen(UserUtils.getNobleId())) {
            mysteryLayout.setVisibility(View.VISIBLE);
            if (UserUtils.isMysteryManEnabled()) {
                mysteryImage.setImageResource(R.drawable.icon_toggle_on_bingbing);
            } else {
                mysteryImage.setImageResource(R.drawable.icon_toggle_off_bingbing);
            }
        } else {
            mysteryLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Each id is checked with its own if. A view has one id, so at most one branch runs per
        // click.
        if (v.getId() == R.id.nobilityhidesetting_didiaojinchang_image) {
            toggleHiddenRoomAccess();
        }
        if (v.getId() == R.id.nobilityhidesetting_bangdan_image) {
            toggleHiddenGiftRank();
        }
        if (v.getId() == R.id.nobilityhidesetting_focus_image) {
            toggleHiddenFollowings();
        }
        if (v.getId() == R.id.layout_bangdan_sub_layout) {
            startActivity(new Intent(this,NobilityGiftRankHiddenListActivity.class));
        }
        if (v.getId() == R.id.layout_focus_sub_layout) {
            startActivity(new Intent(this,NobilityHideFollowingsListActivity.class));
        }
        if (v.getId() == R.id.nobilityhidesetting_yinshen_image) {
            // The flag is cleared before the dialog is shown, so a second tap never shows it again
            // even if this one is dismissed.
            if (PreferenceManager.getBoolean(mysteryExplainFlagKey, true)) {
                PreferenceManager.setBoolean(mysteryExplainFlagKey, false);
                new MysteryExplainDialog(this).show();
            }
            // The dialog does not block. The toggle request is sent at the same time the
            // explanation appears.
            toggleMysteryMan();
        }
    }

    /**
     * Sends the inverted room-access option. The toggle does not change on screen until the
     * request succeeds, so a failed or rejected call leaves both the UI and UserUtils as they
     * were.
     */
    private void toggleHiddenRoomAccess() {
        // With no network, only a toast is shown and no request is made.
        if (!HttpUtils.isNetworkAvailable(this)) {
            ToastUtils.showToast(this, R.string.network_disabled);
            return;
        }
        // The current state is captured here and made final so the callback knows which way the
        // switch went, even though it runs later.
        final boolean isHidden = UserUtils.isHiddenRoomAccess();
        Map<String, String> params = new HashMap();
        if (isHidden) {
            params.put("option_hidden_room_access", "N");
        } else {
            params.put("option_hidden_room_access", "Y");
        }
        // The server receives the device's whole-hour UTC offset alongside the option, for example
        // "+8".
        params.put("timezone", getTimezoneOffset());
        ModelRequestListener hiddenListener = new ModelRequestListener() {

            @Override
            public void onAsyncResponse(Object response) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String message, Object extra) {
                // If the screen is closing, no toast or error handling runs.
                if (isFinishing()) {
                    return;
                }
                ToastUtils.showToast(NobilityHideSettingActivity.this, "" + message);
                // Error 1104 while logged in marks the session for re-authentication. Other codes
                // only produce the toast.
                handleAuthError(errno);
            }

            @Override
            public void onResponse(Object response) {
                if (isFinishing()) {
                    return;
                }
                // A null response is dropped silently. There is no toast and the toggle stays
                // unchanged.
                if (response == null) {
                    return;
                }
                BaseBean req = (BaseBean) response;
                // errno 0 means the server accepted the change. Only then is the cached state
                // flipped and the image swapped. Otherwise the server's errmsg is shown and
                // nothing changes.
                if (0 == req.errno) {
                    if (isHidden) {
                        UserUtils.setHiddenRoomAccess(false);
                        roomAccessImage.setImageResource(R.drawable.icon_toggle_off_bingbing);
                    }else{
                        UserUtils.setHiddenRoomAccess(true);
                        roomAccessImage.setImageResource(R.drawable.icon_toggle_on_bingbing);
                    }
                }else {
                    ToastUtils.showToast(NobilityHideSettingActivity.this, "" + req.errmsg);
                }
            }
        };
        // Both entries are copied into one JSON object, whose text is sent as the single
        // "profiles" parameter. JSONException is only logged, so a failed put just leaves that key
        // out.
        JSONObject jobj = new JSONObject();
        for (Map.Entry<String, String> en : params.entrySet()) {
            try {
                jobj.put(en.getKey(), en.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The request is queued and the method returns at once. All further work happens in the
        // listener above.
        ModelRequest request = new ModelRequest(1, HttpConstant.Login.profileSyncUrl, hiddenListener);
        request.addParameter("profiles", jobj.toString());
        HttpClient.addRequest(request);
    }

    /**
     * Same flow as the room-access toggle, for the gift-rank option. On success it also shows or
     * hides the link to the gift-rank hidden list.
     */
    private void toggleHiddenGiftRank() {
        if (!HttpUtils.isNetworkAvailable(this)) {
            ToastUtils.showToast(this, R.string.network_disabled);
            return;
        }
        final boolean isHidden = UserUtils.isHiddenGiftRank();
        Map<String, String> params = new HashMap();
        if (isHidden) {
            params.put("option_hidden_gift_rank", "N");
        } else {
            params.put("option_hidden_gift_rank", "Y");
        }
        params.put("timezone", getTimezoneOffset());
        ModelRequestListener hiddenListener = new ModelRequestListener() {

            @Override
            public void onAsyncResponse(Object response) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String message, Object extra) {
                if (isFinishing()) {
                    return;
                }
                ToastUtils.showToast(NobilityHideSettingActivity.this, "" + message);
                handleAuthError(errno);
            }

            @Override
            public void onResponse(Object response) {
                if (isFinishing()) {
                    return;
                }
                if (response == null) {
                    return;
                }
                BaseBean req = (BaseBean) response;
                if (0 == req.errno) {
                    if (isHidden) {
                        UserUtils.setHiddenGiftRank(false);
                        rankImage.setImageResource(R.drawable.icon_toggle_off_bingbing);
                        // Turning hiding off also removes the entry to the hidden-list screen.
                        rankSubLayout.setVisibility(View.GONE);
                    }else{
                        UserUtils.setHiddenGiftRank(true);
                        rankImage.setImageResource(R.drawable.icon_toggle_on_bingbing);
                        // Turning hiding on reveals the link, matching the layout onCreate builds
                        // when the option is already on.
                        rankSubLayout.setVisibility(View.VISIBLE);
                    }
                }else {
                    ToastUtils.showToast(NobilityHideSettingActivity.this, "" + req.errmsg);
                }
            }
        };
        JSONObject jobj = new JSONObject();
        for (Map.Entry<String, String> en : params.entrySet()) {
            try {
                jobj.put(en.getKey(), en.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        ModelRequest request = new ModelRequest(1, HttpConstant.Login.profileSyncUrl, hiddenListener);
        request.addParameter("profiles", jobj.toString());
        HttpClient.addRequest(request);
    }

    /**
     * Same flow as the gift-rank toggle, for the followings option and its list link.
     */
    private void toggleHiddenFollowings() {
        if (!HttpUtils.isNetworkAvailable(this)) {
            ToastUtils.showToast(this, R.string.network_disabled);
            return;
        }
        final boolean isHidden = UserUtils.isHiddenFollowings();
        Map<String, String> params = new HashMap();
        if (isHidden) {
            params.put("option_hidden_followings", "N");
        } else {
            params.put("option_hidden_followings", "Y");
        }
        params.put("timezone", getTimezoneOffset());
        ModelRequestListener hiddenListener = new ModelRequestListener() {

            @Override
            public void onAsyncResponse(Object response) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String message, Object extra) {
                if (isFinishing()) {
                    return;
                }
                ToastUtils.showToast(NobilityHideSettingActivity.this, "" + message);
                handleAuthError(errno);
            }

            @Override
            public void onResponse(Object response) {
                if (isFinishing()) {
                    return;
                }
                if (response == null) {
                    return;
                }
                BaseBean req = (BaseBean) response;
                if (0 == req.errno) {
                    if (isHidden) {
                        UserUtils.setHiddenFollowings(false);
                        followingsImage.setImageResource(R.drawable.icon_toggle_off_bingbing);
                        // Mirrors the gift-rank case: the followings list link is only reachable
                        // while hiding is on.
                        followingsSubLayout.setVisibility(View.GONE);
                    }else{
                        UserUtils.setHiddenFollowings(true);
                        followingsImage.setImageResource(R.drawable.icon_toggle_on_bingbing);
                        followingsSubLayout.setVisibility(View.VISIBLE);
                    }
                }else {
                    ToastUtils.showToast(NobilityHideSettingActivity.this, "" + req.errmsg);
                }
            }
        };
        JSONObject jobj = new JSONObject();
        for (Map.Entry<String, String> en : params.entrySet()) {
            try {
                jobj.put(en.getKey(), en.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        ModelRequest request = new ModelRequest(1, HttpConstant.Login.profileSyncUrl, hiddenListener);
        request.addParameter("profiles", jobj.toString());
        HttpClient.addRequest(request);
    }

    /**
     * Same request flow as the other toggles, for the mystery-man option. Unlike the hide toggles,
     * it has no sub layout to update.
     */
    private void toggleMysteryMan() {
        if (!HttpUtils.isNetworkAvailable(this)) {
            ToastUtils.showToast(this, R.string.network_disabled);
            return;
        }
        // The value is whether mystery man is currently enabled. "N" is sent when it is on and "Y"
        // when it is off.
        final boolean isHidden = UserUtils.isMysteryManEnabled();
        Map<String, String> params = new HashMap();
        if (isHidden) {
            params.put("option_mystery_man", "N");
        } else {
            params.put("option_mystery_man", "Y");
        }
        params.put("timezone", getTimezoneOffset());
        ModelRequestListener hiddenListener = new ModelRequestListener() {

            @Override
            public void onAsyncResponse(Object response) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String message, Object extra) {
                if (isFinishing()) {
                    return;
                }
                ToastUtils.showToast(NobilityHideSettingActivity.this, "" + message);
                handleAuthError(errno);
            }

            @Override
            public void onResponse(Object response) {
                if (isFinishing()) {
                    return;
                }
                if (response == null) {
                    return;
                }
                BaseBean req = (BaseBean) response;
                if (0 == req.errno) {
                    if (isHidden) {
                        // The cached state is only written here, after server success.
                        UserUtils.setMysteryMan2(false);
                        mysteryImage.setImageResource(R.drawable.icon_toggle_off_bingbing);
                    }else{
                        UserUtils.setMysteryMan2(true);
                        mysteryImage.setImageResource(R.drawable.icon_toggle_on_bingbing);
                    }
                }else {
                    ToastUtils.showToast(NobilityHideSettingActivity.this, "" + req.errmsg);
                }
            }
        };
        JSONObject jobj = new JSONObject();
        for (Map.Entry<String, String> en : params.entrySet()) {
            try {
                jobj.put(en.getKey(), en.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        ModelRequest request = new ModelRequest(1, HttpConstant.Login.profileSyncUrl, hiddenListener);
        request.addParameter("profiles", jobj.toString());
        HttpClient.addRequest(request);
    }

    /**
     * Returns true only for code 1104 while a user is logged in. In that case both UserBean flags
     * are set before the shared handler runs. Any other code returns false with no side effects.
     */
    private boolean handleAuthError(int error) {
        // 1104: the login token was rejected
        if (error == 1104 && UserUtils.isLogin()) {
            // Both static flags are raised before UserNetHelper.handleErrorCode is called.
            UserBean.needAuth = true;
            UserBean.tokenFail = true;
            UserNetHelper.handleErrorCode(error);
            return true;
        }
        return false;
    }

    /**
     * Builds the signed hour offset from the default zone's raw offset. getRawOffset excludes
     * daylight saving, and the integer division drops partial hours. For example, 19800000 ms
     * becomes 19800000 / 1000 / 60 / 60 = 5.
     */
    private String getTimezoneOffset() {
        TimeZone timeZone = TimeZone.getDefault();
        int offset = timeZone.getRawOffset() / 1000 / 60 / 60;
        // "%+d" always prints a sign: 5 gives "+5", -3 gives "-3", and 0 gives "+0".
        return String.format("%+d", offset);
    }
}
