// Stand-in for the ipaynow payment plugin (not served by any registry here): its message cache, which holds nothing.
package com.ipaynow.plugin.manager.cache;

public class MessageCache {
    private static final MessageCache INSTANCE = new MessageCache();

    public static MessageCache a() {
        return INSTANCE;
    }

    /** Clears the cache. */
    public void F() {
    }
}
