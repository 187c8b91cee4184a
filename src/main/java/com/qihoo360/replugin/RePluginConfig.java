package com.qihoo360.replugin;

/**
 * Stand-in of the maker's plug-in framework's settings; the app sets them under the framework's
 * short names a() and b() (two switches) and gives its event hooks.
 */
public class RePluginConfig {
    private boolean a;
    private boolean b;
    private RePluginEventCallbacks eventCallbacks;

    public RePluginConfig a(boolean on) {
        a = on;
        return this;
    }

    public RePluginConfig b(boolean on) {
        b = on;
        return this;
    }

    public RePluginConfig setEventCallbacks(RePluginEventCallbacks callbacks) {
        eventCallbacks = callbacks;
        return this;
    }

    RePluginEventCallbacks getEventCallbacks() {
        return eventCallbacks;
    }
}
