/*
 * Builds agreement messages in a TextView in which parts of the text are links: the registration
 * agreement and privacy titles, or any list of key words, each opening an H5 page in the app.
 * Every method builds the full text, finds each linked part by its first occurrence, puts a
 * ClickableSpan over that range, and sets LinkMovementMethod so taps reach the spans. The default
 * and color variants end up in applyAgreementWithPrefix, supplying string resource sa as the
 * prefix and the gk color when no color is given.
 */
package com.bralefen.user;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.h5.H5UrlConstants;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class AgreementTextUtils {

    private String text;

    public static void applyDefaultAgreement(Activity activity, TextView messageView) {
        int defaultColor = BaseApplication.getContext().getResources().getColor(R.color.gk);
        applyAgreementColor(activity, messageView, defaultColor);
    }

    public static void applyAgreementColor(Activity activity, TextView messageView, @ColorInt int color){
        String message = StringUtils.getFormattedString(R.string.sa, new Object[0]);
        applyAgreementWithPrefix(activity, messageView, message, color);
    }

    /**
     * The linked text follows message directly: fullMessage is message, then the agreement title,
     * then the privacy title, with no separator.
     */
    public static void applyAgreementWithPrefix(Activity activity,TextView messageView,String message,@ColorInt int color){
            if (messageView == null) {
                return;
            }

            // 设置部分文字点击事件
            String registerAgreementStr = StringUtils.getFormattedString(R.string.sn, new Object[0]);
            String privacyStr = StringUtils.getFormattedString(R.string.dp, new Object[0]);
            String fullMessage = message + registerAgreementStr + privacyStr;

            // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans.
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(fullMessage);
            int protocolStart = fullMessage.indexOf(registerAgreementStr);
            int protocolEnd = protocolStart + registerAgreementStr.length();
            int privacyStart = fullMessage.indexOf(privacyStr);
            // Counted from the agreement title's start rather than from privacyStart, relying on
            // the privacy title being appended right after the agreement title.
            int privacyEnd = protocolStart + registerAgreementStr.length() + privacyStr.length();

            ClickableSpan privacyClickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    JumpUtils.H5Inner.open(H5UrlConstants.PRIVACY_URL)
                            .setShare(false)
                            .launch();
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setColor(color);
                }
            };
            // The agreement link uses the shared span class, which also checks that the activity
            // is still alive before opening the page.
            ClickableSpan registerClickableSpan = new AgreementClickableSpan.RegAgreementTextClick(activity,color);

            spannableStringBuilder.setSpan(registerClickableSpan, protocolStart,
                    protocolEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(privacyClickableSpan, privacyStart,
                    privacyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            messageView.setText(spannableStringBuilder);
            // A transparent highlight keeps the pressed link from getting a colored background.
            messageView.setHighlightColor(BaseApplication.getContext().getResources()
                    .getColor(android.R.color.transparent));
    }

    /**
     * Each values[i] must be a String that appears in the formatted text, and it is linked to
     * links[i], so links needs at least as many entries as values. Example: format "Read %s and
     * %s" with values Terms and Privacy gives "Read Terms and Privacy", with spans from 5 to 10
     * and from 15 to 22.
     */
    public static void applyFormattedLinks(@NonNull TextView messageView, @NonNull String formattedText, @NonNull Object[] values, String[] links, @ColorInt int color) {
        String selectedMessage = String.format(formattedText, values);
        List<ClickableSpan> clickableSpans = new ArrayList<>();
        for (int i = 0; i < links.length; i++) {
            String link = links[i];
            // Each span captures its own link, so a tap opens the URL at that same index.
            ClickableSpan registerClickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    JumpUtils.H5Inner.open(link)
                            .setShare(false)
                            .launch();
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setColor(color);
                }
            };
            clickableSpans.add(registerClickableSpan);
        }
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(selectedMessage);
        for (int i = 0; i < values.length; i++) {
            Object value = values[i];
            String keyText = (String) value;
            // Only the first occurrence is linked. A value missing from the text gives -1 here,
            // and setSpan then throws.
            int clickableStart = selectedMessage.indexOf(keyText);
            int clickableEnd = clickableStart + keyText.length();
            ClickableSpan clickableSpan = clickableSpans.get(i);
            spannableStringBuilder.setSpan(clickableSpan, clickableStart,
                    clickableEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        messageView.setText(spannableStringBuilder);
        messageView.setHighlightColor(BaseApplication.getContext().getResources()
                .getColor(android.R.color.transparent));
    }

    /**
     * Works like applyAgreementWithPrefix but with text around both titles, in the order front,
     * agreement title, middle, privacy title, end. Here each end index is computed from its own
     * start.
     */
    public static void applyAgreementWithMiddle(Activity activity, TextView messageView, String front, String middle, String end, @ColorInt int color) {
        if (messageView == null) {
            return;
        }

        // 设置部分文字点击事件
        String registerAgreementStr = StringUtils.getFormattedString(R.string.sn, new Object[0]);
        String privacyStr = StringUtils.getFormattedString(R.string.dp, new Object[0]);
        String fullMessage = front + registerAgreementStr + middle + privacyStr + end;

        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(fullMessage);
        int protocolStart = fullMessage.indexOf(registerAgreementStr);
        int protocolEnd = protocolStart + registerAgreementStr.length();
        int privacyStart = fullMessage.indexOf(privacyStr);
        int privacyEnd = privacyStart + privacyStr.length();

        ClickableSpan privacyClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                JumpUtils.H5Inner.open(H5UrlConstants.PRIVACY_URL)
                        .setShare(false)
                        .launch();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(color);
            }
        };
        ClickableSpan registerClickableSpan = new AgreementClickableSpan.RegAgreementTextClick(activity, color);

        spannableStringBuilder.setSpan(registerClickableSpan, protocolStart,
                protocolEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(privacyClickableSpan, privacyStart,
                privacyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        messageView.setText(spannableStringBuilder);
        messageView.setHighlightColor(BaseApplication.getContext().getResources()
                .getColor(android.R.color.transparent));
    }
}
