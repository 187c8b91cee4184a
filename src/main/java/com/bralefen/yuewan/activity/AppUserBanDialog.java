/*
 * Shows a ban notice with a reason and a time, flags the forced-offline state, and on its button
 * logs the user out and sends them to login. ARouter routes to it by PTAH and supplies errmsg and
 * errTime. initView wires the button, and initData fills or hides the two text rows. The back key
 * is ignored, so the button is the only exit.
 */
package com.bralefen.yuewan.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.bralefen.R;
import com.bralefen.base.BaseActivityNew;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.push.core.PushInitManager;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.bean.UserBean;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.StringUtils;

@Route(path = AppUserBanDialog.PTAH)
public class AppUserBanDialog extends BaseActivityNew {

    /**
     * Route path used by the Route annotation above; callers navigate with this string.
     */
    public static final String PTAH = "/act/app_user_ban_dialog";


    public static final String APP_USER_BAN_ERR_MSG = "app_user_ban_err_msg";
    public static final String APP_USER_BAN_ERR_TIME = "app_user_ban_err_time";


    /**
     * Bound by ARouter to the extra with this key; a null or empty value hides the reason row.
     */
    @Autowired(name = APP_USER_BAN_ERR_MSG)
    String errmsg;
    /**
     * Likewise for the time row.
     */
    @Autowired(name = APP_USER_BAN_ERR_TIME)
    String errTime;
    TextView errReason;
    TextView errDate;

    @Override
    public int getLayoutId() {
        return R.layout.H;
    }

    @Override
    public void initView() {
        // Written when the view is built, before the user taps anything, so the flag is set as
        // soon as the notice appears.
        PreferenceManager.setBooleanValue("is_onforceoffline", true);

        errReason = (TextView) findViewById(R.id.dK);
        errDate = (TextView) findViewById(R.id.dL);
        findViewById(R.id.fm).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The steps run in this order: logout, push listener notice, a UserBean of type 2
                // posted on the event bus, then the login screen and finish.
                UserHttpManager.getInstance().logout(0);
                PushInitManager.getInstance().notifyListener();
                UserBean userBean = new UserBean();
                userBean.type = 2;
                EventBusManager.getInstance().getEventBus().post(userBean);
                ActivityJumpUtils.jumpLoginActivity(AppUserBanDialog.this);
                finish();
            }
        });
    }


    @Override
    public void onBackPressed() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ActivityAgent.onTrace("com.bralefen.yuewan.activity.AppUserBanDialog", "onCreate", true);
        super.onCreate(savedInstanceState);
        ActivityAgent.onTrace("com.bralefen.yuewan.activity.AppUserBanDialog", "onCreate", false);
    }


    public void initData() {
        // Rows with no text are removed with GONE rather than left blank, so they take no space.
        if (TextUtils.isEmpty(errmsg)) {
            errReason.setVisibility(View.GONE);
        } else {
            // Prefixes the server text with a label from resources; the two are concatenated with
            // no separator added.
            errReason.setText(StringUtils.getFormattedString(R.string.kM) + errmsg);
        }
        if (TextUtils.isEmpty(errTime)) {
            errDate.setVisibility(View.GONE);
        } else {
            errDate.setText(StringUtils.getFormattedString(R.string.kR) + errTime);
        }
    }

    @Override
    public Object loadingPagerHostView() {
        return null;
    }

    @Override
    public void onRestart() {
        ActivityAgent.onTrace("com.bralefen.yuewan.activity.AppUserBanDialog", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.bralefen.yuewan.activity.AppUserBanDialog", "onRestart", false);
    }

    @Override
    public void onResume() {
        ActivityAgent.onTrace("com.bralefen.yuewan.activity.AppUserBanDialog", "onResume", true);
        super.onResume();
        ActivityAgent.onTrace("com.bralefen.yuewan.activity.AppUserBanDialog", "onResume", false);
    }

    @Override
    public void onStart() {
        ActivityAgent.onTrace("com.bralefen.yuewan.activity.AppUserBanDialog", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.bralefen.yuewan.activity.AppUserBanDialog", "onStart", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.bralefen.yuewan.activity.AppUserBanDialog", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }
}
