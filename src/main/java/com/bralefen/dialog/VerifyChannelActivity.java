/*
 * Activity laid out as a dialog that asks the user to go through verification. It reads a
 * VerifyNotice from the "verifyNotice" intent extra, falls back to a built-in default, and fills
 * the title, body and button texts from it. Confirm opens the notice URL through JumpUtils.H5Inner
 * when the URL is non-empty, then finishes; cancel just finishes. VerifyInfo and VerifyNotice are
 * Parcelable beans whose write order must match the read order in their Parcel constructors.
 */
package com.bralefen.dialog;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.base.BaseActivity;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.StringUtils;
import com.lidroid.xutils.BaseBean;

public class VerifyChannelActivity extends BaseActivity implements View.OnClickListener {
	public TextView sureButton;
	public TextView cancelButton;
	public TextView titleView;
	public TextView contentView;
	public VerifyNotice notice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_common);
		setSwipeBackEnabled(false);
		sureButton = (TextView) findViewById(R.id.tv_sure);
		cancelButton = (TextView) findViewById(R.id.tv_cancel);
		titleView = (TextView) findViewById(R.id.tv_title);
		contentView = (TextView) findViewById(R.id.tv_content);
		sureButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		notice = getIntent().getParcelableExtra("verifyNotice");
		// A missing or unparcelable-as-null extra falls back to the shared default notice.
		if (notice == null) {
			notice = VerifyNotice.getDefault();
		}
		setTitle(notice.title);
		setContent(notice.text);
		setSureText(StringUtils.getString(R.string.dialog_goto_certification));
		setCancelText(StringUtils.getString(R.string.dialog_cancel));
		// In night mode both buttons use the pink text color.
		if (PreferenceManager.isNightMode()) {
			cancelButton.setTextColor(getResources().getColor(R.color.text_pink_bingbing));
			sureButton.setTextColor(getResources().getColor(R.color.text_pink_bingbing));
		}
	}

	public void setTitle(String text) {
		if (titleView != null) {
			titleView.setText(text);
		}
		// A null or empty string hides the view, so a notice without a title collapses that row.
		if (TextUtils.isEmpty(text)) {
			titleView.setVisibility(View.GONE);
		} else {
			titleView.setVisibility(View.VISIBLE);
		}
	}

	public void setContent(String text) {
		if (contentView != null) {
			contentView.setText(text);
		}
		// Same rule as the title: an empty body hides the content view.
		if (TextUtils.isEmpty(text)) {
			contentView.setVisibility(View.GONE);
		} else {
			contentView.setVisibility(View.VISIBLE);
		}
	}

	public void setContentTextSize(float size) {
		if (contentView != null) {
			contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
		}
	}

	public void setCancelText(String text) {
		// Empty text leaves the label from the layout in place.
		if (!TextUtils.isEmpty(text)) {
			cancelButton.setText(text);
		}
	}

	public void setSureText(String text) {
		if (!TextUtils.isEmpty(text)) {
			sureButton.setText(text);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_cancel:
				finish();
				break;
			case R.id.tv_sure:
				// With an empty URL, confirm just closes the activity.
				if (notice != null && !TextUtils.isEmpty(notice.url)) {
					JumpUtils.H5Inner.open(notice.url).launch();
				}
				finish();
				break;
			default:
				break;
		}
	}

	/**
	 * Wraps a VerifyNotice inside a BaseBean. The base fields are written first, then the notice,
	 * and the Parcel constructor reads them back in that same order.
	 */
	public static class VerifyInfo extends BaseBean {
		public VerifyNotice veriti_notice;

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeParcelable(veriti_notice, flags);
		}

		public static final Parcelable.Creator<VerifyInfo> CREATOR = new Parcelable.Creator<VerifyInfo>() {
			public VerifyInfo createFromParcel(Parcel in) {
				return new VerifyInfo(in);
			}

			public VerifyInfo[] newArray(int size) {
				return new VerifyInfo[size];
			}
		};

		public VerifyInfo() {

		}

		protected VerifyInfo(Parcel in) {
			super(in);
			veriti_notice = in.readParcelable(VerifyNotice.class.getClassLoader());
		}
	}

	public static class VerifyNotice implements Parcelable {
		public String title;
		public String text;
		public String url;

		@Override
		public int describeContents() {
			return 0;
		}

		public VerifyNotice(String title, String text, String url) {
			this.title = title;
			this.text = text;
			this.url = url;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// The order is title, text, url; the Parcel constructor must read them in this order,
			// or the fields end up swapped.
			dest.writeString(title);
			dest.writeString(text);
			dest.writeString(url);
		}

		public static final Parcelable.Creator<VerifyNotice> CREATOR = new Parcelable.Creator<VerifyNotice>() {
			public VerifyNotice createFromParcel(Parcel in) {
				return new VerifyNotice(in);
			}

			public VerifyNotice[] newArray(int size) {
				return new VerifyNotice[size];
			}
		};

		public VerifyNotice() {

		}

		protected VerifyNotice(Parcel in) {
			this.title = in.readString();
			this.text = in.readString();
			this.url = in.readString();
		}

		/**
		 * Built once when the class initializes. The two string resources are resolved at that
		 * moment and shared by every getDefault call.
		 */
		private static final VerifyNotice defaultNotice = new VerifyNotice(StringUtils.getString(R.string.dialog_verify_notice),
				StringUtils.getString(R.string.dialog_verify_notice_need_check),
				"http://activity.example/page/multiImg3/index.html");

		public static VerifyNotice getDefault() {
			return defaultNotice;
		}
	}
}
