package com.bralefen.detail.gift;

import android.graphics.Rect;
import android.text.TextUtils;

import com.bralefen.detail.refactor.livefeature.proom.view.ProomVideoCoverView;
import com.bralefen.live.layout.bean.ContentsBean;
import com.prinono.zego.widgets.LinkVideoView;

import java.util.List;

/**
 * State the gift panel shares with the room's video seats: which seats show as the gift's
 * receivers, and the on-screen rect of the last selected gift icon, where a gift's flight starts.
 */
public class GiftPanelAnimManager {

    private static final GiftPanelAnimManager instance = new GiftPanelAnimManager();

    private Rect animRect;

    private GiftPanelAnimManager() {
    }

    public static GiftPanelAnimManager getInstance() {
        return instance;
    }

    public Rect getAnimRect() {
        return animRect;
    }

    public void setAnimRect(Rect animRect) {
        this.animRect = animRect;
    }

    /**
     * Marks no seat as selected.
     */
    public void reset(List<LinkVideoView> videoViews) {
        if (videoViews == null) {
            return;
        }
        for (LinkVideoView videoView : videoViews) {
            if (videoView != null && videoView.getCoverView() != null) {
                videoView.getCoverView().setRadioSelected(false);
            }
        }
    }

    /**
     * Marks the seats whose anchor is one of the selected receivers.
     */
    public void showSelected(List<ContentsBean> selectContentList, List<LinkVideoView> videoViews) {
        if (selectContentList == null || videoViews == null) {
            return;
        }
        for (LinkVideoView videoView : videoViews) {
            ProomVideoCoverView coverView = videoView == null ? null : videoView.getCoverView();
            if (coverView == null || coverView.anchor == null) {
                continue;
            }
            for (ContentsBean contentsBean : selectContentList) {
                if (contentsBean != null && contentsBean.getContent() != null && contentsBean.getContent().getAuthor() != null
                        && TextUtils.equals(contentsBean.getContent().getAuthor().getUid(), coverView.anchor.getUid())) {
                    coverView.setRadioSelected(true);
                    break;
                }
            }
        }
    }
}
