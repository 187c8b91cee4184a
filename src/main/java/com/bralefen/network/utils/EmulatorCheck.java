/*
 * Decides whether the app treats the device as an emulator, using a server-supplied list of exempt
 * device ids. init first applies a whitelist cached in preferences and then fetches a fresh one;
 * each accepted response is cached and applied again. isEmulator stays false until a whitelist
 * with status false has been applied. release stops pending responses from changing state and
 * drops the singleton.
 */
package com.bralefen.network.utils;

import android.text.TextUtils;

import com.engine.logfile.HLog;
import com.engine.utils.JSONUtils;
import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.Utils;
import com.snail.antifake.jni.EmulatorDetectUtil;

public class EmulatorCheck {
    private static volatile EmulatorCheck instance;

    private boolean emulator;
    private SimulatorWhiteBean whiteList;
    private boolean released=false;

    private EmulatorCheck() {
    }

    public static EmulatorCheck getInstance() {
        // Every call takes the class lock, even after the instance exists.
        synchronized (EmulatorCheck.class) {
            if (instance == null) {
                instance = new EmulatorCheck();
            }
        }
        return instance;
    }

    public void init() {
        String json = PreferenceManagerLite.getStringValue("key_emulator_check_white_list");
        if (!TextUtils.isEmpty(json)){
            whiteList = JSONUtils.fromJson(SimulatorWhiteBean.class, json);
            checkWhiteList();
        }
        fetchWhiteList();
    }

    private void checkWhiteList() {
        String deviceId = Utils.getDeviceId();
        HLog.log("EmulatorCheck", "checkWhiteList deviceid:"+deviceId);
        // When no whitelist is loaded or its status is true, emulator keeps its current value.
        if (whiteList != null && !whiteList.status) {
            boolean inWhiteList = false;
            if (whiteList != null && whiteList.list != null) {
                for (SimulatorWhiteBean.ListBean listBean : whiteList.list) {
                    if (TextUtils.equals(deviceId, listBean.id)) {
                        inWhiteList = true;
                        break;
                    }
                }
            }
            // A device whose id is in the list is never flagged; otherwise the flag takes the
            // result of EmulatorDetectUtil.a, and an exception from that call leaves the device
            // unflagged.
            if (!inWhiteList) {
                try {
                    emulator = EmulatorDetectUtil.a(AppEnvLite.getAppContext());
                }catch (Exception e){
                    HLog.log("EmulatorCheck","checkWhiteList Exception:"+e.getMessage());
                    emulator=false;
                }
            }else{
                emulator = false;
            }
        }
    }

    private void fetchWhiteList() {
        ModelRequest request = new ModelRequest<SimulatorWhiteBean>(
                0, HttpConstant.USER.SIMULATOR_LIST_URL, new ModelRequestListener<SimulatorWhiteBean>() {
            @Override
            public void onResponse(SimulatorWhiteBean response) {
                // After release this instance is detached, so a late response must not overwrite
                // its list or the stored preference.
                if (released) {
                    return;
                }
                // A null response keeps both the cached list and the current verdict.
                if (response!=null) {
                    whiteList = response;
                    String json=JSONUtils.toJson(whiteList);
                    PreferenceManagerLite.setStringValue("key_emulator_check_white_list",json);
                    checkWhiteList();
                    HLog.log("EmulatorCheck","simulatorList onResponse:"+json);
                }
            }

            @Override
            public void onAsyncResponse(SimulatorWhiteBean response) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, SimulatorWhiteBean data) {
                if (released) {
                    return;
                }
                HLog.log("EmulatorCheck","simulatorList onFailure:"+errno);
            }
        });
        HttpClient.enqueue(request);
    }

    public boolean isEmulator() {
        return emulator;
    }

    public void release() {
        // Clearing instance makes the next getInstance build a new checker that has not been
        // initialised.
        released=true;
        instance=null;
    }
}
