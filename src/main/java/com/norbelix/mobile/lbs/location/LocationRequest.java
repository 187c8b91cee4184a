/*
 * Performs one network location lookup. LocationParam builds the form body, one queued user place
 * is appended, the body is POSTed to a signed URL, and the JSON reply is parsed into a QHLocation.
 * errorCode holds the outcome of the last call and is meant to be read after requestLocation
 * returns null. Pending places live in a static map shared by every instance and are dropped only
 * after a successful parse.
 */
package com.norbelix.mobile.lbs.location;

import com.norbelix.mobile.lbs.location.ap.LocationParam;
import com.norbelix.mobile.lbs.location.ap.Util;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class LocationRequest {
    /**
     * Static and shared; QHLocationManager.setLocationUrl replaces it for all later requests.
     */
    static String baseUrl = "http://location-api.example/local";
    /**
     * Reset by each stage: ERROR_TIMEOUT when params cannot be built, ERROR_NETWORK on a failed
     * post, a parse or server code on a bad reply, and 0 on success.
     */
    int errorCode = IQHLocationListener.ERROR_NETWORK;
    /**
     * Keyed by category, so a newer pending location for "home" replaces the older one. Created when
     * the class loads.
     */
    private static Map<String, String> pendingParams = new ConcurrentHashMap<String, String>();

    public static void putPendingLocation(double lat, double lng, String addr, boolean isHome) {
        putPendingLocation(lat, lng, addr, isHome ? "home" : "company");
    }

    /**
     * The address is URL-encoded with the platform default charset. For example, 39.9, 116.4, "a
     * b", "home" stores "ploc=39.9,116.4&loc_addr=a+b&loc_cate=home". A null address throws inside
     * the try, the exception is printed, and nothing is stored.
     */
    public static void putPendingLocation(double lat, double lng, String addr, String cate) {
        try {
            addr = URLEncoder.encode(addr);
            pendingParams.put(cate, "ploc=" + lat + "," + lng + "&loc_addr=" + addr + "&loc_cate=" + cate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public QHLocation requestLocation(LocationParam locationParam, boolean accept_address, boolean accept_location) {
        StringBuilder params = new StringBuilder();
        boolean ret = locationParam.buildParams(params, accept_address, accept_location, "%2b");
        if (!ret) {
            errorCode = IQHLocationListener.ERROR_TIMEOUT;
            return null;
        }
        String pendingKey = null;
        String pendingValue = null;
        // Only the first entry the iterator yields is sent per request. With both home and company
        // pending, the other entry waits for a later call.
        Iterator<Entry<String, String>> itr = pendingParams.entrySet().iterator();
        if (itr.hasNext()) {
            Entry<String, String> entry = itr.next();
            params.append("&");
            params.append(entry.getValue());
            pendingKey = entry.getKey();
            pendingValue = entry.getValue();
        }
        String response = sendRequest(params.toString());
        if (response == null || response.length() == 0) {
            return null;
        }
        QHLocation location = new QHLocation("network");
        errorCode = parseResponse(response, location);
        if (errorCode != 0) {
            return null;
        }
        location.resetTime();
        // The two-argument remove deletes the entry only if it still holds the value that was
        // sent. A newer location queued for the same category during the request is therefore
        // kept.
        if (pendingKey != null) {
            ((ConcurrentHashMap<String, String>) pendingParams).remove(pendingKey, pendingValue);
        }
        return location;
    }

    private String sendRequest(String params) {
        errorCode = IQHLocationListener.ERROR_NETWORK;
        String url = baseUrl;

        // The body is encoded with the platform default charset, and the URL is signed again on
        // every call.
        byte[] body = params.getBytes();
        url = SignatureUtil.signer.signUrl(url);
        if (Util.isDebug()) {
            Util.log("'" + params + "' '" + url + "'");
        }
        String response = HttpUtil.post(url, body, null);
        if (response == null) {
            errorCode = IQHLocationListener.ERROR_NETWORK;
            return null;
        }
        if (Util.isDebug()) {
            Util.log("=>>>response:" + response);
        }
        errorCode = 0;
        return response;
    }

    /**
     * Returns 0 on success, or an error code. Checks run in the order code, status, result: for
     * example, {"status":2} returns 30003, and a code of 20001 is returned unchanged. Any
     * exception, such as a non-object reply or a short location array, gives ERROR_PARSE and logs
     * at most the first 100 characters of the reply.
     */
    private int parseResponse(String response, QHLocation location) {
        int error = IQHLocationListener.ERROR_PARSE;
        try {
            JSONObject jobj = (JSONObject)new JSONTokener(response).nextValue();
            if (jobj.has("code")) {
                int code = jobj.optInt("code");
                if (code != IQHLocationListener.CODE_OK) {
                    return IQHLocationListener.CODE_OK + (code - IQHLocationListener.CODE_OK);
                }
            }
            if (jobj.has("status")) {
                int status = jobj.optInt("status");
                if (1 != status) {
                    return IQHLocationListener.ERROR_SERVER + status;
                }
            }
            JSONObject result = jobj.optJSONObject("result");
            if (result == null) {
                return error;
            }
            int type = result.optInt("type");
            int positionType = QHLocation.eLocation_Type_Other;
            switch (type) {
                case 0:
                    positionType = QHLocation.eLocation_Type_Hybrid;
                    break;
                case 1:
                    positionType = QHLocation.eLocation_Type_Cell;
                    break;
                case 2:
                    positionType = QHLocation.eLocation_Type_Wifi;
                    break;
            }
            location.setType(positionType);
            if (result.has("location")) {
                JSONArray loc = result.getJSONArray("location");
                // The location array is read as latitude at index 0 and longitude at index 1.
                location.setLongitude(loc.getDouble(1));
                location.setLatitude(loc.getDouble(0));
            }
            if (result.has("radius")) {
                location.setAccuracy((float)result.getDouble("radius"));
            }
            if (result.has("country") || result.has("city")) {
                location.setAddress(LocAddress.fromJson(result));
            }
            String coorType = result.optString("coor_type", "GCJ02");
            location.setCoorType(coorType);
            error = 0;
        } catch (Exception e) {
            Util.logError("parse error:" + (response.length() > 100 ? response.substring(0, 100) : response));
        }
        return error;
    }

}
