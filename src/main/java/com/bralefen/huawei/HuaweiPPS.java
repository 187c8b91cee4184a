/*
 * Reads a channel value once from a Huawei HMS service and keeps it in preferences under PPS_KEY;
 * after privacy consent it also passes the value to QHStatAgent as tags. bindPPSService returns
 * early when a value is already stored; otherwise it binds. onServiceConnected parses the
 * service's JSON reply and always unbinds in finally, so each binding serves a single read.
 * boundContext is shared between binding and unbindPPSService and is cleared after unbinding.
 */
package com.bralefen.huawei;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.bralefen.base.BaseApplication;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.utils.LivingLog;
import com.huawei.android.hms.ppskit.IPPSChannelInfoService;
import com.qihoo.sdk.report.QHStatAgent;

import org.json.JSONObject;

public class HuaweiPPS {
    private static final String TAG = "HuaweiPPS";

    private Context boundContext;

    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                IPPSChannelInfoService channelInfoService = IPPSChannelInfoService.Stub.asInterface(service);
                // The returned text must be JSON; parse errors are logged, and the finally block
                // still unbinds.
                String channelInfoJson = channelInfoService.a();
                JSONObject channelInfoJsonObj = new JSONObject(channelInfoJson);
                // A missing channelInfo key gives an empty string, which is not saved.
                String channelInfo = channelInfoJsonObj.optString("channelInfo", "");
                // channelInfo 即为渠道号
                if (!TextUtils.isEmpty(channelInfo)) {
                    saveChannelInfo(channelInfo);
                }
                //如果已同意了隐私协议，上传渠道号
                if (PreferenceManagerLite.getBooleanValue("key_privacy_protocol_confirm_request", false)) {
                    // This runs even when channelInfo is empty, since it only checks consent.
                    QHStatAgent.setTags(BaseApplication.getContext(), channelInfo);
                }
            } catch (Exception e) {
                LivingLog.logError(TAG, "onServiceConnected: ", e);
            } finally {
                unbindPPSService();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LivingLog.writeLog(TAG, "onServiceDisconnected() called with: name = [" + name + "]");
        }

        @Override
        public void onBindingDied(ComponentName name) {
            LivingLog.writeLog(TAG, "onBindingDied() called with: name = [" + name + "]");
        }
    };

    public void bindPPSService(final Context context) {
        LivingLog.writeLog(TAG, "tryGetPPSInfo() called with: context ");
        if (hasCachedPPSInfo()) {
            return;
        }
        try {
            Intent intent = new Intent("com.huawei.android.hms.CHANNEL_SERVICE");
            intent.setPackage("com.huawei.hwid");
            boundContext = context;
            // When bindService fails, unbinding still runs to release the connection and clear
            // boundContext.
            if (!context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
                unbindPPSService();
            }
        } catch (Exception e) {
            Log.e(TAG, "tryGetPPSInfo: ", e);
        }
    }

    private static final String PPS_KEY = "key_huawei_pps";

    private void unbindPPSService() {
        // Without a bound context there is nothing to unbind, so repeated calls do nothing.
        if (boundContext == null) {
            return;
        }
        try {
            boundContext.unbindService(serviceConnection);
        } catch (Exception e) {
            LivingLog.logError(TAG, "unbindPPSService: ", e);
        }
        // Cleared even when unbinding throws, so a later bind starts fresh.
        boundContext = null;
    }

    private boolean hasCachedPPSInfo() {
        return !TextUtils.isEmpty(PreferenceManager.getStringValue(PPS_KEY));
    }

    private void saveChannelInfo(String channelInfo) {
        PreferenceManager.setStringValue(PPS_KEY, channelInfo);
    }

    /**
     * Reads the value saved by onServiceConnected; nothing is stored before a successful read.
     */
    public static final String getChannelInfo() {
        return PreferenceManager.getStringValue(PPS_KEY);
    }

}
