package com.bralefen.proom.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bralefen.proom.controller.IController;
import com.bralefen.proom.controller.ProomLinkController;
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
    private IController controller;
    private ProomLinkController linkController;
    private ProomLinkController playerController;
    private SyncPullModel baseModel;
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

    /**
     * The page's models, from the controller that added this holder.
     */
    public HttpModel getHttpModel() {
        return controller != null ? controller.getHttpModel() : null;
    }

    public LinkModel getLinkModel() {
        return controller != null ? controller.getLinkModel() : null;
    }

    public SyncPullModel getSyncPullModel() {
        return controller != null ? controller.getSyncPullModel() : null;
    }

    public GiftModel getGiftModel() {
        return controller != null ? controller.getGiftModel() : null;
    }

    public ImModel getImModel() {
        return controller != null ? controller.getImModel() : null;
    }

    /**
     * The model of the link layout and sync data: the page's, whose events reach every holder
     * (the seats among them); a holder without a page has its own, whose events go to the
     * listener the holder sets on it.
     */
    public SyncPullModel getBaseModel() {
        if (getSyncPullModel() != null) {
            return getSyncPullModel();
        }
        if (baseModel == null) {
            baseModel = new SyncPullModel();
            baseModel.setRoomData(roomData);
        }
        return baseModel;
    }

    public ProomLinkController getLinkController() {
        return linkController;
    }

    public void setLinkController(ProomLinkController linkController) {
        this.linkController = linkController;
    }

    public ProomLinkController getPlayerController() {
        return playerController;
    }

    public void setPlayerController(ProomLinkController playerController) {
        this.playerController = playerController;
    }

    public void setEventSender(IController controller) {
        this.controller = controller;
    }

    public void setPageManager(IController controller) {
        this.controller = controller;
    }

    public void setWatchController(IController controller) {
        this.controller = controller;
    }

    public IController getController() {
        return controller;
    }

    /**
     * The page's popups, closed together.
     */
    public IController getPopupManager() {
        return controller;
    }

    public void onCreate(int type) {
    }

    public void onCreate() {
    }

    /**
     * A page event; holders take it in handleEvent unless they override this.
     */
    public void onEvent(int event, EventData data) {
        handleEvent(event, data);
    }

    public void handleEvent(int event, EventData data) {
    }

    /**
     * The page shows again.
     */
    public void onVisible() {
        onShow();
    }

    public void onShow() {
    }

    /** Redraws what this holder shows from the room data. */
    public void refresh() {
    }

    public void onResume() {
        onVisible();
    }

    public void onStart() {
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

    /** Shows this holder's panel; holders with one override it. */
    public void show() {
    }

    /** Hides this holder's panel; holders with one override it. */
    public void hide() {
    }
}
