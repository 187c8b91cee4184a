/*
 * Callbacks for link and PK events. One query decides whether a PK may go ahead. The rest report
 * PK start, link start, update, end and close, PK info, link push start and end, and a reset of
 * the flow.
 */
package com.bralefen.detail.refactor.livefeature.link;

import com.bralefen.bean.chat.ChatLink;
import com.bralefen.bean.chat.ChatPk;
import com.bralefen.push.bean.PushLianmaiBean;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;

public interface LinkFlowListener {
    boolean isPkAllowed(ChatPk pk);
    void onPkStarted(ChatPk pk, boolean isFunctionCard);
    void onLinkStarted(ChatLink link);
    void onLinkUpdated(ChatLink link);
    void onLinkEnded(ChatLink link);
    void onLinkClosed(ChatLink link);
    void onPkInfoReceived(LinkPkGetPkInfoBean infoBean);
    void onLianmaiPushReceived(PushLianmaiBean bean);
    void onLianmaiPushEnded(PushLianmaiBean bean);
    void onFlowReset();
}
