package com.bralefen.detail.refactor.livefeature.proom.linkmic;

import com.bralefen.bean.AuchorBean;
import com.bralefen.detail.refactor.livefeature.proom.view.ProomVideoCoverView;
import com.bralefen.live.layout.bean.LiveMicLayoutBean;
import com.prinono.zego.widgets.LinkVideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The link-mic seats of a party room as the watch screen shows them: the anchors on the seats
 * (AuchorBean.rank is the seat, from 1), the seat layout, each seat's video view in seat order and
 * each anchor's cover view by uid.
 */
public class LinkMicGroup {

    private final List<AuchorBean> authors = new ArrayList<>();
    private final List<LinkVideoView> videoViews = new ArrayList<>();
    private final Map<String, ProomVideoCoverView> coverViewMap = new HashMap<>();
    private LiveMicLayoutBean layoutBean;

    public List<AuchorBean> getAuthors() {
        return authors;
    }

    public List<LinkVideoView> getVideoViews() {
        return videoViews;
    }

    public Map<String, ProomVideoCoverView> getCoverViewMap() {
        return coverViewMap;
    }

    public LiveMicLayoutBean getLayoutBean() {
        return layoutBean;
    }
}
