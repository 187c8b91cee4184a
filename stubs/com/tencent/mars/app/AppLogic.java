// Stand-in for Tencent Mars (not served by any registry here): long-link network core.
package com.tencent.mars.app;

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

public class AppLogic {
    public static void setCallBack(Object a0) {}

    public static class AccountInfo {

    }

    public static class DeviceInfo {

    }

    public interface ICallBack {
        AppLogic.AccountInfo getAccountInfo();
        AppLogic.DeviceInfo getDeviceType();
        String getAppFilePath();
        int getClientVersion();
        void reportSignalDetectResults(String a0);
    }
}
