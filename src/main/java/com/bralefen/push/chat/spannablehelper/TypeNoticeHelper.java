/*
 * Turns chat notice messages of several kinds into styled SpannableStringBuilder text for display.
 * Silence and kick-out notices pick a phrase by whether the operator is the live anchor. They set
 * slot 0 of the shared ChatSpannableHelper.authorNameColors array to the noble color or to slot 1,
 * then pass that array to the author-name builder. The other notices choose or build their text
 * and hand it to ChatSpannableHelper.buildSpannable with the notice or system colors. Several
 * methods also write back into the message: text fields are overwritten, and a notice about the
 * current user updates cached user state.
 */
package com.bralefen.push.chat.spannablehelper;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.chat.ChatActiveNotice;
import com.bralefen.bean.chat.ChatEarnings;
import com.bralefen.bean.chat.ChatFansGroupMemberLevel;
import com.bralefen.bean.chat.ChatJsonUtils;
import com.bralefen.bean.chat.ChatKickOut;
import com.bralefen.bean.chat.ChatLevel;
import com.bralefen.bean.chat.ChatLiveAnnouncement;
import com.bralefen.bean.chat.ChatSilence;
import com.bralefen.bean.chat.ChatSystemForbid;
import com.bralefen.fansgroup.FansGroupManager;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.StringUtils;

public class TypeNoticeHelper {

    protected SpannableStringBuilder buildSilenceNotice(ChatSilence silence) {

        // The anchor phrase is used only when an operator is present and its uid is the live
        // anchor for mRelateId; a null operator falls back to the controller phrase.
        String symbol = silence.mOperator != null && ChatJsonUtils.isLiveAuchor(silence.mRelateId,silence.mOperator.uid) ? StringUtils.getString(R.string.chat_silence_by_auchor) : StringUtils.getString(R.string.chat_silence_by_controller);

        int nobleColor = BaseApplication.getContext().getResources().getColor(R.color.chat_msg_noble_color);
        // Noble ids 2 and 3 get the noble color; noble.id is parsed with Integer.parseInt, so a
        // non-numeric id throws NumberFormatException here.
        if (silence.mAuthorBean != null &&
                silence.mAuthorBean.noble != null &&
                (Integer.parseInt(silence.mAuthorBean.noble.id)
                        == 2 || Integer.parseInt(silence.mAuthorBean.noble.id) == 3)) {

            // authorNameColors is static and shared, so slot 0 keeps whatever is written here for
            // later callers until it is overwritten.
            ChatSpannableHelper.authorNameColors[0] = nobleColor;
        } else {
            // Resetting slot 0 to slot 1 keeps a noble color from an earlier notice from carrying
            // over to this author.
            ChatSpannableHelper.authorNameColors[0] = ChatSpannableHelper.authorNameColors[1];
        }

        // A null author gives an empty name, and the phrase is prefixed with a space so it reads
        // after the name.
        return ChatSpannableHelper.ChatTextSpannableCompat.buildAuthorSpannable(silence.mAuthorBean, ChatSpannableHelper.authorNameColors,silence.mAuthorBean != null ? silence.mAuthorBean.getVerifiedName():"", " "+symbol);
    }

    /**
     * Same rules as the silence notice. A null mAuthorBean yields an empty name.
     */
    protected SpannableStringBuilder buildKickOutNotice(ChatKickOut kickOut) {

        String symbol = kickOut.mOperator != null && ChatJsonUtils.isLiveAuchor(kickOut.mRelateId,kickOut.mOperator.uid) ? StringUtils.getString(R.string.chat_be_kicked_by_auchor) : StringUtils.getString(R.string.chat_be_kicked_by_controller);

        int nobleColor = BaseApplication.getContext().getResources().getColor(R.color.chat_msg_noble_color);
        if (kickOut.mAuthorBean != null &&
                kickOut.mAuthorBean.noble != null &&
                (Integer.parseInt(kickOut.mAuthorBean.noble.id)
                        == 2 || Integer.parseInt(kickOut.mAuthorBean.noble.id) == 3)) {

            ChatSpannableHelper.authorNameColors[0] = nobleColor;
        } else {
            ChatSpannableHelper.authorNameColors[0] = ChatSpannableHelper.authorNameColors[1];
        }
        return ChatSpannableHelper.ChatTextSpannableCompat.buildAuthorSpannable(kickOut.mAuthorBean, ChatSpannableHelper.authorNameColors,kickOut.mAuthorBean != null ? kickOut.mAuthorBean.getVerifiedName():"", " "+symbol);
    }

    protected SpannableStringBuilder buildFansGroupMemberLevelNotice(ChatFansGroupMemberLevel chat) {
        // The club is cached, keyed by the club's anchor uid, only when the notice is about the
        // current user and carries a club bean.
        if (chat.mAuthorBean != null && TextUtils.equals(chat.mAuthorBean.uid, UserUtils.getUserId()) && chat.mClubBean != null) {
            String anchorId = chat.mClubBean.anchor_uid;
            FansGroupManager.getInstance().cacheClubBean(anchorId, chat.mClubBean);
        }
        // A show_notice of 1 swaps in notice_text, writing it into chat.text so the message keeps
        // the replaced text; any other value keeps the existing text.
        if(chat.show_notice == 1){
            chat.text = chat.notice_text;
        }
        return ChatSpannableHelper.buildSpannable(0, ChatSpannableHelper.noticeColors, chat.text);
    }

    protected SpannableStringBuilder buildLevelNotice(ChatLevel notice) {
        // Type 36 is the level-up case, whose text is rebuilt from the author's verified name and
        // level; other types display their text unchanged.
        if (notice.type == 36) {
            if (notice.mAuthorBean!= null && TextUtils.equals(notice.mAuthorBean.uid, UserUtils.getUserId())) {
                // The stored tuhao medal is refreshed from the author only for the current user's
                // own level-up.
                UserUtils.setTuhaoMedal(notice.mAuthorBean.getTuHaoMedal());
            }
            notice.text = StringUtils.getString(R.string.chat_user_level_upgrade, " ", notice.mAuthorBean.getVerifiedName(), notice.mAuthorBean.level);
        }
        return ChatSpannableHelper.buildSpannable(0, ChatSpannableHelper.noticeColors, notice.text);
    }

    protected SpannableStringBuilder buildEarningsNotice(ChatEarnings earnigsNotice) {

        // The current user sees anchorDescribe when they are the live anchor for mRelateId,
        // otherwise audienceDescribe, and the choice is written into text.
        if(ChatJsonUtils.isLiveAuchor(earnigsNotice.mRelateId, UserUtils.getUserId())) {
            earnigsNotice.text = earnigsNotice.anchorDescribe;
        }else {
            earnigsNotice.text = earnigsNotice.audienceDescribe;
        }
        return ChatSpannableHelper.buildSpannable(0, ChatSpannableHelper.noticeColors, earnigsNotice.text);
    }

    protected SpannableStringBuilder buildActiveNotice(ChatActiveNotice mChatActiveNotice) {
        // pos 2 gets notice coloring; any other pos shows the raw text with no spans.
        if (mChatActiveNotice.pos == 2) {
            return ChatSpannableHelper.buildSpannable(0, ChatSpannableHelper.noticeColors, mChatActiveNotice.text);
        } else {
            return new SpannableStringBuilder(mChatActiveNotice.text);
        }
    }

    protected SpannableStringBuilder buildLiveAnnouncementNotice(ChatLiveAnnouncement liveAnnouncement) {
        // The announcement body is formatted into the chat_live_notice string resource before
        // coloring.
        String annouce = StringUtils.getString(R.string.chat_live_notice, liveAnnouncement.liveAnnouncement.notice);
        return ChatSpannableHelper.buildSpannable(0, ChatSpannableHelper.noticeColors, annouce);
    }

    protected SpannableStringBuilder buildSystemForbidNotice(ChatSystemForbid systemForbid) {
        // System forbid notices use systemColors, with sysname first and the text after a space.
        return ChatSpannableHelper.buildSpannable(0, ChatSpannableHelper.systemColors, systemForbid.sysname, " "+systemForbid.text);
    }

}
