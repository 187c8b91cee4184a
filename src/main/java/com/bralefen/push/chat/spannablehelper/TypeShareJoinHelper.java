/*
 * Builds the share-join chat line. A list of 4 or 6 phrases is joined into one string, and each
 * phrase's range gets its own span: phrase 0 is clickable, phrases 2 and 4 are colored and
 * clickable, and phrases 1, 3 and 5 are only colored. Both clickable kinds call the same listener,
 * but first record on the message which part was tapped through ShareComeClick. Spans are placed
 * by running a start offset over the phrase lengths, so the joined text and the offsets must come
 * from the same array.
 */
package com.bralefen.push.chat.spannablehelper;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.chat.ChatShareJoin;
import com.bralefen.kmusic.KMusicManager;

public class TypeShareJoinHelper {

    //谢谢这位同学分享直播间，关注Ta吧！
    protected SpannableStringBuilder buildShareJoin(ChatShareJoin shareJoin, View.OnClickListener onClickListener) {
        // Colors come from ChatSpannableHelper.shareJoinColors and the phrases from the message's
        // mStringArray.
        return buildShareJoinSpannable(ChatSpannableHelper.shareJoinColors, shareJoin, onClickListener,
                shareJoin.mStringArray);
    }

    public SpannableStringBuilder buildShareJoinSpannable(final int[] color,
                                                          final ChatShareJoin shareJoin,
                                                          final View.OnClickListener listener,
                                                          String... phrases) {
        // Any count other than 4 or 6 returns an empty builder, so the line shows nothing instead
        // of spans at the wrong offsets.
        if (phrases.length != 4 && phrases.length != 6) {
            return new SpannableStringBuilder();
        }

        // Only the first entry of color is used; it is a color resource id, resolved to a color
        // each time a span is built or drawn.
        final int colors = color[0];
        int segmentCount = phrases.length;
        String joinNotice = joinStrings(phrases);
        SpannableStringBuilder builder = new SpannableStringBuilder(joinNotice);

        // startIndex is the offset of phrase i in the joined text; for example, phrases of lengths
        // 3, 5, 2 and 4 cover 0-3, 3-8, 8-10 and 10-14.
        int startIndex = 0;
        for (int i = 0; i < segmentCount; i++) {
            if (i == 0) {
                ClickableSpan clickSpan = new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        // Setting the color and dropping the underline makes the link look like
                        // the colored text around it.
                        ds.setColor(BaseApplication.getContext().getResources()
                                .getColor(colors));
                        ds.setUnderlineText(false);
                    }

                    @Override
                    public void onClick(View widget) {
                        // With no listener a tap does nothing, and ShareComeClick is left as it
                        // was.
                        if (listener != null) {
                            // 2 marks a tap on the first phrase; it is set before the listener
                            // runs so the listener can read it.
                            shareJoin.ShareComeClick = 2;
                            listener.onClick(widget);
                        }
                    }
                };
                builder.setSpan(clickSpan, startIndex,
                        startIndex + phrases[i].length(),
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            } else if (i == 2 || i == 4) {
                // Phrases 2 and 4 get a color span plus a clickable span over the same range.
                builder.setSpan(
                        new ForegroundColorSpan(BaseApplication.getContext()
                                .getResources().getColor(colors)), startIndex,
                        startIndex + phrases[i].length(),
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                ClickableSpan clickSpan = new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(BaseApplication.getContext().getResources()
                                .getColor(colors));
                        ds.setUnderlineText(false);
                    }

                    @Override
                    public void onClick(View widget) {
                        if (listener != null) {
                            // 1 marks a tap on phrase 2 or 4.
                            shareJoin.ShareComeClick = 1;
                            listener.onClick(widget);
                        }
                    }
                };
                builder.setSpan(clickSpan, startIndex,
                        startIndex + phrases[i].length(),
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            } else {
                // Phrases 1, 3 and 5 are colored only, not clickable.
                builder.setSpan(
                        new ForegroundColorSpan(BaseApplication.getContext()
                                .getResources().getColor(colors)), startIndex,
                        startIndex + phrases[i].length(),
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            startIndex += phrases[i].length();
        }

        return builder;
    }

    /**
     * Concatenates the phrases with no separator, so each span offset equals the running sum of
     * the earlier phrase lengths.
     */
    private String joinStrings(String... strs) {
        StringBuffer sb = new StringBuffer();
        for (String string : strs) {
            sb.append(string);
        }
        return sb.toString();
    }

    /**
     * Measures how tall the text would be in a TextView at the normal chat text size, wrapped to
     * at most the live list width less 10 dp on each side, with height unconstrained.
     */
    private int measureTextHeight(String joinNotice) {
        TextView textview = new TextView(BaseApplication.getContext());
        textview.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                BaseApplication.getContext().getResources()
                        .getDimensionPixelSize(R.dimen.chat_comment_textsize_normal));
        textview.setText(joinNotice);
        int w = MeasureSpec.makeMeasureSpec(BaseApplication.getContext().getResources()
                .getDimensionPixelSize(R.dimen.live_listview_width)
                - KMusicManager.dipToPx(10) * 2, MeasureSpec.AT_MOST);
        int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        textview.measure(w, h);
        return textview.getMeasuredHeight();
    }
}
