/*
 * Builds the display text of each text chat before it is shown. intercept switches on the chat's
 * numeric type, checks the concrete chat class for most types, and hands the chat to one of
 * several per-family builders. The built spannable is stored in mLargeChatText or mChatText
 * depending on the large-text flag. setLargeTextMode and setClickListener change how later chats
 * are built; texts that were already built stay as they are.
 */
package com.bralefen.push.chat.spannablehelper;

import android.view.View;

import com.bralefen.R;
import com.bralefen.bean.chat.BaseChat;
import com.bralefen.bean.chat.BaseChatText;
import com.bralefen.bean.chat.ChatActiveNotice;
import com.bralefen.bean.chat.ChatEarnings;
import com.bralefen.bean.chat.ChatFansGroupMemberLevel;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.chat.ChatIntercept;
import com.bralefen.bean.chat.ChatJoinQuit;
import com.bralefen.bean.chat.ChatKickOut;
import com.bralefen.bean.chat.ChatLevel;
import com.bralefen.bean.chat.ChatLink;
import com.bralefen.bean.chat.ChatLiveAnnouncement;
import com.bralefen.bean.chat.ChatLocalTips;
import com.bralefen.bean.chat.ChatMsg;
import com.bralefen.bean.chat.ChatShareJoin;
import com.bralefen.bean.chat.ChatSilence;
import com.bralefen.bean.chat.ChatSystemForbid;
import com.bralefen.utils.StringUtilsLite;

/**
 * 聊天消息处理
 *
 */

public class ChatInterceptImp implements ChatIntercept {
    /**
     * Each builder is created once per interceptor and reused for every chat it handles.
     */
    private TypeChatHelper chatHelper = new TypeChatHelper();
    private TypeMemberJoinHelper memberJoinHelper = new TypeMemberJoinHelper();
    private TypeShareNoticeHelper shareNoticeHelper = new TypeShareNoticeHelper();
    private TypeFocusHelper focusHelper = new TypeFocusHelper();
    private TypeNoticeHelper noticeHelper = new TypeNoticeHelper();
    private TypeLocalHelper localHelper = new TypeLocalHelper();
    private TypeGiftHelper giftHelper = new TypeGiftHelper();
    private TypeShareJoinHelper shareJoinHelper = new TypeShareJoinHelper();
    private TypeLinkHelper linkHelper = new TypeLinkHelper();
    //是否是大字体模式
    private boolean largeTextMode;
    /**
     * Handed only to share-join texts (type 200), and only the value held at the moment a chat is
     * intercepted is used.
     */
    private View.OnClickListener listener;

    @Override
    public void intercept(BaseChat chat) {
        // Chats that are not text pass through untouched. Each case writes exactly one of
        // mLargeChatText or mChatText, so a chat built in one mode has no text for the other mode
        // until it is intercepted again.
        if (chat instanceof BaseChatText) {
            BaseChatText chatbase = (BaseChatText) chat;
            // Types not listed here, such as -103 and 99999, fall to default and keep whatever
            // text they already had.
            switch (chatbase.type) {
                // Type 18 builds a name plus prohibition line with prohibitColors. It reads
                // mAuthorBean without a null check, so these chats must carry an author.
                case 18:
                    if (largeTextMode) {
                        chatbase.mLargeChatText = ChatSpannableHelper.buildNameText(0, ChatSpannableHelper.prohibitColors,
                                chatbase.mAuthorBean.getVerifiedName(), " " + StringUtilsLite.getString(R.string.chat_prohibition_by_auchor));
                    } else {
                        chatbase.mChatText = ChatSpannableHelper.buildNameText(0, ChatSpannableHelper.prohibitColors,
                                chatbase.mAuthorBean.getVerifiedName(), " " + StringUtilsLite.getString(R.string.chat_prohibition_by_auchor));
                    }
                    break;
                // Most cases also check the concrete class, and a chat whose type and class do not
                // match is left without a built text.
                case 9:
                    if (chatbase instanceof ChatMsg) {
                        if (largeTextMode) {
                            chatbase.mLargeChatText = chatHelper.buildChatMessage((ChatMsg) chatbase);
                        } else {
                            chatbase.mChatText = chatHelper.buildChatMessage((ChatMsg) chatbase);
                        }
                    }
                    break;
                //进出房间
                case 10:
                    if (chatbase instanceof ChatJoinQuit) {
                        if (largeTextMode) {
                            chatbase.mLargeChatText = memberJoinHelper.buildJoinQuitText((ChatJoinQuit) chatbase);
                        } else {
                            chatbase.mChatText = memberJoinHelper.buildJoinQuitText((ChatJoinQuit) chatbase);
                        }
                    }
                    break;
                // Type 193 uses the same join builder as type 10, matching how ChatManager treats
                // both as join items.
                case 193:
                    if (chatbase instanceof ChatJoinQuit) {
                        if (largeTextMode) {
                            chatbase.mLargeChatText = memberJoinHelper.buildJoinQuitText((ChatJoinQuit) chatbase);
                        } else {
                            chatbase.mChatText = memberJoinHelper.buildJoinQuitText((ChatJoinQuit) chatbase);
                        }
                    }
                    break;
                //分享提示
                case 199:
                    // Types 199 and 17 have no class check and accept any BaseChatText.
                    if (largeTextMode) {
                        chatbase.mLargeChatText = shareNoticeHelper.buildShareNotice(chatbase);
                    } else {
                        chatbase.mChatText = shareNoticeHelper.buildShareNotice(chatbase);
                    }
                    break;
                //关注主播
                case 17:
                    if (largeTextMode) {
                        chatbase.mLargeChatText = focusHelper.buildFocusText(chatbase);
                    } else {
                        chatbase.mChatText = focusHelper.buildFocusText(chatbase);
                    }
                    break;
                //本地提示
                case -102:
                case -101:
                case 11:
                case 102:
                    // Local tip types -102, -101, 11 and 102 all share the tips builder when the
                    // chat is a ChatLocalTips.
                    if (chatbase instanceof ChatLocalTips) {
                        if (largeTextMode) {
                            chatbase.mLargeChatText = localHelper.buildTipsText((ChatLocalTips) chatbase);
                        } else {
                            chatbase.mChatText = localHelper.buildTipsText((ChatLocalTips) chatbase);
                        }

                    }
                    break;
                // Types 29, 36, 37, 43, 41, 119, 131 and 159 all go to noticeHelper, each to a
                // builder for its own notice class.
                case 29:
                    if (chatbase instanceof ChatEarnings) {
                        if (largeTextMode) {
                            chatbase.mLargeChatText = noticeHelper.buildEarningsNotice((ChatEarnings) chatbase);
                        } else {
                            chatbase.mChatText = noticeHelper.buildEarningsNotice((ChatEarnings) chatbase);
                        }

                    }
                    break;
                case 36:
                    if (chatbase instanceof ChatLevel){
                        if (largeTextMode) {
                            chatbase.mLargeChatText = noticeHelper.buildLevelNotice((ChatLevel) chatbase);
                        } else {
                            chatbase.mChatText = noticeHelper.buildLevelNotice((ChatLevel) chatbase);
                        }

                    }
                    break;
                case 37:
                    if (chatbase instanceof ChatKickOut){
                        if (largeTextMode) {
                            chatbase.mLargeChatText = noticeHelper.buildKickOutNotice((ChatKickOut) chatbase);
                        } else {
                            chatbase.mChatText = noticeHelper.buildKickOutNotice((ChatKickOut) chatbase);
                        }

                    }
                    break;
                case 43:
                    if (chatbase instanceof ChatSilence){
                        if (largeTextMode) {
                            chatbase.mLargeChatText = noticeHelper.buildSilenceNotice((ChatSilence) chatbase);
                        } else {
                            chatbase.mChatText = noticeHelper.buildSilenceNotice((ChatSilence) chatbase);
                        }

                    }
                    break;
                case 41:
                    if (chatbase instanceof ChatSystemForbid){
                        if (largeTextMode) {
                            chatbase.mLargeChatText = noticeHelper.buildSystemForbidNotice((ChatSystemForbid) chatbase);
                        } else {
                            chatbase.mChatText = noticeHelper.buildSystemForbidNotice((ChatSystemForbid) chatbase);
                        }

                    }
                    break;
                case 119:
                    if (chatbase instanceof ChatLiveAnnouncement){
                        if (largeTextMode) {
                            chatbase.mLargeChatText = noticeHelper.buildLiveAnnouncementNotice((ChatLiveAnnouncement) chatbase);
                        } else {
                            chatbase.mChatText = noticeHelper.buildLiveAnnouncementNotice((ChatLiveAnnouncement) chatbase);
                        }
                    }
                    break;
                case 131:
                    if (chatbase instanceof ChatActiveNotice){
                        if (largeTextMode) {
                            chatbase.mLargeChatText = noticeHelper.buildActiveNotice((ChatActiveNotice) chatbase);
                        } else {
                            chatbase.mChatText = noticeHelper.buildActiveNotice((ChatActiveNotice) chatbase);
                        }
                    }
                    break;
                // Types 55 and 103 are link starts and 57 and 58 are link ends. buildLinkText
                // returns null when neither side differs from the room anchor, and that null is
                // stored as the text.
                case 55:
                case 57:
                case 58:
                case 103:
                    // This tests chat rather than chatbase, but both name the same object, so the
                    // check is the same.
                    if (chat instanceof ChatLink) {
                        if (largeTextMode) {
                            chatbase.mLargeChatText = linkHelper.buildLinkText((ChatLink) chatbase);
                        } else {
                            chatbase.mChatText = linkHelper.buildLinkText((ChatLink) chatbase);
                        }
                    }
                    break;
                // Type 30 is also one of the types for which ChatManager switches the gradual
                // style to 1.
                case 30:
                    if(chatbase instanceof ChatGift){
                        if (largeTextMode) {
                            chatbase.mLargeChatText = giftHelper.buildGiftNameText(null, (ChatGift) chatbase);
                        } else {
                            chatbase.mChatText = giftHelper.buildGiftNameText(null, (ChatGift) chatbase);
                        }
                    }
                    break;
                case 200:
                    if(chatbase instanceof ChatShareJoin){
                        if (largeTextMode) {
                            // The share-join text takes the current click listener, so
                            // setClickListener must run before intercept for the link to react.
                            chatbase.mLargeChatText = shareJoinHelper.buildShareJoin((ChatShareJoin) chatbase, listener);
                        } else {
                            chatbase.mChatText = shareJoinHelper.buildShareJoin((ChatShareJoin) chatbase, listener);
                        }
                    }
                    break;
                // ChatManager.addChat later drops these items unless show_notice is 1 and
                // notice_text is non-empty, so a text built here may never be shown.
                case 159:
                    if (chatbase instanceof ChatFansGroupMemberLevel) {
                        if (largeTextMode) {
                            chatbase.mLargeChatText = noticeHelper.buildFansGroupMemberLevelNotice((ChatFansGroupMemberLevel) chatbase);
                        } else {
                            chatbase.mChatText = noticeHelper.buildFansGroupMemberLevelNotice((ChatFansGroupMemberLevel) chatbase);
                        }

                    }
                    break;
                default:
                    break;
            }
        }
    }

    public void setClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the local flag that picks the target field and also the static mode in
     * ChatSpannableHelper, so its builders follow the same mode; call it before intercepting.
     */
    public void setLargeTextMode(boolean largeTextMode) {
        this.largeTextMode = largeTextMode;
        ChatSpannableHelper.setLargeTextMode(largeTextMode);
    }
}
