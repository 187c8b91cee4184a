/*
 * Logs a user in with a phone number and password, and asks for an image captcha once the server
 * reply calls for one. Text watchers copy the inputs into mobile, password and captcha and keep
 * the login and clear buttons in step. doLogin validates the inputs and sends the request through
 * UserNetHelper, and replies arrive as UserBean events on the event bus, handled on the main
 * thread in onEventMainThread. Depending on the reply, the activity finishes with RESULT_OK, opens
 * a password change, shows the captcha row, or returns RESULT_SWITCH_ACCOUNT to its caller. The
 * event-bus registration made in onCreate is undone in onDestroy.
 */
package com.bralefen.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.dialog.CustomDialog;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpUtils;
import com.bralefen.optimizelogin.OptimizeService;
import com.bralefen.phonenumber.PhoneNumberListActivity;
import com.bralefen.phonenumber.model.PhoneNumberBean;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.bean.UserBean;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.user.net.UserRequestLoginParams;
import com.bralefen.user.safety.DoUnsuspendActivity;
import com.bralefen.utils.MD5Util;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.utils.ValidateUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 登录
 */

public class LoginActivity extends BaseFragmentActivity implements View.OnClickListener {

	/**
	 * Result code returned through finishWithResult, carrying the mobile, region, code and login
	 * type back to the caller.
	 */
	public static final int RESULT_SWITCH_ACCOUNT = 200;

	/**
	 * Request codes that tell apart the results handled in onActivityResult.
	 */
	private static final int REQUEST_MODIFY_PWD = 100;
	private static final int REQUEST_REGISTER = 101;
	private static final int REQUEST_PHONE_LIST = 102;

	private final String TAG = LoginActivity.class.getSimpleName();

	private View loadingView;

	private TextView backButton;
	private TextView locationText;
	private EditText mobileEdit;
	private EditText pwdEdit;
	private TextView clearMobileView;
	private TextView pwdVisibleView;
	private LinearLayout codeLayout;
	private EditText codeEdit;
	private TextView agreementView;
	private SimpleDraweeView codeImage;
	private ImageView refreshCodeImage;
	private Animation refreshAnim;

	private Button loginButton;
	private TextView forgetPwdView;
	private TextView registerView;

	/**
	 * The dialing code and region start from the StringUtils defaults and may be replaced by
	 * intent extras or by a choice from the phone-number list.
	 */
	private String mbCode = StringUtils.getDefaultMbCode();
	private String mbRegion = StringUtils.getDefaultMbRegion();

	private String mobile = "";
	private String password = "";
	private String captcha = "";
	/**
	 * loginType comes from the "login_type" extra; values 1 and 3 change several branches: no
	 * forced password change, errors returned to the caller, and switch-account tagging in
	 * forgot-password launches.
	 */
	private int loginType = 0;
	private UserUtils userUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Prefill values are read before the layout exists and are applied to the views only
			// after initViews.
			Intent intent = getIntent();
			if (intent.hasExtra("mobile")) {
				mobile = intent.getStringExtra("mobile");
			}
			if (intent.hasExtra("mbregion")) {
				mbRegion = intent.getStringExtra("mbregion");
			}
			if (intent.hasExtra("mbcode")) {
				mbCode = intent.getStringExtra("mbcode");
			}
		} catch (Exception e) {
		}

		// greenrobot EventBus throws if the same subscriber registers twice, hence the check.
		if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
			EventBusManager.getInstance().getEventBus().register(this);
		}

		setContentView(R.layout.activity_login_view);

		if (getIntent().hasExtra("login_type")) {
			this.loginType = getIntent().getIntExtra("login_type", 0);
		}
		userUtils = UserUtils.getInstance();

		initViews();

		updateLocationText();
		// Setting the text fires mobileWatcher, which refreshes the buttons; the cursor is then
		// moved to the end of the number.
		if (!TextUtils.isEmpty(mobile)) {
			mobileEdit.setText(mobile);
            mobileEdit.setSelection(mobileEdit.getText().length());
		}
	}

	@Override
	protected void onDestroy() {
		if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
			EventBusManager.getInstance().getEventBus().unregister(this);
		}
		super.onDestroy();
	}

	private void initViews() {
		loadingView = findViewById(R.id.loading_view);

		// The loading overlay starts hidden and is shown only while a login request is pending.
		hideLoading();

		backButton = (TextView) findViewById(R.id.top_bar_left_btn);
		backButton.setOnClickListener(this);

		locationText = (TextView) findViewById(R.id.mobile_location_tv);
		locationText.setOnClickListener(this);

		mobileEdit = (EditText) findViewById(R.id.mobile_et);
		mobileEdit.addTextChangedListener(mobileWatcher);
		pwdEdit = (EditText) findViewById(R.id.pwd_et);
		pwdEdit.addTextChangedListener(pwdWatcher);
		codeEdit = (EditText) findViewById(R.id.code_et);
		codeEdit.addTextChangedListener(codeWatcher);

		clearMobileView = (TextView) findViewById(R.id.clear_mobile_tv);
		clearMobileView.setOnClickListener(this);
		pwdVisibleView = (TextView) findViewById(R.id.pwd_visible_tv);
		pwdVisibleView.setOnClickListener(this);

		codeLayout = (LinearLayout) findViewById(R.id.code_layout);
		codeImage = (SimpleDraweeView) findViewById(R.id.code_iv);
		refreshCodeImage = (ImageView) findViewById(R.id.refresh_code_iv);

		agreementView = (TextView) findViewById(R.id.agreement_tv);
		AgreementTextUtils.applyAgreementColor(this, agreementView, getResources().getColor(R.color.user_agreement_color_c));
		// The rotation plays on the refresh icon while a new captcha loads; the linear
		// interpolator keeps the spin speed even, and the type 16 handler stops it.
		refreshAnim = AnimationUtils.loadAnimation(this, R.anim.refresh_code_rotate_anim);
		LinearInterpolator li = new LinearInterpolator();
		refreshAnim.setInterpolator(li);
		refreshCodeImage.setOnClickListener(this);

		loginButton = (Button) findViewById(R.id.login_btn);
		loginButton.setOnClickListener(this);

		forgetPwdView = (TextView) findViewById(R.id.forget_pwd_tv);
		forgetPwdView.setOnClickListener(this);
		registerView = (TextView) findViewById(R.id.goto_resister_tv);
		registerView.setOnClickListener(this);
	}

	/**
	 * Builds prefix plus policy text in which only the policy part is a clickable span; for
	 * example, a 10-character prefix and a 6-character policy give a span from 10 to 16.
	 * LinkMovementMethod lets the span receive taps, and the transparent highlight hides the tap
	 * color.
	 */
	private void setAgreementText(TextView agreementView) {
		if (agreementView == null) {
			return;
		}

		String prefix = StringUtils.getString(R.string.user_login_agree);
		String regPolicy = StringUtils.getString(R.string.user_regist_agreement);
		String combine = prefix + regPolicy;

		agreementView.setMovementMethod(LinkMovementMethod.getInstance());

		SpannableStringBuilder style = new SpannableStringBuilder(combine);

		int startIndex = combine.indexOf(regPolicy);
		int endIndex = startIndex + regPolicy.length();
		int color = getResources().getColor(R.color.user_agreement_color_c);
		style.setSpan(new AgreementClickableSpan.RegAgreementTextClick(this, color), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		agreementView.setText(style);
		agreementView.setHighlightColor(getResources().getColor(android.R.color.transparent));
	}

	private void updateClearButton() {
		if (TextUtils.isEmpty(mobile)) {
			clearMobileView.setVisibility(View.GONE);
		} else {
			clearMobileView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Login stays disabled until both mobile and password are non-empty; the captcha is checked
	 * only in doLogin.
	 */
	private void updateLoginButton() {
		if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(password)) {
			loginButton.setEnabled(false);
		} else {
			loginButton.setEnabled(true);
		}
	}

	/**
	 * onTextChanged receives the full new text, so mobile always mirrors the field, including when
	 * it is cleared.
	 */
	private TextWatcher mobileWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			mobile = s.toString();
			updateLoginButton();
			updateClearButton();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	private TextWatcher pwdWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			password = s.toString();
			updateLoginButton();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * The captcha is only stored; it plays no part in enabling the login button.
	 */
	private TextWatcher codeWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			captcha = s.toString();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * Comparing against the shared PasswordTransformationMethod instance tells which mode is
	 * active; the selection is put back at the end so the cursor stays after the last character.
	 */
	private void togglePwdVisible() {
		if (pwdEdit.getTransformationMethod() == PasswordTransformationMethod.getInstance()) {
			pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			pwdEdit.setSelection(pwdEdit.length());
			pwdVisibleView.setBackgroundResource(R.drawable.icon_xsmm3x);
		} else {
			pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
			pwdEdit.setSelection(pwdEdit.length());
			pwdVisibleView.setBackgroundResource(R.drawable.icon_gbxs3x);
		}
	}

	/**
	 * Events that arrive once finishing has begun are dropped. Type 45 just closes the screen,
	 * type 15 is handled as a login reply, and type 16 as a captcha reply.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(UserBean info) {
		if(isFinishing()){
			return;
		}
		switch (info.type) {
			case 45:
				finish();
				break;

			case 15:
				// Returns without touching any view when isDestroy is set.
				if (isDestroy) {
					return;
				}
				hideLoading();
				if (info.errno == 0) {
					// A successful reply whose anchorBean is flagged weak sends the user to change
					// the password first, except for loginType 1 and 3; the final result then
					// comes back through REQUEST_MODIFY_PWD.
					if (info.anchorBean != null && info.anchorBean.weak
							&& loginType != 1 && loginType != 3) {
						Intent intent = new Intent(this, ModifyPwdActivity.class);
						if (!TextUtils.isEmpty(mobile)) {
							intent.putExtra("mobile", mobile);
						}
						startActivityForResult(intent, REQUEST_MODIFY_PWD);
					} else {
						onLoginSuccess();
					}
				} else if (info.errno == 1122 || info.errno == 1120 || info.errno == 1010) {
					// Error codes 1122, 1120 and 1010 reveal the captcha row and fetch a new
					// image; for 1120 the typed captcha is cleared as well.
					if (info.errno == 1120) {
						codeEdit.setText(null);
					}
					ToastUtils.showToast(this, info.errmsg);
					codeLayout.setVisibility(View.VISIBLE);
					refreshCaptcha();
				}else if (info.errno == 1142) {
                    // For 1142 a dialog is shown that touching outside cannot dismiss; confirming
                    // it returns RESULT_SWITCH_ACCOUNT with type 1.
                    final CustomDialog customDialog;
                    customDialog = new CustomDialog(this, R.style.CustomDialog, R.layout.dialog_account_locked);
                    customDialog.setCanceledOnTouchOutside(false);
                    customDialog.setDismissListener(new CustomDialog.DismissListener() {
                        @Override
                        public void onCLickOk() {
                            customDialog.dismiss();
                            finishWithResult(true);
                        }

                        @Override
                        public void Trigger(Object returnValue) {

                        }

                        @Override
                        public void onClickCancel() {

                        }
                    });
                    customDialog.show();
                } else if (info.errno == 1143) {
                    // For 1143 the captcha row is hidden and the same type 1 result is returned
                    // without a dialog.
                    if (codeLayout != null && codeLayout.isShown()) {
                        codeLayout.setVisibility(View.GONE);
                    }
                    finishWithResult(true);
                } else if (info.errno == 1147) {
                    // For 1147 DoUnsuspendActivity opens with "login" in its mobile extra, and
                    // this screen stays open underneath.
                    Intent intent = new Intent(this, DoUnsuspendActivity.class);
                    intent.putExtra("mobile", "login");
                    startActivity(intent);
                } else {
					// For any other error, loginType 1 or 3 hands the error text and number back
					// to the caller as RESULT_CANCELED; other types show a toast with the server
					// message, or a generic failure text if it is empty.
					if (loginType == 1 || loginType == 3) {
						Intent intent = new Intent();
						intent.putExtra("errorMsg", info.errmsg);
						intent.putExtra("errorno", info.errno);
						setResult(RESULT_CANCELED, intent);
						finish();
					} else {
						ToastUtils.showToast(this,TextUtils.isEmpty(info.errmsg) ? getString(R.string.login_fail_text) : info.errmsg);
					}
				}
				break;

			case 16:
				if (isDestroy) {
					return;
				}
				refreshCodeImage.clearAnimation();
				// The random query value makes each captcha URL distinct, so the image loader
				// fetches a new image instead of reusing a cached one; an existing "?" decides
				// between "&rand=" and "?rand=".
				if (info.errno == 0 && !TextUtils.isEmpty(info.captcha)) {
					if (info.captcha.contains("?")) {
						info.captcha += "&rand=" + SystemClock.uptimeMillis();
					} else {
						info.captcha += "?rand=" + SystemClock.uptimeMillis();
					}
					FrescoImageLoader.getInstance().loadImage(codeImage, info.captcha);
				}
				break;

		}
	}

	private void refreshCaptcha(){
		// The captcha is requested for the full number, dialing code included, with the current
		// region and code.
		UserNetHelper.requestCaptcha(getFullMobile(), mbRegion, mbCode, null);
	}

	/**
	 * Checks run in order: network, password pattern, then captcha (only while the captcha row is
	 * showing); the first failure shows a toast and no request is sent.
	 */
	private void doLogin() {
		if (!HttpUtils.isNetworkConnected(this)) {
			ToastUtils.showToast(this, getString(R.string.network_disabled));
			return;
		}
		if (!ValidateUtils.isValidPassword(password)) {
			ToastUtils.showToast(this, getString(R.string.pwd_pattern_error_text));
			return;
		}
		if (codeLayout.isShown() && TextUtils.isEmpty(captcha)) {
			ToastUtils.showToast(this, getString(R.string.validate_code_empty_text));
			return;
		}
		showLoading();
		UserRequestLoginParams params = new UserRequestLoginParams();
		params.mobile = getFullMobile();
		// The password is sent as the result of MD5Util.md5String, not as typed.
		params.password = MD5Util.md5String(password);
		params.captcha = captcha;
		params.mbregion = mbRegion;
		params.mbcode = mbCode;
		params.loginType = loginType;
		params.touristNickName = OptimizeService.getTouristNickName();
		params.liveUserId = OptimizeService.getLiveUserId();
		// The reply arrives later as a type 15 UserBean event, which hides the loading view again.
		UserNetHelper.login(params, null);
	}


	private void gotoForgetPwd() {
		Intent intent = new Intent(this, ForgetPwdActivity.class);
		// getTrimmedLength keeps a whitespace-only number such as "  " from being passed on.
		if (!TextUtils.isEmpty(mobile) && TextUtils.getTrimmedLength(mobile) > 0) {
			intent.putExtra("mobile", mobile);
		}
		if (!TextUtils.isEmpty(mbRegion)) {
			intent.putExtra("mbregion", mbRegion);
		}
		if (!TextUtils.isEmpty(mbCode)) {
			intent.putExtra("mbcode", mbCode);
		}
		if (loginType == 3 || loginType == 1) {
			intent.putExtra("from", "switchaccount");
		}
		startActivity(intent);
	}

	/**
	 * locked adds type 1 to the result; both callers pass true.
	 */
	private void finishWithResult(boolean locked) {
		Intent intent_back = new Intent();
        if (locked) {
            intent_back.putExtra("type", 1);
        }
		if (!TextUtils.isEmpty(mobile) && TextUtils.getTrimmedLength(mobile) > 0) {
			intent_back.putExtra("mobile", mobile);
		}
		if (!TextUtils.isEmpty(mbRegion)) {
			intent_back.putExtra("mbregion", mbRegion);
		}
		if (!TextUtils.isEmpty(mbCode)) {
			intent_back.putExtra("mbcode", mbCode);
		}
		intent_back.putExtra("login_type", this.loginType);

		setResult(RESULT_SWITCH_ACCOUNT, intent_back);
		finish();
	}

	private void openPhoneNumberList(){
		Intent intent = new Intent(this, PhoneNumberListActivity.class);
		startActivityForResult(intent, REQUEST_PHONE_LIST);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.top_bar_left_btn:
				onBackPressed();
				break;

			case R.id.clear_mobile_tv:
				// Clearing the field fires mobileWatcher, which empties mobile, hides this button
				// and disables login.
				mobileEdit.setText("");
				break;
			case R.id.pwd_visible_tv:
				togglePwdVisible();
				break;
			case R.id.refresh_code_iv:
				// A captcha cannot be fetched without a number, because the request is keyed on
				// getFullMobile.
				if (TextUtils.isEmpty(mobile)) {
					ToastUtils.showToast(this, getString(R.string.mobile_num_empty_text));
					return;
				}
				refreshCodeImage.startAnimation(refreshAnim);
				refreshCaptcha();
				break;
			case R.id.goto_resister_tv:
				Intent intent = new Intent(this, RegisterActivity.class);
				// The register screen receives type 2 for loginType 1 and type 3 for loginType 3;
				// other types send no extra.
				if (loginType == 1) {
					intent.putExtra("type", 2);
				} else if (loginType == 3) {
					intent.putExtra("type", 3);
				}
				startActivityForResult(intent, REQUEST_REGISTER);
				break;
			case R.id.forget_pwd_tv:
				gotoForgetPwd();
				break;
			case R.id.login_btn:
				EventAgentWrapper.onEvent(this, "login_click_phone");	
				doLogin();
				break;
			case R.id.mobile_location_tv:
				openPhoneNumberList();
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A password change or registration that ends with RESULT_OK counts as a completed login.
		if (requestCode == REQUEST_MODIFY_PWD){
			if (resultCode == RESULT_OK) {
				onLoginSuccess();
			}
		} else if (requestCode == REQUEST_REGISTER){
			if (resultCode == RESULT_OK){
				onLoginSuccess();
			} else if (resultCode == RESULT_CANCELED) {
				if (data != null) {
					setResult(RESULT_CANCELED, data);
				}
				finish();
			}
		} else if (requestCode == REQUEST_PHONE_LIST){
			// Only a non-null bean from the list updates the region and dialing code; the number
			// field itself is left as it is.
			if (resultCode == Activity.RESULT_OK && data != null){
				PhoneNumberBean bean = data.getParcelableExtra("bean");
				if (bean != null){
					mbRegion = bean.zh;
					mbCode = bean.codes;
					updateLocationText();
				}
			}
		}
	}

	private void updateLocationText(){
		locationText.setText(mbCode);
	}

	private void showLoading() {
		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
		}
	}

	private void hideLoading() {
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}
	}

	private void onLoginSuccess(){
		// Clears UserBean.needAuth, hides the keyboard and reports RESULT_OK before closing.
		UserBean.needAuth = false;
		Utils.hideSoftInput(this);
		setResult(Activity.RESULT_OK);
		finish();
	}

	/**
	 * A number typed with a leading "+" is used as it is; otherwise the dialing code is put in
	 * front, so mbCode "+1" and mobile "2000" give "+12000", and an empty code yields the bare
	 * number.
	 */
	private String getFullMobile() {
		if (!TextUtils.isEmpty(mobile) && mobile.startsWith("+")) {
			return mobile;
		} else {
			return (TextUtils.isEmpty(mbCode)) ? "" + mobile : mbCode + mobile;
		}
	}
}
