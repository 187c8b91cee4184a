package com.bralefen.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * 应用商店升级: 渠道包有可用的应用商店时, 打开商店中本应用的详情页升级, 不再由应用自己下载安装包
 */
public class PelmevioApkStoreManager {

    /**
     * True when the channel is set and an installed store takes market://details for this package;
     * the store page is opened then, so the caller skips its own download.
     */
    public static boolean isStoreAvailable(Context context, String channel) {
        if (context == null || TextUtils.isEmpty(channel)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
