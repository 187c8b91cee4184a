/*
 * Static helpers that build the HTTP requests for the bar and bar-game features and queue them on
 * HttpClient. Each answer returns through the caller's ModelRequestListener. Most calls add the
 * session token and send only the ids they are given. Many return at once when a required id is
 * empty, and then the listener is never called. getBarList, getBarUsers, getWineList and
 * syncBarData wrap or replace the caller's listener to forward results, adapt them or accept a
 * null listener. getWineList can also answer from the wines held by BarResManager without any
 * request.
 */
package com.bralefen.bar.manager;

import android.text.TextUtils;

import com.bralefen.bar.bean.BarConfig;
import com.bralefen.bar.bean.BarList;
import com.bralefen.bar.bean.InviteBean;
import com.bralefen.bar.bean.UserConfig;
import com.bralefen.bar.bean.UserInfo;
import com.bralefen.bar.bean.Users;
import com.bralefen.bar.bean.game.GameBean;
import com.bralefen.bar.bean.game.GameEndBean;
import com.bralefen.bar.bean.game.GameInviteResult;
import com.bralefen.bar.bean.game.GameList;
import com.bralefen.bar.bean.secret.SecretShow;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.push.ChatRoomPushReceiver;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.lidroid.xutils.BaseBean;

import java.util.HashMap;
import java.util.List;

public class BarNetManager {

    /**
     * The anonymous listener forwards each of the three callbacks to requestListener only when it
     * is non-null, so passing null still sends the request and discards the result.
     */
    public static void getBarList(final ModelRequestListener<BarList> requestListener) {
        ModelRequestListener modelRequestListener = new ModelRequestListener<BarList>() {

            @Override
            public void onAsyncResponse(BarList response) {
                this.deliverAsyncResponse(response);

            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BarList response) {
                this.deliverFailure(error, errno, msg, response);

            }

            @Override
            public void onResponse(BarList response) {
                this.deliverResponse(response);
            }

            public void deliverResponse(BarList response) {
                if (requestListener != null) {
                    requestListener.onResponse(response);
                }
            }

            public void deliverFailure(HttpError error, int errno, String msg, BarList bean) {
                if (requestListener != null) {
                    requestListener.onFailure(error, errno, msg, bean);
                }
            }

            public void deliverAsyncResponse(BarList response) {
                if (requestListener != null) {
                    requestListener.onAsyncResponse(response);
                }
            }
        };
        HashMap<String, String> param = new HashMap<>();
        // Unlike the other calls here, the token comes from UserUtils and is baked into the URL by
        // HttpUtils.buildUrl instead of being added as a request parameter.
        param.put("token", UserUtils.getToken());
        String url = HttpUtils.buildUrl(HttpConstant.Bar.BAR_LIST, param);
        // 0: GET
        ModelRequest<BarList> request = new ModelRequest<>(0, url, modelRequestListener);
        HttpClient.addRequest(request);
    }

    public static void receivePush(String data) {
        // No network request happens here; each call creates a fresh ChatRoomPushReceiver and
        // hands it the raw push data through enterRoom.
        ChatRoomPushReceiver receiver = new ChatRoomPushReceiver();
        receiver.enterRoom(data);
    }

    /**
     * Sends only barid, without a token; results are forwarded through a null-guarded wrapper like
     * the one in getBarList.
     */
    public static void getBarUsers(String barid, final ModelRequestListener<Users> requestListener) {
        ModelRequestListener<Users> modelRequestListener = new ModelRequestListener<Users>() {

            @Override
            public void onAsyncResponse(Users response) {
                this.deliverAsyncResponse(response);

            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, Users response) {
                this.deliverFailure(error, errno, msg, response);

            }

            @Override
            public void onResponse(Users response) {
                this.deliverResponse(response);
            }

            public void deliverResponse(Users response) {
                if (requestListener != null) {
                    requestListener.onResponse(response);
                }
            }

            public void deliverFailure(HttpError error, int errno, String msg, Users bean) {
                if (requestListener != null) {
                    // The parsed bean passed into the failure callback is dropped, so callers
                    // always see null as the failure body from this request.
                    requestListener.onFailure(error, errno, msg, null);
                }
            }

            public void deliverAsyncResponse(Users response) {
                if (requestListener != null) {
                    requestListener.onAsyncResponse(response);
                }
            }
        };
        HashMap<String, String> param = new HashMap<>();
        param.put("barid", barid);
        String url = HttpUtils.buildUrl(HttpConstant.Bar.BAR_USERS, param);
        ModelRequest<Users> request = new ModelRequest<>(0, url, modelRequestListener);
        HttpClient.addRequest(request);
    }

    public static void getWineList(String barid, final ModelRequestListener<List<BarConfig.Wine>> requestListener) {
        // A cached list is answered synchronously on the calling thread with no request. The cache
        // is used only when a listener exists; with a null listener the request is still sent and
        // its result discarded.
        if (BarResManager.getInstance().wines != null && requestListener != null) {
            requestListener.onResponse(BarResManager.getInstance().wines);
            return;
        }
        ModelRequestListener<BarConfig> modelRequestListener = new ModelRequestListener<BarConfig>() {

            @Override
            public void onAsyncResponse(BarConfig response) {
                this.deliverAsyncResponse(response);

            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BarConfig response) {
                this.deliverFailure(error, errno, msg, response);

            }

            @Override
            public void onResponse(BarConfig response) {
                this.deliverResponse(response);
            }

            public void deliverResponse(BarConfig response) {
                if (requestListener != null) {
                    // Callers receive only the wine field of the config, not the whole BarConfig.
                    requestListener.onResponse(response.wine);
                }
            }

            public void deliverFailure(HttpError error, int errno, String msg, BarConfig bean) {
                if (requestListener != null) {
                    // When the failed response still parsed into a body, its wine list is passed
                    // on; otherwise the caller gets null.
                    if (bean != null) {
                        requestListener.onFailure(error, errno, msg, bean.wine);
                    } else {
                        requestListener.onFailure(error, errno, msg, null);
                    }
                }
            }

            public void deliverAsyncResponse(BarConfig response) {
                if (requestListener != null) {
                    requestListener.onAsyncResponse(response.wine);
                }
            }
        };
        HashMap<String, String> param = new HashMap<>();
        param.put("barid", barid);
        // configs is fixed to "wine", the part this wrapper extracts. This method does not itself
        // write the fetched list back into BarResManager.wines.
        param.put("configs", "wine");
        String url = HttpUtils.buildUrl(HttpConstant.Bar.BAR_CONFIG, param);
        ModelRequest<BarConfig> request = new ModelRequest<>(0, url, modelRequestListener);
        HttpClient.addRequest(request);
    }

    public static void requestInviteBySuid(String touid, final ModelRequestListener<InviteBean> requestListener) {
        // Without a target user id nothing is sent and the listener never hears back.
        if (TextUtils.isEmpty(touid)) {
            return;
        }
        ModelRequest<InviteBean> request = new ModelRequest<>(HttpConstant.Bar.INVITE, requestListener);
        request.addGetParameter("suid", touid);
        request.addGetParameter("token", UserUtilsLite.getToken());
        HttpClient.addRequest(request);
    }

    public static void editInvite(String invitedId, String invitedSn, String editting, final ModelRequestListener<InviteBean> requestListener) {
        // An empty invitedId returns silently. editting is passed through as the caller's string,
        // the same field that LinkSyncMessage carries.
        if (TextUtils.isEmpty(invitedId)) {
            return;
        }
        ModelRequest<InviteBean> request = new ModelRequest<>(HttpConstant.Bar.INVITE_EDIT, requestListener);
        request.addGetParameter("invitedid", invitedId);
        request.addGetParameter("invited_sn", invitedSn);
        request.addGetParameter("invited_sn", invitedSn);
        request.addGetParameter("editting", editting);
        request.addGetParameter("token", UserUtilsLite.getToken());
        HttpClient.addRequest(request);
    }
    public static void getInviteBySn(String invitedId, String inviteSn, final ModelRequestListener<InviteBean> requestListener) {
        // Requires invitedId, but inviteSn is sent even when empty or null.
        if (TextUtils.isEmpty(invitedId)) {
            return;
        }
        ModelRequest<InviteBean> request = new ModelRequest<>(HttpConstant.Bar.INVITE_BY_SN, requestListener);
        request.addGetParameter("invitedid", invitedId);
        request.addGetParameter("invite_sn", inviteSn);
        request.addGetParameter("token", UserUtilsLite.getToken());
        HttpClient.addRequest(request);
    }


    public static void getInviteForUser(String suid, String touid, final ModelRequestListener<InviteBean> requestListener) {
        // No empty checks here. suid is sent under the key invitedid and touid under suid, the
        // same mapping getUserInfo uses.
        ModelRequest<InviteBean> request = new ModelRequest<>(HttpConstant.Bar.INVITE_USER, requestListener);
        request.addGetParameter("invitedid", suid);
        request.addGetParameter("suid", touid);
        request.addGetParameter("token", UserUtilsLite.getToken());
        HttpClient.addRequest(request);
    }

    public static void sendInviteMessage(String invitedId, String msg, final ModelRequestListener<BaseBean> requestListener) {
        if (TextUtils.isEmpty(invitedId)) {
            return;
        }
        // 1: POST
        ModelRequest<BaseBean> request = new ModelRequest<>(1, HttpConstant.Bar.INVITE_MESSAGE, requestListener);
        request.addPostParameter("token", UserUtilsLite.getToken());
        request.addPostParameter("invitedid", invitedId);
        request.addPostParameter("msg", msg);
        HttpClient.addRequest(request);
    }

    public static void sendChatData(String dataJson, final ModelRequestListener<BaseBean> requestListener) {
        // The JSON string is posted unchanged under data; an empty string sends nothing.
        if (TextUtils.isEmpty(dataJson)) {
            return;
        }
        ModelRequest<BaseBean> request = new ModelRequest<>(1, HttpConstant.Bar.CHAT_DATA, requestListener);
        request.addPostParameter("token", UserUtilsLite.getToken());
        request.addPostParameter("data", dataJson);
        HttpClient.addRequest(request);
    }

    public static void getUserConfig(final ModelRequestListener<UserConfig> requestListener) {
        ModelRequest<UserConfig> request = new ModelRequest<>(HttpConstant.Bar.USER_CONFIG, requestListener);
        // The token is added with addPostParameter, while most neighbouring requests add it as a
        // GET parameter.
        request.addPostParameter("token", UserUtilsLite.getToken());
        HttpClient.addRequest(request);
    }

    public static void getUserInfo(String suid, String touid, final ModelRequestListener<UserInfo> requestListener) {
        // Both ids must be non-empty, or nothing is sent.
        if (TextUtils.isEmpty(suid) || TextUtils.isEmpty(touid)) {
            return;
        }
        ModelRequest<UserInfo> request = new ModelRequest<>(HttpConstant.Bar.USER_INFO, requestListener);
        request.addGetParameter("invitedid", suid);
        request.addGetParameter("suid", touid);
        request.addGetParameter("token", UserUtilsLite.getToken());
        HttpClient.addRequest(request);
    }

    public static void syncBarData(String invitedid, String data, String noSync, ModelRequestListener<BaseBean> requestListener) {
        // A null listener is replaced with one whose deliver methods are empty, so the sync is
        // fire-and-forget and its result ignored.
        if (requestListener == null) {
            requestListener = new ModelRequestListener<BaseBean>() {

                @Override
                public void onAsyncResponse(BaseBean response) {
                    this.deliverAsyncResponse(response);

                }

                @Override
                public void onFailure(HttpError error, int errno, String msg, BaseBean response) {
                    this.deliverFailure(error, errno, msg, response);

                }

                @Override
                public void onResponse(BaseBean response) {
                    this.deliverResponse(response);
                }

                public void deliverResponse(BaseBean response) {
                }

                public void deliverFailure(HttpError error, int errno, String msg, BaseBean bean) {
                }

                public void deliverAsyncResponse(BaseBean response) {
                }
            };
        }
        ModelRequest<BaseBean> request = new ModelRequest<>(HttpConstant.Bar.SYNC_DATA, requestListener);
        // Each parameter is added only when non-empty, and no token is added. Calling with all
        // three empty sends the request with no parameters.
        if (!TextUtils.isEmpty(invitedid)) {
            request.addGetParameter("invitedid", invitedid);
        }
        if (!TextUtils.isEmpty(data)) {
            request.addGetParameter("data", data);
        }
        if (!TextUtils.isEmpty(noSync)) {
            request.addGetParameter("nosync", noSync);
        }
        HttpClient.addRequest(request);
    }

    public static void closeInvite(String invitedid, final ModelRequestListener<BaseBean> requestListener) {
        // An empty invitedid returns silently without closing anything.
        if (TextUtils.isEmpty(invitedid)) {
            return;
        }
        ModelRequest<BaseBean> request = new ModelRequest<>(HttpConstant.Bar.INVITE_CLOSE, requestListener);
        request.addGetParameter("invitedid", invitedid);
        request.addGetParameter("token", UserUtilsLite.getToken());
        HttpClient.addRequest(request);
    }

    /***************************** Game **************************/
    public static void getGameList(final ModelRequestListener<GameList> requestListener) {
        // The game list request carries only the token.
        ModelRequest<GameList> request = new ModelRequest<>(HttpConstant.BarGame.GAME_LIST, requestListener);
        request.addGetParameter("token", UserUtilsLite.getToken());
        HttpClient.addRequest(request);
    }

    public static void sendWine(String invitedid, String wineId, String to, final ModelRequestListener<BaseBean> requestListener) {
        // wineId and to are required, and invitedid is optional. The to value is sent under the
        // key type.
        if (TextUtils.isEmpty(wineId) || TextUtils.isEmpty(to)) {
            return;
        }
        ModelRequest<BaseBean> request = new ModelRequest<>(HttpConstant.Bar.SEND_WINE, requestListener);
        if (!TextUtils.isEmpty(invitedid)) {
            request.addGetParameter("invitedid", invitedid);
        }
        request.addGetParameter("wineid", wineId);
        request.addGetParameter("type", to);
        request.addGetParameter("token", UserUtilsLite.getToken());
        HttpClient.addRequest(request);
    }

    public static void inviteToGame(String suid, String gameId, final ModelRequestListener<GameInviteResult> requestListener) {
        // No empty checks; suid is sent as invitedid alongside the chosen gameid.
        ModelRequest<GameInviteResult> request = new ModelRequest<>(HttpConstant.BarGame.GAME_INVITE, requestListener);
        request.addGetParameter("token", UserUtilsLite.getToken());
        request.addGetParameter("invitedid", suid);
        request.addGetParameter("gameid", gameId);
        HttpClient.addRequest(request);
    }

    public static void acceptDrink(String drinkid, final ModelRequestListener<BaseBean> requestListener) {
        // Accepting and cancelling a drink differ only in endpoint; both need a non-empty drinkid
        // and send it with the token.
        if (TextUtils.isEmpty(drinkid)) {
            return;
        }
        ModelRequest<BaseBean> request = new ModelRequest<>(HttpConstant.Bar.DRINK_ACCEPT, requestListener);
        request.addGetParameter("drinkid", drinkid);
        request.addGetParameter("token", UserUtilsLite.getToken());
        HttpClient.addRequest(request);
    }

    public static void cancelDrink(String drinkid, final ModelRequestListener<BaseBean> requestListener) {
        if (TextUtils.isEmpty(drinkid)) {
            return;
        }
        ModelRequest<BaseBean> request = new ModelRequest<>(HttpConstant.Bar.DRINK_CANCEL, requestListener);
        request.addGetParameter("drinkid", drinkid);
        request.addGetParameter("token", UserUtilsLite.getToken());
        HttpClient.addRequest(request);
    }

    public static void startGame(String inviteGameid, final ModelRequestListener<BaseBean> requestListener) {
        // Starting, cancelling and ending a game are keyed by invite_game_id and have no empty
        // checks, so an empty id is still sent.
        ModelRequest<BaseBean> request = new ModelRequest<>(HttpConstant.BarGame.GAME_START, requestListener);
        request.addGetParameter("token", UserUtilsLite.getToken());
        request.addGetParameter("invite_game_id", inviteGameid);
        HttpClient.addRequest(request);
    }

    public static void cancelGame(String inviteGameid, final ModelRequestListener<BaseBean> requestListener) {
        ModelRequest<BaseBean> request = new ModelRequest<>(HttpConstant.BarGame.GAME_CANCEL, requestListener);
        request.addGetParameter("token", UserUtilsLite.getToken());
        request.addGetParameter("invite_game_id", inviteGameid);
        HttpClient.addRequest(request);
    }

    public static void getGame(String gameId, final ModelRequestListener<GameBean> requestListener) {
        // Looks up a game by gameid, the same id inviteToGame sends, not by the invite_game_id
        // used for start, cancel and end.
        ModelRequest<GameBean> request = new ModelRequest<>(HttpConstant.BarGame.GAME_INFO, requestListener);
        request.addGetParameter("token", UserUtilsLite.getToken());
        request.addGetParameter("gameid", gameId);
        HttpClient.addRequest(request);
    }

    public static void getGameEnd(String inviteGameid, final ModelRequestListener<GameEndBean> requestListener) {
        ModelRequest<GameEndBean> request = new ModelRequest<>(HttpConstant.BarGame.GAME_END, requestListener);
        request.addGetParameter("token", UserUtilsLite.getToken());
        request.addGetParameter("invite_game_id", inviteGameid);
        HttpClient.addRequest(request);
    }

    public static void getSecret(final ModelRequestListener<SecretShow> requestListener) {
        // The response is parsed into SecretShow, whose answers list holds the choices offered.
        ModelRequest<SecretShow> request = new ModelRequest<>(HttpConstant.Bar.SECRET_SHOW, requestListener);
        request.addGetParameter("token", UserUtilsLite.getToken());
        HttpClient.addRequest(request);
    }

    public static void answerSecret(String answerId, String suid, final ModelRequestListener<BaseBean> requestListener) {
        // answerId is sent under from_id and suid under answer, exactly as these keys stand; keep
        // that mapping when changing callers.
        ModelRequest<BaseBean> request = new ModelRequest<>(HttpConstant.Bar.SECRET_ANSWER, requestListener);
        request.addGetParameter("token", UserUtilsLite.getToken());
        request.addGetParameter("from_id", answerId);
        request.addGetParameter("answer", suid);
        HttpClient.addRequest(request);
    }

}
