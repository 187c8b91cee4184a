/*
 * Appends a user's entry label, in labelColor, to the end of a join/quit chat message. This
 * happens only when the message carries a label and the current user is the live anchor for the
 * message's mRelateId. forUserLabel chooses whether the large text or the regular text is
 * extended, and that builder is changed in place.
 */
package com.bralefen.push.chat.spannablehelper;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.bralefen.bean.chat.ChatJoinQuit;
import com.bralefen.bean.chat.ChatJsonUtils;
import com.bralefen.user.UserUtils;

class UserLabelInjector {
    private static int labelColor = Color.parseColor("#F78539");

    static void appendUserLabel(boolean forUserLabel, ChatJoinQuit chat) {
        ChatJoinQuit.UserEntryLabel userEntryLabel = chat.userEntryLabel;
        if (userEntryLabel == null) {
            return;
        }
        if (!ChatJsonUtils.isLiveAuchor(chat.mRelateId, UserUtils.getUserId())) {
            return;
        }
        SpannableStringBuilder stringBuilder = forUserLabel ? chat.mLargeChatText : chat.mChatText;
        // An empty or null builder is left untouched, so a label never appears on its own.
        if (TextUtils.isEmpty(stringBuilder)) {
            return;
        }
        try {
            // length is the old end, so the span covers exactly the appended space and label; text
            // of length 10 plus a space and a 3-character label is colored from 10 to 14.
            int length = stringBuilder.length();
            stringBuilder.append(" " + userEntryLabel.label);
            stringBuilder.setSpan(
                    new ForegroundColorSpan(labelColor), length, stringBuilder.length(),
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        } catch (Exception e) {
        }
    }
}
