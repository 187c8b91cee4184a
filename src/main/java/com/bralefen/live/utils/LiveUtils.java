/*
 * Static helpers for live-stream server calls. Each one builds a ModelRequest with the given
 * listener, adds its parameters and hands it to HttpClient.addRequest. It returns the resulting
 * HttpTask so the caller can keep hold of the request.
 */
package com.bralefen.live.utils;

import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpTask;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;

public class LiveUtils {

    /**
     * The duration is sent as a decimal string, so 90 becomes "90", and uid goes out under the
     * "author" key.
     */
    public static HttpTask reportLiveDuration(int duration, String liveId, String uid, ModelRequestListener listener) {
        ModelRequest request = new ModelRequest<>(1, HttpConstant.LIVE.REPORT_DURATION, listener);
        request.addParameter("liveid", liveId);
        request.addParameter("duration", String.valueOf(duration));
        request.addParameter("author", uid);
        return HttpClient.addRequest(request);
    }

    public static HttpTask payForReplay(String id, ModelRequestListener listener) {
        // The URL is built here from HttpConstant.liveHost over plain http, unlike the other calls,
        // which use predefined constants.
        ModelRequest request = new ModelRequest<>(1, "http://" + HttpConstant.liveHost + "/live/payForReplay", listener);
        request.addParameter("liveid", id);
        return HttpClient.addRequest(request);
    }

    /** Deletes the replay of a live (its liveid), as payForReplay pays for one. */
    public static HttpTask deleteReplay(String id, ModelRequestListener listener) {
        // The host and liveid parameter are built the same way as in payForReplay.
        ModelRequest request = new ModelRequest<>(1, "http://" + HttpConstant.liveHost + "/live/deleteReplay", listener);
        request.addParameter("liveid", id);
        return HttpClient.addRequest(request);
    }

    /**
     * The live id is sent under the "relateid" key to the related-feed endpoint.
     */
    public static HttpTask requestRelatedFeed(String liveId, ModelRequestListener listener) {
        ModelRequest request = new ModelRequest<>(1, HttpConstant.FEED.RELATED_FEED, listener);
        request.addParameter("relateid", liveId);
        return HttpClient.addRequest(request);
    }

}
