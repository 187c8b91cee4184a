/*
 * Abstract result hooks: onSuccess carries nothing, and onFailure carries an int code.
 */
package com.bralefen.kmusic.callback;

public abstract class KAudienceSelectedCallBack {
    public abstract void onSuccess();
    public abstract void onFailure(int code);
}
