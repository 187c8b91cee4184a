package com.bralefen.push.core;

/**
 * Both callbacks take T. Agents hold this raw, so onFailure may receive a String or an Integer.
 */
interface PushInitObserver<T>
{

    void onSuccess(T result);

    void onFailure(T e);
}
