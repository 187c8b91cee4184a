package com.bralefen.live.info;

/**
 * Hardware live settings from cloud control. The view type and PNG gift switch start at -1 so that
 * a missing key keeps the stored value.
 */
public class LiveConfig {
    public int facescale;
    public int livelowbit;
    public int livelargebit;
    public int showviewtype = -1;
    public int showpnggift = -1;
}
