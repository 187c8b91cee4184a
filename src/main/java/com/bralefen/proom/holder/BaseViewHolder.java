package com.bralefen.proom.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bralefen.proom.event.EventData;
import com.bralefen.proom.model.GiftModel;
import com.bralefen.proom.model.HttpModel;
import com.bralefen.proom.model.ImModel;
import com.bralefen.proom.model.LinkModel;
import com.bralefen.proom.model.SyncPullModel;
import com.bralefen.proom.page.ProomData;

/**
 * Base of the party-room holders: each holder builds its part of the room page on the page view
 * that bindView hands in, reads the room's ProomData and models, and gets the page's lifecycle
 * calls and events from the controller.
 */
public abstract class BaseViewHolder {
    private ProomData roomData;
    private View view;
    private HttpModel httpModel;
    private LinkModel linkModel;
    private SyncPullModel syncPullModel;
    private GiftModel giftModel;
    private ImModel imModel;
    private boolean detached;
    private boolean destroyed;

    public void bindView(ViewGroup parent) {
        this.view = parent;
    }

    public View getView() {
        return view;
    }

    /**
     * A view of the page that this holder builds on, null before bindView.
     */
    public View findView(int id) {
        return view != null ? view.findViewById(id) : null;
    }

    public Context getContext() {
        return view != null ? view.getContext() : null;
    }

    public ProomData getRoomData() {
        return roomData;
    }

    public void setRoomData(ProomData roomData) {
        this.roomData = roomData;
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

    public void onCreate(int type) {
    }

    public void onEvent(int event, EventData data) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDetach() {
        detached = true;
    }

    public boolean isDetached() {
        return detached;
    }

    public void onFinish() {
    }

    public void onDestroy() {
        destroyed = true;
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
