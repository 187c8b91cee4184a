/*
 * Lazily initializes the live-cloud SDK once per process and keeps its user id current. init3
 * checks the flag without locking, then the synchronized doInit checks it again, so concurrent
 * callers run the setup only once. The flag is set only after setup finishes, so an exception
 * leaves it false and a later call tries again. destroy2 clears the flag and destroys the SDK, so
 * the next init3 runs setup again.
 */
package com.bralefen.utils;

import android.text.TextUtils;

import com.bralefen.env.AppEnvLite;
import com.bralefen.network.HttpConstant;
import com.bralefen.user.UserUtilsLite;
import com.qihoo.livecloud.sdk.DebugUtils;
import com.qihoo.livecloud.sdk.QHVCSdk;
import com.qihoo.livecloud.sdk.QHVCSdkConfig;
import com.qihoo.livecloud.tools.Stats;

import java.util.concurrent.atomic.AtomicBoolean;

public class QhvcSdkHelper {
    private AtomicBoolean initialized = new AtomicBoolean(false);
    private static QhvcSdkHelper instance = new QhvcSdkHelper();

    private QhvcSdkHelper() {

    }

    public static QhvcSdkHelper getInstance() {
        return instance;
    }

    public void init3() {
        if (initialized.get()) {
            return;
        }
        doInit();
    }

    private synchronized void doInit() {
        if (initialized.get()) {
            return;
        }
        DebugUtils debugUtils = new DebugUtils();
        String machineId = Utils.getMachineId();
        // An empty machine id falls back to the guest (youke) id.
        if (TextUtils.isEmpty(machineId)) {
            machineId = UserUtilsLite.getYoukeId();
        }
        String userId = resolveUserId();
        QHVCSdkConfig.Builder builder = new QHVCSdkConfig.Builder(AppEnvLite.getAppContext()).setAppId(
                "YOUR_QHVC_APP_ID").setAppVersion(AppEnvLite.getCachedVersionName()).setMachineId(
                machineId).setUserId(userId).
                setDebugUtils(debugUtils);
        QHVCSdk.getInstance().init(builder.build());
        // The stats notify URLs are overridden only in the test environment.
        if (HttpConstant.testEnvironment) {
            Stats.test_setNotifyUrl("http://qos-test.example/vc.gif","http://feedback-test.example/fb.gif","http://feedback-test.example/mic.gif",null);
        }
        initialized.set(true);
    }

    private String resolveUserId() {
        // Uses the logged-in uid, or the guest id when the uid is empty.
        String userId = UserUtilsLite.getUid();
        if (TextUtils.isEmpty(userId)) {
            userId = UserUtilsLite.getYoukeId();
        }
        return userId;
    }

    public void updateUserId() {
        try {
            // Any exception here is printed and swallowed.
            QHVCSdk.getInstance().getConfig().setUserId(resolveUserId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void destroy2() {
        initialized.set(false);
        try {
            QHVCSdk.getInstance().destroy();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}
