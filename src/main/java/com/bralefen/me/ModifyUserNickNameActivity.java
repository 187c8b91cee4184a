/*
 * Shows a bottom-anchored panel for editing the nickname, capped at 8 characters, with a live
 * "n/8" counter. A done button is enabled only while the text differs from the starting nickname,
 * which comes from the "nameParam" intent extra. Done (R.id.Te) sends the edited name through
 * UserNetHelper.modifyUserInfo. The reply arrives as a UserBean on the event bus, where errno
 * picks the toast, and 0 closes the screen with RESULT_OK. Back presses and R.id.Tc both go
 * through onBackPressed, which asks for confirmation while nicknameChanged is set, and every
 * finish closes the soft keyboard first.
 */
package com.bralefen.me;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.bralefen.R;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.dialog.builder.TipDialogBuilder;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.user.UserUtils;
import com.bralefen.user.bean.UserBean;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.TopBarView;
import com.bralefen.views.keyboard.EmoticonsKeyboardUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifyUserNickNameActivity extends BaseFragmentActivity implements View.OnClickListener {

    private TopBarView topBar;
    private EditText nicknameEdit;
    /**
     * onCreate replaces this value with the intent extra. If the extra is absent, the field
     * becomes null, which the view setup treats as an empty name.
     */
    private String originalNickname = UserUtils.getUserNickname();
    private TextView tipText;
    private TextView countText;
    /**
     * Tracks the done button's enabled state; onBackPressed reads it to decide whether to ask
     * before closing.
     */
    private boolean nicknameChanged;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityAgent.a("com.bralefen.me.ModifyUserNickNameActivity", "onCreate", true);
        if (!EventBusManager.getInstance().getDefaultBus().isRegistered(this)) {
            EventBusManager.getInstance().getDefaultBus().register(this);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aw);
        // This must be set before initViews, which fills the field and the counter from it.
        originalNickname = getIntent().getStringExtra("nameParam");
        initViews();
        setupWindowLayout();
        ActivityAgent.a("com.bralefen.me.ModifyUserNickNameActivity", "onCreate", false);
    }

    private void setupWindowLayout() {
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Full width, 253 dp tall, pinned to the bottom.
        lp.height = DisplayUtils.dip2px(253.0f);
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setBackgroundDrawableResource(R.drawable.de);
        dialogWindow.setAttributes(lp);
    }

    private void initViews() {
        topBar = (TopBarView) findViewById(R.id.bc);
        topBar.setBackgroundResource(R.drawable.de);
        topBar.mLeft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.qJ, 0, 0, 0);
        topBar.mCenter.setText("昵称");
        topBar.mCenter.setOnClickListener(this);
        topBar.mRight.setText(StringUtils.getFormattedString(R.string.bZ));
        topBar.mRight.setVisibility(View.VISIBLE);
        topBar.mRight.setOnClickListener(this);
        topBar.mRight.setEnabled(false);
        topBar.mLeft.setOnClickListener(this);
        nicknameEdit = (EditText) findViewById(R.id.lX);
        // The text is set before the watcher is added, so this neither enables the button nor
        // marks a change. The counter is filled separately further down.
        nicknameEdit.setText(originalNickname);
        // Puts the cursor after the last character of the prefilled name.
        nicknameEdit.setSelection(nicknameEdit.getText().length());
        nicknameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: starting from "Tom", deleting "m" enables the button and typing it back
                // disables it and clears nicknameChanged. With a null start, any edit, even
                // clearing to empty, counts as changed.
                if (!TextUtils.equals(s, originalNickname)) {
                    topBar.mRight.setEnabled(true);
                    nicknameChanged = true;
                } else {
                    topBar.mRight.setEnabled(false);
                    nicknameChanged = false;
                }
                // length() counts UTF-16 units, the same unit the length filter uses, so a
                // character outside the Basic Multilingual Plane counts as 2.
                countText.setText(s.length() + "/8");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The override only delegates, so this acts as a plain 8-character LengthFilter. Pasting
        // 10 characters into an empty field keeps the first 8, and typing into a full field adds
        // nothing.
        InputFilter[] filters = new InputFilter[]{
                new InputFilter.LengthFilter(8){
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        return super.filter(source, start, end, dest, dstart, dend);
                    }
                }
        };
        // Filters apply to later edits, not to the text already set above.
        nicknameEdit.setFilters(filters);
        topBar.mRight.setOnClickListener(this);
        tipText = findViewById(R.id.gS);
        // The tip line shows whatever text PreferenceManager.getChangeNamePeriod returns.
        tipText.setText(PreferenceManager.getChangeNamePeriod());
        countText = findViewById(R.id.gR);
        int length = 0;
        // Guards against the null start that a missing extra produces; the counter then reads
        // "0/8".
        if (!TextUtils.isEmpty(originalNickname)) {
            length = originalNickname.length();
        }
        countText.setText(length + "/8");
        // This view clears the field through onClick, and the watcher then updates the counter and
        // the button.
        findViewById(R.id.jU).setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // The keyboard is closed before any dialog appears.
        EmoticonsKeyboardUtils.closeSoftKeyboard(this);
        // With unsaved edits, a dialog is shown and the method returns. Only its OK calls finish,
        // so cancel keeps the screen open. Without edits, the screen closes directly.
        if (nicknameChanged) {
            TipDialogBuilder.newBuilder(this).setTitle("确认要放弃修改吗？").setContent("").setCancelText(StringUtils.getFormattedString(R.string.ra)).
                    setOkText(StringUtils.getFormattedString(R.string.qZ)).setDismissListener(new CustomDialogNew.DismissListener() {
                @Override
                public void onCLickOk() {
                    finish();
                }

                @Override
                public void Trigger(Object data) {
                }

                @Override
                public void onBackPressed() {
                }

                @Override
                public void onClickCancel() {
                }
            }).build().show();
            return;
        }
        finish();
    }

    /**
     * Routes through onBackPressed, so the top-left action gets the same discard confirmation.
     */
    public void onClickTopLeftListener(View view) {
        onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.jU:
                nicknameEdit.setText("");
                break;
            case R.id.Tc:
                onClickTopLeftListener(v);
                break;
            case R.id.Te:
                submitNickname();
                break;
        }
    }

    /**
     * An empty field is rejected with a toast and no request is made. Newlines are stripped, so
     * "a\nb" is sent as "ab". For a verified user (whose nickname changes only on the verified-info screen) the request is still sent, as "{}".
     */
    private void submitNickname() {
        JSONObject object = new JSONObject();
        Editable content = nicknameEdit.getText();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showToastText(this, StringUtils.getFormattedString(R.string.iD));
            return;
        }
        if (!UserUtils.isVerified()) {
            try {
                object.put("nickname", content.toString().replace("\n", ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        UserNetHelper.modifyUserInfo(object.toString(), null);
    }

    @Override
    public void finish() {
        // Each finish call in this class, including the dialog OK and a successful reply, passes
        // through here, so the keyboard is dismissed on those paths.
        EmoticonsKeyboardUtils.closeSoftKeyboard(this);
        super.finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean event) {
        // Replies that arrive after closing has begun do nothing.
        if (isFinishing()) {
            return;
        }
        // Only type 6 events are handled. errno 0 toasts R.string.ia, sets RESULT_OK and closes.
        // 1106 and 1110 show fixed strings. -1 shows R.string.jO, the string the gender screen
        // shows when offline. 1124 and any other code show the server's errmsg.
        if (event.type == 6) {
            if (event.errno == 0) {
                ToastUtils.showToastText(this, StringUtils.getFormattedString(R.string.ia));
                setResult(RESULT_OK);
                finish();
                EmoticonsKeyboardUtils.closeSoftKeyboard(this);
            } else if (event.errno == 1106) {
                ToastUtils.showToastText(this, StringUtils.getFormattedString(R.string.sf));
            } else if (event.errno == 1124) {
                ToastUtils.showToastText(this, event.errmsg);
            } else if (event.errno == 1110) {
                ToastUtils.showToastText(this, StringUtils.getFormattedString(R.string.sg));
            } else if (event.errno == -1) {
                ToastUtils.showToastText(this, StringUtils.getFormattedString(R.string.jO));
            } else {
                ToastUtils.showToastText(this, event.errmsg);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration from onCreate, so the bus keeps no reference to a destroyed
        // activity.
        if (EventBusManager.getInstance().getDefaultBus().isRegistered(this)) {
            EventBusManager.getInstance().getDefaultBus().unregister(this);
        }
    }

    /**
     * The remaining overrides only place ActivityAgent.a markers around the super call.
     */
    @Override
    public void onRestart() {
        ActivityAgent.a("com.bralefen.me.ModifyUserNickNameActivity", "onRestart", true);
        super.onRestart();
        ActivityAgent.a("com.bralefen.me.ModifyUserNickNameActivity", "onRestart", false);
    }

    @Override
    public void onResume() {
        ActivityAgent.a("com.bralefen.me.ModifyUserNickNameActivity", "onResume", true);
        super.onResume();
        ActivityAgent.a("com.bralefen.me.ModifyUserNickNameActivity", "onResume", false);
    }

    @Override
    public void onStart() {
        ActivityAgent.a("com.bralefen.me.ModifyUserNickNameActivity", "onStart", true);
        super.onStart();
        ActivityAgent.a("com.bralefen.me.ModifyUserNickNameActivity", "onStart", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.a("com.bralefen.me.ModifyUserNickNameActivity", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }

}
