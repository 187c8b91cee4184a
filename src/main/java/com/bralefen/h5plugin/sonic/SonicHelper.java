/*
 * Lazily creates one Sonic engine backed by SonicRuntimeImpl and uses it to pre-create sessions or
 * clear the cache. Every public entry point calls initSonicEngine before
 * SonicEngine.getInstance(), so callers need no separate setup step, and repeated calls reuse the
 * first engine. preloadSession lets the caller supply a cache interceptor. preloadSessionIfEnabled
 * is gated by isSonicSwitchOn and uses a plain session config.
 */
package com.bralefen.h5plugin.sonic;

import android.content.Intent;

import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceManagerLite;
import com.tencent.sonic.sdk.SonicCacheInterceptor;
import com.tencent.sonic.sdk.SonicConfig;
import com.tencent.sonic.sdk.SonicEngine;
import com.tencent.sonic.sdk.SonicSession;
import com.tencent.sonic.sdk.SonicSessionConfig;
import com.tencent.sonic.sdk.SonicSessionConnection;
import com.tencent.sonic.sdk.SonicSessionConnectionInterceptor;

public class SonicHelper {
    //缓存检查间隔，6小时
    private static final long CACHE_CHECK_INTERVAL = 21600000L;

    public static boolean isSonicSwitchOn() {
        PreferenceManagerLite.getIntValue("webview_sonic_switch", 1);
        //Sonic强制关闭
        return false;
    }

    public static void initSonicEngine() {
        // isGetInstanceAllowed is false until createInstance has run, so this guard turns later
        // calls into no-ops and keeps the configuration from the first call.
        if (!SonicEngine.isGetInstanceAllowed()) {
            SonicConfig config = new SonicConfig.Builder()
                    .setCacheCheckTimeInterval(CACHE_CHECK_INTERVAL)
                    .setMaxPreloadSessionCount(20)
                    .build();
            SonicEngine.createInstance(new SonicRuntimeImpl(AppEnvLite.getAppContext()), config);
        }
    }

    /**
     * 预加载sonic资源，在对应请求页面开启请求提高首屏加载速度
     *
     * @return 预创建Session是否成功
     */
    public static boolean preloadSession(String url, SonicCacheInterceptor cacheInterceptor) {
        //1. 初始化SDK
        initSonicEngine();
        //2. 创建SDK session
        SonicSessionConfig.Builder configBuilder = new SonicSessionConfig.Builder();
        configBuilder.setSupportLocalServer(true);

        // Each pre-created session gets the SDK's default connection, built from that session and
        // its intent.
        SonicSessionConnectionInterceptor connectionInterceptor = new SonicSessionConnectionInterceptor() {
            @Override
            public SonicSessionConnection getConnection(final SonicSession session, final Intent intent) {
                return new SonicSessionConnection.SessionConnectionDefaultImpl(session, intent);
            }
        };
        configBuilder.setConnectionInterceptor(connectionInterceptor);
        configBuilder.setCacheInterceptor(cacheInterceptor);

        SonicSessionConfig sessionConfig = configBuilder.build();
        return SonicEngine.getInstance().preCreateSession(url, sessionConfig);
    }

    /**
     * 开关开启时预加载sonic资源
     *
     * @return 预创建Session是否成功，开关关闭时返回false
     */
    public static boolean preloadSessionIfEnabled(String requestUrl) {
        // As isSonicSwitchOn is written, this branch is always taken, so the method returns false
        // without initialising the engine.
        if (!isSonicSwitchOn()) {//取sonic开关状态
            return false;
        }
        //1. 初始化SDK
        initSonicEngine();
        //2. 创建SDK session
        SonicSessionConfig.Builder configBuilder = new SonicSessionConfig.Builder();
        configBuilder.setSupportLocalServer(true);
        SonicSessionConfig sessionConfig = configBuilder.build();
        return SonicEngine.getInstance().preCreateSession(requestUrl, sessionConfig);
    }

    public static void clearCache() {
        SonicHelper.initSonicEngine();
        // cleanCache needs an engine instance, so initSonicEngine runs first even when nothing was
        // preloaded.
        SonicEngine.getInstance().cleanCache();
    }
}
