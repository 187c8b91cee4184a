/*
 * An EditText that turns emoticon codes into inline images as the text changes, and offers input
 * filters that cap the text length. A watcher added by every constructor rescans the whole buffer
 * on each change. It attaches image spans to codes matched by EmotionUtils.EMOTION_REGEX that have
 * a bitmap. ContentLengthFilter rejects any edit whose result would exceed a maximum measured by
 * StringUtils.getCharLength and shows a toast. NomalLengthFilter trims an insertion to the chars
 * that still fit. setTextContent and appendTextContent place text relative to the cursor.
 */
package com.bralefen.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.bralefen.base.BaseApplication;
import com.bralefen.main.emotion.EmotionUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContentEditView extends EditText {
    public ContentEditView(Context context) {
        super(context);
        init();
    }

    public ContentEditView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ContentEditView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        addTextChangedListener(new MyTextWatcher());
    }

    /**
     * Filters already set are kept and the new one is appended, so repeated calls stack filters in
     * the order added instead of replacing them.
     */
    public void addFilter(InputFilter inputFilter) {
        InputFilter[] filters = getFilters();
        List<InputFilter> list = new ArrayList<>();
        Collections.addAll(list, filters);
        list.add(inputFilter);
        setFilters(list.toArray(new InputFilter[list.size()]));
    }

    public void addLengthFilter(int max) {
        addFilter(new ContentLengthFilter(max));
    }

    public void setTextContent(String text, int cursor) {
        setTextContent(new SpannableStringBuilder(text), cursor);
    }

    /**
     * cursor must lie within the new text, or setSelection throws IndexOutOfBoundsException.
     */
    public void setTextContent(SpannableStringBuilder text, int cursor) {
        setText(text);
        setSelection(cursor);
    }

    public void appendTextContent(String text) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        Editable editText = getEditableText();
        int cursor = getSelectionEnd();
        // When there is no selection (-1) or the cursor is at the end, the text is appended;
        // otherwise it is inserted at the selection end, and selected text is not replaced.
        if (cursor < 0 || cursor >= editText.length()) {
            editText.append(builder);
        } else {
            editText.insert(cursor, builder);
        }
    }

    public static void matcherExpression(SpannableStringBuilder ssb, Context mContext) {
        // The pattern is compiled on every call and the whole builder is scanned, so the cost
        // grows with text length, not with the size of the edit.
        Matcher matcher = Pattern.compile(EmotionUtils.EMOTION_REGEX, Pattern.CASE_INSENSITIVE).matcher(ssb);
        while (matcher.find()) {
            String face = matcher.group();
            int start = matcher.start();
            int end = matcher.end();
            // Only matches shorter than 8 chars are turned into images; longer matches, and codes
            // without a bitmap, stay as plain text.
            if (end - start < 8) {
                Bitmap b = EmotionUtils.getEmotionBitmap(face);
                if (b != null) {
                    ssb.setSpan(new BetterImageSpan(mContext, b, 2), start, end,
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }

    static class MyTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Spans are set only when the live text is a SpannableStringBuilder; other
            // CharSequence types are left unchanged.
            if (s instanceof SpannableStringBuilder) {
                matcherExpression((SpannableStringBuilder) s, BaseApplication.getContext());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    public static class ContentLengthFilter implements InputFilter {
        int MAX_EN;

        public ContentLengthFilter(int mAX_EN) {
            super();
            MAX_EN = mAX_EN;
        }

        /**
         * The result length is the whole text, minus the replaced slice, plus the inserted slice,
         * each measured with getCharLength: 10 - 2 + 3 = 11, which exceeds a MAX_EN of 10 and is
         * rejected.
         */
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                   int dstart, int dend) {

            // 原内容
            String destTxt = dest.toString();
            // 输入的内容
            String sourceTxt = source.subSequence(start, end).toString();

            String destTxtClip = dest.subSequence(dstart, dend).toString();

            int destClipLen = StringUtils.getCharLength(destTxtClip);
            int sourceTxtLen = StringUtils.getCharLength(sourceTxt);
            int destTxtLen = StringUtils.getCharLength(destTxt);

            int resultLen = destTxtLen - destClipLen + sourceTxtLen;
            if (resultLen > MAX_EN) {
                ToastUtils.showToast(BaseApplication.getContext(), "超出最大字符数限制");
                // An empty result drops the whole insertion rather than a trimmed part, and the
                // toast appears on every rejected edit.
                return "";
            }
            // null tells the framework to keep the input unchanged.
            return null;
        }
    }

    public static class NomalLengthFilter implements InputFilter {
        private final int mMax;

        public NomalLengthFilter(int max) {
            mMax = max;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                                   int dend) {
            // keep is the room left once the replaced range is removed; mMax 5 with dest "abcd"
            // and source "xyz" gives keep 1, so only "x" is returned.
            int keep = mMax - (dest.length() - (dend - dstart));
            if (keep <= 0) {
                return "";
            } else if (keep >= end - start) {
                return null; // keep original
            } else {
                keep += start;
                // A cut that would end on a high surrogate is moved back one char so a surrogate
                // pair is never split; if that leaves nothing, the input is rejected.
                if (Character.isHighSurrogate(source.charAt(keep - 1))) {
                    --keep;
                    if (keep == start) {
                        return "";
                    }
                }
                return source.subSequence(start, keep);
            }
        }

        public int getMax() {
            return mMax;
        }
    }


}
