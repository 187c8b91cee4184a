package com.bralefen.proom.controller;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.bralefen.proom.event.EventData;
import com.bralefen.proom.model.GiftModel;
import com.bralefen.proom.model.HttpModel;
import com.bralefen.proom.model.ImModel;
import com.bralefen.proom.model.LinkModel;
import com.bralefen.proom.model.SyncPullModel;
import com.bralefen.proom.page.ProomData;

/**
 * Base of a room page controller: holds the page's data and models, binds the inflated page
 * view, and routes page events to onEvent.
 */
public abstract class IController {
    private ProomData proomData;
    private HttpModel httpModel;
    private LinkModel linkModel;
    private SyncPullModel syncPullModel;
    private GiftModel giftModel;
    private ImModel imModel;
    private ViewGroup rootView;
    private ProomLinkController linkController;

    public abstract int getLayoutId();

    public abstract void onEvent(int event, EventData data);

    /**
     * Keeps the inflated page view, then builds the holders on it.
     */
    public void bindView(ViewGroup parent) {
        this.rootView = parent;
        initView(parent);
    }

    public void initView(ViewGroup parent) {
    }

    public void dispatchEvent(int event, EventData data) {
        onEvent(event, data);
    }

    public void release() {
        destroy();
    }

    public void destroy() {
    }

    public ViewGroup getRootView() {
        return rootView;
    }

    public ViewGroup getContainer() {
        return rootView;
    }

    public Activity getActivity() {
        if (rootView == null) {
            return null;
        }
        Context context = rootView.getContext();
        return context instanceof Activity ? (Activity) context : null;
    }

    public ProomData getProomData() {
        return proomData;
    }

    public void setProomData(ProomData proomData) {
        this.proomData = proomData;
    }

    public HttpModel getHttpModel() {
        return httpModel;
    }

    public void setHttpModel(HttpModel httpModel) {
        this.httpModel = httpModel;
    }

    public LinkModel getLinkModel() {
        return linkModel;
    }

    public void setLinkModel(LinkModel linkModel) {
        this.linkModel = linkModel;
    }

    public SyncPullModel getSyncPullModel() {
        return syncPullModel;
    }

    public void setSyncPullModel(SyncPullModel syncPullModel) {
        this.syncPullModel = syncPullModel;
    }

    public GiftModel getGiftModel() {
        return giftModel;
    }

    public void setGiftModel(GiftModel giftModel) {
        this.giftModel = giftModel;
    }

    public ImModel getImModel() {
        return imModel;
    }

    public void setImModel(ImModel imModel) {
        this.imModel = imModel;
    }

    public ProomLinkController getLinkController() {
        if (linkController == null) {
            linkController = new ProomLinkController(this);
        }
        return linkController;
    }

    /**
     * The seat players are the link controller's.
     */
    public ProomLinkController getPlayerController() {
        return getLinkController();
    }

    /**
     * Holders reach the page's data, models and event dispatch through this controller.
     */
    /**
     * Loads the room's feed and this user's permission again; the answers come as the models'
     * events.
     */
    public void refresh() {
        if (httpModel != null && proomData != null) {
            httpModel.loadFeedInfo(proomData.roomId, false, false);
            httpModel.getMyPermission();
        }
    }

    /**
     * Leaves the room page; the page's controller overrides it.
     */
    public void finishProom() {
    }

    /**
     * Closes the page's popups; a page with popups overrides it.
     */
    public void dismissAll() {
    }

    public IController getEventSender() {
        return this;
    }

    public IController getPageManager() {
        return this;
    }

    public IController getWatchController() {
        return this;
    }
}
