package com.bralefen.detail.refactor.livefeature.proom.linkmic;

import android.text.TextUtils;

import com.bralefen.bean.AuchorBean;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomLinkBean;
import com.bralefen.detail.refactor.livefeature.proom.view.ProomVideoCoverView;
import com.bralefen.env.AppEnvLite;
import com.bralefen.live.layout.bean.LiveMicLayoutBean;
import com.bralefen.utils.ToastUtils;
import com.prinono.zego.widgets.LinkVideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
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

    /**
     * Told when the current user's link is on a seat (ready to go live) and after every link state
     * the group takes.
     */
    public interface ProomLinkListener {
        void onLinkReady();

        void onLinkSync();
    }

    private ProomLinkListener proomLinkListener;
    // The current user's mic-up request or link, and its seat once a link state shows it.
    private PRoomLinkBean linkBean;
    private LinkMicData linkData;
    private boolean applying;
    private boolean linking;

    public void setProomLinkListener(ProomLinkListener listener) {
        this.proomLinkListener = listener;
    }

    /** Holds the mic-up request; the user is applying until the link starts or is dropped. */
    public void applyLinkBean(PRoomLinkBean bean) {
        linkBean = bean;
        applying = bean != null;
    }

    public boolean hasLinkBean() {
        return linkBean != null;
    }

    public String getLinkId() {
        return linkBean == null ? null : linkBean.linkid;
    }

    /**
     * Takes a link state: its layout becomes the seats. For the held link, a seat of the current
     * user makes the link ready, and a link that lost that seat stops. The listener hears of the
     * sync either way.
     */
    public void handleLinkState(PRoomLinkBean bean) {
        if (bean == null) {
            return;
        }
        if (bean.link != null) {
            layoutBean = bean.link;
            authors.clear();
            authors.addAll(bean.link.getLinkedAuchors());
        }
        if (linkBean != null && TextUtils.equals(bean.linkid, linkBean.linkid)) {
            LinkMicData data = new LinkMicData(true, bean);
            if (data.selfContent != null) {
                linkData = data;
                if (!linking && proomLinkListener != null) {
                    proomLinkListener.onLinkReady();
                }
            } else if (linking) {
                stopLink();
            }
        }
        if (proomLinkListener != null) {
            proomLinkListener.onLinkSync();
        }
    }

    /** The host is busy with another link: its message is shown. */
    public void showBusyLink(PRoomLinkBean bean) {
        if (bean != null && !TextUtils.isEmpty(bean.toast)) {
            ToastUtils.showToast(AppEnvLite.getAppContext(), bean.toast);
        }
    }

    /** Takes the user off the seats and drops the cover view. */
    public void removeLinker(String uid) {
        for (Iterator<AuchorBean> it = authors.iterator(); it.hasNext(); ) {
            AuchorBean author = it.next();
            if (author != null && TextUtils.equals(author.getUid(), uid)) {
                it.remove();
            }
        }
        coverViewMap.remove(uid);
    }

    /** Goes on the mic with the held link; nothing without one. */
    public void startLink() {
        if (linkBean == null) {
            return;
        }
        applying = false;
        linking = true;
    }

    public void stopLink() {
        linking = false;
        linkData = null;
    }

    public boolean isLinking() {
        return linking;
    }

    public boolean isApplying() {
        return applying;
    }

    /** Linking, and a link state has shown the user's seat. */
    public boolean isLinked() {
        return linking && linkData != null;
    }

    /** The user turned the mic-up down: the request is dropped. */
    public void onLinkCanceled() {
        applying = false;
        linking = false;
        linkBean = null;
        linkData = null;
    }

    public void release() {
        onLinkCanceled();
        proomLinkListener = null;
        authors.clear();
        coverViewMap.clear();
    }
}
