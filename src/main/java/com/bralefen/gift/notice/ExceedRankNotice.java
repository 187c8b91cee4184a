/*
 * A notice carrying ranking data; when that data is null, its background falls back to the default
 * banner drawable.
 */
package com.bralefen.gift.notice;

import com.bralefen.R;
import com.bralefen.bean.chat.ChatExceedRank;

public class ExceedRankNotice extends Notice {
    ChatExceedRank chatExceedRank;
    ExceedRankNotice(ChatExceedRank chatExceedRank) {
        this.chatExceedRank = chatExceedRank;
    }

    int getRankResInt() {
        if(chatExceedRank == null) return R.drawable.active_notice_bg;
        return chatExceedRank.getResInt();
    }
}
