/*
 * Callbacks through which H5WatchGroup hands plugin events, item picks, bridge queries and sync
 * results to the host screen. It extends the invisible callback so the popup can receive the same
 * object.
 */
package com.bralefen.detail.refactor.livefeature.h5;

import com.prinono.zego.NobleInvisibleHelper;

import org.json.JSONException;
import org.json.JSONObject;

public interface H5WatchGroupListener extends NobleInvisibleHelper.InvisibleCallBack {
    void onH5Action(String action, int width, int height, int flag, int y);

    void onH5Message(JSONObject msg);

    void onH5Notify(JSONObject data);

    void onH5Refresh();

    void onProomSynced();

    void onSongSelected(String roomId, String uid);

    void onWatchMoreAction();

    boolean isLiveRoomActive();

    JSONObject handleH5Query(JSONObject params) throws JSONException;

    JSONObject handleH5Request(JSONObject request) throws JSONException;
}
