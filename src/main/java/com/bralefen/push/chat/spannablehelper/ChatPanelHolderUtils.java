package com.bralefen.push.chat.spannablehelper;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.BaseChatText;
import com.bralefen.bean.chat.ChatJoinQuit;
import com.bralefen.yuewan.level.AppResLocalMgr;
import com.bralefen.yuewan.level.UserLevelViewNew;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * What the chat panel's rows share: the sender's level badge and designation card, and the
 * clickable parts of a join row (the sender's name, and the welcome button).
 */
public class ChatPanelHolderUtils {

    /**
     * The welcome button at the end of a join row.
     */
    private static final String WELCOME_LABEL = " 欢迎";
    private static final int WELCOME_COLOR = 0xFFFFD24D;

    /**
     * Shows the sender's level, and the designation card when the sender has one; both are hidden
     * for an item without a sender.
     */
    public static void setLevelAndDesignCard(UserLevelViewNew levelView, SimpleDraweeView designCard, BaseChatText item) {
        AuchorBean author = item == null ? null : item.mAuthorBean;
        if (levelView != null) {
            if (author == null) {
                levelView.setVisibility(View.GONE);
            } else {
                levelView.setLevel(author.level);
                levelView.setVisibility(View.VISIBLE);
            }
        }
        if (designCard != null) {
            if (author != null && !TextUtils.isEmpty(author.designation_card)) {
                AppResLocalMgr.getInstance().displayDesignationView(designCard, author.designation_card, author.designation_card_hash);
                designCard.setVisibility(View.VISIBLE);
            } else {
                designCard.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Adds the welcome button to a join row whose message offers one (welcome_btn 1) while the
     * viewer is on the mic, until it is tapped. Returns null for null text.
     */
    public static SpannableStringBuilder decorateJoinText(ChatJoinQuit item, SpannableStringBuilder text) {
        if (text == null || item == null) {
            return text;
        }
        if (item.welcome_btn == 1 && item.isAuthorLinking && !item.isTouched) {
            int start = text.length();
            text.append(WELCOME_LABEL);
            text.setSpan(new ForegroundColorSpan(WELCOME_COLOR), start, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }

    /**
     * Shows the text with profileSpan on the sender's name and, while linking, welcomeSpan on the
     * welcome button that decorateJoinText added.
     */
    public static void bindClickableText(TextView textView, ChatJoinQuit item, SpannableStringBuilder text, boolean linking,
                                         ClickableSpan profileSpan, ClickableSpan welcomeSpan) {
        if (text == null) {
            textView.setText("");
            return;
        }
        AuchorBean author = item.mAuthorBean;
        String name = author == null ? null : author.getVerifiedName();
        if (!TextUtils.isEmpty(name)) {
            int start = text.toString().indexOf(name);
            if (start >= 0) {
                text.setSpan(profileSpan, start, start + name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        if (linking && text.toString().endsWith(WELCOME_LABEL)) {
            text.setSpan(welcomeSpan, text.length() - WELCOME_LABEL.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(text);
    }
}
