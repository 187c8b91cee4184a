/*
 * Shows a title that may start with a bold prefix, and reports back only the body when a prefix is
 * set. getText is redirected to getDisplayText, so callers that read the text get the body without
 * the prefix.
 */
package com.bralefen.effvideo.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.AttributeSet;

public class VideoTitleView extends AppCompatTextView {

    @Override
    public CharSequence getText() {
        return getDisplayText();
    }

    private String prefix;
    private String body;


    public VideoTitleView(Context context) {
        super(context);
    }

    public VideoTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public String getDisplayText() {
        // With a non-empty prefix, setText("#trip", "at sea") shows "#trip at sea" and this
        // returns "at sea"; otherwise it returns the whole shown text.
        if (!TextUtils.isEmpty(prefix))
            return body;
        // super.getText is needed here because getText itself forwards to this method.
        return super.getText().toString();
    }

    public void setText(String prefix, String body) {
        this.prefix = prefix;
        this.body = body;
        String title = this.prefix + " " + body;
        SpannableString ss = new SpannableString(title);
        // Only the prefix characters are bold; INCLUSIVE_EXCLUSIVE extends the bold to text
        // inserted at its start but not at its end.
        ss.setSpan(new StyleSpan(Typeface.BOLD), 0, this.prefix.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        super.setText(ss);
    }
}
