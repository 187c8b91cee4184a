package com.bralefen.detail.gift;

import java.util.List;

/**
 * Runs the send interceptors in list order: proceed hands the request to the interceptor at
 * index, with a chain that points at the next one. Past the last one nothing more runs.
 */
class GiftSendRequestChain {
    final GiftSendRequest request;
    private final int index;
    private final List<GiftSendInterceptor> interceptors;

    GiftSendRequestChain(int index, List<GiftSendInterceptor> interceptors, GiftSendRequest request) {
        this.index = index;
        this.interceptors = interceptors;
        this.request = request;
    }

    void proceed(GiftSendRequest request) {
        if (index >= interceptors.size()) {
            return;
        }
        interceptors.get(index).intercept(new GiftSendRequestChain(index + 1, interceptors, request));
    }
}
