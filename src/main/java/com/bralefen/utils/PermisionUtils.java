/*
 * Runtime-permission helpers that check whether permissions are granted and request only the
 * missing ones, from an activity or a fragment. They also decide whether a rationale should be
 * shown, display a two-button rationale dialog and check the grant result array. Below API 23
 * every permission counts as granted, so the request methods find nothing missing and request
 * nothing. The dialog reports the user's choice only through the IPermissionRequest callbacks.
 */
package com.bralefen.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class PermisionUtils {


    /**
     * An empty permission list returns true.
     */
    public static boolean hasAllPermissions(Context context,String... permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String permission : permissions) {
            if (!hasPermission(context, permission)) {
                return false;
            }
        }
        return true;
    }

    private static  boolean hasPermission(Context context,String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        int res = ContextCompat.checkSelfPermission(context, permission);
        return res == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestMissingPermissions(Activity context,int requestCode,String... permissions) {
        List<String> missingPermissionList = new ArrayList<String>();
        for(String permission : permissions){
            // Each permission is checked on its own against the application context, so only the
            // ungranted ones are requested.
            if(!hasAllPermissions(context.getApplicationContext(),permission)){
                missingPermissionList.add(permission);
            }
        }
        if(missingPermissionList.size()>0){
            // An activity hosted in a TabActivity requests through its parent, so the request
            // results go to the parent activity with this requestCode.
            ActivityCompat.requestPermissions(context.getParent() !=null && context.getParent() instanceof TabActivity?context.getParent():context,missingPermissionList.toArray(new String[0]), requestCode);
        }
    }
    public static void requestMissingFragmentPermissions(Fragment fragment, int requestCode, String... permissions) {
        List<String> missingPermissionList = new ArrayList<String>();
        for(String permission : permissions){
            if(!hasAllPermissions(fragment.getContext(),permission)){
                missingPermissionList.add(permission);
            }
        }
        if(missingPermissionList.size()>0){
            Fragment requestContext = fragment;
            // A nested fragment requests through its direct parent fragment, only one level up, so
            // the parent receives the results.
            if(fragment.getParentFragment() != null){
                requestContext = fragment.getParentFragment();
            }
            requestContext.requestPermissions(missingPermissionList.toArray(new String[0]), requestCode);
        }
    }
    public interface IPermissionRequest {
        void onAllow();
        void onDeny();
    }

    public static boolean shouldShowRationale(@NonNull Object object, String... permissions) {
        // Returns true at the first permission that needs a rationale. The type check sits inside
        // the loop, so an object that is neither an Activity nor a Fragment throws only when
        // permissions is non-empty; with no permissions it returns false.
        for (String permission : permissions) {
            if (object instanceof Activity) {
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) object, permission)) {
                    return true;
                }
            } else if (object instanceof Fragment) {
                if (((Fragment) object).shouldShowRequestPermissionRationale(permission)) {
                    return true;
                }
            } else {
                throw new RuntimeException("the object must be Activity or Fragment");
            }
        }
        return false;
    }

    public static void showPermissionDialog(Activity context, String content, final IPermissionRequest request) {
        // The dialog is not cancelable, so it closes only through the allow or deny button. Each
        // button runs its callback before dismissing.
        new AlertDialog.Builder(context)
                .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@NonNull DialogInterface dialog, int which) {
                        request.onAllow();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@NonNull DialogInterface dialog, int which) {
                        request.onDeny();
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .setMessage(content)
                .show();
    }

    public static boolean verifyGrantResults(String[] permissions,int[] grantResults){
        // Only grantResults is examined. Any entry that is not PERMISSION_GRANTED fails, and an
        // empty array returns true.
        int length = grantResults.length;
        for(int i=0;i<length;i++){
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                //有任何一项不同意就返回false
                return false;
            }
        }
        return true;
    }
}
