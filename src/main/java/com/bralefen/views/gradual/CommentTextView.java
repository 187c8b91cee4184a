/*
 * Sets text shifted by a pixel offset at its start: before Lollipop by inserting leading spaces
 * measured at 14dp, on later versions by a ChatLeadingMargin span over the whole text. A private
 * helper wraps a view's current text by hand, with its first line offset pixels narrower.
 */
package com.bralefen.views.gradual;

import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bralefen.push.chat.spannablehelper.ChatSpannableHelper;
import com.bralefen.utils.DensityUtil;
import com.bralefen.views.emoji.EmojiconTextView;

/**
 * 首条数据分割
 */
public class CommentTextView extends EmojiconTextView {

    private float spaceOffset;
    private Paint textPaint;

    public CommentTextView(Context context) {
        super(context);
        initView();
    }

    public CommentTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public CommentTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // On device models matching this string the shadow is turned off with zero radius and
        // color.
        if (Build.MODEL.contains("HUAWEI MLA-AL")) {
            setShadowLayer(0, 0, 0, 0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    /**
     * Edits sb in place, so the caller's builder keeps the spaces or span; null or empty input
     * clears the view.
     */
    public void setTextWithSplit(SpannableStringBuilder sb, int offset) {
        if (TextUtils.isEmpty(sb)) {
            setText("");
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            sb.insert(0, generateSpaceForOffset(offset));
        } else {
            sb.setSpan(new ChatSpannableHelper.ChatLeadingMargin(1, offset), 0, sb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        setText(sb);
    }

    private String generateSpaceForOffset(int offset) {
        int width = offset;
        // The paint and space width are made once and reused; a fresh 14dp paint is measured, not
        // this view's paint.
        if (textPaint == null) {
            textPaint = new Paint();
            textPaint.setTextSize(DensityUtil.dpToPx(14f));
        }
        if (spaceOffset == 0) {
            spaceOffset = textPaint.measureText(" ");
        }
        StringBuilder stringBuilder = new StringBuilder();
        // width is an int, so each subtraction truncates. With offset 40 and a 12-pixel space, 40,
        // 28 and 16 each add a space and 4 is left, giving 36 pixels; an offset no wider than one
        // space gives an empty string.
        while (width > spaceOffset) {
            stringBuilder.append(" ");
            width -= spaceOffset;
        }
        return stringBuilder.toString();
    }


    private String autoSplitText(final TextView tv, float offset) {
        final String rawText = tv.getText().toString(); //原始文本
        final Paint tvPaint = tv.getPaint(); //paint，包含字体等信息
        // Only the first line loses offset, e.g. 100 available and offset 30 leave 70 for it.
        final float tvWidth = tv.getWidth() - tv.getPaddingLeft() - tv.getPaddingRight(); //控件可用宽度
        //将原始文本按行拆分
        String[] rawTextLines = rawText.replaceAll("\r", "").split("\n");
        boolean first = true;
        float availableWidth = first ? tvWidth - offset : tvWidth;
        StringBuilder sbNewText = new StringBuilder();
        for (String rawTextLine : rawTextLines) {
            if (first) {
                availableWidth = tvWidth - offset;
            } else {
                availableWidth = tvWidth;
            }
            first = false;
            if (tvPaint.measureText(rawTextLine) <= availableWidth) {
                //如果整行宽度在控件可用宽度之内，就不处理了
                sbNewText.append(rawTextLine);
            } else {
                //如果整行宽度超过控件可用宽度，则按字符测量，在超过可用宽度的前一个字符处手动换行
                float lineWidth = 0;
                for (int cnt = 0; cnt != rawTextLine.length(); ++cnt) {
                    char ch = rawTextLine.charAt(cnt);
                    lineWidth += tvPaint.measureText(String.valueOf(ch));
                    if (lineWidth <= availableWidth) {
                        sbNewText.append(ch);
                    } else {
                        sbNewText.append("\n");
                        lineWidth = 0;
                        // Stepping back measures the overflowing character again as the first one
                        // on the new line.
                        --cnt;
                    }
                }
            }
            // Each source line gets a newline here; the last is dropped below unless the raw text
            // ended with one.
            sbNewText.append("\n");
        }
        //把结尾多余的\n去掉
        if (!rawText.endsWith("\n")) {
            sbNewText.deleteCharAt(sbNewText.length() - 1);
        }
        return sbNewText.toString();
    }
}
