/*
 * Screen for editing a fans club notice. onCreate reads the anchor uid, club id and current notice
 * from the Intent, then sets up the top bar and edit field. Confirm trims the text, rejects blanks
 * and closes if nothing changed; otherwise it calls submitNotice, which sends the trimmed text
 * through FansGroupManagerV2.requestUpdateDescription. A response whose data parses into ClubInfo
 * updates clubNotice, posts a FansGroupEventBean and closes the screen, while a failure only shows
 * the server message.
 */
package com.bralefen.fansgroup;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.engine.utils.JSONUtils;
import com.bralefen.base.BaseFragmentActivity;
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

import org.json.JSONObject;

public class ModifyClubNoticeActivity extends BaseFragmentActivity {

	public static final String EXTRA_ANCHOR_UID = "anchor_uid";
	public static final String EXTRA_CLUB_ID = "club_id";
	public static final String EXTRA_CLUB_NOTICE = "club_notice";

	private String anchorUid;
	private String clubId;
	/**
	 * Holds the last notice known to be saved; confirm compares the trimmed input against it to
	 * skip unchanged submissions.
	 */
	private String clubNotice;

	private TopBarView topBar;
	private EditText noticeEdit;
	private Button confirmButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_fansgroup_notice);
		readArguments();
		initViews();
	}

	private void readArguments() {
		// Absent extras leave these fields null, and any exception while reading the Intent is
		// ignored.
		try {
			Intent intent = getIntent();
			anchorUid = intent.getStringExtra(EXTRA_ANCHOR_UID);
			clubId = intent.getStringExtra(EXTRA_CLUB_ID);
			clubNotice = intent.getStringExtra(EXTRA_CLUB_NOTICE);
		} catch (Exception e) {
			// Ignore
		}
	}

	private void initViews() {
		topBar = (TopBarView) findViewById(R.id.top_bar);
		topBar.showDivider(true);
		topBar.leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.hideSoftInput(v);
				// Posting finish after hiding the keyboard lets the hide request go out before the
				// activity is torn down.
				v.post(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				});
			}
		});
		noticeEdit = (EditText) findViewById(R.id.edit_notice_et);
		noticeEdit.setText(clubNotice);
		noticeEdit.setSelection(noticeEdit.getText().length());
		confirmButton = (Button) findViewById(R.id.btn_confirm);
		topBar.titleView.setText(StringUtilsLite.getAppString(R.string.fans_modefy_notice));
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Whitespace-only input such as "  " fails this check, and the field is then
				// cleared so the stray spaces disappear.
				if (TextUtils.isEmpty(noticeEdit.getText().toString().trim())) {
					ToastUtils.showToastText(ModifyClubNoticeActivity.this,
							StringUtilsLite.getAppString(R.string.fans_notice_cant_empty));
					noticeEdit.setText(null);
					return;
				}
				// The comparison uses the trimmed text, so adding only leading or trailing spaces
				// to the saved notice counts as unchanged.
				if (TextUtils.equals(noticeEdit.getText().toString().trim(), clubNotice)) {
					Utils.hideSoftInput(ModifyClubNoticeActivity.this);
					finish();
					return;
				}
				// The trimmed text is what gets stored and sent. It replaces clubNotice only after
				// the update succeeds, so a retry after failure with the same text is sent again.
				submitNotice();
			}
		});
	}

	private void submitNotice() {
		// Without a network, a toast is shown and nothing is sent.
		if (!HttpUtils.isNetworkAvailable(this)) {
			ToastUtils.showToastRes(this, R.string.network_disabled);
			return;
		}
		// The text is reread and trimmed here and captured as final, so the success handler stores
		// exactly the value that was sent.
		final String notice = noticeEdit.getText().toString().trim();
		FansGroupManagerV2.getInstance().requestUpdateDescription(
				anchorUid, clubId, notice, new JsonRequestListener() {
					@Override
					public void onResponse(JSONObject json) {
						// Responses that arrive after the activity starts finishing are ignored.
						if (isFinishing()) {
							return;
						}
						try {
							JSONObject js= json.optJSONObject("data");
							// A missing data object or an unparsable ClubInfo leaves the screen
							// open with no message, and parse exceptions are swallowed.
							if (js != null) {
								ClubInfo clubInfo = JSONUtils.fromJson(ClubInfo.class, js.toString());
								if (clubInfo != null) {
									clubNotice = notice;
									EventBusManager.getInstance().getEventBus().post(new FansGroupEventBean(2).setClubInfo(clubInfo));
									Utils.hideSoftInput(ModifyClubNoticeActivity.this);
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
						// The server's message is shown as it is, and the typed text stays in the
						// field for further editing.
						ToastUtils.showToastText(ModifyClubNoticeActivity.this, errmsg);
					}
				});
	}
}
