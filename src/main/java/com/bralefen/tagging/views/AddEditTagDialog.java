/*
 * Shows a dialog for entering one tag text, limits what can be typed, and hands the trimmed result
 * to a callback. The constructor inflates the layout and binds the views. configure() then sets
 * the length limit and labels and installs the input filters, and show() opens the keyboard
 * shortly after the dialog appears. On confirm, onClick() rejects empty text and text equal to any
 * tag in the list given to setExistingTags(); otherwise it calls the callback, clears the field
 * and dismisses. Typed text is filtered only after configure() has run.
 */
package com.bralefen.tagging.views;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.tagging.bean.Tag;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddEditTagDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private TextView confirmButton;
    private TextView cancelButton;
    private TextView countView;
    private EditText inputEdit;
    private TextView titleView;
    /**
     * Optional. When it is null, confirming still clears the field and dismisses, but the text is
     * not passed anywhere.
     */
    private TagInputCallBack callback = null;
    /**
     * Default limit, kept unless configure() receives a positive maxChars.
     */
    private int maxLength = 6;
    /**
     * Held by reference with no copy, so changes the caller makes to the list are seen at confirm
     * time. A null list skips the duplicate check.
     */
    private List<Tag> existingTags;
    /**
     * Word inserted into the empty-input and duplicate toasts; setTagLabel() replaces it.
     */
    private String tagLabel = StringUtils.getFormattedString(R.string.fI);


    public AddEditTagDialog(Context context) {
        super(context, R.style.da);
        this.context = context;
        setContentView(R.layout.iQ);
        // Views are bound in the constructor, so the setters and configure() can be called right
        // after construction.
        initViews();
    }

    public void initViews() {
        confirmButton = (TextView) findViewById(R.id.Vc);
        cancelButton = (TextView) findViewById(com.bralefen.baseui.R.id.eq);
        countView = (TextView) findViewById(com.bralefen.baseui.R.id.er);
        inputEdit = (EditText) findViewById(R.id.lU);
        titleView = (TextView) findViewById(R.id.Vi);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    public void setTagLabel(String tagLabel) {
        this.tagLabel = tagLabel;
    }

    /**
     * setFilters replaces the EditText's whole filter array, so filters set earlier, including any
     * from the layout, are dropped. A null EditText is ignored.
     */
    public static void applyFilters(EditText editText, InputFilter... filters) {
        if (editText == null) {
            return;
        }
        editText.setFilters(filters);
    }

    // Rejects emoji and miscellaneous symbol characters
    private InputFilter createEmojiFilter() {
        return new InputFilter() {
            Pattern p = Pattern.compile("[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27FF]", Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // find() rejects the insertion if any character in it matches, even inside a
                // longer paste. Returning "" discards the whole inserted text, while null keeps it
                // unchanged.
                Matcher m = p.matcher(source);
                if (m.find()) {
                    ToastUtils.showToastText(BaseApplication.getContext(),StringUtils.getFormattedString(R.string.qB));
                    return "";
                }
                return null;
            }
        };
    }

    private InputFilter createSymbolFilter() {
        return new InputFilter() {
            Pattern p = Pattern.compile("[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]");

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                Matcher m = p.matcher(source.toString());
                // Unlike the emoji filter, matches() needs the whole inserted text to be one
                // listed character. For example, typing "@" alone is dropped with a toast.
                if (m.matches()) {
                    ToastUtils.showToastText(BaseApplication.getContext(),StringUtils.getFormattedString(R.string.qB));
                    return "";
                }
                return null;
            }
        };
    }

    private InputFilter createLengthFilter(int maxLen) {
        // LengthFilter counts UTF-16 chars, so a character outside the basic plane uses two of the
        // limit.
        return new InputFilter.LengthFilter(maxLen);
    }

    public void setExistingTags(List<Tag> tags) {
        existingTags = tags;
    }

    /**
     * A maxChars of zero or less keeps the current limit; for example, configure(0, 2) keeps 6.
     * titleType 1 also changes the title and hint, and any other value only updates the counter
     * text.
     */
    public void configure(int maxChars, int titleType) {
        if (maxChars > 0) {
            maxLength = maxChars;
        }
        if (titleType == 1) {
            if (titleView != null) {
                titleView.setText(StringUtils.getFormattedString(R.string.ch));
            }
            if (countView != null) {
                countView.setText(StringUtils.getFormattedString(R.string.jC, 6));
            }
            if (inputEdit != null) {
                inputEdit.setHint(StringUtils.getFormattedString(R.string.qG));
            }
        } else if (countView != null) {
            countView.setText(StringUtils.getFormattedString(R.string.jC, maxLength));
        }
        // Filters run in array order, and each one receives the previous filter's output. Text
        // emptied by the emoji or symbol filter therefore reaches the length filter as empty.
        applyFilters(inputEdit, createEmojiFilter(), createSymbolFilter(), createLengthFilter(maxLength));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.Vc) {
            // Trimming makes input of only spaces count as empty, and that input is also cleared
            // from the field.
            String input = inputEdit.getText().toString().trim();
            if (TextUtils.isEmpty(input)) {
                inputEdit.setText(null);
                ToastUtils.showToastText(BaseApplication.getContext(),StringUtils.getFormattedString(R.string.qI, tagLabel));
                return;
            }
            if (existingTags != null) {
                for (Tag tag : existingTags) {
                    // Exact, case-sensitive comparison with each tag's text. The first equal tag
                    // triggers a toast and returns, leaving the dialog open.
                    if (TextUtils.equals(tag.text, input)) {
                        ToastUtils.showToastText(BaseApplication.getContext(),StringUtils.getFormattedString(R.string.qD, input, tagLabel));
                        return;
                    }
                }
            }
            // Hides the keyboard and passes the text on, then clears the field so a reused dialog
            // opens empty.
            Utils.hideSoftInput(v);
            if (callback != null) {
                callback.input(input);
            }
            inputEdit.setText(null);
            dismiss();
        } else if (id == com.bralefen.baseui.R.id.eq) {
            // Cancel leaves the typed text in place, so showing this dialog instance again
            // displays it.
            Utils.hideSoftInput(v);
            dismiss();
        }
    }

    @Override
    public void show() {
        super.show();
        if (inputEdit != null) {
            // The keyboard request is posted 200 ms after super.show() has put the dialog window
            // up.
            inputEdit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Utils.showSoftInput(context, inputEdit);
                }
            }, 200);
        }
    }

    public void setCallback(TagInputCallBack callback) {
        this.callback = callback;
    }

    public interface TagInputCallBack {
        public void input(String input);
    }
}
