/*
 * Dialog for typing a custom topic or penalty through emoji, special-character and length filters.
 * On confirm it trims the text and rejects empty input and names that LiveChannelManager reports
 * as existing channels. It then sends the text to the server through requestTagsByLabel. If the
 * reply lists banned labels, they appear in a toast and the dialog stays open; otherwise the text
 * goes to the CustomThemeListener, the keyboard is hidden and the dialog dismisses. A submitting
 * flag allows only one request at a time.
 */
package com.bralefen.pk.competition.views;

import android.app.Activity;
import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.CustomBaseDialog;
import com.bralefen.live.LiveChannelManager;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.pk.competition.utils.PkCompetitionUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class PKCompetitionCustomThemeDialog extends CustomBaseDialog {

    private TextView titleView;
    private EditText inputView;
    private String tagName;
    /**
     * True while a label request is in flight; both response callbacks clear it.
     */
    private boolean submitting = false;

    private CustomThemeListener listener;

    PKCompetitionCustomThemeDialog(Activity activity) {
        super(activity);
        // Outside taps do not close the dialog, so only cancel or a passed check ends it.
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.pk_competition_custom_theme);
        titleView = (TextView) findViewById(R.id.tv_title);
        inputView = (EditText) findViewById(R.id.edit_input);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_sure).setOnClickListener(this);
        // setFilters replaces the field's whole filter array, so these three are its only input
        // filters, with the length filter built from 6.
        setInputFilters(inputView,
                PkCompetitionUtils.createEmojiFilter(),
                PkCompetitionUtils.createSpecialCharFilter(),
                PkCompetitionUtils.createLengthFilter(6));
    }

    @Override
    protected void setupWindow(Context context) {
        super.setupWindow(context);
        Window window = getWindow();
        if (window == null) {
            return;
        }
        // Keeps the soft keyboard shown whenever the dialog window gets input focus, so typing can
        // start at once.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    private void setInputFilters(EditText editText, InputFilter... filters) {
        if (editText == null) {
            return;
        }
        editText.setFilters(filters);
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    void setTagName(String name) {
        tagName = name;
    }

    void setHint(String hint) {
        inputView.setHint(hint);
    }

    void setInputText(String text) {
        inputView.setText(text);
        // The cursor goes to the trimmed length, which is the end of any text that has no
        // surrounding spaces.
        inputView.setSelection(TextUtils.getTrimmedLength(inputView.getText().toString()));
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_sure:
                // The text is trimmed before the checks, so input of only spaces counts as empty.
                submitTheme(inputView.getText().toString().trim());
                break;
        }
    }

    private void submitTheme(final String theme) {
        // Taps made while a request is running are ignored.
        if (submitting) {
            return;
        }
        if (TextUtils.isEmpty(theme)) {
            ToastUtils.showToast(BaseApplication.getContext(),
                    StringUtils.getString(R.string.tagging_please_input, tagName));
            return;
        }
        // A theme equal to an existing channel name is refused before any request is sent.
        if (LiveChannelManager.getInstance().hasChannel(theme)) {
            ToastUtils.showToast(BaseApplication.getContext(),
                    StringUtils.getString(R.string.tagging_can_not_set_tip, tagName));
            return;
        }

        JsonRequestListener listener = new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                // The flag is cleared before the showing check, so a request that ends after the
                // dialog closed still releases it.
                submitting = false;
                if (!isShowing()) {
                    return;
                }
                String banTips = joinLabels(response);
                if (!TextUtils.isEmpty(banTips)) {
                    ToastUtils.showToast(BaseApplication.getContext(),
                            StringUtils.getString(R.string.lvv_topic_disabled, banTips));
                    return;
                }
                // Without a listener the text passes the checks, but the dialog stays open.
                if (PKCompetitionCustomThemeDialog.this.listener == null) {
                    return;
                }
                Utils.hideSoftInput(getOwnerActivity(), inputView.getWindowToken());
                PKCompetitionCustomThemeDialog.this.listener.onThemeConfirmed(theme);
                dismiss();
            }

            @Override
            public void onFailure(HttpError error, int errNo, String errMsg, JSONObject json) {
                submitting = false;
                if (!isShowing()) {
                    return;
                }
                // Falls back to the generic network message when the server gives no error text.
                String errTip = TextUtils.isEmpty(errMsg) ?
                        StringUtils.getString(R.string.network_disabled) : errMsg;
                ToastUtils.showToast(BaseApplication.getContext(), errTip);
            }
        };
        submitting = true;
        PkCompetitionUtils.requestTagsByLabel(theme, listener);
    }

    /**
     * Collects each string of data.labels, in order, into one tip. A missing data object, missing
     * labels or an empty array gives an empty string, which submitTheme reads as no ban.
     */
    private String joinLabels(JSONObject response) {
        StringBuilder bannedTips = new StringBuilder();
        if (response.has("data")) {
            JSONObject dataObject = response.optJSONObject("data");
            if (dataObject != null && dataObject.has("labels")) {
                JSONArray labelArray = dataObject.optJSONArray("labels");
                if (labelArray != null && labelArray.length() > 0) {
                    for (int i = 0; i < labelArray.length(); i++) {
                        bannedTips.append(labelArray.optString(i));
                        bannedTips.append("");
                    }
                }
            }
        }
        String result = bannedTips.toString();
        if (!TextUtils.isEmpty(result) && result.lastIndexOf("") != -1) {
            result = result.substring(0, result.lastIndexOf(""));
        }
        return result;
    }

    void setListener(CustomThemeListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the trimmed text only after it has passed both the local and the server checks.
     */
    public interface CustomThemeListener {
        void onThemeConfirmed(String theme);
    }

}
