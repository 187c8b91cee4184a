/*
 * Hooks for a boolean result and a bare success signal, with no failure method.
 */
package com.bralefen.kmusic.callback;

public abstract class SungDeleteCallBack {
    public abstract void onResult(boolean result);
    public abstract void onSuccess();

}
