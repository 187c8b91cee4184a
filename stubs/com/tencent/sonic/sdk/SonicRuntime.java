// Stand-in for Tencent VasSonic (not served by any registry here): web page acceleration SDK.
package com.tencent.sonic.sdk;

import java.nio.ByteBuffer;
import java.io.File;
import java.util.List;
import java.util.HashMap;
import android.content.Context;
import android.content.Intent;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.widget.ImageView;
import android.os.Bundle;
import android.os.Handler;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.database.Cursor;
import android.content.res.AssetManager;

public abstract class SonicRuntime {
    public File getSonicCacheDir() { return null; }
    public String getCookie(String a0) { return null; }
    public String getCurrentUserAccount() { return null; }
    public String getHostDirectAddress(String a0) { return null; }
    public String getUserAgent() { return null; }
    public boolean isNetworkValid() { return false; }
    public boolean isSonicUrl(String a0) { return false; }
    public boolean setCookie(String a0, List<String> a1) { return false; }
    public void log(String a0, int a1, String a2) {}
    public void notifyError(com.tencent.sonic.sdk.SonicSessionClient a0, String a1, int a2) {}
    public void postTaskToThread(Runnable a0, long a1) {}
    public void showToast(CharSequence a0, int a1) {}
}
