package com.bralefen.proom.controller;

import com.bralefen.detail.refactor.livefeature.proom.ProomNetUtils;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.proom.model.HttpModel;
import com.bralefen.proom.model.ImModel;
import com.bralefen.proom.model.LinkModel;
import com.bralefen.proom.page.ProomData;
import com.bralefen.utils.LivingLog;
import com.lidroid.xutils.BaseBean;

/**
 * The room page's link steps that holders and the controller ask for: seat requests, starting and
 * ending this user's link, the seat players, and joining and leaving the live. The requests are
 * the page's HttpModel's; the stream is its LinkModel's; answers come back as the models' events.
 */
public class ProomLinkController {
    private static final String TAG = "ProomLinkController";
    private final IController controller;

    public ProomLinkController(IController controller) {
        this.controller = controller;
    }

    private HttpModel http() {
        return controller.getHttpModel();
    }

    private ProomData data() {
        return controller.getProomData();
    }

    /**
     * Applies for the seat at position ("0": the first free one).
     */
    public void requestLink(String liveId, boolean isVideoAudio, String position) {
        http().applyLink(position, isVideoAudio);
    }

    public void applyLink(String position, boolean isVideoAudio) {
        http().applyLink(position, isVideoAudio);
    }

    /**
     * Moves this user's link to another seat.
     */
    public void changePosition(String liveId, String linkId, boolean allowMic, int position) {
        http().changeRoomOrder(liveId, linkId, allowMic, position);
    }

    /**
     * The stream got its sn: the link is connected on the server.
     */
    public void startLink(String sn) {
        http().connectLink(sn);
    }

    /**
     * Ends a link that was never connected (an invite or apply) by its id.
     */
    public void endLink(boolean noToast, String linkId) {
        http().cancelLinkById(noToast, linkId);
    }

    /**
     * Ends this user's connected link.
     */
    public void exitLink(String reason) {
        http().endLink(reason);
    }

    public void stopLink(String reason) {
        exitLink(reason);
    }

    /**
     * Ends this user's link when on a seat; otherwise cancels a pending apply, with a toast when
     * the user asked for it (the apply list's close) and none when leaving the room.
     */
    public void closeLink(boolean byUser) {
        if (data().isOnLinking()) {
            exitLink("closeLink");
        } else {
            http().cancelLink(byUser);
        }
    }

    /**
     * Leaves the live's mic on the server when the live stops.
     */
    public void exitRoom(String liveId, long syncSeq, long zegoSeq, long wsSeq) {
        LivingLog.e(TAG, "exitRoom " + liveId + ", seq " + syncSeq + "/" + zegoSeq + "/" + wsSeq);
        ProomNetUtils.leaveMic(liveId, data().getMyLinkId(), new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean dataItem) {
            }

            @Override
            public void onResponse(BaseBean response) {
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean response) {
                LivingLog.e(TAG, "exitRoom failed, errno:" + errno);
            }
        });
    }

    /**
     * Stops this user's own stream.
     */
    public void disconnect(String relateId) {
        LinkModel linkModel = controller.getLinkModel();
        if (linkModel != null && linkModel.isStreamHasInit()) {
            linkModel.exitPublish();
        }
    }

    /**
     * Joins the live again on the server, with where the user came from.
     */
    public void joinLive(String liveId, String from, String fromPosition, String fromExtra) {
        http().sendProomRequest(liveId, from, fromPosition, fromExtra);
    }

    /**
     * Joins the room's IM group again.
     */
    public void joinRoom(String roomId) {
        ImModel imModel = controller.getImModel();
        if (imModel != null) {
            imModel.pause();
        }
    }

    /**
     * The seat players play while the link model has them.
     */
    public boolean isPlaying() {
        LinkModel linkModel = controller.getLinkModel();
        return linkModel != null && linkModel.getPlayerManager() != null;
    }

    public void stopPlay() {
        LinkModel linkModel = controller.getLinkModel();
        if (linkModel != null && linkModel.getPlayerManager() != null) {
            linkModel.getPlayerManager().destroy();
            linkModel.setPlayerManager(null);
        }
    }
}
