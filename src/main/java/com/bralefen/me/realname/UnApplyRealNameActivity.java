/*
 * Shows the real-name prompt and routes the user on according to where it was launched from. The
 * from value read in onCreate, along with a few boolean extras, decides whether a skip button
 * appears and what skipping does. finishWithResult then finishes, sets RESULT_SKIP, or goes live
 * through jumpToLive. Both verification buttons open the real-name H5 page for a result, and a
 * RESULT_OK makes requestUserInfo refresh the cached user and close the screen once
 * UserUtils.isRealNameVerified() holds. The event-bus registration from onCreate to onDestroy lets
 * a UserBean of type 40 finish it through finishWithResult(false) as well.
 */
package com.bralefen.me.realname;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.bralefen.R;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.bean.AuchorMeBean;
import com.bralefen.h5.H5UrlConstants;
import com.bralefen.live.PrepareLiveActivity;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceCacheManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.bralefen.user.bean.UserBean;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.TopBarView;
import com.prinono.zego.bean.VerEventBusBean;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UnApplyRealNameActivity extends BaseFragmentActivity implements View.OnClickListener {
    private TopBarView topBarView;
    private Button zhimaButton;
    private View uploadCardLayout;

    /**
     * Request code for the H5 page; a RESULT_OK under it triggers requestUserInfo.
     */
    public static final int REQUEST_CODE_REAL_NAME = 1001;
    /**
     * A RESULT_OK with data under this code finishes the screen: directly when launched from the
     * modify-user screen, and through finishWithResult(false) otherwise.
     */
    private static final int REQUEST_CODE_OTHER = 110;

    /**
     * Launch sources stored in from; each selects its own skip-button rule in initViews and its
     * own branch in finishWithResult.
     */
    public static final int FROM_TYPE_DEFAULT = 0;
    public static final int FROM_TYPE_VERIFY = 1;
    public static final int FROM_TYPE_SETTING = 2;
    public static final int FROM_TYPE_CONFIRM = 47;
    /**
     * Set only for FROM_TYPE_CONFIRM when the user skips.
     */
    public static final int RESULT_SKIP = 917;

    /**
     * Set at the end of onActivityResult.
     */
    private static final int RESULT_CODE_DONE = 206;

    /**
     * Stays FROM_TYPE_DEFAULT when the launch intent has no from extra.
     */
    private int from = FROM_TYPE_DEFAULT;
    private static final String FROM_KEY = "from";

    private boolean fromPrepareLive = false;
    private boolean fromModifyUser = false;
    /**
     * Passed on as JUMP_TYPE to PrepareLiveActivity. It stays JUMP_LIVE unless the launch intent
     * carries its own JUMP_TYPE.
     */
    private String jumpType = "JUMP_LIVE";

    /**
     * Starts the screen with only the from extra, so fromModifyUser stays false and jumpType stays
     * JUMP_LIVE.
     */
    public static void launch(Activity activity, int from) {
        Intent intent = new Intent(activity, UnApplyRealNameActivity.class);
        intent.putExtra(FROM_KEY, from);
        activity.startActivity(intent);
    }

    /**
     * Returns true when UserUtils.isRealNameVerified() already holds. Otherwise it opens this screen and returns
     * false so the caller stops.
     */
    public static boolean checkAuthOrLaunch(Activity activity, int from) {
        if(!UserUtils.isRealNameVerified()) {
            UnApplyRealNameActivity.launch(activity, from);
            return false;
        }

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the layout is set so the UserBean subscriber is active for the whole
        // life of the screen; onDestroy unregisters it.
        EventBusManager.getInstance().register(this);
        setContentView(R.layout.activity_unapply_realname_view);
        Intent intent = getIntent();
        if (intent != null) {
            // Each extra is read only when present, so absent extras leave the field defaults in
            // place.
            if (intent.hasExtra(FROM_KEY)) {
                from = intent.getIntExtra(FROM_KEY, FROM_TYPE_DEFAULT);
            }

            if (intent.hasExtra("from_modify_user_activity")) {
                fromModifyUser = intent.getBooleanExtra("from_modify_user_activity", false);
            }

            if (intent.hasExtra("JUMP_TYPE")) {
                jumpType = intent.getStringExtra("JUMP_TYPE");
            }

            fromPrepareLive = intent.getBooleanExtra("PrepareLiveActivity", false);
        }
        initViews();
    }

    private void initViews() {
        topBarView = (TopBarView) findViewById(R.id.top_bar);
        topBarView.titleView.setText(StringUtils.getAppString(R.string.authentication, new Object[0]));

        zhimaButton = (Button) findViewById(R.id.zhima_btn);
        zhimaButton.setOnClickListener(this);

        uploadCardLayout = findViewById(R.id.upload_card_layout);
        uploadCardLayout.setOnClickListener(this);

        // Skip is hidden for DEFAULT (going live) when coming from the modify-user screen or when
        // verification is forced, and for VERIFY when the real-name check is switched on. SETTING always hides it, and CONFIRM follows
        // PreferenceCacheManager.isTestEnvironment().
        if(from == FROM_TYPE_DEFAULT) {
            if (fromModifyUser || PreferenceManager.isForceVerifyEnabled()) {
                topBarView.rightButton.setVisibility(View.GONE);
            } else {
                topBarView.rightButton.setVisibility(View.VISIBLE);
                topBarView.rightButton.setText(StringUtils.getAppString(R.string.user_skip_text, new Object[0]));
                topBarView.rightButton.setOnClickListener(this);
            }
        } else if(from == FROM_TYPE_VERIFY){
            if(PreferenceManager.isRealNameVerifyEnabled()) {
                topBarView.rightButton.setVisibility(View.GONE);
            } else {
                topBarView.rightButton.setVisibility(View.VISIBLE);
                topBarView.rightButton.setText(StringUtils.getAppString(R.string.user_skip_text, new Object[0]));
                topBarView.rightButton.setOnClickListener(this);
            }
        } else if(from == FROM_TYPE_SETTING) {
            topBarView.rightButton.setVisibility(View.GONE);
        } else if(from == FROM_TYPE_CONFIRM) {
            topBarView.rightButton.setVisibility(PreferenceCacheManager.isTestEnvironment() ? View.VISIBLE:View.GONE);
            topBarView.rightButton.setText(StringUtils.getAppString(R.string.user_skip_text, new Object[0]));
            topBarView.rightButton.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_right_btn:
                // SETTING has no branch here and its button is hidden. For example, from=1 posts a
                // VerEventBusBean with verType 1 and finishes without calling finishWithResult.
                if(from == FROM_TYPE_DEFAULT || from == FROM_TYPE_CONFIRM) {
                    finishWithResult(true);
                } else if(from == FROM_TYPE_VERIFY) {
                    VerEventBusBean verBean = new VerEventBusBean();
                    verBean.verType = 1;
                    EventBusManager.getInstance().getEventBus().post(verBean);
                    finish();
                }

                break;
            // Both verification entries open the same H5 page.
            case R.id.zhima_btn:
                openRealNameH5();
                break;
            case R.id.upload_card_layout:
                openRealNameH5();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusManager.getInstance().unregister(this);
    }

    private void finishWithResult(boolean isSkip){
        // A from value outside the four constants matches no branch, so the screen stays open. For
        // example, from=47 with isSkip true sets result 917 and finishes; with isSkip false it
        // finishes without that result.
        if(from == FROM_TYPE_DEFAULT) {
            jumpToLive();
            finish();
        }else if(from == FROM_TYPE_VERIFY) {
            finish();
        } else if(from == FROM_TYPE_SETTING) {
            finish();
        } else if(from == FROM_TYPE_CONFIRM) {
            if(isSkip) {
                setResult(RESULT_SKIP);
            }
            finish();
        }
    }

    /**
     * If isRealNameVerified() and isRealnameAdult() both hold, it goes to PrepareLiveActivity. If
     * only the first holds, it opens RealNameUnAdultActivity. If it is false, it goes live only when launched with the
     * PrepareLiveActivity extra.
     */
    private void jumpToLive(){
            if(UserUtils.isRealNameVerified()) {
                if(UserUtils.isRealnameAdult()) {
                    Intent intent = new Intent(this, PrepareLiveActivity.class);
                    intent.putExtra("JUMP_TYPE", jumpType);
                    intent.putExtra("intent_skip_verify", true);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(this, RealNameUnAdultActivity.class));
                }
            } else {
                // When the user is not verified, the live screen opens only if the launch intent
                // had the PrepareLiveActivity extra. Either way, the finish that follows
                // jumpToLive in finishWithResult closes this screen.
                Intent intent = getIntent();
                boolean hasPrepareLiveParam = intent != null && intent.getBooleanExtra("PrepareLiveActivity", false);
                if(hasPrepareLiveParam) {
                    Intent liveIntent = new Intent(this, PrepareLiveActivity.class);
                    liveIntent.putExtra("JUMP_TYPE", jumpType);
                    liveIntent.putExtra("intent_skip_verify", true);
                    startActivity(liveIntent);
                }
            }
    }

    private void openRealNameH5() {
        JumpUtils.H5Inner
                .create(H5UrlConstants.REAL_NAME_PROVE_URL)
                .setShowShare(false)
                .launchForResult(this, REQUEST_CODE_REAL_NAME);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK starts the user refresh; any other result leaves the screen open.
        if(REQUEST_CODE_REAL_NAME == requestCode && resultCode == RESULT_OK) {
            requestUserInfo();
        } else if(REQUEST_CODE_OTHER == requestCode && resultCode == RESULT_OK && data != null) {
            if(getIntent().getBooleanExtra("from_modify_user_activity", false)) {
                finish();
                return;
            } else {
                finishWithResult(false);
            }
        }
        // Reached on every path except the early return for the modify-user case above.
        setResult(RESULT_CODE_DONE);
    }

    private void requestUserInfo() {
        // The callbacks forward to local handlers, and only handleResponse acts.
        ModelRequestListener<AuchorMeBean> listener = new ModelRequestListener<AuchorMeBean>() {

            @Override
            public void onAsyncResponse(AuchorMeBean response) {
                handleAsync(response);
            }

            @Override
            public void onResponse(AuchorMeBean response) {
                handleResponse(response);
            }

            @Override
            public void onFailure(HttpError error, int realCode, String errorMsg,
                                  AuchorMeBean errorObject) {

                handleFailure(error, realCode, errorMsg, errorObject);

            }

            // The cached user data is updated first. If isRealNameVerified() is still false afterwards, this screen
            // stays open. On failure nothing happens and the screen stays open as well.
            public void handleResponse(AuchorMeBean response) {
                if (isFinishing()) {
                    return;
                }

                if (response != null) {
                    UserHttpManager.saveUser(response);
                    UserUtils.saveUserInfo(response);
                    if(UserUtils.isRealNameVerified()) {
                        Intent intent = getIntent();
                        // Any of the three launch extras routes through finishWithResult, which
                        // for FROM_TYPE_DEFAULT also runs jumpToLive; without them the screen
                        // simply finishes.
                        boolean hasSourceExtra = (intent.getBooleanExtra("ActivityH5Dispatch", false) ||
                                intent.getBooleanExtra("PrepareLiveActivity", false) ||
                                intent.getBooleanExtra("MyMusicMVActivity", false)) ? true : false;
                        if(hasSourceExtra) {
                            finishWithResult(false);
                        } else {
                            finish();
                        }
                    }
                }
            }

            public void handleFailure(HttpError error, int realCode, String errorMsg,
                                      AuchorMeBean errorObject) {
            }

            public void handleAsync(AuchorMeBean response) {
            }

        };

        UserHttpManager.getInstance().getSelfInfo(listener);
    }

    /**
     * Runs on the main thread. Type 40 is what RealNameSettingActivity posts when its success
     * dialog is dismissed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean bean) {
        // The guard keeps finishWithResult from running again on a screen that is already closing.
        if (isFinishing()) return;
        if (bean.type == 40) {
            finishWithResult(false);
        }
    }
}
