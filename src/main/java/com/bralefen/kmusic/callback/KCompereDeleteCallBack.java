/*
 * Abstract result pair with a bare onSuccess and an int-coded onFailure.
 */
package com.bralefen.kmusic.callback;

public abstract class KCompereDeleteCallBack {
    public abstract void onSuccess();
    public abstract void onFailure(int code);
}
