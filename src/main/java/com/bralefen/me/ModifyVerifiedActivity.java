/*
 * Lets a verified user edit real name, credential number, nickname and signature, then confirm the
 * edit with an SMS code. The fields start from UserUtils and are then overwritten by the fetched
 * verified info (event type 24). The top-right button validates the inputs, stores them in
 * verifiedInfo and starts a chain on the event bus. If nickname or signature changed, a nickname
 * check runs first and its type-26 answer requests the SMS code; otherwise the code is requested
 * straight away. A successful type-5 answer opens ValidateCodeActivity, and an OK result there
 * finishes this screen with RESULT_OK.
 */
package com.bralefen.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.bralefen.R;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.manager.EventBusManager;
import com.bralefen.me.bean.VerifiedInfoBean;
import com.bralefen.network.HttpUtils;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.bralefen.user.ValidateCodeActivity;
import com.bralefen.user.bean.UserBean;
import com.bralefen.user.bind.BindDialogManager;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.TopBarView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifyVerifiedActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private EditText realnameEdit;
	private EditText credentialsEdit;
	private EditText phoneEdit;
	private EditText nicknameEdit;
	private EditText signatureEdit;
	/**
	 * Built again on each submit that passes validation and handed to ValidateCodeActivity; null
	 * until then.
	 */
	private VerifiedInfoBean verifiedInfo;
	private TopBarView topBar;
	/**
	 * Set only by phoneWatcher; the phone field is never prefilled, so this stays null until the
	 * user types.
	 */
	private String phone;
    private View loadingView;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_verifiedinfo_view);
		if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
			EventBusManager.getInstance().getEventBus().register(this);
		}
		initViews();

		// The reply arrives asynchronously as a UserBean, so the bus registration above must come
		// first or the reply would be missed.
		UserHttpManager.getInstance().fetchVerifiedInfo(null);
	}

	private void initViews() {
        loadingView = findViewById(R.id.loading_view);
        // Hidden at start; only a submit shows it, and a failed nickname check or the type-5 SMS
        // answer hides it again.
        hideLoading();
		topBar = (TopBarView) findViewById(R.id.actionbar_view_layout);
		topBar.titleView.setText(StringUtils.getString(R.string.me_modify_authentication_info, new Object[0]));
		topBar.rightButton.setText(StringUtils.getString(R.string.user_next_step_text, new Object[0]));
		topBar.rightButton.setOnClickListener(this);

        realnameEdit = (EditText) findViewById(R.id.edit_userinfo_realname_edittext);
		credentialsEdit = (EditText) findViewById(R.id.edit_userinfo_cer_edittext);
		phoneEdit = (EditText) findViewById(R.id.edit_userinfo_phone_edittext);
		phoneEdit.addTextChangedListener(phoneWatcher);
		nicknameEdit = (EditText) findViewById(R.id.edit_userinfo_nickname_edittext);
		signatureEdit = (EditText) findViewById(R.id.edit_userinfo_sign_edittext);

		realnameEdit.setText(UserUtils.getRealName());
		credentialsEdit.setText(UserUtils.getCredentials());
		nicknameEdit.setText(UserUtils.getNickname());
		signatureEdit.setText(UserUtils.getSignature());
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(UserBean bean) {
        // Events can still arrive while the activity is finishing; its views are then left
        // untouched.
        if (isFinishing()) {
            return;
        }
		switch (bean.type) {
		case 5:
            hideLoading();
			if (bean.errno == 0) {
				ToastUtils.showToast(this, getString(R.string.sms_code_send_ok_text));
				openValidateCode();
				// Unregisters after opening the code screen so that later UserBean events are not
				// handled here while ValidateCodeActivity is open. onClick registers again before
				// the next submit.
				if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
					EventBusManager.getInstance().getEventBus().unregister(this);
				}
			} else {
				ToastUtils.showToast(this, bean.errmsg);
			}
			break;
		case 26:
			if (bean.errno == 0) {
				// The nickname check passed, so the chain goes on to the SMS request of type
				// "verify". The loading view stays up until its type-5 answer.
				UserNetHelper.requestSmsCode(getFullPhone(),
						"verify", UserUtils.getInstance().getUserId(), UserUtils.getInstance().getToken(), null);
			} else {
                hideLoading();
                ToastUtils.showToast(this, StringUtils.getString(R.string.me_nickname_illegal, new Object[0]));
			}
			break;
		case 24:
			if (bean.errno == 0) {
				// A failed fetch or a null verifiedInfo leaves the fields as prefilled from
				// UserUtils.
				VerifiedInfoBean fetchedInfo = bean.verifiedInfo;
				if (fetchedInfo != null)
					fillVerifiedInfo(fetchedInfo);
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_right_btn:
			if (!HttpUtils.isNetworkAvailable(this)) {
				// 网络异常
				ToastUtils.showToast(this, getString(R.string.network_disabled));
				return;
			}
			// Fields are checked in screen order, and the first empty one stops the submit with
			// its own toast. Text is not trimmed, so a single space passes.
			String realname = realnameEdit.getText().toString();
			if (TextUtils.isEmpty(realname)) {
				ToastUtils.showToast(this, StringUtils.getString(R.string.me_authentication_name_cannot_null, new Object[0]));
				return;
			}
			String credentials = credentialsEdit.getText().toString();
			if (TextUtils.isEmpty(credentials)) {
				ToastUtils.showToast(this, StringUtils.getString(R.string.me_authentication_cannot_null, new Object[0]));
				return;
			}
			String nickname = nicknameEdit.getText().toString();
			if (TextUtils.isEmpty(nickname)) {
				ToastUtils.showToast(this, StringUtils.getString(R.string.me_nickname_cannot_null, new Object[0]));
				return;
			}
			String signature = signatureEdit.getText().toString();
			if (TextUtils.isEmpty(signature)) {
				ToastUtils.showToast(this, StringUtils.getString(R.string.me_signature_cannot_null, new Object[0]));
				return;
			}
			// phone comes from the watcher, not from the EditText, so a value that was never typed
			// (null) is rejected here too.
			if (TextUtils.isEmpty(phone)) {
				ToastUtils.showToast(this, StringUtils.getString(R.string.me_phone_number_cannot_null, new Object[0]));
				return;
			}
			verifiedInfo = new VerifiedInfoBean();
			verifiedInfo.credentials = credentials;
			verifiedInfo.realname = realname;
			verifiedInfo.mobile = getFullPhone();
			verifiedInfo.nickname = nickname;
            verifiedInfo.signature = signature;
			// Registration may have been dropped after an earlier successful type-5 event, so it
			// is restored before the requests whose answers this screen waits for.
			if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
				EventBusManager.getInstance().getEventBus().register(this);
			}
            showLoading();
            // The JSON object only counts which of nickname and signature differ from UserUtils;
            // it is never sent. The nickname check runs even when only the signature changed: same
            // nickname plus a new signature gives length 1 and calls checkNickname.
            JSONObject json = new JSONObject();
            try {
                if (!UserUtils.getNickname().equals(nickname)) {
                    json.put("nickname",nickname);
                }
                if (!UserUtils.getSignature().equals(signature)) {
                    json.put("signature",signature);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (json.length() > 0) {
                UserHttpManager.getInstance().checkNickname(nickname, null);
            } else {
                UserNetHelper.requestSmsCode(getFullPhone(),
                        "verify", UserUtils.getInstance().getUserId(), UserUtils.getInstance().getToken(), null);
            }
			break;
		}
	}

	private void openValidateCode() {
		Intent activityIntent = new Intent(this, ValidateCodeActivity.class);
		// The cast requires VerifiedInfoBean to be Parcelable. Request code 1001 is the one
		// onActivityResult accepts.
		activityIntent.putExtra("verifiedInfoBean", (android.os.Parcelable) verifiedInfo);
		activityIntent.putExtra("type", 2);
		startActivityForResult(activityIntent, 1001);
	}

	private void fillVerifiedInfo(VerifiedInfoBean bean) {
		realnameEdit.setText(bean.realname);
		credentialsEdit.setText(bean.credentials);
		nicknameEdit.setText(bean.nickname);
		signatureEdit.setText(bean.signature);
	}

	private TextWatcher phoneWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			phone = s.toString();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	public void onClickTopLeftListener(View v) {
		onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
			EventBusManager.getInstance().getEventBus().unregister(this);
		}
	}

	/**
	 * Any other result, including backing out of the code screen, keeps this screen open with its
	 * inputs. On success it finishes directly, without the back-press dialog.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1001 && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		final BindDialogManager manager = new BindDialogManager(this);
		manager.show(BindDialogManager.BindType.Logout, StringUtils.getString(R.string.me_modify_uncommitted_cancel, new Object[0]), "",
				new BindDialogManager.ButtonClickListener() {

					@Override
					public void onCancel() {
						manager.dismiss();
					}

					@Override
					public void onConfirm() {
						manager.dismiss();
						finish();
					}

				});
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

    /**
     * A number that already starts with "+" is used as typed; anything else gets the default
     * country code prepended, so "5551234" becomes that code followed by "5551234".
     */
    private String getFullPhone() {
        if (!TextUtils.isEmpty(phone) && phone.startsWith("+")) {
            return phone;
        }
        return StringUtils.getDefaultCountryCode() + phone;
    }
}
