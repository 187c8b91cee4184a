/*
 * Shows two switches that hide the user's real name and credential number, plus a row leading to
 * ModifyVerifiedActivity. On create it registers on the event bus and fetches the verified info;
 * the type-24 answer sets both flags, their icons and the saved copies. A tap flips one flag at
 * once, sends both flags as "Y"/"N", and locks all three controls behind the loading view. The
 * type-25 answer unlocks them and either keeps the new flags as saved or restores the saved ones,
 * so the saved pair is the rollback point shared by fetch, click and reply.
 */
package com.bralefen.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bralefen.R;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.manager.EventBusManager;
import com.bralefen.me.bean.VerifiedInfoBean;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.bralefen.user.bean.UserBean;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.TopBarView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ModifyVerifiedToggleActivity extends BaseFragmentActivity implements
        View.OnClickListener {

    private VerifiedInfoBean verifiedInfo;
    private TopBarView topBar;

    private UserUtils userInfo;

    /**
     * Current switch states as shown on screen; false until the type-24 fetch answers.
     */
    private boolean hideRealname = false;
    private boolean hideCredentials = false;

    /**
     * Last flags the server is known to hold, restored when a modification fails.
     */
    private boolean savedHideRealname = false;
    private boolean savedHideCredentials = false;

    private ImageView hideRealnameToggle;
    private ImageView hideCredentialsToggle;

    private View moreVerifiedInfoView;

    private View loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.edit_verified_toggle_view);
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
        initViews();

        userInfo = UserUtils.getInstance();

        LivingLog.d("devlog", "updating info!!");
        // Until the type-24 reply arrives, both flags are false and the controls are clickable, so
        // an early tap submits from that state.
        UserHttpManager.getInstance().fetchVerifiedInfo(null);
    }

    private void initViews() {
        loadingView = findViewById(R.id.loading_view);
        topBar = (TopBarView) findViewById(R.id.actionbar_view_layout);
        topBar.titleView.setText(StringUtils.getString(R.string.me_certificated_info, new Object[0]));

        hideRealnameToggle = (ImageView) findViewById(R.id.hide_realname_btn);
        hideRealnameToggle.setOnClickListener(this);

        hideCredentialsToggle = (ImageView) findViewById(R.id.hide_verified_sign_btn);
        hideCredentialsToggle.setOnClickListener(this);

        moreVerifiedInfoView = findViewById(R.id.more_verified_info);
        moreVerifiedInfoView.setOnClickListener(this);

        // Called last because it touches all three controls, which must already be found. It also
        // hides the loading view at start.
        enableControls();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean bean) {
        if (isFinishing()) {
            return;
        }
        switch (bean.type) {
            case 24:
                if (bean.errno == 0) {
                    VerifiedInfoBean fetchedInfo = bean.verifiedInfo;
                    if (fetchedInfo != null) {
                        LivingLog.d("devlog", "updated info!!" + fetchedInfo);
                        applyVerifiedInfo(fetchedInfo);
                    }
                }
                break;
            case 25:
                // Controls are unlocked on either outcome so the user can try again after a
                // failure.
                enableControls();
                if (bean.errno == 0) {
                    // On success the shown values become the new rollback point; turning
                    // hide-realname on, for example, makes savedHideRealname true.
                    savedHideRealname = hideRealname;
                    savedHideCredentials = hideCredentials;
                    ToastUtils.showToast(this, StringUtils.getString(R.string.me_change_success, new Object[0]));
                } else {
                    // Both flags and icons are reset, which covers whichever switch was tapped,
                    // since only one changed per request.
                    hideRealname = savedHideRealname;
                    hideCredentials = savedHideCredentials;
                    hideRealnameToggle.setImageResource(hideRealname ? R.drawable.icon_toggle_on_bingbing : R.drawable.icon_toggle_off_bingbing);
                    hideCredentialsToggle.setImageResource(hideCredentials ? R.drawable.icon_toggle_on_bingbing : R.drawable.icon_toggle_off_bingbing);
                    ToastUtils.showToast(this,StringUtils.getString(R.string.me_change_failed, new Object[0]));
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.more_verified_info:
                Intent intent = new Intent(this, ModifyVerifiedActivity.class);
                startActivity(intent);
                break;
            case R.id.hide_realname_btn:
                // The flag and icon flip before the server answers. A failed type-25 event shows
                // a toast and reverts them to the last saved values.
                hideRealname = !hideRealname;
                if (hideRealname) {
                    hideRealnameToggle.setImageResource(R.drawable.icon_toggle_on_bingbing);
                } else {
                    hideRealnameToggle.setImageResource(R.drawable.icon_toggle_off_bingbing);
                }
                submitVerifiedToggles();
                break;
            case R.id.hide_verified_sign_btn:
                hideCredentials = !hideCredentials;
                if (hideCredentials) {
                    hideCredentialsToggle.setImageResource(R.drawable.icon_toggle_on_bingbing);
                } else {
                    hideCredentialsToggle.setImageResource(R.drawable.icon_toggle_off_bingbing);
                }
                submitVerifiedToggles();
                break;
            default:
                break;
        }
    }

    private void submitVerifiedToggles() {
        // A fresh bean each time. Both flags are always sent, so the untapped switch's value is
        // re-sent unchanged.
        verifiedInfo = new VerifiedInfoBean();
        if (hideRealname) {
            verifiedInfo.hide_realname = "Y";
        } else {
            verifiedInfo.hide_realname = "N";
        }
        if (hideCredentials) {
            verifiedInfo.hide_credentials = "Y";
        } else {
            verifiedInfo.hide_credentials = "N";
        }

        // Locking the controls keeps a second tap from changing a flag while a request is pending,
        // because the type-25 reply restores both saved values at once.
        disableControls();

        LivingLog.d("devlog", "modifyVerifiedInfo: " + verifiedInfo.hide_realname + " " + verifiedInfo.hide_credentials);
        // Only the two hide flags are passed; every other argument is null or false. The reply is
        // handled under type 25 in onEventMainThread.
        UserHttpManager.getInstance().modifyVerifiedInfo(null, null, null, verifiedInfo.hide_realname, null, verifiedInfo.hide_credentials, null, null, false, null);
    }

    private void applyVerifiedInfo(VerifiedInfoBean bean) {
        // The comparison ignores case, so "y" or "Y" turns the switch on; any other text turns it
        // off.
        if (bean.hide_realname.toUpperCase().equals("Y")) {
            hideRealname = true;
            hideRealnameToggle.setImageResource(R.drawable.icon_toggle_on_bingbing);
        } else {
            hideRealname = false;
            hideRealnameToggle.setImageResource(R.drawable.icon_toggle_off_bingbing);
        }
        if (bean.hide_credentials.toUpperCase().equals("Y")) {
            hideCredentials = true;
            hideCredentialsToggle.setImageResource(R.drawable.icon_toggle_on_bingbing);
        } else {
            hideCredentials = false;
            hideCredentialsToggle.setImageResource(R.drawable.icon_toggle_off_bingbing);
        }
        // A fetched state counts as what the server holds, so a later failed change falls back to
        // it.
        savedHideRealname = hideRealname;
        savedHideCredentials = hideCredentials;
    }

    public void onClickTopLeftListener(View v) {
        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering on destroy stops the bus from delivering UserBean events to a destroyed
        // activity.
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
    }

    /**
     * Undoes disableControls. Both run on the main thread only, from onCreate, a click or a
     * MAIN-mode event.
     */
    private void enableControls() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }

        hideRealnameToggle.setClickable(true);
        hideCredentialsToggle.setClickable(true);
        moreVerifiedInfoView.setClickable(true);
    }

    private void disableControls() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }

        hideRealnameToggle.setClickable(false);
        hideCredentialsToggle.setClickable(false);
        moreVerifiedInfoView.setClickable(false);
    }
}
