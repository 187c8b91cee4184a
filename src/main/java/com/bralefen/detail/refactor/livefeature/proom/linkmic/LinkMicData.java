/*
 * Snapshot of one link state built from a PRoomLinkBean: it copies the link layout and id, then
 * finds the current user's entry among the layout's contents to set muted and selfContent.
 */
package com.bralefen.detail.refactor.livefeature.proom.linkmic;

import android.text.TextUtils;

import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomLinkBean;
import com.bralefen.live.layout.bean.ContentsBean;
import com.bralefen.live.layout.bean.LiveMicLayoutBean;
import com.bralefen.user.UserUtilsLite;

public class LinkMicData {

    public String linkId = "";

    /**
     * Stays true when no content entry belongs to the current user.
     */
    public boolean muted = true;

    public ContentsBean selfContent;
    public LiveMicLayoutBean link;
    public boolean started;

    /**
     * linkBean must not be null; it is read before any check.
     */
    public LinkMicData(boolean started, PRoomLinkBean linkBean) {
        this.link = linkBean.link;
        this.started = started;
        this.linkId = linkBean.linkid;

        if (link != null && link.getContents() != null && link.getContents().size() > 0) {
            // 有数据的时候判断是否开麦

            // 当前用户 uid
            String uid = UserUtilsLite.getUid();
            // 遍历判断是否静音
            for (ContentsBean bean : link.getContents()) {
                if (bean != null && bean.hasLinkUser()) {
                    if (TextUtils.equals(bean.getContent().getAuthor().getUid(), uid)) {
                        // 自己的 mic 数据
                        selfContent = bean;
                        // Muted is true exactly when the entry's type is 5; the first match ends
                        // the search.
                        muted = selfContent.getType() == 5;
                        return;
                    }
                }
            }
        }
    }


    @Override
    public String toString() {
        // Only the started form reports muted.
        if (started) {
            return String.format("start link LinkMicData, linkid: %s, mute is: %b", linkId, muted);
        } else {
            return String.format("off link LinkMicData, linkid: %s", linkId);

        }
    }
}
