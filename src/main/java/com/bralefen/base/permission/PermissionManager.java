package com.bralefen.base.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.content.ContextCompat;
import android.support.v4.app.FragmentActivity;

import com.bralefen.utils.rx.permission.RxPermissions;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the runtime permissions that each feature needs and tells the caller the outcome.
 */
public class PermissionManager {

    private static final String[] BASE_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
    private static final String[] STORAGE_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final String[] AV_PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    /**
     * The outcome of a request. Callers override the pair they use: onSuccess/onFail,
     * onGranted/onDenied or onPermissionGranted/onPermissionDenied; each pair is called.
     */
    public static abstract class PermissionRequstCallBack {
        public void onSuccess() {
        }

        public void onFail() {
        }

        public void onGranted() {
        }

        public void onDenied() {
        }

        public void onPermissionGranted() {
        }

        public void onPermissionDenied() {
        }

        void result(boolean granted) {
            if (granted) {
                onSuccess();
                onGranted();
                onPermissionGranted();
            } else {
                onFail();
                onDenied();
                onPermissionDenied();
            }
        }
    }

    public boolean hasPermission(Context context, String permission) {
        return context != null && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** The base permissions (storage, phone state) not granted yet; null without a context. */
    public List<String> getDeniedPermissions(Context context) {
        if (context == null) {
            return null;
        }
        List<String> denied = new ArrayList<String>();
        for (String permission : BASE_PERMISSIONS) {
            if (!hasPermission(context, permission)) {
                denied.add(permission);
            }
        }
        return denied;
    }

    public void requestPermission(Context context, String permission, PermissionRequstCallBack callBack) {
        request(context, callBack, permission);
    }

    public void requestPermission(Context context, PermissionRequstCallBack callBack) {
        request(context, callBack, STORAGE_PERMISSIONS);
    }

    public void requestPermissions(Context context, PermissionRequstCallBack callBack) {
        request(context, callBack, BASE_PERMISSIONS);
    }

    public void requestBasePermissions(Context context, PermissionRequstCallBack callBack) {
        request(context, callBack, BASE_PERMISSIONS);
    }

    public void requestCameraPermission(Context context, PermissionRequstCallBack callBack) {
        request(context, callBack, Manifest.permission.CAMERA);
    }

    public void requestAudioPermission(Context context, PermissionRequstCallBack callBack) {
        request(context, callBack, Manifest.permission.RECORD_AUDIO);
    }

    public void requestLinkPermission(Context context, PermissionRequstCallBack callBack) {
        request(context, callBack, AV_PERMISSIONS);
    }

    public void requestLinkPermissions(Context context, PermissionRequstCallBack callBack) {
        request(context, callBack, AV_PERMISSIONS);
    }

    public void requestLivePermissions(Context context, PermissionRequstCallBack callBack) {
        request(context, callBack, AV_PERMISSIONS);
    }

    public void requestP2PVideoPermission(Context context, PermissionRequstCallBack callBack) {
        request(context, callBack, AV_PERMISSIONS);
    }

    public void requestVideoPermissions(Context context, PermissionRequstCallBack callBack) {
        request(context, callBack, AV_PERMISSIONS);
    }

    public void requestVideoCallPermission(Context context, PermissionRequstCallBack callBack) {
        request(context, callBack, AV_PERMISSIONS);
    }

    public void requestLocalVideoPermission(Context context, PermissionRequstCallBack callBack) {
        request(context, callBack, STORAGE_PERMISSIONS);
    }

    /** Opens this app's page in the system settings, where the user can grant what was denied. */
    public static void openAppSettings(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }

    /**
     * Granted at once when every permission is held; else asked for from a FragmentActivity, and
     * denied where there is none to ask from.
     */
    private void request(Context context, final PermissionRequstCallBack callBack, String... permissions) {
        boolean granted = context != null;
        for (String permission : permissions) {
            granted &= hasPermission(context, permission);
        }
        if (granted || !(context instanceof FragmentActivity)) {
            if (callBack != null) {
                callBack.result(granted);
            }
            return;
        }
        new RxPermissions((FragmentActivity) context).request(permissions).subscribe(permission -> {
            if (callBack != null) {
                callBack.result(permission.granted);
            }
        }, e -> {
            if (callBack != null) {
                callBack.result(false);
            }
        });
    }
}
