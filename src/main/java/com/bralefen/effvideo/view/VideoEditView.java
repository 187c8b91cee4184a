/*
 * Lets the user write a video title and pick one topic tag, switching between an editable field
 * and a read-only title view. Tapping the title view brings back the EditText, copies the shown
 * text into it and raises the keyboard after a delay. Any editor action hides the keyboard and
 * copies the edited text back to the title view. A text watcher keeps a remaining-character
 * counter current. setTags keeps the topic label, the clear button and the single tag field in
 * step, and the auto-save toggle flips a flag that callers read through getAutoSave.
 */
package com.bralefen.effvideo.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.effvideo.LocalVideoPreviewActivity;
import com.bralefen.localvideosdk.R;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoEditView extends RelativeLayout implements View.OnClickListener, TextView.OnEditorActionListener {

    private EditText titleEdit;
    private VideoTitleView titleView;
    private TextView textCountView;
    private TextView addTopicView;
    private TextView autoSaveView;
    private View clearContainer;
    /**
     * Holds at most one topic; null or empty means no tag, and getTags then returns an empty list.
     */
    private String tag;
    /**
     * Trimmed copy of the edit text, refreshed on every change and read only by the character
     * counter.
     */
    private String inputText;
    private boolean autoSave;
    /**
     * When true, tapping the topic label shows a toast instead of opening tag selection; only
     * setHasTag changes it.
     */
    private boolean hasTag;

    public boolean getAutoSave() {
        return autoSave;
    }

    public void setAutoSave(boolean autoSave) {
        this.autoSave = autoSave;
    }

    private InputMethodManager inputMethodManager;

    public VideoEditView(Context context) {
        super(context);
        initView(context);
    }

    public VideoEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VideoEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(R.layout.video_edit_view, this);
        titleEdit = (EditText) root.findViewById(R.id.ed_title);
        addTopicView = (TextView) root.findViewById(R.id.add_topic);
        autoSaveView = (TextView) root.findViewById(R.id.auto_save_tv);
        titleEdit.setOnEditorActionListener(this);
        titleView = (VideoTitleView) findViewById(R.id.tv_title);
        titleView.setSingleLine(false);
        titleView.setOnClickListener(this);
        textCountView = (TextView) findViewById(R.id.textCount);
        // Auto-save starts on, and the label's selected state mirrors the flag; onClick keeps the
        // two in step.
        autoSaveView.setSelected(true);
        autoSave = true;
        addTopicView.setOnClickListener(this);
        autoSaveView.setOnClickListener(this);
        clearContainer = findViewById(R.id.clear_container);
        clearContainer.setOnClickListener(this);
        // Turning off horizontal scrolling and single-line mode lets long titles wrap onto several
        // lines in the field.
        titleEdit.setHorizontallyScrolling(false);
        titleEdit.setSingleLine(false);
        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (charSequence != null) {
                    inputText = charSequence.toString();
                    inputText = inputText.trim();
                } else {
                    inputText = "";
                }
                // Shows 60 minus the trimmed length, so leading and trailing spaces are not
                // counted: "  my trip " trims to 7 characters and shows 53.
                textCountView.setText(StringUtilsLite.getString(R.string.videocontrol_word, (60 - inputText.length()) + ""));
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // Shared by showKeyboard and hideKeyboard; fetched once here so both use the same manager.
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public void setHasTag(boolean hasTag) {
        this.hasTag = hasTag;
    }

    /**
     * Returns the trimmed field text, or an empty string when the field or its text is missing.
     */
    public String getTitleText() {
        String ret = "";
        if (titleEdit != null && titleEdit.getText() != null) {
            ret = titleEdit.getText().toString();
            if (!TextUtils.isEmpty(ret)) {
                ret = ret.trim();
            }

        }
        return ret;
    }


    public ArrayList<String> getTags() {
        ArrayList<String> tags = new ArrayList<>();
        if (!TextUtils.isEmpty(tag)) {
            tags.add(tag);
        }
        return tags;
    }

    /**
     * Only the first entry is kept: for ["travel", "food"] the label reads "#travel" and the clear
     * button appears. A null or empty list restores the add-label text, drops the tag and hides
     * the clear button.
     */
    public void setTags(List<String> list) {
        if (list == null || list.size() == 0) {
            addTopicView.setText(StringUtilsLite.getString(R.string.videocontrol_add_label, new Object[0]));
            tag = null;
            clearContainer.setVisibility(View.GONE);
        } else {
            clearContainer.setVisibility(View.VISIBLE);
            tag = list.get(0);
            addTopicView.setText("#" + tag);
        }
    }

    @Override
    public void onClick(View v) {
        int viewID = v.getId();
        if (viewID == R.id.clear_container) {
            setTags(null);
        } else if (viewID == R.id.tv_title) {
            showEditor();
        } else if (viewID == R.id.add_topic) {
            // The view's context is cast to Activity to start tag selection, so this view must be
            // hosted in an Activity; the selector receives the current tag list.
            if (hasTag) {
                ToastUtils.showToast(v.getContext(), StringUtilsLite.getString(R.string.videocontrol_cant_edit));
            } else {
                LocalVideoPreviewActivity.startTagSelection((Activity) v.getContext(), getTags());
            }
        } else if (viewID == R.id.auto_save_tv) {
            // Each tap inverts the flag and the label's selected state together, so they cannot
            // drift apart.
            autoSave = !autoSave;
            autoSaveView.setSelected(autoSave);
        }
    }

    private void showTitle() {
        titleEdit.setVisibility(View.INVISIBLE);
        titleView.setVisibility(View.VISIBLE);
        // Uses the single-argument setText, so any prefix already stored in the title view is left
        // as it was.
        titleView.setText(titleEdit.getText());
    }

    private void showEditor() {
        titleEdit.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.INVISIBLE);
        // Only a non-empty display text is copied in; otherwise the field keeps what it held. The
        // cursor is placed after the last character.
        if (!TextUtils.isEmpty(titleView.getDisplayText())) {
            titleEdit.setText(titleView.getDisplayText());
            titleEdit.setSelection(titleView.getDisplayText().length());
        }
        showKeyboard();
    }

    private void showKeyboard() {
        // The Handler binds to the calling thread's looper, so this must run on the UI thread.
        // Focus and the soft keyboard are requested 200 ms later, after the visibility swap above.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                titleEdit.requestFocus();
                inputMethodManager.showSoftInput(titleEdit, 0);
            }
        }, 200);
    }

    private void hideKeyboard() {
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Every editor action is handled the same way: the keyboard is hidden before swapping back
        // to the title view. Returning false lets the field's default action handling go on.
        hideKeyboard();
        showTitle();
        return false;
    }
}
