package com.bralefen.detail.gift;

/**
 * One step of sending a gift. A step passes the request on with chain.proceed, or stops the send
 * by returning without it.
 */
interface GiftSendInterceptor {

    void intercept(GiftSendRequestChain chain);
}
