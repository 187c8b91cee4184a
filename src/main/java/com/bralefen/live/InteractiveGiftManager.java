/*
 * Turns interactive-gift messages into server requests and builds the JSON that describes one game
 * entry. dispatchInteractiveMessage parses the message text, takes its "params" object and picks
 * one of three endpoint URLs by type. postInteractiveRequest then adds a client query parameter,
 * copies each param into the POST body and enqueues the request, whose result is only logged.
 * buildGameListJson is static and shares no state with the request path.
 */
package com.bralefen.live;

import com.bralefen.bean.comment.GiftInteractiveInfo;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.SecurityPostJsonRequest;
import com.bralefen.utils.LivingLog;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InteractiveGiftManager {

    public static final int INTERACTIVE_TYPE_1 = 1;
    public static final int INTERACTIVE_TYPE_2 = 2;
    public static final int INTERACTIVE_TYPE_3 = 3;


    /**
     * Types other than 1, 2 and 3 send nothing. Any exception, such as invalid JSON in message, is
     * caught and ignored, so the caller never learns whether a request was made.
     */
    public void dispatchInteractiveMessage(int type, String message) {
        try {
            LivingLog.logWarn("wzt-inter", "type:" + type + ", message:" + message);
            //拿到params
            JSONObject msgJson = new JSONObject(message);
            // optJSONObject returns null when "params" is missing or is not an object; the request
            // is then still sent, only without body parameters.
            JSONObject params = msgJson.optJSONObject("params");
            switch (type) {
                case INTERACTIVE_TYPE_1:
                    postInteractiveRequest(HttpConstant.InteractiveGift.rewardBeginUrl, params);
                    break;
                case INTERACTIVE_TYPE_2:
                    postInteractiveRequest(HttpConstant.InteractiveGift.rewardDoneUrl, params);
                    break;
                case INTERACTIVE_TYPE_3:
                    postInteractiveRequest(HttpConstant.InteractiveGift.rewardRecordUrl, params);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {

        }
    }

    private void postInteractiveRequest(final String url, JSONObject params) {
        HashMap<String, String> appendParams = new HashMap<>();
        appendParams.put("f", "android_new");
        String requestUrl = HttpUtils.appendQueryParams(url, appendParams);
        SecurityPostJsonRequest request = new SecurityPostJsonRequest(requestUrl, new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                LivingLog.logWarn("wzt-inter", "----response:" + jsonObject);
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, JSONObject jsonObject) {
                LivingLog.logWarn("wzt-inter", "----failure, errno:" + errno + ", msg:" + msg + ", url:" + url);
            }
        });
        if (params != null) {
            try {
                // Values are read with getString, so non-string values are sent as their text
                // form. If a read throws, the later keys are skipped, but the request already
                // built is still enqueued.
                Iterator<String> iterator = params.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    request.addSecurityPostParameter(key, params.getString(key));
                }
            } catch (Exception e) {

            }
        }
        HttpClient.enqueue(request);
    }


    /**
     * Produces
     * {"version":"1.0","game_list":[{"game_path":gamePath,"game_attr":{"interactive_info":giftInfo.toJSON()}}]}.
     * giftInfo must not be null, and a JSONException from put reaches the caller.
     */
    public static String buildGameListJson(String gamePath, GiftInteractiveInfo giftInfo) throws JSONException {
        JSONObject topJobj = new JSONObject();
        topJobj.put("version", "1.0");
        JSONObject attrJobj = new JSONObject();
        attrJobj.put("interactive_info", giftInfo.toJSON());
        JSONObject subJobj = new JSONObject();
        subJobj.put("game_path", gamePath);
        subJobj.put("game_attr", attrJobj);
        JSONArray gameListJara = new JSONArray();
        gameListJara.put(subJobj);
        topJobj.put("game_list", gameListJara);
        return topJobj.toString();
    }
}
