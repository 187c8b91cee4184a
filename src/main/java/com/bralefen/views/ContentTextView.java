/*
 * A TextView that renders emoticon codes as inline images, plus a static helper that marks
 * ##text## runs with a highlight span. A watcher added by every constructor rescans the text on
 * each change. It uses the same 8-char limit and bitmap lookup as ContentEditView. setTextContent
 * wraps the input in a SpannableStringBuilder and logs, rather than throws, when setText fails.
 */
package com.bralefen.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.engine.logfile.HLog;
import com.bralefen.base.BaseApplication;
import com.bralefen.main.emotion.EmotionUtils;
import com.bralefen.yuewan.widget.TextHighLightReplaceSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContentTextView extends TextView {
    public ContentTextView(Context context) {
        super(context);
        init();
    }

    public ContentTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ContentTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        addTextChangedListener(new MyTextWatcher());
    }



    public void setTextContent(CharSequence text) {
        try {
            setText(new SpannableStringBuilder(text));
        } catch (Exception e) {
            // Any exception from setText, including one raised during the watcher's span work, is
            // logged with its message and swallowed.
            HLog.log("ContentTextView", "setTextContent " + e.getMessage());
        }
    }

    static class MyFilter implements InputFilter {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                                   int dend) {
            // Only pure insertions, one or more chars with nothing replaced, are copied into a new
            // SpannableStringBuilder; deletions, replacements and empty input return null and pass
            // through as typed.
            int in = end - start;
            int out = dend - dstart;
            if (in < 1 || out != 0) {
                return null;
            }
            return new SpannableStringBuilder(source.subSequence(start, end));
        }

    }


    public static void matcherExpression(SpannableStringBuilder ssb, Context mContext) {
        Matcher matcher = Pattern.compile(EmotionUtils.EMOTION_REGEX, Pattern.CASE_INSENSITIVE).matcher(ssb);
        while (matcher.find()) {
            String face = matcher.group();
            int start = matcher.start();
            int end = matcher.end();
            if (end - start < 8) {
                Bitmap b = EmotionUtils.getEmotionBitmap(face);
                if (b != null) {
                    ssb.setSpan(new BetterImageSpan(mContext, b, 2), start, end,
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }


    public static void matcherHighLightText(SpannableStringBuilder ssb, String color) {
        // The match is non-greedy, so "##a## and ##b##" gives two matches, "a" and "b", instead of
        // one match spanning both.
        Matcher matcher = Pattern.compile("##(.*?)##").matcher(ssb);
        while (matcher.find()) {
            String face = matcher.group();
            int start = matcher.start();
            int end = matcher.end();
            //去掉##
            face = face.substring(2, face.length() - 2);
            if (!TextUtils.isEmpty(face)) {
                // color goes to Color.parseColor, so a value such as "#FF0000" is needed; a
                // malformed string throws IllegalArgumentException.
                ssb.setSpan(new TextHighLightReplaceSpan(face, Color.parseColor(color)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

        }
    }
    static class MyTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Same rule as in ContentEditView: only a SpannableStringBuilder buffer receives image
            // spans.
            if (s instanceof SpannableStringBuilder) {
                matcherExpression((SpannableStringBuilder) s, BaseApplication.getContext());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

}
