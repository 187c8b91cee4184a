/*
 * Lazily created singleton that turns each check-in action into a ModelRequest for one
 * HttpConstant.Signin endpoint and queues it on HttpClient. Results come back only through the
 * caller's listener, so none of the four request methods returns a value or keeps state between
 * calls.
 */
package com.bralefen.checkin;

import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;

public class CheckinManager {

    private static CheckinManager instance;

    private CheckinManager() {

    }

    public static CheckinManager getInstance() {
        // The lock covers only the null check and the creation, so concurrent first callers still
        // share one instance.
        synchronized (CheckinManager.class) {
            if (instance == null) {
                instance = new CheckinManager();
            }
        }
        return instance;
    }

    public void requestCheckin(ModelRequestListener<?> listener) {
        final ModelRequest request = new ModelRequest(HttpConstant.Signin.CHECKIN, listener);
        HttpClient.addRequest(request);
    }

    public void requestCheckinReward(ModelRequestListener<?> listener) {
        final ModelRequest request = new ModelRequest(HttpConstant.Signin.CHECKIN_REWARD, listener);
        HttpClient.addRequest(request);
    }

    public void requestCheckinList(ModelRequestListener<?> listener) {
        final ModelRequest request = new ModelRequest(HttpConstant.Signin.CHECKIN_LIST, listener);
        HttpClient.addRequest(request);
    }

    public void requestOpenGift(ModelRequestListener<?> listener) {
        final ModelRequest request = new ModelRequest(HttpConstant.Signin.OPEN_GIFT, listener);
        HttpClient.addRequest(request);
    }
}
