/*
 * Collects a real name and an ID number, checks them, and submits them in one request so the user
 * can be marked as verified. The two text watchers copy each field's text into realName and idCard
 * and call updateNextButton. That method, together with agreementChecked, decides whether the next
 * button is enabled. Tapping the button runs submit, which checks the network, the ID format and
 * the name before showing the loading view and calling requestRealName. A success stores the
 * status through UserUtils and shows a confirm dialog whose dismissal posts a UserBean of type 40
 * and closes the screen. A failure shows a toast or, for code 1149, a dialog whose cancel choice
 * calls KefuUtils.openKefu.
 */
package com.bralefen.me.realname;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.dialog.CustomDialogConfirm;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.h5.H5UrlConstants;
import com.bralefen.main.message.kefu.KefuUtils;
import com.bralefen.manager.EventBusManager;
import com.bralefen.me.bean.RealNameBean;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpTask;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.UserUtils;
import com.bralefen.user.bean.UserBean;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.ValidateUtils;
import com.bralefen.views.TopBarView;

public class RealNameSettingActivity extends BaseFragmentActivity implements View.OnClickListener{
    TopBarView topBarView;
    private TextView regAgreementView;
    TextView agreement1View, agreement2View;
    EditText realNameEdit, idEdit;
    Button nextButton;
    View loadingView;

    /**
     * Starts true, so the agreement view is shown selected and does not hold back the next button
     * until the user taps it off.
     */
    private boolean agreementChecked = true;
    /**
     * These hold the latest text of the two inputs and stay null until the first edit of their
     * field, which TextUtils.isEmpty treats as empty.
     */
    String realName, idCard;
    private CustomDialogConfirm confirmDialog;
    private CustomDialogNew cancelDialog;

    /**
     * Kept so onDestroy can cancel the request if the screen closes while it is in flight; it is
     * null if nothing was sent.
     */
    private HttpTask httpTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_realname_setting_view);
        initViews();
    }

    protected void initViews() {
        loadingView = findViewById(R.id.loading_view);
        // Hidden at start; submit turns it on and the response handlers turn it off again.
        hideLoading();

        topBarView = (TopBarView) findViewById(R.id.topbar_view);
        topBarView.titleView.setVisibility(View.VISIBLE);
        topBarView.leftButton.setOnClickListener(this);
        topBarView.titleView.setText(StringUtils.getString(R.string.authentication));
        // The right button is hidden, so in practice only the left one reaches the back case in
        // onClick.
        topBarView.rightButton.setVisibility(View.GONE);

        realNameEdit = (EditText) findViewById(R.id.realname_et);
        idEdit = (EditText) findViewById(R.id.id_et);
        // Watchers are attached here so every edit, deletions included, updates the stored field
        // and re-evaluates the next button.
        realNameEdit.addTextChangedListener(realNameWatcher);
        idEdit.addTextChangedListener(idCardWatcher);

        nextButton = (Button) findViewById(R.id.next_btn);
        nextButton.setOnClickListener(this);

        regAgreementView = (TextView) findViewById(R.id.reg_agreement_tv);
        agreement1View = (TextView) findViewById(R.id.agreement1);
        agreement2View = (TextView) findViewById(R.id.agreement2);

        regAgreementView.setSelected(agreementChecked);
        regAgreementView.setOnClickListener(this);
        agreement1View.setOnClickListener(this);
        agreement2View.setOnClickListener(this);
    }

    private TextWatcher realNameWatcher= new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The value is stored as typed, without trimming, so a name of only spaces counts as
            // non-empty here and in submit.
            realName = s.toString();
            updateNextButton();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private TextWatcher idCardWatcher= new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            idCard = s.toString();
            updateNextButton();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Enables the button only when both fields have text and the agreement is checked. For
     * example, name "A" with an empty ID gives disabled, and typing one ID digit enables it; the
     * format check is left to submit.
     */
    protected void updateNextButton() {
        if(TextUtils.isEmpty(realName) || TextUtils.isEmpty(idCard) || !agreementChecked) {
            nextButton.setEnabled(false);
        } else {
            nextButton.setEnabled(true);
        }
    }

    /**
     * Opens the real-name page in the in-app H5 view with sharing turned off; no result is
     * awaited.
     */
    public void openAgreement(){
        JumpUtils.H5Inner
                .create(H5UrlConstants.REAL_NAME_PROVE_URL)
                .setShare(false)
                .launch();
    }

    private void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_left_btn:
            case R.id.top_bar_right_btn:
                onBackPressed();
                break;
            // Both the agreement text and agreement1 flip the same flag, keep the view's selected
            // state in step and refresh the button, so unchecking disables next at once.
            case R.id.reg_agreement_tv:
            case R.id.agreement1:
                agreementChecked = !agreementChecked;
                regAgreementView.setSelected(agreementChecked);
                updateNextButton();
                break;
            // agreement2 only opens the page and leaves agreementChecked unchanged.
            case R.id.agreement2:
                openAgreement();
                break;
            case R.id.next_btn:
                submit();
                break;
        }
    }

    /**
     * Checks run in a fixed order: network, then the ID pattern, then the name. The first failure
     * shows its toast and returns before the loading view appears.
     */
    protected void submit() {
        if (!HttpUtils.isNetworkAvailable(this)) {
            ToastUtils.showToastText(this, getString(R.string.network_disabled));
            return;
        }

        if (!isIdCardValid()) {
            ToastUtils.showToastText(this,getString(R.string.id_num_pattern_error_text));
            return;
        }

        // Only emptiness is tested; the name's content is sent unchanged.
        if(TextUtils.isEmpty(realName)) {
            ToastUtils.showToastText(this,getString(R.string.me_input_right_name));
            return;
        }

        // Loading is shown before the request starts; each handler hides it again, except a
        // failure that arrives after the screen has begun finishing.
        showLoading();
        requestRealName();
    }

    /**
     * Delegates the ID pattern check to ValidateUtils.isValidIdCard on the raw stored text.
     */
    protected boolean isIdCardValid() {
        return ValidateUtils.isValidIdCard(idCard);
    }

    protected void requestRealName() {
        // The overridden callbacks only forward to the local handle methods, and handleAsync does
        // nothing.
        ModelRequestListener<RealNameBean> listener = new ModelRequestListener<RealNameBean>() {

            @Override
            public void onAsyncResponse(RealNameBean response) {
                this.handleAsync(response);
            }

            @Override
            public void onResponse(RealNameBean response) {
                this.handleResponse(response);
            }

            @Override
            public void onFailure(HttpError error, int realCode, String errorMsg,
                                  RealNameBean errorObject) {
                this.handleFailure(error, realCode, errorMsg, errorObject);
            }

            // The adult flag is stored only when a body came back. UserUtils.setRealnameStatus(true) and the
            // success dialog run even for a null response.
            public void handleResponse(RealNameBean response) {
                hideLoading();
                // 只保存了是不是成年人的信息
                if (response != null) {
                    UserUtils.setRealnameAdult(response.isadult);
                }

                UserUtils.setRealnameStatus(true);
                // Status is saved before this check, so the verified state is kept even if the
                // screen is already closing.
                if (isFinishing()) return;
                showSuccessDialog();
            }

            public void handleFailure(HttpError error, int realCode, String errorMsg,
                                      RealNameBean errorObject) {
                // Once the screen is finishing, a failure is ignored entirely, so no toast or
                // dialog is shown on a closing activity.
                if (isFinishing()) return;

                hideLoading();
                // -1 gets the network toast, 1149 gets the dialog, and any other code shows the
                // server's errorMsg as it came.
                if (realCode == -1) {
                    ToastUtils.showToastRes(RealNameSettingActivity.this, R.string.network_disabled);
                } else if (realCode == 1149) {
                    showUnpassDialog();
                } else {
                    ToastUtils.showToastText(RealNameSettingActivity.this, errorMsg);
                }
            }

            public void handleAsync(RealNameBean response) {

            }

        };

        // The parameters realname and idcard carry the stored field text unchanged.
        ModelRequest request = new ModelRequest(1, HttpConstant.USER.REAL_NAME_SETTING, listener);
        request.addParam("realname", realName);
        request.addParam("idcard", idCard);
        httpTask = HttpClient.send(request);
    }

    private void showSuccessDialog(){
        // The dialog is built once and reused. Outside taps are turned off so a stray touch does
        // not trigger the dismiss handling below.
        if(confirmDialog == null) {
            confirmDialog = new CustomDialogConfirm(this);
            confirmDialog.setConfirmText(StringUtils.getString(R.string.comfirm));
            confirmDialog.setMessageText(StringUtils.getString(R.string.me_submit_successfully));
            confirmDialog.setCanceledOnTouchOutside(false);
        }

        confirmDialog.show();
        // The listener is set after show and replaced on each call. Dismissal posts UserBean type
        // 40, which UnApplyRealNameActivity's subscriber answers with finishWithResult(false), and
        // then this screen finishes.
        confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                UserBean bean = new UserBean(40);
                EventBusManager.getInstance().getEventBus().post(bean);
                finish();
            }
        });

    }

    private void showUnpassDialog() {
        // Dropped to null in the Trigger callback, so the next 1149 failure builds a fresh
        // dialog.
        if(cancelDialog == null) {
            cancelDialog = new CustomDialogNew(this);
            cancelDialog.setCancelText(StringUtils.getString(R.string.me_real_name_setting_cancel));
            cancelDialog.setOkText(StringUtils.getString(R.string.me_real_name_setting_sure));
            cancelDialog.setTitleText(StringUtils.getString(R.string.me_real_name_setting_title));
            cancelDialog.setContentText(StringUtils.getString(R.string.me_real_name_setting_content));
        }
        cancelDialog.show();
        // The listener is attached again on every show. Choosing cancel hands off to openKefu.
        cancelDialog.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void onClickCancel() {
                openKefu();
            }

            @Override
            public void Trigger(Object data) {
                cancelDialog = null;
            }

            @Override
            public void onCLickOk() {
            }
        });
    }

    private void openKefu() {
        KefuUtils.openKefu();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the case where no request was ever sent.
        if (httpTask != null) {
            httpTask.cancel();
        }
    }
}
