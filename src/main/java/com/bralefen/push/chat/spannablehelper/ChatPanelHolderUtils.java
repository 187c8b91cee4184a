package com.bralefen.push.chat.spannablehelper;

import android.text.TextUtils;
import android.view.View;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.BaseChatText;
import com.bralefen.yuewan.level.AppResLocalMgr;
import com.bralefen.yuewan.level.UserLevelViewNew;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * What the chat panel's rows share: the sender's level badge and designation card.
 */
public class ChatPanelHolderUtils {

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
}
