// Stand-in for the Alipay payment SDK (not served by any registry here): holds the chosen environment.
package com.alipay.sdk.app;

public class EnvUtils {

    public enum EnvEnum {
        ONLINE,
        SANDBOX
    }

    private static EnvEnum env = EnvEnum.ONLINE;

    public static void setEnv(EnvEnum value) {
        env = value;
    }

    public static boolean isSandBox() {
        return env == EnvEnum.SANDBOX;
    }
}
