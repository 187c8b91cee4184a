package com.bralefen.network;

/**
 * The connection as NetworkStateManager posts it: state 0 none, 1 2G, 2 3G, 3 4G, 4 another link,
 * -1 unknown, and the name that is shown for it.
 */
public class NetWorkBean {

    /** A screen that keeps the latest connection state for its fragments to read. */
    public interface NetWorkObserver {
        NetWorkBean getNetWorkBean();
    }

    public int state;
    public String name;
}
