/*
 * Callbacks the notice group uses to read the live id, pass a tapped sender's details, and deliver
 * a parsed gift.
 */
package com.bralefen.detail.refactor.livefeature.notice;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.ChatGift;

public interface WatchNoticeGroupListener {

    String getCurrentLiveId();

    void onAuthorInfoClick(String uid, String displayUid, String nickname, String openFrom, AuchorBean author);

    void onGiftReceived(ChatGift gift);
}
