package com.bralefen.push.core;

/**
 * All callbacks take T. Agents hold this raw, so onFailure may receive a String or an Integer.
 */
interface PushInitObserver<T>
{

    void onSuccess(T result);

    void onFailure(T e);

    void onInitFinished(T config);

    void onInitFailed(T config);
}
