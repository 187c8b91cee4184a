package com.bralefen.hjtai;

/**
 * Party-room helpers of a live room.
 */
public class LiveProomUtils {

    public static final String TAG = "LiveProom";
}
