/*
 * Shows a bottom-anchored panel where the user picks M or F, confirms the choice and sends it to
 * the server. The done button stays disabled until the radio selection differs from the gender
 * read when the activity object was created. A click on R.id.Te opens a confirm dialog whose OK
 * posts {"gender": ...} through UserNetHelper.modifyUserInfo. The reply arrives as a UserBean on
 * the event bus, and only a type 6 event with errno 0 refreshes user data, returns RESULT_OK and
 * closes the screen. The bus registration made in onCreate is undone in onDestroy.
 */
package com.bralefen.me;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioGroup;

import androidx.annotation.IdRes;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.bralefen.R;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpUtils;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.bralefen.user.bean.UserBean;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.TopBarView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifyUserGenderActivity extends BaseFragmentActivity implements View.OnClickListener {

    private TopBarView topBar;
    private RadioGroup genderGroup;
    /**
     * Field initializers run when the activity object is built, before onCreate, so the gender is
     * read once. selectedGender starts equal to it, which keeps the done button disabled.
     */
    private String originalGender = UserUtils.getGender();
    private String selectedGender = originalGender;
    private CustomDialogNew confirmDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityAgent.a("com.bralefen.me.ModifyUserGenderActivity", "onCreate", true);
        // The isRegistered check avoids a second register call, which greenrobot EventBus rejects
        // by throwing.
        if (!EventBusManager.getInstance().getDefaultBus().isRegistered(this)) {
            EventBusManager.getInstance().getDefaultBus().register(this);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.av);
        initViews();
        setupWindowLayout();
        ActivityAgent.a("com.bralefen.me.ModifyUserGenderActivity", "onCreate", false);
    }

    /**
     * Sizes the window as a sheet: full width, 297 dp tall (dip2px converts that to pixels for the
     * screen density), pinned to the bottom over the R.drawable.de background.
     */
    private void setupWindowLayout() {
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = DisplayUtils.dip2px(297.0f);
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setBackgroundDrawableResource(R.drawable.de);
        dialogWindow.setAttributes(lp);
    }

    private void initViews() {
        topBar = (TopBarView) findViewById(R.id.bc);
        topBar.setBackgroundResource(R.drawable.de);
        topBar.mLeft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.qJ, 0, 0, 0);
        topBar.showDivider(true);
        topBar.mCenter.setText(StringUtils.getFormattedString(R.string.oP));
        topBar.mCenter.setOnClickListener(this);
        topBar.mRight.setText("完成");
        topBar.mRight.setVisibility(View.VISIBLE);
        topBar.mRight.setOnClickListener(this);
        // Starts disabled; only the radio listener below enables it.
        topBar.mRight.setEnabled(false);
        genderGroup = findViewById(R.id.KG);
        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Any id other than the two radio buttons, such as the -1 that RadioGroup reports
                // after clearCheck, leaves selectedGender at its previous value.
                switch (checkedId) {
                    case R.id.Jt:
                        selectedGender = "M";
                        break;
                    case R.id.Ju:
                        selectedGender = "F";
                        break;
                    default:
                        break;
                }
                // Example: with "M" stored, picking F enables the button and picking M again
                // disables it. With no stored gender, either choice enables it.
                if (!TextUtils.isEmpty(selectedGender) && !TextUtils.equals(originalGender, selectedGender)) {
                    topBar.mRight.setEnabled(true);
                } else {
                    topBar.mRight.setEnabled(false);
                }
            }
        });
        // This runs after the listener is attached, so check() passes through onCheckedChanged and
        // sets selectedGender to upper-case "M" or "F".
        checkGenderOption(selectedGender);
    }

    /**
     * Matches case-insensitively, so "f" checks the same button as "F"; null or any other value
     * clears the group.
     */
    private void checkGenderOption(String gender) {
        if ("F".equalsIgnoreCase(gender)) {
            genderGroup.check(R.id.Ju);
        } else if ("M".equalsIgnoreCase(gender)) {
            genderGroup.check(R.id.Jt);
        } else {
            genderGroup.clearCheck();
        }
    }

    /**
     * Closes the screen without sending anything.
     */
    public void onClickTopLeftListener(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only this id opens the dialog; clicks from other views do nothing here.
            case R.id.Te:
                showConfirmDialog();
                break;
        }
    }

    private void showConfirmDialog() {
        // The dialog is created once and reused. Its texts and listener are set again on every
        // open, so the message names the current selection.
        if (null == confirmDialog) {
            confirmDialog = new CustomDialogNew(this);
        }
        // Example: selectedGender "F" fills R.string.hY with R.string.tJ; a value other than "M"
        // or "F" fills it with an empty string.
        String genderName = "";
        if (TextUtils.equals(selectedGender, "F")) {
            genderName = StringUtils.getFormattedString(R.string.tJ);
        } else if (TextUtils.equals(selectedGender, "M")) {
            genderName = StringUtils.getFormattedString(R.string.hh);
        }
        confirmDialog.setMessageText(StringUtils.getFormattedString(R.string.hY, genderName));
        confirmDialog.setCancelText(StringUtils.getFormattedString(R.string.bu));
        confirmDialog.setOkText(StringUtils.getFormattedString(R.string.hW));
        confirmDialog.setDismissListener(new CustomDialogNew.DismissListener() {

            @Override
            public void onCLickOk() {
                // OK only starts the request; the screen stays open until the result event
                // arrives.
                submitGender();
            }

            @Override
            public void Trigger(Object data) {
            }

            @Override
            public void onClickCancel() {
            }
        });
        confirmDialog.show();
    }

    private void submitGender() {
        // When offline, only a toast is shown and the activity stays open, so the user can confirm
        // again later.
        if (!HttpUtils.isNetworkConnected(this)) {
            ToastUtils.showToastRes(this, R.string.jO);
            return;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("gender", selectedGender);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UserNetHelper.modifyUserInfo(object.toString(), null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean event) {
        // Replies that arrive after finishing has begun do nothing.
        if (isFinishing()) {
            return;
        }
        // Every UserBean posted on the default bus reaches this method, so the type check keeps
        // out other kinds of user events. On failure the server's errmsg is shown and the screen
        // stays open.
        if (event.type == 6) {
            if (event.errno == 0) {
                UserHttpManager.refreshUserData();
                ToastUtils.showToastText(this, StringUtils.getFormattedString(R.string.hZ));
                setResult(RESULT_OK);
                finish();
            } else {
                ToastUtils.showToastText(this, event.errmsg);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here matches the registration in onCreate, so the bus keeps no reference
        // to a destroyed activity.
        if (EventBusManager.getInstance().getDefaultBus().isRegistered(this)) {
            EventBusManager.getInstance().getDefaultBus().unregister(this);
        }
    }

    /**
     * The remaining overrides only place ActivityAgent.a markers around the super call.
     */
    @Override
    public void onRestart() {
        ActivityAgent.a("com.bralefen.me.ModifyUserGenderActivity", "onRestart", true);
        super.onRestart();
        ActivityAgent.a("com.bralefen.me.ModifyUserGenderActivity", "onRestart", false);
    }

    @Override
    public void onResume() {
        ActivityAgent.a("com.bralefen.me.ModifyUserGenderActivity", "onResume", true);
        super.onResume();
        ActivityAgent.a("com.bralefen.me.ModifyUserGenderActivity", "onResume", false);
    }

    @Override
    public void onStart() {
        ActivityAgent.a("com.bralefen.me.ModifyUserGenderActivity", "onStart", true);
        super.onStart();
        ActivityAgent.a("com.bralefen.me.ModifyUserGenderActivity", "onStart", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.a("com.bralefen.me.ModifyUserGenderActivity", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }

}
