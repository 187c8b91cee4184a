package com.bralefen.communication_host;

import android.content.Context;

/**
 * Stands in for the binder to the plug-in host's communication service, which the plug-in
 * framework provides and which can't be had here: bind() sets up the service in-process. No
 * plug-in is loaded here, so a notification reaches no listener.
 */
public class CommunicationHostWrapper {

    private static final CommunicationHostWrapper instance = new CommunicationHostWrapper();

    private volatile ICommunicationHostAidlInterface service;

    public static CommunicationHostWrapper getInstance() {
        return instance;
    }

    private CommunicationHostWrapper() {
    }

    /**
     * 未绑定时为 null
     */
    public ICommunicationHostAidlInterface getService() {
        return service;
    }

    public void bind(Context context) {
        if (service == null) {
            service = new ICommunicationHostAidlInterface() {
                @Override
                public void notifyListeners(String target, String action, NotifyData data) {
                }
            };
        }
    }
}
