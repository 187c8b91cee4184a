/*
 * Screen for renaming a fans club. onCreate reads the anchor uid, club id and current name from
 * the launching Intent, then sets up the edit field and buttons. The confirm button validates the
 * typed name and closes at once if it equals the current name; otherwise it stores the name in
 * pendingName and calls submitName, which sends it through FansGroupManagerV2. Only a response
 * whose data object parses into a ClubInfo updates clubName and the cached ClubBean, posts a
 * FansGroupEventBean and closes the screen.
 */
package com.bralefen.fansgroup;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.engine.utils.JSONUtils;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.bean.ClubBean;
import com.bralefen.fansgroup.beanv2.ClubInfo;
import com.bralefen.fansgroup.beanv2.FansGroupEventBean;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.views.TopBarView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ModifyClubNameActivity extends BaseFragmentActivity {

	public static final String EXTRA_ANCHOR_UID = "anchor_uid";
	public static final String EXTRA_CLUB_ID = "club_id";
	public static final String EXTRA_CLUB_NAME = "club_name";

	/**
	 * Both ids are passed unchanged to every rename request.
	 */
	private String anchorUid;
	private String clubId;

	/**
	 * The name the screen treats as current: it is seeded from the Intent, compared against on
	 * confirm, and replaced only after a successful response.
	 */
	private String clubName;
	private String pendingName;
	private TopBarView topBar;
	private EditText nameEdit;
	private Button confirmButton;
	/**
	 * matches() requires the whole input to be exactly three characters from U+4E00 to U+9FA5, so
	 * a name of three such ideographs passes, while two ideographs, four ideographs or any Latin
	 * letter fails.
	 */
	private final Pattern namePattern = Pattern.compile("[\u4e00-\u9fa5]{3}");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_fansgroup_name);
		readArguments();
		initViews();
	}

	private void readArguments() {
		// Missing extras leave the fields null, and any exception while reading the Intent is
		// swallowed, which leaves the same nulls.
		try {
			Intent intent = getIntent();
			anchorUid = intent.getStringExtra(EXTRA_ANCHOR_UID);
			clubId = intent.getStringExtra(EXTRA_CLUB_ID);
			clubName = intent.getStringExtra(EXTRA_CLUB_NAME);
		} catch (Exception e) {
			// Ignore
		}
	}

	private void initViews() {
		topBar = (TopBarView) findViewById(R.id.modif_fansgroup_name_top_bar);
		topBar.showDivider(true);

		nameEdit = (EditText) findViewById(R.id.edit_name_et);
		nameEdit.setText(clubName);
		nameEdit.setSelection(nameEdit.getText().length()); // 手动设置默认光标位置
		confirmButton = (Button) findViewById(R.id.btn_confirm);
		topBar.leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.hideSoftInput(v);
				// finish is posted to the view's queue so the hide-keyboard call is issued before
				// the activity closes.
				v.post(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				});
			}
		});
		topBar.titleView.setText(StringUtilsLite.getAppString(R.string.fans_modefy_name));
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (nameEdit == null) {
					ToastUtils.showToastText(ModifyClubNameActivity.this, StringUtilsLite.getAppString(R.string.fans_commit_error_name));
					return;
				}
				Editable text = nameEdit.getText();
				if (text == null) {
					ToastUtils.showToastText(ModifyClubNameActivity.this, StringUtilsLite.getAppString(R.string.fans_commit_error_name));
					return;
				}
				String _clubName = text.toString();
				// Rejects empty and whitespace-only input, for example "   ", before the pattern
				// check; every rejection shows the same error toast.
				if (TextUtils.isEmpty(_clubName) || TextUtils.isEmpty(_clubName.trim()) || TextUtils.equals(_clubName, "")) {
					ToastUtils.showToastText(ModifyClubNameActivity.this, StringUtilsLite.getAppString(R.string.fans_commit_error_name));
					return;
				}
				Matcher m = namePattern.matcher(_clubName);
				boolean matches = m.matches();
				if (!matches) {
					ToastUtils.showToastText(ModifyClubNameActivity.this, StringUtilsLite.getAppString(R.string.fans_commit_error_name));
					return;
				}
				// An unchanged name sends nothing and just closes the screen.
				if (TextUtils.equals(_clubName, clubName)) {
					Utils.hideSoftInput(ModifyClubNameActivity.this);
					finish();
					return;
				}
				// clubName is replaced only after the request succeeds.
				pendingName = _clubName;
				submitName();
			}
		});
	}

	private void submitName() {
		if (!HttpUtils.isNetworkAvailable(this)) {
			ToastUtils.showToastRes(this, R.string.network_disabled);
			return;
		}
		// Captured into a final local so the response handler stores exactly the name that was
		// sent, even if pendingName changes before the response arrives.
		final String newName = pendingName;
		FansGroupManagerV2.getInstance().requestCreateClub(anchorUid, clubId, newName, new JsonRequestListener() {
			@Override
			public void onResponse(JSONObject json) {
				// A response that arrives after the activity has finished is dropped without
				// touching any state.
				if (Utils.isActivityFinished(ModifyClubNameActivity.this)) {
					return;
				}
				try {
					JSONObject js= json.optJSONObject("data");
					// If data is absent or does not parse, nothing happens: no toast is shown, the
					// screen stays open and clubName is unchanged. Exceptions are swallowed the
					// same way.
					if (js != null) {
						ClubInfo clubInfo = JSONUtils.fromJson(ClubInfo.class, js.toString());
						if (clubInfo != null) {
							clubName = newName;
							// The cache is looked up by the anchor uid from the response rather
							// than the one from the Intent, and the cached bean's name is updated
							// in place if one exists.
							ClubBean clubBean = ClubBeanCache.getInstance().getBean(clubInfo.anchor_uid);
							if (clubBean != null) {
								clubBean.club_name = clubName;
							}
							EventBusManager.getInstance().getEventBus().post(new FansGroupEventBean(1).setClubInfo(clubInfo));
							Utils.hideSoftInput(ModifyClubNameActivity.this);
							finish();
						}
					}
				} catch (Exception e) {
					// Ignore
				}
			}

			@Override
			public void onFailure(HttpError t, int errno, String errmsg, JSONObject json) {
				if (isFinishing()) {
					return;
				}
				// Shows the server's errmsg as it is; clubName keeps its old value, so the same
				// name can be submitted again.
				ToastUtils.showToastText(ModifyClubNameActivity.this, errmsg);
			}
		});
	}
}
