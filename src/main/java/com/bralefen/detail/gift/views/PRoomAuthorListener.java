/*
 * Callbacks that a room author panel reports to its host, covering closing, selecting or clicking
 * an author, follow state changes and updated content lists.
 */
package com.bralefen.detail.gift.views;

import com.bralefen.bean.AuchorBean;
import com.bralefen.live.layout.bean.ContentsBean;

import java.util.List;

public interface PRoomAuthorListener {

    void onClose();

    void onAuthorSelected(AuchorBean bean);

    void onAuthorFollowChanged(AuchorBean bean, boolean isAttentioned);

    void onContentsUpdated(List<ContentsBean> contents);

    void onAuthorClick(AuchorBean bean);

    void onAuthorAvatarClick(AuchorBean auchor);

    void onAuthorDetail(AuchorBean item);
}
