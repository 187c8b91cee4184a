/*
 * Starts a batch of HTTP requests through HttpClient at once and calls Callbacks.onAllLoaded a
 * single time, after every request has answered or failed. Each load method sizes the shared
 * results and failures arrays to the batch and sets pendingCount to the batch size. It then gives
 * every request a listener that writes its slot and calls onRequestDone. Successes go into results
 * and failures into failures at the same index, and null requests count as done at once. Because a
 * new load call replaces these fields, one instance serves one batch at a time.
 */
package com.bralefen.network;

import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;

import org.json.JSONObject;

/**
 * Allow the non continual requests run concurrently
 */
public class ConcurrentDataLoader {

    /**
     * Receives the results array in request order; a slot is null where the request was null or
     * failed, and getFailure gives the failure details.
     */
    public interface Callbacks{
        public void onAllLoaded(Object[] results);
    }

    private Object[] results;
    private ConcurrentFailedResult[] failures;
    /**
     * Requests still outstanding; -1 before any load.
     */
    private int pendingCount = -1;
    private Callbacks callbacks;

    public void load(ModelRequest[] requests, final Class[] classes, Callbacks callbacks){
        // Mismatched or null arrays start nothing and never call back. An empty batch sets
        // pendingCount to 0 but no request ever finishes, so onAllLoaded is never called either.
        if (requests == null || classes == null || requests.length != classes.length){
            return;
        }
        final int mTotalCount = requests.length;
        this.results = new Object[mTotalCount];
        this.failures = new ConcurrentFailedResult[mTotalCount];
        this.pendingCount = mTotalCount;
        this.callbacks = callbacks;

        for (int i=0;i<mTotalCount;i++){
            final ModelRequest request = requests[i];
            if (request == null){
                // A null request still counts down, so the batch can complete without it; its
                // results slot stays null.
                onRequestDone();
            }else{
                // Copied to a final local so the listener records into this request's own slot.
                final int index = i;
                request.setListener(new ModelRequestListener() {
                    @Override
                    public void onResponse(Object obj) {
                        results[index] = obj;
                        onRequestDone();
                    }

                    @Override
                    public void onAsyncResponse(Object obj) {

                    }

                    @Override
                    public void onFailure(HttpError error, int errno, String errmsg, Object obj) {
                        failures[index] = new ConcurrentFailedResult(error, errno, errmsg, obj);
                        onRequestDone();
                    }
                });
                // Paired by index: classes[i] goes with requests[i].
                request.setResponseClass(classes[i]);
                HttpClient.addRequest(request);
            }
        }
    }
    /**
     * Same flow as load, but for ModelAdapterRequest, whose class is set with setDataClass.
     */
    public void loadWithAdapter(ModelAdapterRequest[] requests, final Class[] classes, Callbacks callbacks){
        if (requests == null || classes == null || requests.length != classes.length){
            return;
        }
        final int mTotalCount = requests.length;
        this.results = new Object[mTotalCount];
        this.failures = new ConcurrentFailedResult[mTotalCount];
        this.pendingCount = mTotalCount;
        this.callbacks = callbacks;

        for (int i=0;i<mTotalCount;i++){
            final ModelAdapterRequest request = requests[i];
            if (request == null){
                onRequestDone();
            }else{
                final int index = i;
                request.setListener(new ModelRequestListener() {
                    @Override
                    public void onResponse(Object obj) {
                        results[index] = obj;
                        onRequestDone();
                    }

                    @Override
                    public void onAsyncResponse(Object obj) {

                    }

                    @Override
                    public void onFailure(HttpError error, int errno, String errmsg, Object obj) {
                        failures[index] = new ConcurrentFailedResult(error, errno, errmsg, obj);
                        onRequestDone();
                    }
                });
                request.setDataClass(classes[i]);
                HttpClient.addRequest(request);
            }
        }
    }
    /**
     * Fires the callback only on the step down to zero, so with three requests it is called once,
     * after the third response or failure.
     */
    private void onRequestDone() {
        pendingCount--;
        if (pendingCount == 0){
            callbacks.onAllLoaded(results);
        }
    }

    /**
     * 混合 ModelRequest 和 JsonRequest
     */
    public void loadMixed(ModelRequest[] requests, final Class[] classes, JsonRequest[] jsonRequests, Callbacks callbacks){
        // classes must match only the model requests; JSON requests take no class.
        if (requests == null || classes == null || requests.length != classes.length || jsonRequests == null){
            return;
        }
        // One array covers both kinds: model results come first and JSON results follow at base +
        // i. With two model requests and three JSON requests, the total count is 5 and the first
        // JSON response lands in results[2].
        final int mTotalCount = requests.length + jsonRequests.length;
        this.results = new Object[mTotalCount];
        this.failures = new ConcurrentFailedResult[mTotalCount];
        this.pendingCount = mTotalCount;
        this.callbacks = callbacks;

        //加载ModelRequest
        for (int i=0;i<requests.length;i++){
            final ModelRequest request = requests[i];
            if (request == null){
                onRequestDone();
            }else{
                final int index = i;
                request.setListener(new ModelRequestListener() {
                    @Override
                    public void onResponse(Object obj) {
                        results[index] = obj;
                        onRequestDone();
                    }

                    @Override
                    public void onAsyncResponse(Object obj) {

                    }

                    @Override
                    public void onFailure(HttpError error, int errno, String errmsg, Object obj) {
                        failures[index] = new ConcurrentFailedResult(error, errno, errmsg, obj);
                        onRequestDone();
                    }
                });
                request.setResponseClass(classes[i]);
                HttpClient.addRequest(request);
            }
        }

        //加载JsonRequest
        final int base = requests.length;
        for (int i=0;i<jsonRequests.length;i++){
            final JsonRequest request = jsonRequests[i];
            if (request == null){
                onRequestDone();
            }else{
                final int index = i;
                request.setListener(new JsonRequestListener() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        results[base+index] = jsonObject;
                        onRequestDone();
                    }

                    @Override
                    public void onFailure(HttpError error, int errno, String errmsg, JSONObject jsonObject) {
                        failures[base+index] = new ConcurrentFailedResult(error, errno, errmsg, jsonObject);
                        onRequestDone();
                    }
                });
                HttpClient.addRequest(request);
            }
        }
    }


    /**
     * Returns null for a slot that succeeded or was null; i uses the same indexing as results.
     */
    public ConcurrentFailedResult getFailure(int i) {
        return failures[i];
    }


    /**
     * True for a null array or when every slot is null, as when all requests failed or were null.
     */
    public static boolean isAllNull(Object[] results) {
        if (results == null)
            return true;
        for (Object obj : results) {
            if (obj != null)
                return false;
        }
        return true;
    }

    /**
     * True for a null array or one with a null entry: a failed request leaves its slot empty.
     */
    public static boolean hasError(Object[] results) {
        if (results == null)
            return true;
        for (Object obj : results) {
            if (obj == null)
                return true;
        }
        return false;
    }

}
