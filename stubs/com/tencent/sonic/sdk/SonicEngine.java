// Stand-in for the Tencent VasSonic web page acceleration SDK (not served by any registry here): the engine; with no preloading here, sessions only hand the page to the WebView to load itself.
package com.tencent.sonic.sdk;

public class SonicEngine {
    private static SonicEngine instance;

    private final SonicRuntime runtime;
    private final SonicConfig config;

    private SonicEngine(SonicRuntime runtime, SonicConfig config) {
        this.runtime = runtime;
        this.config = config;
    }

    public static synchronized SonicEngine createInstance(SonicRuntime runtime, SonicConfig config) {
        if (instance == null) {
            instance = new SonicEngine(runtime, config);
        }
        return instance;
    }

    public static synchronized boolean isGetInstanceAllowed() {
        return instance != null;
    }

    /** The engine made by createInstance; throws when there is none yet. */
    public static synchronized SonicEngine getInstance() {
        if (instance == null) {
            throw new IllegalStateException("SonicEngine::createInstance() needs to be called before SonicEngine::getInstance()!");
        }
        return instance;
    }

    public SonicRuntime getRuntime() {
        return runtime;
    }

    public SonicSession createSession(String url, SonicSessionConfig sessionConfig) {
        return new SonicSession(url, sessionConfig);
    }

    /** Nothing is preloaded: returns false. */
    public boolean preCreateSession(String url, SonicSessionConfig sessionConfig) {
        return false;
    }

    /** Nothing is cached, so the cache is clean. */
    public boolean cleanCache() {
        return true;
    }
}
