/*
 * An ARouter page that takes a phone number and an SMS verification code, then either restores or
 * logs off an account, depending on the injected type ("recover" or "destroy"). onCreate injects
 * the extras and then runs initViews, which labels the page for that type and wires two text
 * watchers. The watchers copy the inputs into phoneNumber and verifyCode, and the confirm button
 * is enabled only while both are non-empty. Confirming "recover" posts userDestroyRecover and
 * opens AccountRestoreResultAct with the outcome. Confirming "destroy" opens a dialog whose
 * onCancel callback submits userLogoffAccount and, on success, clears the account and relaunches
 * login.
 */
package com.bralefen.login;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.google.gson.Gson;
import com.bralefen.R;
import com.bralefen.base.AppPageManager;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.logoff.LogoffAccount;
import com.bralefen.logoff.LogoffConfirmDialog;
import com.bralefen.logoff.LogoffUserInfoActivity;
import com.bralefen.logoff.OnClickBtnListener;
import com.bralefen.manager.EventBusManager;
import com.bralefen.me.accountswitch.AccountManager;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.phonenumber.PhoneNumberListActivity;
import com.bralefen.phonenumber.model.PhoneNumberBean;
import com.bralefen.proom.ProomPlayActivity;
import com.bralefen.user.UserUtils;
import com.bralefen.user.bean.UserBean;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.ViewUtils;
import com.bralefen.utils.rx.RxUtils;
import com.bralefen.yuewan.net.HttpNetHelper;
import com.lidroid.xutils.BaseBean;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * 恢复或注销账号-输入手机号码页面
 */
@Route(path = "/act/account_phone")
public class AccountPhoneAct extends BaseFragmentActivity {
    public static final String routePath = "/act/account_phone";
    public static final String fromLive = "from_live";
    private static final String tag = "AccountPhoneAct";
    private View loadingView;
    private TextView titleView;
    private TextView tipView;
    private TextView cancelView;
    private TextView areaCodeView;
    private TextView sendCodeView;
    private Button confirmButton;
    private EditText phoneEdit;
    private EditText codeEdit;
    /**
     * phoneNumber and verifyCode mirror the two edit fields through their text watchers and are
     * what the send, confirm and submit paths read.
     */
    private String phoneNumber = "";
    private String verifyCode = "";
    /**
     * Country defaults come from StringUtils; a prefilled mobile or a pick from
     * PhoneNumberListActivity replaces them.
     */
    private String countryCode = StringUtils.getCountryCallingCode();
    private String countryName = StringUtils.getDefaultText();
    private TextView hintView;
    private LogoffConfirmDialog logoffDialog;

    /**
     * Filled by the generated ARouter syringe from the Intent extra named "type"; initViews and
     * the confirm button branch only on "recover" and "destroy", so any other value gives a page
     * with default labels whose confirm does nothing.
     */
    @Autowired
    String type;

    @Autowired
    String uid;

    @Autowired
    String reason_type;

    @Autowired
    String reason_title;

    @Autowired
    String reason_detail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityAgent.a("com.bralefen.login.AccountPhoneAct", "onCreate", true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.G);
        // Injection must precede initViews, because initViews reads type to choose titles and
        // behaviour.
        ARouter.getInstance().inject(this);
        // The check keeps the activity from being registered twice on the shared event bus.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
        initViews();
        ActivityAgent.a("com.bralefen.login.AccountPhoneAct", "onCreate", false);
    }

    @Override
    protected void onResume() {
        ActivityAgent.a("com.bralefen.login.AccountPhoneAct", "onResume", true);
        super.onResume();
        ActivityAgent.a("com.bralefen.login.AccountPhoneAct", "onResume", false);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void initViews() {
        titleView = findViewById(R.id.Vi);
        TextView tvRecoverTitle = findViewById(R.id.aG);
        TextView tvRecoverSubTitle = findViewById(R.id.Qp);
        confirmButton = findViewById(R.id.Qo);
        phoneEdit = findViewById(R.id.zQ);
        areaCodeView = findViewById(R.id.zN);
        hintView = findViewById(R.id.Ux);

        // Only "recover" also sets the subtitle; "destroy" instead relabels the confirm button and
        // handles the prefilled number.
        if (TextUtils.equals(type, "recover")) {
            tvRecoverTitle.setText(getString(R.string.Y));
            tvRecoverSubTitle.setText(getString(R.string.ac));
            titleView.setText("恢复账号");
        } else if (TextUtils.equals(type, "destroy")) {
            tvRecoverTitle.setText(getString(R.string.W));
            titleView.setText(StringUtils.getString(R.string.gD));
            confirmButton.setText(StringUtils.getString(R.string.cb));
            // When the user already has a mobile, the area and number are shown greyed out and
            // locked, so the logoff is verified against the bound number.
            if (UserUtils.hasMobile()) {
                String phoneNumber = UserUtils.getPhoneNumber();
                String mbCode = UserUtils.getInstance().getMbCode();
                String mbRegion = UserUtils.getInstance().getMbRegion();
                String areaPhoneText = mbRegion + " " + mbCode;
                // Strips the calling code for display, e.g. "+15550100" with mbCode "+1" shows
                // "5550100".
                String phoneStr = phoneNumber.replace(mbCode, "");
                areaCodeView.setText(areaPhoneText);
                areaCodeView.setEnabled(false);
                countryCode = mbCode;
                countryName = mbRegion;
                phoneEdit.setText(phoneStr);
                // The field keeps the full number including the code. The phone text watcher is
                // attached later in this method, so the setText above does not overwrite it;
                // buildFullPhone then returns it unchanged if it starts with "+".
                this.phoneNumber = phoneNumber;
                phoneEdit.setEnabled(false);
                int grayTextColor = ContextCompat.getColor(BaseApplication.getContext(), R.color.bI);
                phoneEdit.setTextColor(grayTextColor);
                areaCodeView.setTextColor(grayTextColor);
                hintView.setTextColor(grayTextColor);
            } else {
                phoneEdit.setEnabled(true);
                areaCodeView.setEnabled(true);
                int blackTextColor = ContextCompat.getColor(BaseApplication.getContext(), R.color.bL);
                phoneEdit.setTextColor(blackTextColor);
                areaCodeView.setTextColor(blackTextColor);
                hintView.setTextColor(blackTextColor);
            }
        }
        tipView = findViewById(R.id.Tg);
        cancelView = findViewById(R.id.Tc);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountPhoneAct.this.finish();
            }
        });
        tipView.setVisibility(View.INVISIBLE);
        loadingView = findViewById(R.id.xz);
        areaCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AccountPhoneAct.this, PhoneNumberListActivity.class);
                // Request code 102 is matched in onActivityResult to read the chosen country.
                startActivityForResult(intent, 102);
            }
        });
        phoneEdit = findViewById(R.id.zQ);
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                phoneNumber = s.toString();
                updateConfirmButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        sendCodeView = findViewById(R.id.oa);
        sendCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no number, a toast is shown and neither the request nor the countdown
                // starts.
                if (TextUtils.isEmpty(phoneNumber)) {
                    ToastUtils.showToast(AccountPhoneAct.this, StringUtils.getString(R.string.mp));
                    return;
                }
                // The request is sent with a null listener, so the countdown starts whether or not
                // sending succeeds.
                UserNetHelper.sendVerifyCode(buildFullPhone(), type, countryName, countryCode, null);
                startCountdown();
            }
        });
        codeEdit = findViewById(R.id.WU);
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                verifyCode = s.toString();
                updateConfirmButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.equals(AccountPhoneAct.this.type, "recover")) {
                    ViewUtils.showView(loadingView);
                    submitRecover();
                } else if (TextUtils.equals(AccountPhoneAct.this.type, "destroy")) {
                    showLogoffDialog();
                }
            }
        });
    }

    private void startCountdown() {

        // bindUntilEvent(DESTROY) ends the subscription when the activity is destroyed, so the
        // callbacks stop touching sendCodeView after that.
        RxUtils.countdown(60).compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribe(new Observer<Integer>() {

            @Override
            public void onNext(Integer left) {
                showCountdown(left);
            }

            private void showCountdown(Integer left) {
                // Every non-zero remaining count shows "N s" and keeps the button disabled; a zero
                // re-enables it for a resend.
                if (left != 0) {
                    sendCodeView.setText(String.format("%d s", left));
                    sendCodeView.setEnabled(false);
                } else {
                    sendCodeView.setEnabled(true);
                    sendCodeView.setText("重新发送");
                }
            }

            // Completion also restores the resend state, so the button is usable again even if no
            // zero value was emitted.
            @Override
            public void onComplete() {
                sendCodeView.setEnabled(true);
                sendCodeView.setText("重新发送");
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onSubscribe(Disposable disposable) {
            }
        });
    }

    private void refreshAreaText() {
        // Shows the name, a space, then the code, e.g. a name "X" with code "+1" gives "X +1".
        areaCodeView.setText(String.format("%s %s", countryName, countryCode));
    }


    /**
     * Builds the number sent to the server: input already starting with "+" is used as is;
     * otherwise the country code is prefixed, e.g. "+1" and "5550100" give "+15550100". A null
     * code adds nothing.
     */
    private String buildFullPhone() {
        if (!TextUtils.isEmpty(phoneNumber) && phoneNumber.startsWith("+")) {
            return phoneNumber;
        }
        return (TextUtils.isEmpty(countryCode) ? "" : countryCode) + phoneNumber;
    }

    /**
     * Called from both text watchers, so the button state follows every keystroke; it swaps the
     * background as well as the enabled flag.
     */
    private void updateConfirmButton() {
        if (!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(verifyCode)) {
            confirmButton.setBackgroundResource(R.drawable.bA);
            confirmButton.setEnabled(true);
        } else {
            confirmButton.setBackgroundResource(R.drawable.CY);
            confirmButton.setEnabled(false);
        }
    }

    /**
     * The loading view was shown by the confirm click; each callback below hides it before acting.
     */
    private void submitRecover() {
        HttpNetHelper.userDestroyRecover(uid, buildFullPhone(), verifyCode, new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean response) {
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, BaseBean response) {
                ViewUtils.hideView(loadingView);
                // errno 1194 sends the user to the result page with a false result in both
                // onFailure and onResponse; any other error shows its message as a toast.
                if (response != null && response.errno == 1194) {
                    Intent intent = new Intent(AccountPhoneAct.this, AccountRestoreResultAct.class);
                    intent.putExtra("account_restore_result", false);
                    startActivity(intent);
                } else {
                    ToastUtils.showMessage(AccountPhoneAct.this, errmsg, false);
                }
            }

            @Override
            public void onResponse(BaseBean response) {
                ViewUtils.hideView(loadingView);
                // Only errno 0 counts as success, and it passes uid on so the result page knows
                // which account was restored.
                if (response.errno == 0) {
                    Intent intent = new Intent(AccountPhoneAct.this, AccountRestoreResultAct.class);
                    intent.putExtra("account_restore_result", true);
                    intent.putExtra("account_restore_result_uid", uid);
                    startActivity(intent);
                } else if (response.errno == 1194) {
                    Intent intent = new Intent(AccountPhoneAct.this, AccountRestoreResultAct.class);
                    intent.putExtra("account_restore_result", false);
                    startActivity(intent);
                } else {
                    ToastUtils.showMessage(AccountPhoneAct.this, response.errmsg, false);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode and a non-null Intent are both required; a cancelled pick leaves the current
        // country unchanged.
        if (requestCode == 102 && resultCode == RESULT_OK && data != null) {
            PhoneNumberBean numberBean = data.getParcelableExtra("bean");
            if (numberBean != null) {
                countryName = numberBean.zh;
                countryCode = numberBean.codes;
                refreshAreaText();
            }

        }
    }

    private void showLogoffDialog() {
        // The dialog is built once and reused, so its listener, content and text wrapping are set
        // up only on the first call.
        if (logoffDialog == null) {
            logoffDialog = new LogoffConfirmDialog(this, R.style.kI);
            logoffDialog.setOnClickBtnListener(new OnClickBtnListener() {
                @Override
                public void onCancel() {

                    // The logoff request is started from the listener's onCancel callback;
                    // onConfirm does nothing.
                    ViewUtils.showView(loadingView);
                    submitLogoff();
                }

                @Override
                public void onConfirm() {

                }
            });


            String guildeStr = this.getString(R.string.gE);
            String userInfo = LogoffUserInfoActivity.Companion.getUserDesc();

            // The message is the guide text, the user description and a closing text joined
            // together.
            String message = guildeStr + userInfo + this.getString(R.string.gG);
            SpannableStringBuilder ssb = new SpannableStringBuilder(message);
            StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
            // Bolds exactly the user description, e.g. a 10-char guide and a 6-char description
            // give a bold span over [10, 16).
            ssb.setSpan(boldSpan, guildeStr.length(),guildeStr.length() +userInfo.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            logoffDialog.setContent(ssb);
            adjustDialogText();
        }
        logoffDialog.show();
    }

    /**
     * Wrapping needs the view's real width, which is known only after layout, so it waits for a
     * global layout pass.
     */
    private void adjustDialogText() {
        final TextView textView = logoffDialog.getContentView();
        ViewTreeObserver observer = textView.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so the wrap runs once, even though the
                // setText below triggers another layout.
                logoffDialog.getContentView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                CharSequence charSequence = wrapTextToWidth(textView);
                if(!TextUtils.isEmpty(charSequence))
                    textView.setText(charSequence);
            }
        });
    }

    /**
     * 按控件可用宽度手动插入换行，保留原文本的样式
     */
    private CharSequence wrapTextToWidth(TextView tv) {
        CharSequence tvText = tv.getText();
        String lines = tv.getText().toString();
        Paint paint = tv.getPaint();
        // The usable width excludes horizontal padding, so measured text fits inside the drawn
        // area.
        float width = tv.getWidth() - tv.getPaddingLeft() - tv.getPaddingRight();
        // Carriage returns are dropped and the text is split into its existing lines, each wrapped
        // on its own.
        String[] textLines = lines.replaceAll("\r", "").split("\n");
        float lineWidth = 0;
        StringBuilder resultText = new StringBuilder();
        for (String line : textLines) {
            // A line that fits is copied whole; otherwise it is rebuilt one character at a time by
            // summing measured widths.
            if (paint.measureText(line) <= width) {
                resultText.append(line);
            } else {
                lineWidth = 0;
                for (int i = 0; i != line.length(); ++i) {
                    char ch = line.charAt(i);
                    lineWidth += paint.measureText(String.valueOf(ch));
                    if (lineWidth <= width) {
                        resultText.append(ch);
                    } else {
                        resultText.append("\n");
                        lineWidth = 0;
                        // On overflow a newline is added, the width resets and --i retries the
                        // same character on the new line. For example, with width 100 and 30-wide
                        // characters, "abcd" becomes "abc\nd": d would reach 120, so it moves down
                        // and starts at 30.
                        --i;
                    }
                }
            }
            // Every line gets a newline after it, and the last one is removed below unless the
            // source text itself ended with a newline.
            resultText.append("\n");
        }
        if (!lines.endsWith("\n")) {
            resultText.deleteCharAt(resultText.length() - 1);
        }
        // For styled text, the added breaks are copied into a builder made from the original, so
        // spans such as the bold user description are kept instead of returning a plain string.
        if (tvText instanceof Spanned) {
            try {
                SpannableStringBuilder ssb = new SpannableStringBuilder(tvText);
                if (resultText.toString().contains("\n")) {
                    for (int j = 0; j < resultText.length(); j++) {
                        // Inserting into ssb keeps its indices aligned with resultText: where
                        // resultText has a newline that ssb lacks at the same index, one is
                        // inserted, and from then on both match up to j.
                        if (resultText.charAt(j) == '\n' && (j >= ssb.length() || ssb.charAt(j) != '\n')) {
                            ssb.insert(j, "\n");
                        }
                    }
                }
                return ssb;
            } catch (Exception e) {
                return resultText;
            }
        }
        return resultText;
    }

    /**
     * Sends the reason extras from the router together with the raw phoneNumber field and the
     * typed code.
     */
    private void submitLogoff() {
        HttpNetHelper.userLogoffAccount(new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean response) {
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, BaseBean response) {
                ViewUtils.hideView(loadingView);
                LivingLog.log(tag, "userLogoffAccount onFailure reason: " + errmsg);
                if (!TextUtils.isEmpty(errmsg)) {
                    ToastUtils.showToast(BaseApplication.getContext(), errmsg);
                }
            }

            @Override
            public void onResponse(BaseBean response) {
                ViewUtils.hideView(loadingView);
                if (response != null) {
                    Gson gson = new Gson();
                    LogoffAccount obj = gson.fromJson(response.data, LogoffAccount.class);
                    // Success is taken to be a parsed data object with a non-empty toast field;
                    // anything else leaves the user on this page with only the loading view
                    // hidden.
                    if (obj != null && !TextUtils.isEmpty(obj.getToast())) {
                        onLogoffSucceeded();
                    }
                } else {
                    LivingLog.log(tag, "userLogoffAccount onResponse: response is null");
                }
            }
        }, reason_type, reason_title, reason_detail, phoneNumber, verifyCode);
    }

    /**
     * The three steps run as one JobWorker task: close pages, clear state, then open login.
     */
    private void onLogoffSucceeded() {
        JobWorker.submit(new JobWorker.Task() {
            @Override
            public void onStart() {
                super.onStart();
                // Closes any open ProomPlayActivity pages, found by their simple class name,
                // before the account is cleared.
                AppPageManager.getInstance().finishActivitiesByName(ProomPlayActivity.class.getSimpleName());
            }

            @Override
            public Object doInBackground() {
                // Clears the current account, then posts a UserBean built with 2 and errno 0 to
                // the event bus so subscribers can react to the change.
                AccountManager.getInstance().clearCurrentAccount();
                UserBean bean = new UserBean(2);
                bean.errno = 0;
                EventBusManager.getInstance().getEventBus().post(bean);
                return super.doInBackground();
            }

            @Override
            public void onComplete(Object obj) {
                super.onComplete(obj);
                // Opens login with the uid held by LogoffUserInfoActivity.Companion once the
                // background steps have finished.
                StartLoginAct.launchLogin(AccountPhoneAct.this, LogoffUserInfoActivity.Companion.getUid());
            }
        });
    }

    @Override
    public void onRestart() {
        // Like onCreate, onResume and onStart, this is wrapped in ActivityAgent calls with true
        // before and false after the super call.
        ActivityAgent.a("com.bralefen.login.AccountPhoneAct", "onRestart", true);
        super.onRestart();
        ActivityAgent.a("com.bralefen.login.AccountPhoneAct", "onRestart", false);
    }

    @Override
    public void onStart() {
        ActivityAgent.a("com.bralefen.login.AccountPhoneAct", "onStart", true);
        super.onStart();
        ActivityAgent.a("com.bralefen.login.AccountPhoneAct", "onStart", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Only the opening true call is made here; no closing false call follows the super call.
        ActivityAgent.a("com.bralefen.login.AccountPhoneAct", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }

}
