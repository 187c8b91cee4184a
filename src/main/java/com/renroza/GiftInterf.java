package com.renroza;

/**
 * Hears how a gift animation that GiftCtrl plays ends.
 */
public interface GiftInterf {
    void onError(int error, String msg);

    /** The frames ran out; folder is the gift's resource folder. */
    void onEnd(String folder);
}
